package com.nokia.mobile.services.driver.common.wsi.axis;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;

/**
 * Bean deserializer factory for document/literal messages in which a child element carries
 * <code>href</code> as a plain attribute of its own type, such as MM7's
 * <code>&lt;Content href="cid:..."/&gt;</code>. Axis's bean deserializer takes any href for a SOAP
 * multi-reference and waits for an element that never comes; the deserializers made here hand
 * such a child to the deserializer its type is mapped to instead.
 */
public class LiteralHrefBeanDeserializerFactory extends BeanDeserializerFactory {

    public LiteralHrefBeanDeserializerFactory(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected Deserializer getGeneralPurpose(String mechanismType) {
        return new BeanDeserializer(javaType, xmlType, typeDesc, propertyMap) {
            protected Deserializer getDeserializer(QName childXMLType, Class childJavaType,
                                                   String href, DeserializationContext context) {
                return super.getDeserializer(childXMLType, childJavaType, null, context);
            }
        };
    }
}
