/*
 * Read-status enumeration with three single-instance members, looked up by string through a static
 * table that the constructor fills. Identity equality and readResolve keep one object per value.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MmReadStatusType implements java.io.Serializable {
    private String _value_;
    /**
     * Separate from the table in MmDeliveryStatusType, so "Indeterminate" here gives this class's
     * member and not that one.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected MmReadStatusType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Indeterminate = "Indeterminate";
    public static final String _Read = "Read";
    public static final String _Deleted = "Deleted";
    public static final MmReadStatusType Indeterminate = new MmReadStatusType(_Indeterminate);
    public static final MmReadStatusType Read = new MmReadStatusType(_Read);
    /**
     * Built in declaration order after the table exists; each constructor call adds its string to
     * the table.
     */
    public static final MmReadStatusType Deleted = new MmReadStatusType(_Deleted);
    public String getValue() { return _value_;}
    public static MmReadStatusType fromValue(String value)
          throws IllegalStateException {
        MmReadStatusType enumeration = (MmReadStatusType)
            _table_.get(value);
        // Throws for any string not registered here, including null and case variants such as
        // "read".
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MmReadStatusType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Keeps deserialized values identical to the constants, which equals depends on.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
