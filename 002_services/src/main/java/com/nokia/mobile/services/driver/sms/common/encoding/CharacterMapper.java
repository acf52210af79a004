/*
 * Maps between GSM 7-bit alphabet codes and UCS2 characters through two static lookup tables that
 * initialize() fills from the gsm7ucs2.cfg resource. The table-based conversions read these shared
 * tables, so initialize() has to run before them. Escaped extension characters use one int key:
 * the escape code 27 shifted into the high byte, plus the following code. Text converts from UCS2
 * to unpacked GSM7 bytes, and back from unpacked GSM7 characters or 7-bit packed octets.
 * convertUCS2ToString decodes a string of raw UTF-16 bytes without using the tables.
 */
package com.nokia.mobile.services.driver.sms.common.encoding;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.ucp.data.ParamConstraintsException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.StringTokenizer;

public class CharacterMapper
{
    private static final Logger m_logger = Logger.getLogger(CharacterMapper.class);

    /**
     * Indexed by GSM7 key and holding the UCS2 value or -1. Its 7*1024 = 7168 entries cover plain
     * codes 0..127 and escaped keys 0x1B00..0x1BFF (6912..7167).
     */
    private static int[] m_gsm7UCS2 = new int[7 * 1024];

    /**
     * Reverse table indexed by UCS2 value, holding the GSM7 key or -1. initialize() builds it just
     * large enough for the highest mapped value; it stays null until then.
     */
    private static int[] m_ucs2GSM7 = null;

    /**
     * Masks applied after shifting an octet right by the given bit index,
     * keeping only the bits that remain from that octet. Index 0 is the
     * 7-bit character mask.
     */
    private static byte[] DELETE_BITS = new byte[] { 
        /*0*/
        (byte) 0x7f, 
        /*1*/
        (byte) 0x7f, 
        /*2*/
        (byte) 0x3f, 
        /*3*/
        (byte) 0x1f, 
        /*4*/
        (byte) 0x0f, 
        /*5*/
        (byte) 0x07, 
        /*6*/
        (byte) 0x03, 
        /*7*/
        (byte) 0x01, 
        /*8*/
        (byte) 0x00 
    };
    
    public static void initialize() throws DriverException
    {
        // Resetting to -1 marks every key without a line in the resource as unmapped, even when
        // initialize() runs again.
        Arrays.fill(m_gsm7UCS2, -1);
        LineNumberReader reader = null;
        try
        {
            try
            {
                InputStream input =
                    CharacterMapper.class.getResourceAsStream("gsm7ucs2.cfg");
                reader = new LineNumberReader(new InputStreamReader(input));
                String line = reader.readLine();
                int maxUCS2 = 0;
                while (line != null)
                {
                    // Each non-blank line needs two space-separated tokens. Each token has two
                    // leading characters that are dropped, and the rest is parsed as hex, e.g. a
                    // token 0x41 yields 65. The first token is the GSM7 key and the second is the
                    // UCS2 value.
                    if (!"".equals(line.trim()))
                    {
                        StringTokenizer st = new StringTokenizer(line, " ");
                        String lineNumberStr = st.nextToken();
                        lineNumberStr = lineNumberStr.substring(2);
                        int lineNumber = Integer.parseInt(lineNumberStr, 0x10);
                        String valueStr = st.nextToken();
                        valueStr = valueStr.substring(2);
                        int value = Integer.parseInt(valueStr, 0x10);
                        // The highest UCS2 value seen sets the reverse table size, so the table
                        // needs no bounds beyond what the resource maps.
                        maxUCS2 = Math.max(maxUCS2, value);
                        m_gsm7UCS2[lineNumber] = value;
                    }
                    line = reader.readLine();
                }
                m_ucs2GSM7 = new int[maxUCS2 + 1];
                Arrays.fill(m_ucs2GSM7, -1);
                // The scan runs in ascending order, so if two keys map to the same UCS2 value, the
                // higher key ends up in the reverse table.
                for (int i = 0; i < m_gsm7UCS2.length; i++)
                {
                    int number = m_gsm7UCS2[i];
                    if (number != -1)
                    {
                        m_ucs2GSM7[number] = i;
                    }
                }
            }
            finally
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
        }
        catch (IOException ioe)
        {
            // I/O failures while reading or closing are reported as DriverException, with the
            // cause attached.
            throw new DriverException(
                "exception initialization mapping", ioe);
        }
    }

    public static byte[] convertUSC2ToGSM7(String aText)
    {
        m_logger.debug("converting");
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (int i = 0; i < aText.length(); i++)
        {
            int ucs2 = aText.charAt(i);
            // A char beyond the reverse table counts as unmapped instead of overrunning the array.
            int value = ucs2 < m_ucs2GSM7.length ? m_ucs2GSM7[ucs2] : -1;
            if (value != -1)
            {
                // Plain codes take one byte. An escaped key such as 0x1B65 is written as the
                // escape byte 0x1B followed by 0x65, so the output is unpacked, one septet per
                // byte.
                if (value < 256)
                {
                    result.write(value);
                }
                else
                {
                    result.write((value >> 8));
                    result.write(value & 0xff);
                }
            }
            else
            {
                // Unmappable chars are left out, so the result can be shorter than the text;
                // canConvertUCS2ToGSM7 lets a caller check beforehand.
                m_logger.debug("Mapping to GSM7 not possible char="+(int)aText.charAt(i));
            }
        }
        return result.toByteArray();
    }

