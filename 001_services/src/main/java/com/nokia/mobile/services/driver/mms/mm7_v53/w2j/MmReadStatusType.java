/*
 * Type-safe enumeration of the read statuses Indeterminate, Read and Deleted. Each constant
 * registers itself by its string in a shared table, and fromValue looks strings up there.
 * readResolve maps deserialized copies back to those constants, so comparing by identity keeps
 * working.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * What the recipient did with the message, as a read reply reports it.
 */
public class MmReadStatusType  implements Serializable {
    private String _value_;
    /**
     * Declared before the constants below so it exists when their constructors register in it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected MmReadStatusType(String value) {
        _value_ = value;
        // A later instance with an existing value replaces the earlier one in the table, so
        // fromValue then returns the newest.
        _table_.put(_value_,this);
    }

    public static final String _Indeterminate = "Indeterminate";
    public static final String _Read = "Read";
    public static final String _Deleted = "Deleted";
    public static final MmReadStatusType Indeterminate = new MmReadStatusType(_Indeterminate);
    public static final MmReadStatusType Read = new MmReadStatusType(_Read);
    public static final MmReadStatusType Deleted = new MmReadStatusType(_Deleted);
   
    public String getValue() { return _value_;}
    public static MmReadStatusType fromValue(String value)
          throws IllegalStateException {
        MmReadStatusType enumeration = (MmReadStatusType)
            _table_.get(value);
        // Lookup is exact and case-sensitive: "Read" returns Read, while "read" or any unknown
        // string throws IllegalStateException.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MmReadStatusType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    /**
     * Equality is identity, which holds because readResolve returns the registered constant.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
