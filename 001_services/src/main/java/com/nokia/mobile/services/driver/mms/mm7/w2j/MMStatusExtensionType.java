/*
 * Two-member status-extension enumeration. Each member is a single instance that registers itself
 * by string in a static table, and parsing, equality and deserialization all go back to that
 * table.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MMStatusExtensionType implements java.io.Serializable {
    private String _value_;
    /**
     * It has to be initialized before the two constants below, whose constructors put into it
     * while the class is initialized.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected MMStatusExtensionType(String value) {
        _value_ = value;
        // A later instance built with the same string, which the protected constructor allows from
        // a subclass, would replace this entry.
        _table_.put(_value_,this);
    }

    public static final String _RejectionByMMSRecipient = "RejectionByMMSRecipient";
    public static final String _RejectionByOtherRS = "RejectionByOtherRS";
    public static final MMStatusExtensionType RejectionByMMSRecipient = new MMStatusExtensionType(_RejectionByMMSRecipient);
    public static final MMStatusExtensionType RejectionByOtherRS = new MMStatusExtensionType(_RejectionByOtherRS);
    public String getValue() { return _value_;}
    public static MMStatusExtensionType fromValue(String value)
          throws IllegalStateException {
        MMStatusExtensionType enumeration = (MMStatusExtensionType)
            _table_.get(value);
        // Unknown, misspelled or null strings throw. For example, "rejectionByOtherRS" fails
        // because the lookup is case-sensitive.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static MMStatusExtensionType fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Returns the registered instance in place of the deserialized copy, so == and equals keep
     * working after serialization.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
