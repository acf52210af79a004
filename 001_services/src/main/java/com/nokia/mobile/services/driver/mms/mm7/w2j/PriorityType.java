/*
 * Priority enumeration with Normal, High and Low. Each is a single instance registered under its
 * string in a static table, and string parsing, identity equality and deserialization all go
 * through that table.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class PriorityType implements java.io.Serializable {
    private String _value_;
    /**
     * Has to be initialized before the constants, because each constructor call puts into it.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected PriorityType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Normal = "Normal";
    public static final String _High = "High";
    public static final String _Low = "Low";
    public static final PriorityType Normal = new PriorityType(_Normal);
    public static final PriorityType High = new PriorityType(_High);
    public static final PriorityType Low = new PriorityType(_Low);
    public String getValue() { return _value_;}
    public static PriorityType fromValue(String value)
          throws IllegalStateException {
        PriorityType enumeration = (PriorityType)
            _table_.get(value);
        // Case-sensitive lookup: "High" returns High, while "high" or null throws
        // IllegalStateException.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static PriorityType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * For example "Low".hashCode(). This is consistent with identity equals since each string has
     * one instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the constant stored in the table.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
