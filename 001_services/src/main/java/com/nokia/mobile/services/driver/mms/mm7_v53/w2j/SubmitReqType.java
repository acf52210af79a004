/*
 * Mirrors each element of an MM7 submit request as a reference-typed bean property, so a caller
 * fills the fields it needs and leaves the rest null. All of them are described to Axis through
 * one static TypeDesc. That descriptor is created in a field initializer and then filled by the
 * static block, which lists seventeen elements, one per field. Java runs the two in textual order,
 * so the block always sees the created descriptor. Nested parts such as the sender, the recipients
 * and the reply charging are separate bean types, referred to here by their schema type names.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the SubmitReq that a VASP sends to the relay. The message content travels as a SOAP
 * attachment that the Content element refers to.
 */
public class SubmitReqType implements java.io.Serializable {
    private VersionType MM7Version;
    private SenderIDType senderIdentification;
    private RecipientsType recipients;
    private ServiceCodeType serviceCode;
    private MessageIDType linkedID;
    private MessageClassType messageClass;
    /**
     * Mapped to XSD dateTime through the built-in Axis constant, not through an MM7 schema type
     * name.
     */
    private java.util.Calendar timeStamp;
    /**
     * Its schema type is anonymous, so the element is declared with the name
     * >submitReqType>ReplyCharging, the same name SubmitReqType_ReplyCharging registers its own
     * descriptor under.
     */
    private SubmitReqType_ReplyCharging replyCharging;
    /**
     * Both delivery-time fields share one type, which the ReplyCharging deadline also uses.
     */
    private RelativeOrAbsoluteDateType earliestDeliveryTime;
    private RelativeOrAbsoluteDateType expiryDate;
    /**
     * Wrapper Booleans rather than primitives let null stand for an element that was never set,
     * which a primitive false could not express. The same holds for readReply and
     * distributionIndicator.
     */
    private java.lang.Boolean deliveryReport;
    private java.lang.Boolean readReply;
    private PriorityType priority;
    private java.lang.String subject;
    private ChargedPartyType chargedParty;
    private java.lang.Boolean distributionIndicator;
    /**
     * Only a reference to the content sits in the body.
     */
    private ContentReferenceType content;

    public SubmitReqType() {
    }

    public VersionType getMM7Version() {
        return MM7Version;
    }

    public void setMM7Version(VersionType MM7Version) {
        this.MM7Version = MM7Version;
    }

    public SenderIDType getSenderIdentification() {
        return senderIdentification;
    }

    public void setSenderIdentification(SenderIDType senderIdentification) {
        this.senderIdentification = senderIdentification;
    }

    public RecipientsType getRecipients() {
        return recipients;
    }

    public void setRecipients(RecipientsType recipients) {
        this.recipients = recipients;
    }

    public ServiceCodeType getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(ServiceCodeType serviceCode) {
        this.serviceCode = serviceCode;
    }

    public MessageIDType getLinkedID() {
        return linkedID;
    }

    public void setLinkedID(MessageIDType linkedID) {
        this.linkedID = linkedID;
    }

    public MessageClassType getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(MessageClassType messageClass) {
        this.messageClass = messageClass;
    }

