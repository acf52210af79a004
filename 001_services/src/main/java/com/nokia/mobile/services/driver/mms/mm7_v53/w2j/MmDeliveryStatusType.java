/*
 * Type-safe enumeration of the five delivery status strings (Expired, Retrieved, Rejected,
 * Indeterminate and Forwarded), each a single instance kept in a static string-keyed table that
 * backs parsing and deserialization.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class MmDeliveryStatusType  implements Serializable {
    private String _value_;
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected MmDeliveryStatusType(String value) {
        _value_ = value;
        // Registration happens as each static constant is built, so all five are in the table once
        // class initialization ends; a repeated string overwrites the earlier entry.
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
        // There is no default value: a string outside the five, a differently cased one such as
        // "expired", or null ends in IllegalStateException.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MmDeliveryStatusType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * The hash is taken from the string value, which agrees with equals since each string maps to
     * one instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
