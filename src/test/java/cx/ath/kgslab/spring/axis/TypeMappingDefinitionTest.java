/*
 * Checks that a definition whose class can't be loaded throws ClassNotFoundException from the
 * class lookup, before any XML name or mapping is built.
 */
package cx.ath.kgslab.spring.axis;

import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.junit.Test;

public class TypeMappingDefinitionTest {

    @Test(expected = ClassNotFoundException.class)
    public void aMissingClassIsNotRegistered() throws Exception {
        TypeMappingDefinition definition = new TypeMappingDefinition();
        definition.setClassName("sample.NoSuchPerson");
        TypeMappingDefinition.registerTypeMapping(new TypeMappingRegistryImpl(), definition);
    }
}
