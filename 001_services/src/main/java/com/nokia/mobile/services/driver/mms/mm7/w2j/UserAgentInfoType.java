package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * Address of a user agent that forwarded the message.
 */
public class UserAgentInfoType extends AddressType implements java.io.Serializable {
    public UserAgentInfoType() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(UserAgentInfoType.class, "userAgentInfoType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
