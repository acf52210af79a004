/*
 * Type-safe enumeration of the priorities High, Normal and Low, kept as singletons. Constructors
 * register each value in a static table, fromValue resolves strings through it, and readResolve
 * restores the same instances after deserialization.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Priority of a submitted or delivered message.
 */
public class PriorityType  implements Serializable {
    private String _value_;
    /**
     * Declared before the constants below so it exists when their constructors register in it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected PriorityType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _High = "High";
    public static final String _Normal = "Normal";
    public static final String _Low = "Low";
    public static final PriorityType High = new PriorityType(_High);
    public static final PriorityType Normal = new PriorityType(_Normal);
    public static final PriorityType Low = new PriorityType(_Low);
   
    public String getValue() { return _value_;}
    public static PriorityType fromValue(String value)
          throws IllegalStateException {
        PriorityType enumeration = (PriorityType)
            _table_.get(value);
        // Strings must match exactly: "Normal" yields Normal, while "normal" or any other value
        // throws IllegalStateException.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static PriorityType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * The hash comes from the value string, which stays consistent with identity equality because
     * each value has one registered instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Without this, a deserialized PriorityType would be a second instance, and equals, being
     * identity, would report it unequal to the constant.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
