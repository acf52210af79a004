/*
 * Holds the fields of a message that the relay delivers to the VASP: linked and reply-charging
 * ids, sender, recipients, time, priority, subject and a content reference. It builds on the
 * generic relay request type. Axis maps its own eight fields through the static type description,
 * in registration order, both when writing and when reading a request.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the DeliverReq in which the relay hands a message for the VASP. The content travels as a
 * SOAP attachment that the Content element refers to.
 */
public class DeliverReqType extends GenericRSReqType implements java.io.Serializable {
    private MessageIDType linkedID;
    private AddressType sender;
    private RecipientsType recipients;
    private java.util.Calendar timeStamp;
    /**
     * The same MessageIDType as linkedID; which id ends up where depends only on the setter
     * called.
     */
    private MessageIDType replyChargingID;
    private PriorityType priority;
    private java.lang.String subject;
    /**
     * Holds only a reference to the attachment, not its bytes. A fresh ContentReferenceType starts
     * with allowAdaptations true unless it is set to false.
     */
    private ContentReferenceType content;

    public DeliverReqType() {
    }

    public MessageIDType getLinkedID() {
        return linkedID;
    }

    public void setLinkedID(MessageIDType linkedID) {
        this.linkedID = linkedID;
    }

    public AddressType getSender() {
        return sender;
    }

    public void setSender(AddressType sender) {
        this.sender = sender;
    }

    public RecipientsType getRecipients() {
        return recipients;
    }

    public void setRecipients(RecipientsType recipients) {
        this.recipients = recipients;
    }

    public java.util.Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(java.util.Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    public MessageIDType getReplyChargingID() {
        return replyChargingID;
    }

    public void setReplyChargingID(MessageIDType replyChargingID) {
        this.replyChargingID = replyChargingID;
    }

    public PriorityType getPriority() {
        return priority;
    }

    public void setPriority(PriorityType priority) {
        this.priority = priority;
    }

    public java.lang.String getSubject() {
        return subject;
    }

    public void setSubject(java.lang.String subject) {
        this.subject = subject;
    }

    public ContentReferenceType getContent() {
        return content;
    }

    public void setContent(ContentReferenceType content) {
        this.content = content;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(DeliverReqType.class, "deliverReqType");

    static {
        MM7TypeDesc.element(typeDesc, "linkedID", "LinkedID", MM7TypeDesc.qname("messageIDType"), false, false);
        // Sender is the only entry here registered with the first flag true; the other seven pass
        // false.
        MM7TypeDesc.element(typeDesc, "sender", "Sender", MM7TypeDesc.qname("addressType"), true, false);
        MM7TypeDesc.element(typeDesc, "recipients", "Recipients", MM7TypeDesc.qname("recipientsType"), false, false);
        // Mapped to xsd:dateTime, so Axis converts the Calendar to and from date-time text.
        MM7TypeDesc.element(typeDesc, "timeStamp", "TimeStamp", org.apache.axis.Constants.XSD_DATETIME, false, false);
        MM7TypeDesc.element(typeDesc, "replyChargingID", "ReplyChargingID", MM7TypeDesc.qname("messageIDType"), false, false);
        MM7TypeDesc.element(typeDesc, "priority", "Priority", MM7TypeDesc.qname("priorityType"), false, false);
        MM7TypeDesc.element(typeDesc, "subject", "Subject", org.apache.axis.Constants.XSD_STRING, false, false);
        // Content is registered last, so it follows Subject in the XML.
        MM7TypeDesc.element(typeDesc, "content", "Content", MM7TypeDesc.qname("contentReferenceType"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
