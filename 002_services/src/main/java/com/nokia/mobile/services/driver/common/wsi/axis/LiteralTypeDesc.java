package com.nokia.mobile.services.driver.common.wsi.axis;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;

/**
 * Type metadata of schema classes written and read as document/literal XML: elements are
 * qualified with the schema's namespace and attributes are not. Each schema package describes its
 * classes through these, and its stubs register the package's type mappings on every call.
 */
public final class LiteralTypeDesc {

    private LiteralTypeDesc() {
    }

    public static TypeDesc create(Class javaType, QName xmlType) {
        TypeDesc typeDesc = new TypeDesc(javaType, true);
        typeDesc.setXmlType(xmlType);
        return typeDesc;
    }

    /**
     * Adds the next element of the type. An element that is not required is left out when its
     * value is null; a repeated one stands once for each array item.
     */
    public static void element(TypeDesc typeDesc, String fieldName, QName xmlName, QName xmlType,
                               boolean required, boolean repeated) {
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName(fieldName);
        elemField.setXmlName(xmlName);
        elemField.setXmlType(xmlType);
        elemField.setMinOccurs(required ? 1 : 0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(repeated);
        typeDesc.addFieldDesc(elemField);
    }

    public static void attribute(TypeDesc typeDesc, String fieldName, QName xmlType) {
        AttributeDesc attrField = new AttributeDesc();
        attrField.setFieldName(fieldName);
        attrField.setXmlName(new QName("", fieldName));
        attrField.setXmlType(xmlType);
        typeDesc.addFieldDesc(attrField);
    }

    /**
     * Registers the types of one namespace with the call, keeping mappings already there: complex
     * types as beans, simple-content types as their text, enumerations as their value. Each row
     * holds a class and the local name of its schema type.
     */
    public static void registerTypeMappings(Call call, String namespace, Object[][] beans,
                                            Object[][] simples, Object[][] enums) {
        for (int i = 0; i < beans.length; i++) {
            Class cls = (Class) beans[i][0];
            QName qName = new QName(namespace, (String) beans[i][1]);
            call.registerTypeMapping(cls, qName, new BeanSerializerFactory(cls, qName),
                new BeanDeserializerFactory(cls, qName), false);
        }
        for (int i = 0; i < simples.length; i++) {
            Class cls = (Class) simples[i][0];
            QName qName = new QName(namespace, (String) simples[i][1]);
            call.registerTypeMapping(cls, qName, new SimpleSerializerFactory(cls, qName),
                new SimpleDeserializerFactory(cls, qName), false);
        }
        for (int i = 0; i < enums.length; i++) {
            Class cls = (Class) enums[i][0];
            QName qName = new QName(namespace, (String) enums[i][1]);
            call.registerTypeMapping(cls, qName, new EnumSerializerFactory(cls, qName),
                new EnumDeserializerFactory(cls, qName), false);
        }
    }
}
