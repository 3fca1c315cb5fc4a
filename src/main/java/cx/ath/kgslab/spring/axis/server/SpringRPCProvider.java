/*
 * Axis RPC provider that, instead of instantiating the service class, fetches the target from the
 * Spring context and bean name that SpringBeanHandler stored as service options. It unwraps
 * AxisExporter beans to the bean they export.
 */
package cx.ath.kgslab.spring.axis.server;

import org.apache.axis.MessageContext;
import org.apache.axis.providers.java.RPCProvider;
import org.springframework.context.ApplicationContext;

public class SpringRPCProvider extends RPCProvider {
    public static final String OPTION_APPLICATION_CONTEXT = "applicationContext";

    public static final String OPTION_COMPONENT_NAME = "componentName";

	protected Object makeNewServiceObject(MessageContext msgContext,
			String className) {
		ApplicationContext webApplicationContext = (ApplicationContext)msgContext.getService().getOption(OPTION_APPLICATION_CONTEXT); 
		String componentName = (String)msgContext.getService().getOption(OPTION_COMPONENT_NAME);
		// The className argument is not used; the lookup goes by component name alone.
		Object bean = webApplicationContext.getBean(componentName);
		if(bean instanceof AxisExporter){
			AxisExporter exporter = (AxisExporter)bean;
			return exporter.getBean();
		} else {
			return bean;
		}
	}
}