    public static String convertGSM7ToUCS2(String aGSM7)
    {
        StringBuffer result = new StringBuffer();
        for (int index = 0; index < aGSM7.length(); index++)
        {
            int c = (int) aGSM7.charAt(index);
            // An escape joins with the next char into key 0x1B00|ext, and an escape as the last
            // char produces nothing. Unmapped keys and ext values of 256 or more come out as
            // (char) -1, i.e. U+FFFF.
            if (c == 27)
            {
                index++;
                if (index < aGSM7.length())
                {
                    int ext = (int) aGSM7.charAt(index);
                    c = (c << 8) | ext;
                    int ucs2 = ext < 256 ? lookupGSM7(c) : -1;
                    result.append((char) ucs2);
                }
            }
            else
            {
                int ucs2 = lookupGSM7(c);
                result.append((char) ucs2);
            }
        }
        return result.toString();
    }

    private static int lookupGSM7(int aGSM7)
    {
        return (aGSM7 >= 0 && aGSM7 < m_gsm7UCS2.length) ? m_gsm7UCS2[aGSM7] : -1;
    }

    /**
     * Map GSM7 packed data to unicode
     * 
     * @param b
     *            GSM 7 packed binary data
     * @param noOfFillBits
     *            Number of fill bits at the beginning of the binary data
     * @return the decoded text, or an empty string if the data is null
     */
    public static String convertGSM7PackedToUnicode(byte[] b, int noOfFillBits)
    {
        if (b == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Counts only whole septets after the fill bits: 7 octets with no fill give 56/7 = 8
        // characters, and leftover bits are ignored.
        int noOfChars = (b.length * 8 - noOfFillBits)/7;
        for (int i = 0; i < noOfChars; i++)
        {
            // An escape septet combines with the next one into key (27 << 8) | ext; an escape in
            // the final position is dropped.
            if (getGSM7PackedCode(b, i, noOfFillBits) == 27)
            {
                i++;
                if (i < noOfChars)
                {
                    int ext = getGSM7PackedCode(b, i, noOfFillBits);
                    sb.append((char) lookupGSM7((27 << 8) | ext));
                }
            }
            else
            {
                // Plain septets are always 0..127, so getGSM7PackedChar can index the table
                // directly.
                sb.append(getGSM7PackedChar(b, i, noOfFillBits));
            }
        }
        return sb.toString();
    }

    /**
     * Extracts the 7-bit character at the given index from packed data and
     * maps it to UCS2.
     */
    private static char getGSM7PackedChar(byte[] b, int index, int noOfFillBits)
    {
        int ucs2 = m_gsm7UCS2[getGSM7PackedCode(b, index, noOfFillBits)];
        return (char) ucs2;
    }

    /**
     * Extracts the 7-bit GSM7 code at the given index from packed data.
     */
    private static int getGSM7PackedCode(byte[] b, int index, int noOfFillBits)
    {
        int minorBits = 0;
        int majorBits = 0;
        // Septet i starts at bit i*7+fill, counted from the least significant bit. For example,
        // index 1 with no fill starts at bit 7: octet 0, first bit 7.
        int characterOctet = (index * 7 + noOfFillBits) / 8;
        // Index from right i.e. first bit means that this is LSB
        byte characterFirstBit = (byte) ((index * 7 + noOfFillBits) % 8);
        // b is signed, so the shift can copy in the sign bit; the mask on the next line keeps only
        // the 8-characterFirstBit genuine bits.
        minorBits = b[characterOctet] >> characterFirstBit;
        minorBits = minorBits & DELETE_BITS[(int) characterFirstBit];
        majorBits = 0; // Initialize to zero in case data[characterOctet+1] is
                       // out-of-range
        if (characterFirstBit > 1 && characterOctet + 1 < b.length) // No need for second octet if less than 2
                                   // bits
        {
            // The next octet's low bits sit above the minor bits, so they do not overlap and the
            // sum equals a bitwise OR. In the example, bit 7 of b[0] becomes bit 0 and the low six
            // bits of b[1] become bits 1..6.
            majorBits = b[characterOctet + 1] << (8 - characterFirstBit);
            majorBits = majorBits & DELETE_BITS[0];
        }
        // GSM7 value
        return minorBits + majorBits;
    }

    public static String convertUCS2ToString(String aUCS2Text)
        throws ParamConstraintsException
    {
        try
        {
            // Each char holds one byte of the UTF-16 data, so ISO-8859-1 gives the bytes back as
            // they are.
            return new String(aUCS2Text.getBytes("ISO-8859-1"), "UTF-16");
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new ParamConstraintsException(
                "Unsupported encoding " + uee.getMessage());
        }
    }

    
    public static boolean canConvertUCS2ToGSM7(String aText)
    {
        // Uses the same lookup as convertUSC2ToGSM7 and returns false at the first unmappable
        // char; an empty string gives true.
        for (int i = 0; i < aText.length(); i++)
        {
            int ucs2 = aText.charAt(i);
            int value = ucs2 < m_ucs2GSM7.length ? m_ucs2GSM7[ucs2] : -1;
            if(value==-1)
            {
                m_logger.error("invalid char "+((char) ucs2)+" code = "+ucs2);
                return false;
            }
        }
        return true;
    }
}
