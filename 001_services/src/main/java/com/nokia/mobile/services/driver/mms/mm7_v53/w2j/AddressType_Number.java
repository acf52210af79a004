/*
 * Wraps a telephone number string for a single address, bound to the anonymous Number type of
 * addressType so that Axis writes it as element text.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * A telephone number in a single address.
 */
public class AddressType_Number extends SimpleStringType {
    public AddressType_Number() {
    }

    public AddressType_Number(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(AddressType_Number.class, ">addressType>Number");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
