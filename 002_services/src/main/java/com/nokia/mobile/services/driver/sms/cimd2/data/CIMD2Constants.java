package com.nokia.mobile.services.driver.sms.cimd2.data;

/**
 * CIMD2Constants class.
 */
public class CIMD2Constants
{
    /** Value of the error code parameter (900): no destination address. */
    public static final String ERROR_CODE_300 = "300";
}
