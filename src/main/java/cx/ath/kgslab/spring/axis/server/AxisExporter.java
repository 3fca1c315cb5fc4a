/*
 * Configuration bean, defined in a Spring context, that wraps one bean for SOAP export.
 * SpringBeanHandler reads its allowed names and type mappings, and SpringRPCProvider calls the
 * wrapped bean.
 */
package cx.ath.kgslab.spring.axis.server;

public class AxisExporter {

    private Object bean = null;
    /**
     * Only interface entries contribute; their public method names are merged with allowedMethods,
     * and the result is "*" when both are empty.
     */
    private Class[] allowedInterfaces = null;
    private String[] allowedMethods = null;
    /**
     * Each entry is passed to TypeMappingDefinition.registerTypeMapping when the service is first
     * built.
     */
    private Object[] typeMappings = null;

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    public void setAllowedMethods(String[] allowedMethods) {
        this.allowedMethods = allowedMethods;
    }

    public Object[] getTypeMappings() {
        return typeMappings;
    }

    public void setTypeMappings(Object[] typeMappings) {
        this.typeMappings = typeMappings;
    }

    public Class[] getAllowedInterfaces() {
        return allowedInterfaces;
    }

    public void setAllowedInterfaces(Class[] allowedInterfaces) {
        this.allowedInterfaces = allowedInterfaces;
    }

}
