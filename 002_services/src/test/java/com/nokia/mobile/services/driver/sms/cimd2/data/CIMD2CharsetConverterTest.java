/*
 * Checks that the CIMD2 charset converter carries every GSM 03.38 character to the wire and back
 * along both its byte path and its char path, and that the UCP table in CharacterMapper does the
 * same. gsmAlphabet builds the full character set from GSM codes through CharacterMapper. The
 * later tests cover escape combinations, characters that have no GSM form, and malformed wire
 * input, and check that a table file shipped in the package reads the same as text or as bytes.
 */
package com.nokia.mobile.services.driver.sms.cimd2.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;
import com.nokia.mobile.services.driver.sms.common.util.FileUtil;

public class CIMD2CharsetConverterTest
{
    /** Every GSM 03.38 character, read off gsm7ucs2.cfg: the default alphabet, then the extension table. */
    static String gsmAlphabet() throws Exception
    {
        // The mapper's tables must be loaded before any conversion.
        CharacterMapper.initialize();
        StringBuffer codes = new StringBuffer();
        // Takes codes 0 to 127 except 27, the escape, which is only valid as the lead of the
        // extension pairs appended next.
        for (char c = 0; c < 128; c++)
        {
            if (c != 27)
            {
                codes.append(c);
            }
        }
        // Ten escape pairs, so 127 single codes plus 10 give the 137 characters asserted below.
        codes.append("\u001b\n\u001b\u0014\u001b(\u001b)\u001b/\u001b<\u001b=\u001b>\u001b@\u001be");
        return CharacterMapper.convertGSM7ToUCS2(codes.toString());
    }

    @Test
    public void everyGsmCharacterGoesBothWays() throws Exception
    {
        String all = gsmAlphabet();
        assertEquals(137, all.length());
        assertEquals(-1, all.indexOf('\uffff'));
        CIMD2CharsetConverter converter = CIMD2CharsetConverter.getInstance();
        String wire = converter.unicodeTogsm(all.toCharArray());
        // ISO-8859-1 turns each wire char 0 to 255 into one byte of the same value, so the byte
        // path sees exactly what the char path sees.
        assertEquals(all, converter.gsmUserdata2UnicodeString(wire.getBytes("ISO-8859-1")));
        assertEquals(all, converter.gsmTounicode(wire.toCharArray()));
        // the UCP table, both ways
        assertEquals(all, CharacterMapper.convertGSM7ToUCS2(new String(CharacterMapper.convertUSC2ToGSM7(all), "ISO-8859-1")));
        // '@' is the single code 0, '€' is the escape pair 0x1B 0x65 (the last pair above), and
        // 'ä' is the single code 0x7B.
        assertArrayEquals(new byte[] {0, 0x1B, 0x65, 0x7B}, CharacterMapper.convertUSC2ToGSM7("@\u20ac\u00e4"));
    }

    @Test
    public void combinationsExtensionsAndUnknownCharacters() throws Exception
    {
        CIMD2CharsetConverter converter = CIMD2CharsetConverter.getInstance();
        assertEquals("A_Oa_--_a\"_XXe_XX_gl_XX_!!_gd", converter.unicodeTogsm("A@_\u00e4\u20ac^|\u0394".toCharArray()));
        // no GSM character: dropped
        assertEquals("ab", converter.unicodeTogsm("a`\u00ffb\u65e5".toCharArray()));
        // an unknown combination and a lead too near the end lose the lead only
        assertEquals("zzAX", converter.gsmUserdata2UnicodeString("_zzA_X".getBytes("ISO-8859-1")));
    }

    @Test
    public void aPackageTableReadsWholeAsText() throws Exception
    {
        String name = "gsm2unicode_conv_table.cfg";
        byte[] bytes = FileUtil.getPackageFileContentAsBytes(CIMD2CharsetConverter.class, name);
        // The string reader must give the same result as decoding the raw bytes as UTF-8.
        assertEquals(new String(bytes, "UTF-8"), FileUtil.getPackageFileContentAsString(CIMD2CharsetConverter.class, name));
    }
}
