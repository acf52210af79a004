package com.nokia.mobile.services.driver.sms.common.encoding;

/**
 * Hex digits of checksums and hex-coded user data.
 */
public class HexUtil
{
    public static final char[] HEXCHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits to 0..255, e.g. '4' and 'F' give 0x4F. Any other character throws
     * NumberFormatException.
     */
    public static int getValue(char msb, char lsb)
    {
        return HexParser.hex2bytes("" + msb + lsb)[0] & 0xff;
    }

    /**
     * Two nibbles to two upper case hex digits, e.g. 4 and 15 give "4F".
     */
    public static String getHexValue(int msb, int lsb)
    {
        return "" + HEXCHARS[msb] + HEXCHARS[lsb];
    }

    /**
     * Hex text to one int 0..255 per byte, e.g. "01FF" gives {1, 255}.
     */
    public static int[] decodeHexBytes(String aText)
    {
        byte[] bytes = HexParser.hex2bytes(aText);
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            result[i] = bytes[i] & 0xff;
        }
        return result;
    }
}
