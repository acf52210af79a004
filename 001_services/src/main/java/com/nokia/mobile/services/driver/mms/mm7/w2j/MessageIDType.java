package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * Message id given by the relay, also used as a linked id or reply charging id.
 */
public class MessageIDType extends SimpleStringType {
    public MessageIDType() {
    }

    public MessageIDType(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(MessageIDType.class, "messageIDType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
