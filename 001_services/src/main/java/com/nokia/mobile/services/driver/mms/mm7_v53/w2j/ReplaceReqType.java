/*
 * Binds the MM7 replaceReqType name to an empty bean: it declares no properties, and its metadata
 * registers no elements.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of a ReplaceReq.
 */
public class ReplaceReqType implements java.io.Serializable {
    public ReplaceReqType() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ReplaceReqType.class, "replaceReqType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
