/*
 * Turns each intercepted method call into a dynamic SOAP call to the configured endpoint, using
 * the method's name as the operation and the call's arguments as its parameters.
 * afterPropertiesSet has to run before invoke so that the bean type mappings are registered on the
 * one Service from which every Call is created.
 */
package cx.ath.kgslab.spring.axis.client;

import cx.ath.kgslab.spring.axis.TypeMappingDefinition;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.utils.JavaUtils;
import org.springframework.beans.factory.InitializingBean;

/**
 * Calls the remote SOAP operation named like the invoked method, with the call's arguments.
 */
public class AxisInvocationInterceptor implements MethodInterceptor, InitializingBean {

    /**
     * Shared by all calls, so the mappings registered on it once apply to each later Call.
     */
    private final Service service = new Service();
    private String endpoint = null;
    private Object[] typeMappings = null;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setTypeMappings(Object[] typeMappings) {
        this.typeMappings = typeMappings;
    }

    public void afterPropertiesSet() throws Exception {
        if (typeMappings == null) {
            return;
        }
        TypeMappingRegistry regs = (TypeMappingRegistry) service.getTypeMappingRegistry();
        // Each element must be a TypeMappingDefinition or registerTypeMapping fails on its cast; a
        // class that can't be loaded stops the loop, leaving earlier entries registered.
        for (int i = 0; i < typeMappings.length; i++) {
            TypeMappingDefinition.registerTypeMapping(regs, typeMappings[i]);
        }
    }

    // A SOAP fault is thrown as the AxisFault that Call gives.
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(endpoint);
        call.setOperationName(method.getName());
        // Converts the value Axis returns to the method's declared return type, such as a Person
        // for birthday.
        return JavaUtils.convert(call.invoke(invocation.getArguments()), method.getReturnType());
    }
}
