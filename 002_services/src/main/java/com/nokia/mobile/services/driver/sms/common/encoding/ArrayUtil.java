package com.nokia.mobile.services.driver.sms.common.encoding;

import java.util.Arrays;

/**
 * Byte arrays as text for log and exception texts.
 */
public class ArrayUtil
{
    /**
     * E.g. {1, 2} gives "[1, 2]"; null gives "null".
     */
    public static String getArrayAsString(byte[] anArray)
    {
        return Arrays.toString(anArray);
    }
}
