package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * Date and time at which a user agent handled a forwarded message, kept as the text that came.
 */
public class UserAgentDateTimeType implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private RelativeOrAbsoluteDateType _value;

    public UserAgentDateTimeType() {
    }

    public UserAgentDateTimeType(java.lang.String _value) {
        this._value = new RelativeOrAbsoluteDateType(_value);
    }

    public RelativeOrAbsoluteDateType getValue() {
        return _value;
    }

    public void setValue(RelativeOrAbsoluteDateType _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        return _value == null ? null : _value.toString();
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(UserAgentDateTimeType.class, "userAgentDateTimeType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
