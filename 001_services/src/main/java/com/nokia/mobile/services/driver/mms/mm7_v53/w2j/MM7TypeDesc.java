package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.LiteralTypeDesc;
import com.nokia.mobile.services.driver.mms.mm7_v53.MM7Constants;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.description.TypeDesc;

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
    };

    private MM7TypeDesc() {
    }

    static QName qname(String localPart) {
        return new QName(MM7Constants.MM7_NAMESPACE_URI, localPart);
    }

    static TypeDesc create(Class javaType, String xmlType) {
        return LiteralTypeDesc.create(javaType, qname(xmlType));
    }

    static void element(TypeDesc typeDesc, String fieldName, String xmlName, QName xmlType,
                        boolean required, boolean repeated) {
        LiteralTypeDesc.element(typeDesc, fieldName, qname(xmlName), xmlType, required, repeated);
    }

    static void attribute(TypeDesc typeDesc, String fieldName, QName xmlType) {
        LiteralTypeDesc.attribute(typeDesc, fieldName, xmlType);
    }

    /**
     * Registers every MM7 type of this package with the call, keeping mappings already there.
     */
    static void registerTypeMappings(Call call) {
        LiteralTypeDesc.registerTypeMappings(call, MM7Constants.MM7_NAMESPACE_URI, BEANS, SIMPLES, ENUMS);
    }
}
