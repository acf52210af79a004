/*
 * Converts small integers to and from ASCII decimal digits. getASCII and its 1-, 2- and 3-digit
 * wrappers pack the digit characters into one int, one per byte, with the least significant digit
 * in the lowest byte. getASCII2IntValue and getASCII3IntValue undo that packing. The write and
 * get...Bytes methods lay a packed int out highest byte first, so the bytes read as the decimal
 * text. codeASCII writes digits straight into a caller's array instead.
 */
package com.nokia.mobile.services.driver.sms.common.encoding;

import com.nokia.mobile.services.driver.common.log.Logger;

public class ASCIIUtil
{
    private static final Logger m_logger =
        Logger.getLogger(ASCIIUtil.class);

    /**
     * Code points of the digit characters: the offset convertIntToASCII adds and the range
     * convertASCIIDigitToInt accepts.
     */
    public static final int ASCII_ZERO = '0';
    public static final int ASCII_NINE = '9';

    /**
     * Largest values that fit in 3, 2 or 1 digit bytes; getASCIIInt rejects anything above 999.
     */
    public static final int MAX_3_DIGIT_NUMBER = 999;
    public static final int MAX_2_DIGIT_NUMBER = 99;
    public static final int MAX_1_DIGIT_NUMBER = 9;

    public static byte convertIntToASCII(int aValue)
    {
        // Adding the code of '0' turns 0..9 into '0'..'9'; other inputs give bytes that are not
        // digits.
        return (byte) (aValue + ASCII_ZERO);
    }

    public static void codeASCII(byte[] data, int value, int index, int size)
    {
        // Fills from the rightmost position so the number is right-aligned in size bytes. Short
        // values are padded with '0' (7, size 3 gives "007"), and extra high digits are dropped
        // (1234, size 3 gives "234").
        for (int i = size - 1; i >= 0; i--)
        {
            data[index + i] = convertIntToASCII(value % 10);
            value = value / 10;
        }
    }

    public static int getASCII2IntValue(int aASCIIInt)
    {
        int value = 0;
        // Byte 1 holds the tens digit and byte 0 the units, e.g. 0x3432 gives 4*10+2 = 42; a byte
        // that is not a digit throws.
        value += convertASCIIDigitToInt((aASCIIInt >> 8) & 0xff);
        value *= 10;
        value += convertASCIIDigitToInt((aASCIIInt >> 0) & 0xff);
        return value;
    }

    public static int getASCII3IntValue(int aASCIIInt)
    {
        int value = 0;
        // Same as the two-digit case with byte 2 as hundreds, e.g. 0x313233 gives 123.
        value += convertASCIIDigitToInt((aASCIIInt >> 16) & 0xff);
        value *= 10;
        value += convertASCIIDigitToInt((aASCIIInt >> 8) & 0xff);
        value *= 10;
        value += convertASCIIDigitToInt((aASCIIInt >> 0) & 0xff);
        return value;
    }

    public static int getASCII3Int(int aValue)
    {
        return getASCII(aValue, MAX_3_DIGIT_NUMBER, 3);
    }

    public static int getASCII2Int(int aValue)
    {
        return getASCII(aValue, MAX_2_DIGIT_NUMBER, 2);
    }

    public static int getASCII1Int(int aValue)
    {
        return getASCII(aValue, MAX_1_DIGIT_NUMBER, 1);
    }

    public static int getASCIIInt(int aValue)
    {
        // Picks the narrowest width: 7 packs to 0x37, 42 to 0x3432, 123 to 0x313233, and 1000
        // throws.
        if (aValue <= MAX_1_DIGIT_NUMBER)
        {
            return getASCII1Int(aValue);
        }
        if (aValue <= MAX_2_DIGIT_NUMBER)
        {
            return getASCII2Int(aValue);
        }
        if (aValue <= MAX_3_DIGIT_NUMBER)
        {
            return getASCII3Int(aValue);
        }
        throw new IllegalArgumentException(
            "Value is higher than " + aValue);
    }

    public static byte[] getASCIIIntBytes(int aASCIIInt)
    {
        byte[] data = new byte[4];
        // Splits the int into four bytes, highest first, so 0x3432 becomes [0, 0, 0x34, 0x32].
        for (int i = data.length - 1; i >= 0; i--)
        {
            data[i] = (byte) ((aASCIIInt >> ((3 - i) * 8)) & 0xff);
        }
        int index;
        // Leading zero bytes are trimmed, leaving [0x34, 0x32] for the example; an all-zero int
        // has nothing left and throws.
        for (index = 0; index < data.length; index++)
        {
            if (data[index] != 0)
            {
                break;
            }
        }
        if (index == data.length)
        {
            throw new IllegalArgumentException(
                "Incorrect ASCII Int value" + aASCIIInt);
        }
        byte[] result = new byte[data.length - index];
        System.arraycopy(data, index, result, 0, result.length);
        return result;
    }

    private static int getASCII(int aValue, int aMaxValue, int size)
    {
        if (aValue <= aMaxValue)
        {
            int value = 0;
            for (int i = 0; i < size; i++)
            {
                // Digit i goes into byte i, e.g. 42 with size 2 gives 0x32 | (0x34 << 8) = 0x3432.
                value = value | convertIntToASCII(aValue % 10) << (i * 8);
                aValue = aValue / 10;
            }
            return value;
        }
        else
        {
            throw new IllegalArgumentException("Value " + aValue + " higher then " + aMaxValue);
        }
    }

    public static void writeASCII1Int(byte[] data, int value, int index)
    {
        data[index] = (byte) (value & 0xff);
    }

    public static void writeASCII2Int(byte[] data, int value, int index)
    {
        // The high byte goes first, so 0x3432 is written as '4','2' and reads as the text "42".
        data[index] = (byte) ((value >> 8) & 0xff);
        data[index + 1] = (byte) (value & 0xff);
    }

    public static void writeASCII3Int(byte[] data, int value, int index)
    {
        data[index] = (byte) ((value >> 16) & 0xff);
        data[index + 1] = (byte) ((value >> 8) & 0xff);
        data[index + 2] = (byte) (value & 0xff);
    }

    public static byte[] getASCII1IntBytes(int aASCIIInt)
    {
        byte[] data = new byte[1];
        writeASCII1Int(data, aASCIIInt, 0);
        return data;
    }

    public static byte[] getASCII2IntBytes(int aASCIIInt)
    {
        byte[] data = new byte[2];
        writeASCII2Int(data, aASCIIInt, 0);
        return data;
    }

    public static byte[] getASCII3IntBytes(int aASCIIInt)
    {
        byte[] data = new byte[3];
        writeASCII3Int(data, aASCIIInt, 0);
        return data;
    }

    public static int convertASCIIDigitToInt(int aValue)
    {
        // Only '0'..'9' (48..57) map to 0..9; anything else throws.
        if ((aValue >= ASCII_ZERO) && (aValue <= ASCII_NINE))
        {
            return aValue - ASCII_ZERO;
        }
        else
        {
            throw new IllegalArgumentException(
                "Incorrect ASCII digit " + aValue + " not in range [" + ASCII_ZERO + "," + ASCII_NINE + "]");
        }
    }
}
