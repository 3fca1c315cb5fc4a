/*
 * Axis handler that maps a request's servlet path to a bean in the Spring web application context
 * and attaches a SOAPService for that bean to the message context. On the first request for a name
 * it builds the service from an AxisExporter bean, setting provider options, the allowed-method
 * list and type mappings. It then caches the service in a static map that all handler instances
 * share, and later requests reuse it. The application context is looked up lazily from the servlet
 * endpoint context on first use. Requests without path info, or naming a bean that is not an
 * AxisExporter, leave the message context's service unchanged.
 */
package cx.ath.kgslab.spring.axis.server;

import cx.ath.kgslab.spring.axis.TypeMappingDefinition;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.xml.rpc.server.ServletEndpointContext;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.Messages;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringBeanHandler extends BasicHandler {

    private static final Map soapServices = new HashMap();

    /**
     * Filled on the first setupService call and kept for later ones.
     */
    private WebApplicationContext webApplicationContext = null;

    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            setupService(msgContext);
        } catch (Exception e) {
            log.error(Messages.getMessage("exception00"), e);
            // Any setup failure, such as an unknown bean name, reaches Axis as an AxisFault.
            throw AxisFault.makeFault(e);
        }
    }

    protected void setupService(MessageContext msgContext) throws Exception {
        // Relies on the servlet transport having stored the endpoint context in the message
        // context.
        if (webApplicationContext == null) {
            ServletEndpointContext servletEndpointContext = (ServletEndpointContext) msgContext
                    .getProperty(Constants.MC_SERVLET_ENDPOINT_CONTEXT);
            ServletContext servletContext = servletEndpointContext
                    .getServletContext();
            webApplicationContext = WebApplicationContextUtils
                    .getRequiredWebApplicationContext(servletContext);
        }
        String componentName = getComponentName(msgContext);
        // Without path info there is nothing to look up, so the existing service stays in place.
        if (componentName == null) {
            return;
        }
        SOAPService service = getService(msgContext, componentName);
        // A null service means the bean is not an AxisExporter.
        if (service != null) {
            msgContext.setService(service);
        }
    }

    // Maps the servlet path info to a bean name, e.g. "/foo/bar" -> "@foo.bar"
    protected String getComponentName(MessageContext msgContext) {
        String pathInfo = (String) msgContext
                .getProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO);

        if (pathInfo == null || pathInfo.length() == 0) {
            return null;
        }
        // Drops the first character and turns the remaining slashes into dots: "/x" gives "@x",
        // and "/a/b/" gives "@a.b.". The bean must be defined under that '@'-prefixed name.
        return "@" + pathInfo.substring(1).replace('/', '.');
    }

    protected SOAPService getService(MessageContext msgContext,
            String componentName) throws AxisFault {
        SOAPService soapService;
        // Servlet threads share the map; the lock also keeps two first requests from building one
        // service twice.
        synchronized (soapServices) {
            soapService = (SOAPService) soapServices.get(componentName);
            if (soapService == null) {
                soapService = createService(msgContext, componentName);
                if (soapService == null) {
                    // Nothing is cached for a non-exporter bean, so each request for that name
                    // looks the bean up again.
                    return null;
                }
                soapServices.put(componentName, soapService);
            }
        }
        // Runs outside the lock on every request, so cached services also get the current engine
        // and are re-initialised.
        soapService.setEngine(msgContext.getAxisEngine());
        soapService.init();
        return soapService;
    }

    protected SOAPService createService(MessageContext msgContext,
            String componentName) throws AxisFault {
        // Throws if the context has no bean with this name, and the failure surfaces through
        // invoke as an AxisFault.
        Object bean = webApplicationContext.getBean(componentName);
        SOAPService soapService = null;
        if (bean instanceof AxisExporter) {
            AxisExporter exporter = (AxisExporter) bean;
            soapService = createExportService(msgContext, componentName,
                    exporter);
            // Registers into the current message context's registry, only on the call that first
            // builds the service.
            setTypeMapping(msgContext, exporter);
        }
        return soapService;
    }

    private SOAPService createExportService(MessageContext msgContext,
            String componentName, AxisExporter exporter) throws AxisFault {
        SOAPService soapService = new SOAPService(new SpringRPCProvider());
        Class beanClass = exporter.getBean().getClass();
        String componentClassName = beanClass.getName();
        // The service is named after the bean's class, not the bean name, so two exporters
        // wrapping the same class share a service name.
        soapService.setName(componentClassName);
        soapService.setOption(SpringRPCProvider.OPTION_CLASSNAME, componentClassName);
        soapService.setOption(SpringRPCProvider.OPTION_APPLICATION_CONTEXT,
                webApplicationContext);
        soapService.setOption(SpringRPCProvider.OPTION_COMPONENT_NAME, componentName);
        soapService.setOption(SpringRPCProvider.OPTION_ALLOWEDMETHODS,
                getAllowedMethods(exporter));
        // Called after all options are set, because the service description is built from the
        // class-name and allowed-methods options.
        soapService.getInitializedServiceDesc(msgContext);
        return soapService;
    }

    private void setTypeMapping(MessageContext msgContext,
            AxisExporter exporter) throws AxisFault {
        TypeMappingRegistry regs = msgContext.getTypeMappingRegistry();
        Object[] typeMappings = exporter.getTypeMappings();
        // No mappings configured leaves the registry untouched.
        if (typeMappings == null) {
            return;
        }
        for (int i = 0; i < typeMappings.length; i++) {
            try {
                TypeMappingDefinition.registerTypeMapping(regs, typeMappings[i]);
            } catch (ClassNotFoundException e) {
                // A mapping naming a missing class aborts setup, and mappings registered earlier
                // in the loop stay registered.
                throw AxisFault.makeFault(e);
            }
        }
    }

    private String getAllowedMethods(AxisExporter exporter) {
        // The set removes duplicates between the explicit names and the interface methods.
        Set set = new HashSet();
        String[] methods = exporter.getAllowedMethods();
        Class[] interfaces = exporter.getAllowedInterfaces();
        if (methods != null && methods.length > 0) {
            for (int i = 0; i < methods.length; i++) {
                set.add(methods[i]);
            }
        }
        if (interfaces != null && interfaces.length > 0) {
            for (int i = 0; i < interfaces.length; i++) {
                getPublicMethodSetFromInterface(set, interfaces[i]);
            }
        }
        // Example: methods {"get"} plus an interface declaring get and put give the set {get,
        // put}, then "get put" in HashSet order.
        return createAllowedMethodsString(set);
    }

    private String createAllowedMethodsString(Set set) {
        // A lone "*" in the set overrides every other name, so all methods are exposed.
        if (set.isEmpty() || set.contains("*")) {
            return "*";
        }
        StringBuffer buf = new StringBuffer();
        for (Iterator ite = set.iterator(); ite.hasNext();) {
            buf.append(ite.next()).append(' ');
        }
        // Remove last char (space)
        String result = buf.toString().trim();
        // Empty only when the set held nothing but blank names; "*" is returned then as well.
        if (result.length() > 0) {
            return result;
        } else {
            return "*";
        }
    }

    private void getPublicMethodSetFromInterface(Set set, Class itfc) {
        // Classes passed as allowed interfaces are ignored.
        if (!itfc.isInterface()) {
            return;
        }
        Method[] mthds = itfc.getMethods();
        if (mthds == null || mthds.length <= 0) {
            return;
        }
        for (int j = 0; j < mthds.length; j++) {
            Method method = mthds[j];
            // getMethods returns only public members, including those inherited from
            // superinterfaces; overloads add a single name.
            if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
                set.add(method.getName());
            }
        }
    }

    /**
     * WSDL requests run the same setup, so the service is attached before the description is
     * generated.
     */
    public void generateWSDL(MessageContext msgContext) throws AxisFault {
        try {
            setupService(msgContext);
        } catch (Exception e) {
            log.error(Messages.getMessage("exception00"), e);
            throw AxisFault.makeFault(e);
        }
    }

}
