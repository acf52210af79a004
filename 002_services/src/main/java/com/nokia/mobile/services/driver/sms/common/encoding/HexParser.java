/*
 * Converts between hexadecimal text and byte arrays. hex2bytes accepts either letter case and
 * rejects other characters. bytes2hex writes uppercase digits for a half-open range [begin, end)
 * of an array.
 */
package com.nokia.mobile.services.driver.sms.common.encoding;

public class HexParser
{

    static public byte[] hex2bytes(String hex)
    {

        if (hex == null)
        {
            throw new NullPointerException("Hex string is null");
        }

        // Odd-length input rounds up, and the last byte keeps only a high nibble: "ABC" gives
        // {0xAB, 0xC0}.
        byte bytes[] = new byte[(hex.length() + 1) / 2];

        int bpos = 0;
        for (int i = 0; i < hex.length(); i++)
        {

            char c = hex.charAt(i);
            int value;
            if (c >= '0' && c <= '9')
            {
                value = c - '0';
            }
            else if (c >= 'A' && c <= 'F')
            {
                value = 10 + (c - 'A');

            }
            else if (c >= 'a' && c <= 'f')
            {
                value = 10 + (c - 'a');
            }
            else
            {
                throw new NumberFormatException(
                    c + " is not valid hex number");
            }

            // An even position assigns the high nibble, which also clears the byte; the odd
            // position after it ORs in the low nibble and moves to the next byte.
            if ((i & 1) == 0)
            {

                bytes[bpos] = (byte) (value << 4);

            }
            else
            {

                bytes[bpos] |= value;
                bpos++;
            }
        }
        return bytes;
    }

    static public String bytes2hex(byte bytes[], int begin, int end)
    {

        // Each byte becomes exactly two characters, so the buffer is sized to (end - begin) * 2.
        StringBuffer sbuf = new StringBuffer((end - begin) * 2);

        for (int i = begin; i < end; i++)
        {
            // Masking after the shift discards sign extension, so byte 0xFF gives 15 and 'F'
            // rather than a negative index.
            int half = (bytes[i] >> 4) & 0xf;
            if (half < 10)
            {
                sbuf.append(half);
            }
            else
            {
                sbuf.append((char) ('A' + (half - 10)));
            }
            half = bytes[i] & 0xf;
            if (half < 10)
            {
                sbuf.append(half);
            }
            else
            {
                sbuf.append((char) ('A' + (half - 10)));
            }
        }
        return sbuf.toString();
    }
}
