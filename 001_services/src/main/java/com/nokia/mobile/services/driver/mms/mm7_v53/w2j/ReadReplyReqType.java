/*
 * Carries one read reply from the relay to the VASP. After the inherited version and relay id come
 * the message id, recipient, sender, a time stamp and the read status. Its metadata marks all five
 * of its own elements required and single. MMSServiceSOAPBindingCallbackStub sends it as readReply
 * and receives a GenericResponseType back.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the ReadReplyReq: what one recipient did with a submitted message.
 */
public class ReadReplyReqType extends GenericRSReqType implements java.io.Serializable {
    private MessageIDType messageID;
    private AddressType recipient;
    private AddressType sender;
    private java.util.Calendar timeStamp;
    /**
     * This field uses the read-status enumeration rather than the delivery status used by
     * DeliveryReportReqType, although both are exposed as an MMStatus element.
     */
    private MmReadStatusType MMStatus;

    public ReadReplyReqType() {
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

    public java.util.Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(java.util.Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    public MmReadStatusType getMMStatus() {
        return MMStatus;
    }

    public void setMMStatus(MmReadStatusType MMStatus) {
        this.MMStatus = MMStatus;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ReadReplyReqType.class, "readReplyReqType");

    static {
        MM7TypeDesc.element(typeDesc, "messageID", "MessageID", MM7TypeDesc.qname("messageIDType"), true, false);
        MM7TypeDesc.element(typeDesc, "recipient", "Recipient", MM7TypeDesc.qname("addressType"), true, false);
        MM7TypeDesc.element(typeDesc, "sender", "Sender", MM7TypeDesc.qname("addressType"), true, false);
        // TimeStamp uses the standard xsd:dateTime type, which Axis maps to the Calendar field.
        // The field string must equal the timeStamp property name.
        MM7TypeDesc.element(typeDesc, "timeStamp", "TimeStamp", org.apache.axis.Constants.XSD_DATETIME, true, false);
        MM7TypeDesc.element(typeDesc, "MMStatus", "MMStatus", MM7TypeDesc.qname("mmReadStatusType"), true, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
