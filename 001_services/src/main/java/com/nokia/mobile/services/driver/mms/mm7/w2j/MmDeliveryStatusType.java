/*
 * Delivery-status enumeration with five members. The string of each member is the table key for
 * it, and the table maps a received string back to the one shared member. Equality is by identity,
 * and deserialization maps back to the same members.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MmDeliveryStatusType implements java.io.Serializable {
    private String _value_;
    /**
     * Static and not serialized. It must be declared above the constants so that the constructor's
     * put has a map to write into.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected MmDeliveryStatusType(String value) {
        _value_ = value;
        // Registering in the constructor is what makes fromValue work. A second instance with the
        // same string would replace the first in the table.
        _table_.put(_value_,this);
    }

    public static final String _Expired = "Expired";
    public static final String _Retrieved = "Retrieved";
    public static final String _Rejected = "Rejected";
    public static final String _Indeterminate = "Indeterminate";
    public static final String _Forwarded = "Forwarded";
    public static final MmDeliveryStatusType Expired = new MmDeliveryStatusType(_Expired);
    public static final MmDeliveryStatusType Retrieved = new MmDeliveryStatusType(_Retrieved);
    public static final MmDeliveryStatusType Rejected = new MmDeliveryStatusType(_Rejected);
    public static final MmDeliveryStatusType Indeterminate = new MmDeliveryStatusType(_Indeterminate);
    public static final MmDeliveryStatusType Forwarded = new MmDeliveryStatusType(_Forwarded);
    public String getValue() { return _value_;}
    public static MmDeliveryStatusType fromValue(String value)
          throws IllegalStateException {
        MmDeliveryStatusType enumeration = (MmDeliveryStatusType)
            _table_.get(value);
        // The lookup is exact: "Retrieved" gives Retrieved, while "retrieved", an unknown word or
        // null throws IllegalStateException.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MmDeliveryStatusType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Equal members are the same object with the same string, so hashing the string stays
     * consistent with identity equals.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Maps a deserialized object back to its registered member, for example a stream holding
     * "Expired" yields the Expired constant.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
