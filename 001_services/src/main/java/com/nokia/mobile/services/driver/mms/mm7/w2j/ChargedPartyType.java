/*
 * Closed set of charged-party values, each one a single shared instance keyed by its string in a
 * static table, so that lookup, equality and deserialization all resolve to the same four objects.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class ChargedPartyType implements java.io.Serializable {
    private String _value_;
    /**
     * Declared before the constants below so that it already exists while their constructors run
     * during class initialization; placed after them, each put would fail.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ChargedPartyType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Sender = "Sender";
    public static final String _Recipient = "Recipient";
    public static final String _Both = "Both";
    public static final String _Neither = "Neither";
    public static final ChargedPartyType Sender = new ChargedPartyType(_Sender);
    public static final ChargedPartyType Recipient = new ChargedPartyType(_Recipient);
    public static final ChargedPartyType Both = new ChargedPartyType(_Both);
    public static final ChargedPartyType Neither = new ChargedPartyType(_Neither);
    public String getValue() { return _value_;}
    public static ChargedPartyType fromValue(String value)
          throws IllegalStateException {
        ChargedPartyType enumeration = (ChargedPartyType)
            _table_.get(value);
        // Lookup is exact and case-sensitive, so "sender" fails here; a null value also matches no
        // entry and throws.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static ChargedPartyType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Swaps a deserialized copy for the registered instance, which the identity-based equals
     * depends on.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
