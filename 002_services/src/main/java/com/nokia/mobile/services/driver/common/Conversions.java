package com.nokia.mobile.services.driver.common;

public class Conversions
{
    /**
     * Formats the number left-padded with zeroes to the given width.
     *
     * @param number
     * @param charCount
     * @return the padded string, or null if the number needs more than charCount characters
     */
    public static String int2string(int number, int charCount)
    {
        // int2string(7, 3) gives "007", int2string(123, 3) gives "123", and int2string(1234, 3)
        // gives null.
        String result = Integer.toString(number);
        int leadingZeroes = charCount - result.length();
        if (leadingZeroes == 0)
        {
            return result;
        }
        else if (leadingZeroes > 0)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < leadingZeroes; ++i)
            {
                sb.append('0');
            }
            sb.append(result);
            return sb.toString();
        }
        else
        {
            return null;
        }
    }
}
