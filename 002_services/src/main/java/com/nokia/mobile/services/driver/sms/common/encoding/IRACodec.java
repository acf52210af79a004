/*
 * Encodes text as the International Reference Alphabet, two characters per input char, taken from
 * HexUtil.HEXCHARS; null input returns null.
 */
package com.nokia.mobile.services.driver.sms.common.encoding;

import com.nokia.mobile.services.driver.common.log.Logger;

public class IRACodec
{

    private static final Logger m_logger = Logger.getLogger(IRACodec.class);

    public IRACodec()
    {

    }

    /**
     * Encode given string of Characters in International Reference Alphabet
     * (ITU-T.50)
     */
    public static String encode(String aText)
    {
        if (aText == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(aText.length() * 2);
        for (int i = 0; i < aText.length(); i++)
        {
            int num = aText.charAt(i);
            // Only the low seven bits are used: bits 4..6 select the first character and bits 0..3
            // the second, e.g. 'A' (0x41) gives entries 4 and 1.
            int msb = ((num >>> 4) & 0x07);
            int lsb = (num & 0x0f);
            sb.append(HexUtil.HEXCHARS[msb]).append(HexUtil.HEXCHARS[lsb]);
        }
        return sb.toString();
    }

}
