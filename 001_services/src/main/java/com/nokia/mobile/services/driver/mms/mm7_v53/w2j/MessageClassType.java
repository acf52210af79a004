/*
 * Type-safe enumeration of the four message classes; each constant is created once, registered
 * under its string, and found again by that string when parsing or deserializing.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class MessageClassType  implements Serializable {
    private String _value_;
    /**
     * Must be initialized before the constants below, since their constructors put themselves into
     * it during static initialization.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected MessageClassType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Personal = "Personal";
    public static final String _Informational = "Informational";
    public static final String _Advertisement = "Advertisement";
    public static final String _Auto = "Auto";
    public static final MessageClassType Personal = new MessageClassType(_Personal);
    public static final MessageClassType Informational = new MessageClassType(_Informational);
    public static final MessageClassType Advertisement = new MessageClassType(_Advertisement);
    public static final MessageClassType Auto = new MessageClassType(_Auto);
   
    public String getValue() { return _value_;}
    public static MessageClassType fromValue(String value)
          throws IllegalStateException {
        MessageClassType enumeration = (MessageClassType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MessageClassType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    /**
     * Identity comparison is enough because fromValue and readResolve hand back the registered
     * instance rather than a new one.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the registered constant; an unknown string throws
     * IllegalStateException.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
