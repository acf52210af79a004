package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The MM7 version that peers of this schema (REL-5-MM7-1-2) send.
 */
public class VersionType  implements Serializable {
    private String _value_;
    /**
     * Declared before the constant below so it exists when its constructor registers in it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected VersionType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _value1 = "5.3.0";
    public static final VersionType value1 = new VersionType(_value1);
   
    public String getValue() { return _value_;}
    public static VersionType fromValue(String value)
          throws IllegalStateException {
        VersionType enumeration = (VersionType)
            _table_.get(value);
        // Any other version, or null, throws.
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
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
