/*
 * Checks that UCPPDUFactory splits a long text into concatenated submit PDUs whose parts survive
 * the trip to bytes and back through UCPPDUCodec. splitAndJoin checks each part's XSer header, its
 * encoding and the first part's length, then returns the parsed texts joined. The test compares
 * that result with its input.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;

public class UCPPDUFactoryTest
{
    /** Splits the text, sends each part over the wire form, reads it back and joins the texts. */
    private static String splitAndJoin(String aText, String anEncoding, int aParts, int aFirstLength)
        throws Exception
    {
        CharacterMapper.initialize();
        SMSTextMessage msg = new SMSTextMessage();
        msg.setFROM("111");
        msg.addTO("222");
        msg.addTO("333");
        msg.setText(aText, anEncoding);
        StringBuffer joined = new StringBuffer();
        int part = 0;
        // part is raised after each PDU, so after the loop it equals the number of PDUs, which is
        // checked against aParts.
        for (Iterator it = new UCPPDUFactory().createSubmitPDU(msg).iterator(); it.hasNext(); part++)
        {
            UcpPdu pdu = (UcpPdu) it.next();
            String xser = ((AbstractData50) pdu.getData()).getXSer();
            if (aParts == 1)
            {
                // Only a single-part GSM text must lack XSer; for any other encoding this asserts
                // null on null and so checks nothing.
                assertNull("GSM".equals(anEncoding) ? xser : null);
            }
            else
            {
                // concatenation header: reference, part count, part number from 1
                assertTrue(xser, xser.matches("0106050003..0" + aParts + "0" + (part + 1) + ("UCS2".equals(anEncoding) ? "020108" : "")));
            }
            // ISO-8859-1 maps each char up to 255 to exactly one byte, so these bytes mirror the
            // characters of the final representation.
            byte[] wire = pdu.getFinalRepresentation().getBytes("ISO-8859-1");
            SMSTextMessage back = (SMSTextMessage) UCPPDUCodec.createMessage(UcpPdu.parseMessage(wire, 0, wire.length - 1));
            // the first recipient only
            assertEquals("222", back.getTO()[0]);
            assertEquals(anEncoding, back.getParam(SMSTextMessage.SMS_TEXT_ENC));
            if (part == 0)
            {
                assertEquals(aFirstLength, back.getText().length());
            }
            joined.append(back.getText());
        }
        assertEquals(aParts, part);
        return joined.toString();
    }

    @Test
    public void textIsSplitAtItsLimitAndThePartsJoin() throws Exception
    {
        StringBuffer text = new StringBuffer();
        while (text.length() < 161)
        {
            // The 13-character block repeats until the text reaches 169 characters; '@', 'ä' and
            // 'ß' are in the GSM default alphabet.
            text.append("@\u00e4\u00df0123456789");
        }
        String gsm = text.substring(0, 160);
        assertEquals(gsm, splitAndJoin(gsm, "GSM", 1, 160));
        gsm = text.substring(0, 161);
        // 161 GSM characters, one past the 160 of a single message, must become a part of 150
        // characters and one of 11.
        assertEquals(gsm, splitAndJoin(gsm, "GSM", 2, 150));
        String ucs2 = text.toString().replace('0', '\u65e5').substring(0, 71);
        // Here 71 UCS2 characters must split as 66 and 5.
        assertEquals(ucs2, splitAndJoin(ucs2, "UCS2", 2, 66));
    }
}
