package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.mms.mm7.MM7Constants;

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
 * Type metadata of the MM7 schema classes in this package. Elements are qualified with the MM7
 * namespace and attributes are not, as the schema has them; the stubs register the type mappings
 * below on every call.
 */
final class MM7TypeDesc {

    /**
     * Complex types, written and read as beans through their TypeDesc.
     */
    private static final Object[][] BEANS = {
        { SubmitReqType.class, "submitReqType" },
        { SubmitReqType_ReplyCharging.class, ">submitReqType>ReplyCharging" },
        { SubmitRspType.class, "submitRspType" },
        { DeliverReqType.class, "deliverReqType" },
        { DeliverRspType.class, "deliverRspType" },
        { DeliveryReportReqType.class, "deliveryReportReqType" },
        { ReadReplyReqType.class, "readReplyReqType" },
        { CancelReqType.class, "cancelReqType" },
        { ReplaceReqType.class, "replaceReqType" },
        { GenericResponseType.class, "genericResponseType" },
        { ResponseStatusType.class, "responseStatusType" },
        { SenderIDType.class, "senderIDType" },
        { RecipientsType.class, "recipientsType" },
        { MultiAddressType.class, "multiAddressType" },
        { AddressType.class, "addressType" },
        { UserAgentInfoType.class, "userAgentInfoType" },
        { PreviouslySentByType.class, "previouslySentByType" },
        { PreviouslySentDateTimeType.class, "previouslySentDateTimeType" },
        { ContentReferenceType.class, "contentReferenceType" },
    };

    /**
     * Simple-content types, written as their text.
     */
    private static final Object[][] SIMPLES = {
        { EntityIDType.class, "entityIDType" },
        { MessageIDType.class, "messageIDType" },
        { ServiceCodeType.class, "serviceCodeType" },
        { RelativeOrAbsoluteDateType.class, "relativeOrAbsoluteDateType" },
        { StatusCodeType.class, "statusCodeType" },
        { ResponseStatusType_StatusCode.class, ">responseStatusType>StatusCode" },
        { StatusTextType.class, "statusTextType" },
        { AddressType_Number.class, ">addressType>Number" },
        { AddressType_RFC2822Address.class, ">addressType>RFC2822Address" },
        { MultiAddressType_Number.class, ">multiAddressType>Number" },
        { MultiAddressType_RFC2822Address.class, ">multiAddressType>RFC2822Address" },
        { UserAgentDateTimeType.class, "userAgentDateTimeType" },
    };

    /**
     * Enumerations, written as their value.
     */
    private static final Object[][] ENUMS = {
        { VersionType.class, "versionType" },
        { PriorityType.class, "priorityType" },
        { MessageClassType.class, "messageClassType" },
        { ChargedPartyType.class, "chargedPartyType" },
        { MmDeliveryStatusType.class, "mmDeliveryStatusType" },
        { MmReadStatusType.class, "mmReadStatusType" },
        { MMStatusExtensionType.class, "mmStatusExtensionType" },
    };

    private MM7TypeDesc() {
    }

    static QName qname(String localPart) {
        return new QName(MM7Constants.MM7_NAMESPACE_URI, localPart);
    }

    static TypeDesc create(Class javaType, String xmlType) {
        TypeDesc typeDesc = new TypeDesc(javaType, true);
        typeDesc.setXmlType(qname(xmlType));
        return typeDesc;
    }

    /**
     * Adds the next element of the type. An element that is not required is left out when its
     * value is null; a repeated one stands once for each array item.
     */
    static void element(TypeDesc typeDesc, String fieldName, String xmlName, QName xmlType,
                        boolean required, boolean repeated) {
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName(fieldName);
        elemField.setXmlName(qname(xmlName));
        elemField.setXmlType(xmlType);
        elemField.setMinOccurs(required ? 1 : 0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(repeated);
        typeDesc.addFieldDesc(elemField);
    }

    static void attribute(TypeDesc typeDesc, String fieldName, QName xmlType) {
        AttributeDesc attrField = new AttributeDesc();
        attrField.setFieldName(fieldName);
        attrField.setXmlName(new QName("", fieldName));
        attrField.setXmlType(xmlType);
        typeDesc.addFieldDesc(attrField);
    }

    /**
     * Registers every MM7 type of this package with the call, keeping mappings already there.
     */
    static void registerTypeMappings(Call call) {
        for (int i = 0; i < BEANS.length; i++) {
            Class cls = (Class) BEANS[i][0];
            QName qName = qname((String) BEANS[i][1]);
            call.registerTypeMapping(cls, qName, new BeanSerializerFactory(cls, qName),
                new BeanDeserializerFactory(cls, qName), false);
        }
        for (int i = 0; i < SIMPLES.length; i++) {
            Class cls = (Class) SIMPLES[i][0];
            QName qName = qname((String) SIMPLES[i][1]);
            call.registerTypeMapping(cls, qName, new SimpleSerializerFactory(cls, qName),
                new SimpleDeserializerFactory(cls, qName), false);
        }
        for (int i = 0; i < ENUMS.length; i++) {
            Class cls = (Class) ENUMS[i][0];
            QName qName = qname((String) ENUMS[i][1]);
            call.registerTypeMapping(cls, qName, new EnumSerializerFactory(cls, qName),
                new EnumDeserializerFactory(cls, qName), false);
        }
    }
}
