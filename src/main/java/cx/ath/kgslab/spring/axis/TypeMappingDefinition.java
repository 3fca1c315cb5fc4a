package cx.ath.kgslab.spring.axis;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.springframework.util.ClassUtils;

/**
 * Maps a Java bean class to an XML type, set from Spring XML; the class is loaded when the mapping
 * is registered.
 */
public class TypeMappingDefinition {

    private String className = null;
    private String namespaceURI = null;
    private String localPart = null;

    public void setClassName(String className) {
        this.className = className;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public void setLocalPart(String localPart) {
        this.localPart = localPart;
    }

    /**
     * Registers the definition's class with Axis's bean serializer and deserializer in the SOAP
     * encoding type mapping of the given registry.
     */
    public static void registerTypeMapping(TypeMappingRegistry regs,
            Object typeMapping) throws ClassNotFoundException {
        TypeMappingDefinition def = (TypeMappingDefinition) typeMapping;
        Class javaType = ClassUtils.forName(def.className, ClassUtils.getDefaultClassLoader());
        QName xmlType = new QName(def.namespaceURI, def.localPart);
        TypeMapping tm = regs.getOrMakeTypeMapping(Constants.URI_DEFAULT_SOAP_ENC);
        tm.register(javaType, xmlType, new BeanSerializerFactory(javaType, xmlType),
                new BeanDeserializerFactory(javaType, xmlType));
    }
}
