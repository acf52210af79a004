/*
 * Holds one address as two fields, an e-mail address wrapper and a number wrapper. Nothing here
 * stops both from being set or both from being null. Axis writes RFC2822Address and then Number
 * through the static type description.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * A single address: an e-mail address or a telephone number.
 */
public class AddressType implements java.io.Serializable {
    /**
     * The property is named RFC2822Address, not rFC2822Address, because bean naming keeps a name
     * whose first two letters are capitals.
     */
    private AddressType_RFC2822Address RFC2822Address;
    private AddressType_Number number;

    public AddressType() {
    }

    public AddressType_RFC2822Address getRFC2822Address() {
        return RFC2822Address;
    }

    public void setRFC2822Address(AddressType_RFC2822Address RFC2822Address) {
        this.RFC2822Address = RFC2822Address;
    }

    public AddressType_Number getNumber() {
        return number;
    }

    public void setNumber(AddressType_Number number) {
        this.number = number;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(AddressType.class, "addressType");

    static {
        // Both entries pass false for both flags, and their anonymous type names tie each element
        // to AddressType_RFC2822Address and AddressType_Number.
        MM7TypeDesc.element(typeDesc, "RFC2822Address", "RFC2822Address", MM7TypeDesc.qname(">addressType>RFC2822Address"), false, false);
        MM7TypeDesc.element(typeDesc, "number", "Number", MM7TypeDesc.qname(">addressType>Number"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
