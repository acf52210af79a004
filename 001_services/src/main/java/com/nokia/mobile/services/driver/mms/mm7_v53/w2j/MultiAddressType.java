/*
 * Groups the e-mail addresses and telephone numbers of one recipient entry as two arrays. Each
 * array is bound to an optional, repeatable MM7 element whose item type is the matching
 * SimpleStringType subclass. RecipientsType holds arrays of these for To, Cc and Bcc.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Addresses of one recipient kind: e-mail addresses and telephone numbers.
 */
public class MultiAddressType implements java.io.Serializable {
    private MultiAddressType_RFC2822Address[] RFC2822Address;
    private MultiAddressType_Number[] number;

    public MultiAddressType() {
    }

    public MultiAddressType_RFC2822Address[] getRFC2822Address() {
        return RFC2822Address;
    }

    public void setRFC2822Address(MultiAddressType_RFC2822Address[] RFC2822Address) {
        // The caller's array is stored itself, not copied, so later changes to it show through
        // this bean.
        this.RFC2822Address = RFC2822Address;
    }

    public MultiAddressType_RFC2822Address getRFC2822Address(int i) {
        // Indexed access neither creates nor grows the array. With no array set it throws
        // NullPointerException, and an index outside the set length throws
        // ArrayIndexOutOfBoundsException.
        return this.RFC2822Address[i];
    }

    public void setRFC2822Address(int i, MultiAddressType_RFC2822Address _value) {
        this.RFC2822Address[i] = _value;
    }

    public MultiAddressType_Number[] getNumber() {
        return number;
    }

    public void setNumber(MultiAddressType_Number[] number) {
        this.number = number;
    }

    public MultiAddressType_Number getNumber(int i) {
        return this.number[i];
    }

    public void setNumber(int i, MultiAddressType_Number _value) {
        this.number[i] = _value;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(MultiAddressType.class, "multiAddressType");

    static {
        MM7TypeDesc.element(typeDesc, "RFC2822Address", "RFC2822Address", MM7TypeDesc.qname(">multiAddressType>RFC2822Address"), false, true);
        MM7TypeDesc.element(typeDesc, "number", "Number", MM7TypeDesc.qname(">multiAddressType>Number"), false, true);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
