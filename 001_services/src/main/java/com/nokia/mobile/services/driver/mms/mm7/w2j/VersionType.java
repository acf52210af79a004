/*
 * A closed set of five version strings, each held by one shared instance. Every constant registers
 * itself in a static map as it is built, and fromValue and fromString look strings up in that map,
 * throwing IllegalStateException for any string not registered. Equality is identity, which holds
 * after deserialization because readResolve swaps the copy for the registered instance.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class VersionType  implements java.io.Serializable {
    private String _value_;
    /**
     * Declared above the constants so it exists when their constructors run during static
     * initialization; placed below them, the put would hit a null map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected VersionType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _value1 = "6.3.0";
    public static final String _value2 = "5.8.0";
    public static final String _value3 = "5.6.0";
    public static final String _value4 = "5.5.0";
    public static final String _value5 = "5.3.0";
    public static final VersionType value1 = new VersionType(_value1);
    public static final VersionType value2 = new VersionType(_value2);
    public static final VersionType value3 = new VersionType(_value3);
    public static final VersionType value4 = new VersionType(_value4);
    public static final VersionType value5 = new VersionType(_value5);
    public String getValue() { return _value_;}
    public static VersionType fromValue(String value)
          throws IllegalStateException {
        VersionType enumeration =
            (VersionType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static VersionType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
