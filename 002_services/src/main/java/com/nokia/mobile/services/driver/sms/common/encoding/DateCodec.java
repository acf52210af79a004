/*
 * Formats a date with a SimpleDateFormat pattern, creating a fresh formatter on each call.
 */
package com.nokia.mobile.services.driver.sms.common.encoding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCodec
{
    public static String getDateAsString(
        String aFormat,
        Date aDate)
    {
        DateFormat df = new SimpleDateFormat(aFormat);
        return df.format(aDate);
    }
}
