/*
 * Holds the reply-charging size and deadline that SubmitReqType carries in its ReplyCharging
 * element. Both values are registered with MM7TypeDesc as attributes, not child elements, under
 * the anonymous type name used by SubmitReqType's element declaration.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * The ReplyCharging element of a SubmitReq: the VASP pays for a reply of at most the given size
 * sent before the deadline.
 */
public class SubmitReqType_ReplyCharging implements java.io.Serializable {
    /**
     * A primitive int, so an unset size reads as 0 rather than null and cannot be told apart from
     * an explicit zero.
     */
    private int replyChargingSize;
    private RelativeOrAbsoluteDateType replyDeadline;

    public SubmitReqType_ReplyCharging() {
    }

    public int getReplyChargingSize() {
        return replyChargingSize;
    }

    public void setReplyChargingSize(int replyChargingSize) {
        this.replyChargingSize = replyChargingSize;
    }

    public RelativeOrAbsoluteDateType getReplyDeadline() {
        return replyDeadline;
    }

    public void setReplyDeadline(RelativeOrAbsoluteDateType replyDeadline) {
        this.replyDeadline = replyDeadline;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(SubmitReqType_ReplyCharging.class, ">submitReqType>ReplyCharging");

    static {
        // XSD int matches the primitive field. The deadline reuses the relative-or-absolute date
        // type that the submit request's delivery and expiry fields use.
        MM7TypeDesc.attribute(typeDesc, "replyChargingSize", org.apache.axis.Constants.XSD_INT);
        MM7TypeDesc.attribute(typeDesc, "replyDeadline", MM7TypeDesc.qname("relativeOrAbsoluteDateType"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
