/*
 * Wraps one StatusCodeType as simple element content, with Axis type metadata under the anonymous
 * name >responseStatusType>StatusCode. toString gives the code's decimal text, or null while no
 * value is set.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * The StatusCode element of a response status; its content is a status code.
 */
public class ResponseStatusType_StatusCode implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private StatusCodeType _value;

    public ResponseStatusType_StatusCode() {
    }

    /**
     * Parsing is done by StatusCodeType(String), so " 1000 " trims to 1000, and null or
     * non-numeric text throws.
     */
    public ResponseStatusType_StatusCode(java.lang.String _value) {
        this._value = new StatusCodeType(_value);
    }

    public StatusCodeType getValue() {
        return _value;
    }

    public void setValue(StatusCodeType _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        return _value == null ? null : _value.toString();
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ResponseStatusType_StatusCode.class, ">responseStatusType>StatusCode");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
