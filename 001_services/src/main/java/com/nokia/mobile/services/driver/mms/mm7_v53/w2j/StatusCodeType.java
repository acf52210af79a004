package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Numeric MM7 status code, e.g. 1000 for success.
 */
public class StatusCodeType implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private int _value;

    public StatusCodeType() {
    }

    // The deserializer builds the value from the element text through this constructor.
    public StatusCodeType(java.lang.String _value) {
        this._value = java.lang.Integer.parseInt(_value.trim());
    }

    public int getValue() {
        return _value;
    }

    public void setValue(int _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        return java.lang.Integer.toString(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(StatusCodeType.class, "statusCodeType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
