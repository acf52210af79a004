/*
 * Declares a CancelReq body with no fields of its own, so Axis maps it to cancelReqType with no
 * child elements registered.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of a CancelReq.
 */
public class CancelReqType implements java.io.Serializable {
    public CancelReqType() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(CancelReqType.class, "cancelReqType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
