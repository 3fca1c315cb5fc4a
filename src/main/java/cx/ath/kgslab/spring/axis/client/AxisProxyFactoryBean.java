/*
 * Spring factory bean that hands out a proxy for the configured service interface, with this
 * object, an inherited AxisInvocationInterceptor, handling every call on it.
 */
package cx.ath.kgslab.spring.axis.client;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;

public class AxisProxyFactoryBean 
	extends AxisInvocationInterceptor
	implements FactoryBean {

	private Class serviceInterface = null;

	public void setServiceInterface(Class serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public Object getObject() throws Exception {
		// setServiceInterface must have been called first, since the proxy implements exactly that
		// interface.
		return ProxyFactory.getProxy(serviceInterface,this);
	}

	public Class getObjectType() {
		return serviceInterface;
	}

	public boolean isSingleton() {
		return true;
	}
}
