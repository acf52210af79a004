/*
 * Holds the forwarding times of a message as an array of date-time wrappers, which Axis reads and
 * fills through the accessors and the static type description.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * The dates at which the user agents forwarded a delivered message.
 */
public class PreviouslySentDateTimeType implements java.io.Serializable {
    private UserAgentDateTimeType[] dateTime;

    public PreviouslySentDateTimeType() {
    }

    public UserAgentDateTimeType[] getDateTime() {
        return dateTime;
    }

    public void setDateTime(UserAgentDateTimeType[] dateTime) {
        this.dateTime = dateTime;
    }

    public UserAgentDateTimeType getDateTime(int i) {
        return this.dateTime[i];
    }

    public void setDateTime(int i, UserAgentDateTimeType _value) {
        this.dateTime[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(PreviouslySentDateTimeType.class, "previouslySentDateTimeType");

    static {
        // The static block must stay below the typeDesc field, because static initializers run in
        // text order, and above it the element would be registered on a null description.
        MM7TypeDesc.element(typeDesc, "dateTime", "DateTime", MM7TypeDesc.qname("userAgentDateTimeType"), false, true);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
