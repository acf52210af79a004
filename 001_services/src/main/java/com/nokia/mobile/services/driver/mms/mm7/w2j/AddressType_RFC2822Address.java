/*
 * Simple-content wrapper for the e-mail address of an AddressType; SimpleStringType holds the text
 * and writes it.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * An e-mail address in a single address.
 */
public class AddressType_RFC2822Address extends SimpleStringType {
    public AddressType_RFC2822Address() {
    }

    public AddressType_RFC2822Address(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(AddressType_RFC2822Address.class, ">addressType>RFC2822Address");

    /**
     * The type name here, >addressType>RFC2822Address, must stay the same as this class's entry in
     * MM7TypeDesc.SIMPLES.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
