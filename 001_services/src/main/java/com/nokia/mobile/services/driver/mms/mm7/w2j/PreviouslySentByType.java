/*
 * Holds the user agents that forwarded a message as an array bean, and Axis reads and fills that
 * array through the whole-array and indexed accessors described by the static type description.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * The user agents that forwarded a delivered message.
 */
public class PreviouslySentByType implements java.io.Serializable {
    private UserAgentInfoType[] userAgent;

    public PreviouslySentByType() {
    }

    public UserAgentInfoType[] getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(UserAgentInfoType[] userAgent) {
        this.userAgent = userAgent;
    }

    public UserAgentInfoType getUserAgent(int i) {
        return this.userAgent[i];
    }

    /**
     * This only replaces an existing slot: the array must already be set and long enough, or Java
     * throws a null pointer or index-out-of-bounds exception.
     */
    public void setUserAgent(int i, UserAgentInfoType _value) {
        this.userAgent[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(PreviouslySentByType.class, "previouslySentByType");

    static {
        MM7TypeDesc.element(typeDesc, "userAgent", "UserAgent", MM7TypeDesc.qname("userAgentInfoType"), false, true);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
