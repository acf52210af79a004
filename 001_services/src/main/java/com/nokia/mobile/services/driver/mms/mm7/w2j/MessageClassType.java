/*
 * Message-class enumeration with four canonical members. Each registers under its string in a
 * static table during class initialization, and fromValue, equals and readResolve all rely on
 * there being one object per string.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MessageClassType implements java.io.Serializable {
    private String _value_;
    /**
     * It comes before the constants below because their constructors store into it; placed after
     * them, it would still be null when they run.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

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
        // No entry for the string means an IllegalStateException, so "auto" or null both throw,
        // while "Auto" returns the Auto member.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MessageClassType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Derived from the value string, for example "Personal".hashCode(). This agrees with identity
     * equals because only one instance exists per string.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Deserialization would otherwise make a second object equal to nothing, so the copy is
     * replaced by the table entry.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
