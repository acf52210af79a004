/*
 * Carries one delivery report from the relay to the VASP. To the version and relay id of
 * GenericRSReqType it adds the message id, recipient and sender addresses, a date, a delivery
 * status and an optional text. The static block binds each property to its qualified MM7 element
 * in schema order. MMSServiceSOAPBindingCallbackStub sends it as the deliveryReport request and
 * receives a GenericResponseType back.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the DeliveryReportReq: how delivery of a submitted message to one recipient ended.
 */
public class DeliveryReportReqType extends GenericRSReqType implements java.io.Serializable {
    private MessageIDType messageID;
    private AddressType recipient;
    private AddressType sender;
    private java.util.Calendar date;
    /**
     * The upper-case field name is kept as is because the metadata below and the
     * getMMStatus/setMMStatus pair both refer to the property as MMStatus.
     */
    private MmDeliveryStatusType MMStatus;
    private java.lang.String statusText;

    public DeliveryReportReqType() {
    }

    public MessageIDType getMessageID() {
        return messageID;
    }

    public void setMessageID(MessageIDType messageID) {
        this.messageID = messageID;
    }

    public AddressType getRecipient() {
        return recipient;
    }

    public void setRecipient(AddressType recipient) {
        this.recipient = recipient;
    }

    public AddressType getSender() {
        return sender;
    }

    public void setSender(AddressType sender) {
        this.sender = sender;
    }

    public java.util.Calendar getDate() {
        return date;
    }

    public void setDate(java.util.Calendar date) {
        this.date = date;
    }

    public MmDeliveryStatusType getMMStatus() {
        return MMStatus;
    }

    public void setMMStatus(MmDeliveryStatusType MMStatus) {
        this.MMStatus = MMStatus;
    }

    public java.lang.String getStatusText() {
        return statusText;
    }

    public void setStatusText(java.lang.String statusText) {
        this.statusText = statusText;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(DeliveryReportReqType.class, "deliveryReportReqType");

    static {
        // Every element here except StatusText is flagged required by the fourth argument. The
        // fifth argument, false throughout, marks each as a single element rather than a repeated
        // one.
        MM7TypeDesc.element(typeDesc, "messageID", "MessageID", MM7TypeDesc.qname("messageIDType"), true, false);
        MM7TypeDesc.element(typeDesc, "recipient", "Recipient", MM7TypeDesc.qname("addressType"), true, false);
        MM7TypeDesc.element(typeDesc, "sender", "Sender", MM7TypeDesc.qname("addressType"), true, false);
        // Date is typed as the standard xsd:dateTime, which Axis maps to java.util.Calendar.
        MM7TypeDesc.element(typeDesc, "date", "Date", org.apache.axis.Constants.XSD_DATETIME, true, false);
        MM7TypeDesc.element(typeDesc, "MMStatus", "MMStatus", MM7TypeDesc.qname("mmDeliveryStatusType"), true, false);
        MM7TypeDesc.element(typeDesc, "statusText", "StatusText", org.apache.axis.Constants.XSD_STRING, false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
