package com.nokia.mobile.services.driver.sms.common.encoding;

/**
 * Numbers packed as their ASCII decimal digits, high byte first, e.g. 1 with 3 digits is
 * 0x303031. Hands on to ASCIIUtil.
 */
public class GSMInt
{
    /**
     * @param digits 2 or 3
     */
    public static int int2gsmInt(int value, int digits)
    {
        return digits == 3 ? ASCIIUtil.getASCII3Int(value) : ASCIIUtil.getASCII2Int(value);
    }

    /**
     * @param digits 2 or 3
     * @return the number, or -1 when a byte is not a digit
     */
    public static int gsmInt2int(int packed, int digits)
    {
        try
        {
            return digits == 3 ? ASCIIUtil.getASCII3IntValue(packed)
                : ASCIIUtil.getASCII2IntValue(packed);
        }
        catch (IllegalArgumentException e)
        {
            return -1;
        }
    }
}