    public java.util.Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(java.util.Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    public SubmitReqType_ReplyCharging getReplyCharging() {
        return replyCharging;
    }

    public void setReplyCharging(SubmitReqType_ReplyCharging replyCharging) {
        this.replyCharging = replyCharging;
    }

    public RelativeOrAbsoluteDateType getEarliestDeliveryTime() {
        return earliestDeliveryTime;
    }

    public void setEarliestDeliveryTime(RelativeOrAbsoluteDateType earliestDeliveryTime) {
        this.earliestDeliveryTime = earliestDeliveryTime;
    }

    public RelativeOrAbsoluteDateType getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(RelativeOrAbsoluteDateType expiryDate) {
        this.expiryDate = expiryDate;
    }

    public java.lang.Boolean getDeliveryReport() {
        return deliveryReport;
    }

    public void setDeliveryReport(java.lang.Boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public java.lang.Boolean getReadReply() {
        return readReply;
    }

    public void setReadReply(java.lang.Boolean readReply) {
        this.readReply = readReply;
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

    public ChargedPartyType getChargedParty() {
        return chargedParty;
    }

    public void setChargedParty(ChargedPartyType chargedParty) {
        this.chargedParty = chargedParty;
    }

    public java.lang.Boolean getDistributionIndicator() {
        return distributionIndicator;
    }

    public void setDistributionIndicator(java.lang.Boolean distributionIndicator) {
        this.distributionIndicator = distributionIndicator;
    }

    public ContentReferenceType getContent() {
        return content;
    }

    public void setContent(ContentReferenceType content) {
        this.content = content;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(SubmitReqType.class, "submitReqType");

    static {
        // MM7Version, SenderIdentification and Recipients are the only elements that pass true as
        // the first flag. Every element after them passes false for both flags.
        MM7TypeDesc.element(typeDesc, "MM7Version", "MM7Version", MM7TypeDesc.qname("versionType"), true, false);
        MM7TypeDesc.element(typeDesc, "senderIdentification", "SenderIdentification", MM7TypeDesc.qname("senderIDType"), true, false);
        MM7TypeDesc.element(typeDesc, "recipients", "Recipients", MM7TypeDesc.qname("recipientsType"), true, false);
        MM7TypeDesc.element(typeDesc, "serviceCode", "ServiceCode", MM7TypeDesc.qname("serviceCodeType"), false, false);
        MM7TypeDesc.element(typeDesc, "linkedID", "LinkedID", MM7TypeDesc.qname("messageIDType"), false, false);
        MM7TypeDesc.element(typeDesc, "messageClass", "MessageClass", MM7TypeDesc.qname("messageClassType"), false, false);
        // Timestamp, the two report flags, the subject and the distribution indicator use Axis XSD
        // constants for their types. Every other element uses MM7TypeDesc.qname with a schema type
        // name.
        MM7TypeDesc.element(typeDesc, "timeStamp", "TimeStamp", org.apache.axis.Constants.XSD_DATETIME, false, false);
        // Must match the name passed to MM7TypeDesc.create in SubmitReqType_ReplyCharging, or the
        // two descriptions refer to different types.
        MM7TypeDesc.element(typeDesc, "replyCharging", "ReplyCharging", MM7TypeDesc.qname(">submitReqType>ReplyCharging"), false, false);
        MM7TypeDesc.element(typeDesc, "earliestDeliveryTime", "EarliestDeliveryTime", MM7TypeDesc.qname("relativeOrAbsoluteDateType"), false, false);
        MM7TypeDesc.element(typeDesc, "expiryDate", "ExpiryDate", MM7TypeDesc.qname("relativeOrAbsoluteDateType"), false, false);
        MM7TypeDesc.element(typeDesc, "deliveryReport", "DeliveryReport", org.apache.axis.Constants.XSD_BOOLEAN, false, false);
        MM7TypeDesc.element(typeDesc, "readReply", "ReadReply", org.apache.axis.Constants.XSD_BOOLEAN, false, false);
        MM7TypeDesc.element(typeDesc, "priority", "Priority", MM7TypeDesc.qname("priorityType"), false, false);
        MM7TypeDesc.element(typeDesc, "subject", "Subject", org.apache.axis.Constants.XSD_STRING, false, false);
        MM7TypeDesc.element(typeDesc, "chargedParty", "ChargedParty", MM7TypeDesc.qname("chargedPartyType"), false, false);
        MM7TypeDesc.element(typeDesc, "distributionIndicator", "DistributionIndicator", org.apache.axis.Constants.XSD_BOOLEAN, false, false);
        MM7TypeDesc.element(typeDesc, "content", "Content", MM7TypeDesc.qname("contentReferenceType"), false, false);
    }

    /**
     * Returns the single static descriptor that the block above fills. It is shared by every
     * instance.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
