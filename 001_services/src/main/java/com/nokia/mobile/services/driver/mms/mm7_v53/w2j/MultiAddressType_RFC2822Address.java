/*
 * Text value of one e-mail address in a MultiAddressType. Its type name must stay equal to the one
 * MultiAddressType declares for the RFC2822Address element and to its entry in MM7TypeDesc's
 * SIMPLES table.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * An e-mail address in a recipient address list.
 */
public class MultiAddressType_RFC2822Address extends SimpleStringType {
    public MultiAddressType_RFC2822Address() {
    }

    public MultiAddressType_RFC2822Address(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(MultiAddressType_RFC2822Address.class, ">multiAddressType>RFC2822Address");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
