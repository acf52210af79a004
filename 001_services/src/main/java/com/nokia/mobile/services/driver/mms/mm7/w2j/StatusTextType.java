/*
 * Wraps the status text string so that Axis reads and writes it as element text, bound to
 * statusTextType through its type description.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * Text that goes with a status code.
 */
public class StatusTextType extends SimpleStringType {
    public StatusTextType() {
    }

    public StatusTextType(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(StatusTextType.class, "statusTextType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
