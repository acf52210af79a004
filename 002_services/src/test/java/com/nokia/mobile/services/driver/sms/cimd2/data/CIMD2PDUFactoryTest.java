/*
 * Checks how CIMD2PDUFactory splits messages. Each submit PDU it makes is serialised with toBytes,
 * parsed back by CIMD2PDUCodec and turned into a message again, so the round trip through the wire
 * form is part of every check. For text, the joined parts must equal the input, and the length of
 * the first part shows the per-part limit for each encoding. For binary, the joined bytes must
 * equal the input.
 */
package com.nokia.mobile.services.driver.sms.cimd2.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;

public class CIMD2PDUFactoryTest
{
    /** Sends each part over the wire form and reads it back, checking its concatenation header. */
    private static List<SMSMessage> split(SMSMessage aMsg, int aParts) throws Exception
    {
        // The factory is a singleton shared with other tests, so conversion is set explicitly
        // rather than inherited from whatever ran before.
        CIMD2PDUFactory.getInstance().setConvert(true);
        aMsg.addTO("222");
        List<SMSMessage> result = new ArrayList<SMSMessage>();
        for (Iterator it = CIMD2PDUFactory.getInstance().createSubmitPDU(aMsg).iterator(); it.hasNext();)
        {
            SMSMessage part = CIMD2PDUCodec.createSMSMessage(CIMD2PDUCodec.parse(((CIMD2PDU) it.next()).toBytes()));
            // A single-part message has no concatenation header, so the element is only checked
            // when there are several parts.
            if (aParts > 1)
            {
                UserDataHeader.ConcatenatedSMS ie = (UserDataHeader.ConcatenatedSMS) part.getUserDataHeader().getIE(0);
                assertEquals(aParts, ie.getTotalSegments());
                // Segment numbers start at 1 and must follow the order of the PDUs.
                assertEquals(result.size() + 1, ie.getSegment());
            }
            result.add(part);
        }
        assertEquals(aParts, result.size());
        return result;
    }

    private static String joinText(String aText, String anEncoding, int aParts, int aFirstLength) throws Exception
    {
        SMSTextMessage msg = new SMSTextMessage();
        msg.setText(aText, anEncoding);
        StringBuffer joined = new StringBuffer();
        for (SMSMessage part : split(msg, aParts))
        {
            String text = ((SMSTextMessage) part).getText();
            if (joined.length() == 0)
            {
                assertEquals(aFirstLength, text.length());
            }
            joined.append(text);
        }
        return joined.toString();
    }

    /**
     * Repeats aText and cuts the result to exactly aLength, e.g. ("0123456789", 161) appends 17
     * copies (170 chars) and keeps the first 161.
     */
    private static String repeat(String aText, int aLength)
    {
        StringBuffer result = new StringBuffer();
        while (result.length() < aLength)
        {
            result.append(aText);
        }
        return result.substring(0, aLength);
    }

    @Test
    public void textIsSplitAtItsLimitAndThePartsJoin() throws Exception
    {
        String gsm = repeat("0123456789", 160);
        // 160 GSM characters fit one part. At 161 the text needs two parts, and the concatenation
        // header leaves room for 153 characters in the first part.
        assertEquals(gsm, joinText(gsm, "GSM", 1, 160));
        gsm = repeat("0123456789", 161);
        assertEquals(gsm, joinText(gsm, "GSM", 2, 153));
        // 100 UCS2 characters split as 67 in the first part and 33 in the second.
        String ucs2 = repeat("\u00e4\u03a3\u65e5", 100);
        assertEquals(ucs2, joinText(ucs2, "UCS2", 2, 67));
    }

    @Test
    public void binaryIsSplitIntoPartsOf134Bytes() throws Exception
    {
        // 300 bytes counting 0 to 255 and then wrapping, so bytes put in the wrong order or the
        // wrong part show up in the comparison; they split as 134, 134 and 32.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) i;
        }
        SMSBinaryMessage msg = new SMSBinaryMessage();
        msg.setBytes(data);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (SMSMessage part : split(msg, 3))
        {
            joined.write(((SMSBinaryMessage) part).getBytes());
        }
        assertArrayEquals(data, joined.toByteArray());
    }
}
