package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the SubmitRsp: the status, and the message id the relay gave the submitted message.
 */
public class SubmitRspType extends GenericResponseType implements java.io.Serializable {
    private MessageIDType messageID;

    public SubmitRspType() {
    }

    public MessageIDType getMessageID() {
        return messageID;
    }

    public void setMessageID(MessageIDType messageID) {
        this.messageID = messageID;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(SubmitRspType.class, "submitRspType");

    static {
        MM7TypeDesc.element(typeDesc, "messageID", "MessageID", MM7TypeDesc.qname("messageIDType"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
