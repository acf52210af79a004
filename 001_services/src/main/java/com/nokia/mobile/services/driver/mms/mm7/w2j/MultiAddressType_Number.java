/*
 * Holds a telephone number as plain text inside one recipient list entry, and binds it to the
 * schema's anonymous Number type of multiAddressType through the type description below.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * A telephone number in a recipient address list.
 */
public class MultiAddressType_Number extends SimpleStringType {
    public MultiAddressType_Number() {
    }

    public MultiAddressType_Number(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(MultiAddressType_Number.class, ">multiAddressType>Number");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
