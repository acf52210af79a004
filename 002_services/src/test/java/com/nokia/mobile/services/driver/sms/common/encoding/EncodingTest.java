package com.nokia.mobile.services.driver.sms.common.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUCodec;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2ParseException;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;
import com.nokia.mobile.services.driver.sms.ucp.data.basic.TTLLDD;

public class EncodingTest
{
    @Test
    public void cimd2FrameCarriesChecksumAndPacketNumber() throws Exception
    {
        CIMD2PDU pdu = CIMD2PDUCodec.parse("\u000201:007\t010:user\t4f\u0003".getBytes("US-ASCII"));
        assertEquals(Integer.valueOf(0x4F), pdu.getChecksum());
        assertEquals(0x303037, pdu.getPacketNumber());
        assertEquals(7, pdu.getPacketNumberIntValue());
        pdu.setPacketNumberIntValue(123);
        assertEquals(0x313233, pdu.getPacketNumber());
        // a packet number that is no digits still gives a text
        pdu.setPacketNumber(0x41);
        assertTrue(pdu.toString().contains("packetNumber=-1"));
        try
        {
            CIMD2PDUCodec.parse(new byte[] {2, 48});
            fail();
        }
        catch (CIMD2ParseException e)
        {
            assertTrue(e.getMessage().startsWith("[2, 48]"));
        }
    }

    @Test
    public void ucpChecksumIsVerified() throws Exception
    {
        String frame = "\u000201/00035/O/31/0234765439845/0539/A3\u0003";
        byte[] bytes = frame.getBytes("US-ASCII");
        assertEquals(31, UcpPdu.parseMessage(bytes, 0, bytes.length - 1).getOperationTypeId());
        bytes = frame.replace("A3", "A4").getBytes("US-ASCII");
        try
        {
            UcpPdu.parseMessage(bytes, 0, bytes.length - 1);
            fail();
        }
        catch (PDUParseException e)
        {
            assertTrue(e.getMessage().contains("computed 'A3'"));
        }
    }

    @Test
    public void hexTextBecomesTypedElementsAndSevenBitIRA() throws Exception
    {
        List list = TTLLDD.getTTLLDDList("0C01FF");
        assertEquals(1, list.size());
        assertEquals(0x0C, ((TTLLDD) list.get(0)).getType());
        assertArrayEquals(new byte[] {(byte) 0xFF}, ((TTLLDD) list.get(0)).getData());
        assertEquals("4169", IRACodec.encode("A\u00e9"));
    }
}
