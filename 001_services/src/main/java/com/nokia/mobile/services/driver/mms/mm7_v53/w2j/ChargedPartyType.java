/*
 * Type-safe enumeration of the four charged-party strings, each held as one shared instance
 * registered by its string in a static table, so that parsing, equality and deserialization all
 * resolve to that instance.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Indicates which party (or parties) shall be charged for the transaction.
 */
public class ChargedPartyType  implements Serializable {
    private String _value_;
    /**
     * Declared before the constants because static initializers run in textual order, and the
     * constructors below put each new instance into this table.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected ChargedPartyType(String value) {
        _value_ = value;
        // A later instance built with the same string replaces the earlier entry.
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
        // Lookup is exact and case-sensitive: fromValue("Both") gives Both, while "both" or null
        // finds no entry and throws.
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
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
}
