/*
 * Checks the MMS PDU codec through EAIFTest's encode and decode helpers. It covers header and body
 * round trips, the per-transaction header tables and how their M/O marks turn into encoder error
 * codes, and the WSP media-type and field-name lookups. Three small helpers support the tests: one
 * builds a bare PDU, one turns an encoder refusal into its error code, and one searches encoded
 * bytes for a run of octets. Each test builds its own messages and factories, so the tests share
 * no state.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import static com.nokia.mobile.services.driver.mms.eaif.EAIFTest.decode;
import static com.nokia.mobile.services.driver.mms.eaif.EAIFTest.encode;
import static org.junit.Assert.*;

import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSDriverFactory;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The rules the EAIF jobs rest on: the MMS PDU headers, the transaction tables, the WSP media types. */
public class MMSPDUCodecTest
{
    /**
     * Only the type and version headers are set, so a test adds just what it checks, and the
     * mandatory-header checks can fail on purpose.
     */
    static MMSMessage pdu(String aType, String aVersion)
    {
        MMSMessage m = new MMSMessageImpl();
        m.addHeader("X-Mms-Message-Type", aType);
        m.addHeader("X-Mms-MMS-Version", aVersion);
        return m;
    }

    /**
     * A successful encode yields 0 and a refusal yields the exception's code. Any other exception
     * propagates and fails the test, so a test comparing with 0 expects the message to be
     * accepted.
     */
    static int errorCode(MMSMessage aMsg) throws Exception
    {
        try {
            encode(aMsg);
            return 0;
        } catch (MMSPDUEncoderException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Slides a window over the PDU and compares each byte masked with 0xFF, so signed bytes match
     * the unsigned octets given. For example, (byte) 0x8C is -116, and masking gives 140, which is
     * 0x8C. A pattern longer than the PDU never enters the loop and yields false.
     */
    static boolean contains(byte[] aPdu, int... aOctets)
    {
        for (int i = 0; i + aOctets.length <= aPdu.length; i++) {
            int j = 0;
            while (j < aOctets.length && (aPdu[i + j] & 0xFF) == aOctets[j]) {
                j++;
            }
            if (j == aOctets.length) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void headersEncodeAndDecodeBothWays() throws Exception
    {
        // m-notifyresp-ind octet by octet: type, transaction id, version 1.0, status, report allowed
        MMSMessage resp = pdu("m-notifyresp-ind", "1.0");
        resp.addHeader("X-Mms-Transaction-ID", "t1");
        resp.setStatus("Deferred");
        resp.addHeader("X-Mms-Report-Allowed", "No");
        // The bytes are compared exactly, so both header order and each value's encoding are
        // pinned.
        byte[] b = encode(resp);
        assertArrayEquals(new byte[] { (byte) 0x8C, (byte) 0x83, (byte) 0x98, 't', '1', 0, (byte) 0x8D, (byte) 0x90,
                (byte) 0x95, (byte) 0x83, (byte) 0x91, (byte) 0x81 }, b);
        // Decoding the same bytes must give back the status and report-allowed values as their
        // names.
        MMSMessage got = decode(b);
        assertEquals("Deferred", got.getStatus());
        assertEquals("No", got.getHeader("X-Mms-Report-Allowed"));

        // an Auto message of an m-send-req asks for no reports, whatever its flags say
        MMSDriverFactory factory = MMSDriverFactory.getInstance(EAIFTest.conf("originating", 1));
        MMSMessage auto = EAIFTest.fullMessage(factory);
        auto.setMessageClass("Auto");
        b = encode(auto);
        // The flag is checked on the raw bytes and again after decoding, so both directions must
        // agree.
        assertTrue(contains(b, 0x86, 0x81, 0x90, 0x81));
        assertFalse(decode(b).getDeliveryReportFlag());

        // long UTF-8 subject (Value-length quote), UTF-8 sender, Bcc, sender visibility, a part above
        // 127 octets, Latin-1 text
        MMSMessage send = EAIFTest.fullMessage(factory);
        send.setSubject("Grüße aus Helsinki, longer than thirty octets");
        send.setFROM(new MMSAddress("jörg@example.com"));
        send.addBCC(new MMSAddress("bcc@example.com"));
        send.addHeader("X-Mms-Sender-Visibility", "Hide");
        // The cast wraps every 256, so the part holds every octet value, including 0 and those
        // above 0x7F.
        byte[] jpeg = new byte[1000];
        for (int i = 0; i < jpeg.length; i++) {
            jpeg[i] = (byte) i;
        }
        ContentPart pic = new ContentPart();
        pic.setContent(jpeg, "image/jpeg; name=pic.jpg");
        pic.setContentID("<pic>");
        send.getMultipart().addPart(pic);
        ContentPart latin = new ContentPart();
        latin.setContent("Hyvää päivää", "text/plain; charset=iso-8859-1");
        latin.setContentID("<latin>");
        send.getMultipart().addPart(latin);
        b = encode(send);
        // the sender's Value-length counts its UTF-8 octets: 17, the token and the terminator
        assertTrue(contains(b, 0x89, 19, 0x80, 'j', 0xC3, 0xB6, 'r', 'g'));
        got = decode(b);
        assertEquals(4, got.getMultipart().getSize());
        assertEquals("Grüße aus Helsinki, longer than thirty octets", got.getSubject());
        assertEquals("bcc@example.com", got.getBCC()[0].getAddress());
        assertEquals("Hide", got.getHeader("X-Mms-Sender-Visibility"));
        MimePart p = got.getMultipart().getBodyPart("<pic>");
        // The decoder gives the type back without the space after the semicolon, and this
        // comparison pins that form.
        assertEquals("image/jpeg;name=pic.jpg", p.getContentType());
        assertArrayEquals(jpeg, (byte[]) p.getContent());
        // The text comes back equal to the original, so the iso-8859-1 charset parameter is
        // applied both ways.
        assertEquals("Hyvää päivää", got.getMultipart().getBodyPart("<latin>").getContent());

        // the answers and notices an MMSC sends
        MMSMessage conf = pdu("m-send-conf", "1.0");
        conf.addHeader("X-Mms-Transaction-ID", "t1");
        conf.addHeader("X-Mms-Response-Status", "Error-permanent-service-denied");
        conf.addHeader("X-Mms-Response-Text", "denied");
        conf.setID("m1");
        got = decode(encode(conf));
        assertEquals("Error-permanent-service-denied", got.getHeader("X-Mms-Response-Status"));
        assertEquals("denied", got.getHeader("X-Mms-Response-Text"));
        assertEquals("m1", got.getID());
        MMSMessage notice = pdu("m-notification-ind", "1.2");
        notice.addHeader("X-Mms-Transaction-ID", "t2");
        notice.setMessageClass("Informational");
        notice.addHeader("X-Mms-Message-Size", "70000");
        // The date is a whole number of seconds, so the equality holds even if the codec keeps
        // only seconds.
        notice.setExpiryDate(new Date(1300000000000L));
        notice.addHeader("X-Mms-Content-Location", "http://127.0.0.1/m1");
        got = decode(encode(notice));
        assertEquals("1.2", got.getHeader("X-Mms-MMS-Version"));
        assertEquals("Informational", got.getMessageClass());
        assertEquals("70000", got.getHeader("X-Mms-Message-Size"));
        assertEquals(new Date(1300000000000L), got.getExpiryDate());
        assertEquals("http://127.0.0.1/m1", got.getHeader("X-Mms-Content-Location"));
    }

    @Test
    public void transactionTablesFollowTheEncapsulation() throws Exception
    {
        // Each table has two parallel rows: header names in row 0 and M/O marks in row 1.
        String[][][] tables = { MMSTransactionTypes.m_send_req, MMSTransactionTypes.m_send_conf,
                MMSTransactionTypes.m_notification_ind, MMSTransactionTypes.m_notifyresp_ind,
                MMSTransactionTypes.m_retrieve_conf, MMSTransactionTypes.m_acknowledge_ind,
                MMSTransactionTypes.m_delivery_ind, MMSTransactionTypes.m_read_rec_ind,
                MMSTransactionTypes.m_read_orig_ind, MMSTransactionTypes.m_forward_req,
                MMSTransactionTypes.m_forward_conf };
        for (String[][] t : tables) {
            assertEquals("X-Mms-Message-Type", t[0][0]);
            assertEquals(t[0].length, t[1].length);
            // Column 0 is the message type, already checked above, so the loop starts at 1.
            for (int i = 1; i < t[0].length; i++) {
                // The header name is the assertion message, so a failure names the header that has
                // no WSP number.
                assertTrue(t[0][i], WspConverter.getNumByWspHeader(t[0][i]) > 0);
                assertTrue(t[1][i].equals("M") || t[1][i].equals("O"));
                // Content-Type may only appear in the last column.
                assertTrue(!t[0][i].equals("Content-Type") || i == t[0].length - 1);
            }
        }
        // the mandatory marks reach the encoder
        MMSMessage send = pdu("m-send-req", "1.0");
        send.addHeader("X-Mms-Transaction-ID", "t1");
        // With only type, version and transaction id set, the encoder must refuse with the Bcc
        // code rather than succeed.
        assertEquals(IMMConstants.D_ERROR_CODE_BCC, errorCode(send));
        MMSMessage delivery = pdu("m-delivery-ind", "1.0");
        delivery.addTO(new MMSAddress("a@example.com"));
        assertEquals(IMMConstants.E_ERROR_CODE_MESSAGE_ID, errorCode(delivery));
        MMSMessage read = pdu("m-read-rec-ind", "1.0");
        read.setID("m1");
        read.addTO(new MMSAddress("a@example.com"));
        read.setFROM(new MMSAddress("b@example.com"));
        read.addHeader("X-Mms-Read-Status", "Read");
        assertEquals(0, errorCode(read));
        // The same headers that pass as m-read-rec-ind fail as m-read-orig-ind on the date, so the
        // two tables differ in the date mark.
        read.setHeader("X-Mms-Message-Type", "m-read-orig-ind");
        assertEquals(IMMConstants.E_ERROR_CODE_DATE, errorCode(read));
        read.setHeader("X-Mms-Message-Type", "m-unknown");
        assertEquals(IMMConstants.E_ERROR_CODE_MESSAGE_TYPE, errorCode(read));
    }

    @Test
    public void wellKnownMediaTypesAndFieldNames() throws Exception
    {
        Object[][] known = { { 0x03, "text/plain" }, { 0x1D, "image/gif" }, { 0x1E, "image/jpeg" },
                { 0x20, "image/png" }, { 0x23, "application/vnd.wap.multipart.mixed" },
                { 0x33, "application/vnd.wap.multipart.related" }, { 0x3E, "application/vnd.wap.mms-message" } };
        for (Object[] k : known) {
            // getWspByName is given the upper-case name, so the expected match shows that the
            // lookup ignores case.
            assertEquals(k[1], WspMimeTypeTable.getNameByWspCode(((Integer) k[0]).byteValue()));
            assertEquals(k[0], WspMimeTypeTable.getWspByName(((String) k[1]).toUpperCase()));
        }
        assertEquals("*/*", WspMimeTypeTable.getNameByWspCode((byte) 0x7E));
        assertEquals(-1, WspMimeTypeTable.getWspByName("application/smil"));
        // a well-known type byte from an MMSC: a mixed message of one image/jpeg part
        byte[] b = { (byte) 0x8C, (byte) 0x84, (byte) 0x8D, (byte) 0x90, (byte) 0x85, 1, 1, (byte) 0x84, (byte) 0xA3,
                1, 1, 2, (byte) 0x9E, 7, 9 };
        MMSMessage got = decode(b);
        assertEquals("application/vnd.wap.multipart.mixed", got.getContentType());
        assertEquals("image/jpeg", got.getMultipart().getBodyPart(0).getContentType());
        assertArrayEquals(new byte[] { 7, 9 }, (byte[]) got.getMultipart().getBodyPart(0).getContent());

        // The number maps to the mixed-case name, while the lower-case name maps back to 0x10, so
        // the name lookup ignores case too.
        assertEquals("X-Mms-Report-Allowed", WspConverter.getWspHeaderByNum((byte) 0x11));
        assertEquals(0x10, WspConverter.getNumByWspHeader("x-mms-read-report"));
        // Checks that the field-name table, indexed by the FN_ constants, holds the matching name
        // constants.
        assertEquals(Arrays.asList(IMMConstants._X_MMS_PREVIOUSLY_SEND_DATE, IMMConstants._TO),
                Arrays.asList(WspHeaderTable.m_fieldName[IMMConstants.FN_PREVIOUSLY_SENT_DATE],
                        WspHeaderTable.m_fieldName[IMMConstants.FN_TO]));
    }

    @Test
    public void theMMSEncoderGoesOnWhenTheRootPartHasNoType() throws Exception
    {
        MMSMessage msg = EAIFTest.fullMessage(MMSDriverFactory.getInstance(EAIFTest.conf("originating", 1)));
        msg.setFROM(new MMSAddress("a@example.com"));
        msg.addHeader("X-Mms-Transaction-ID", "t1");
        // The first part's type is emptied, and the encoder is called directly instead of through
        // the helper; getMessage hands back the bytes, and the text part must still be found by
        // its content id.
        msg.getMultipart().getBodyPart(0).setContentType("");
        MMSEncoder encoder = new MMSEncoder();
        encoder.setMessage(msg);
        encoder.encodeMessage();
        assertEquals("Hello", decode(encoder.getMessage()).getMultipart().getBodyPart("<t.txt>").getContent());
    }
}
