package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * Numeric MM7 status code, e.g. 1000 for success.
 */
public class StatusCodeType implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private org.apache.axis.types.PositiveInteger _value;

    public StatusCodeType() {
    }

    // The deserializer builds the value from the element text through this constructor.
    public StatusCodeType(java.lang.String _value) {
        this._value = new org.apache.axis.types.PositiveInteger(_value);
    }

    public org.apache.axis.types.PositiveInteger getValue() {
        return _value;
    }

    public void setValue(org.apache.axis.types.PositiveInteger _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        return _value == null ? null : _value.toString();
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(StatusCodeType.class, "statusCodeType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
