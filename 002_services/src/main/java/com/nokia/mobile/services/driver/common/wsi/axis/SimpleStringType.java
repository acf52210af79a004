package com.nokia.mobile.services.driver.common.wsi.axis;

/**
 * Base of the schema types whose content is one string. The text is the element content on the
 * wire, and each subclass names its schema type in its own type metadata.
 */
public abstract class SimpleStringType implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private java.lang.String _value;

    protected SimpleStringType() {
    }

    protected SimpleStringType(java.lang.String _value) {
        this._value = _value;
    }

    public java.lang.String getValue() {
        return _value;
    }

    public void setValue(java.lang.String _value) {
        this._value = _value;
    }

    /**
     * The serializer writes this text as the element content.
     */
    public java.lang.String toString() {
        return _value;
    }
}
