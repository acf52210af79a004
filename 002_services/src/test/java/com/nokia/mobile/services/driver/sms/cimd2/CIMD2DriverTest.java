/*
 * Runs the shared emulator jobs against the CIMD2 emulator and driver factory, then adds checks of
 * its own: a binary message with a header, one send to two recipients, a status report tied to its
 * send id, the charset conversion switch, and a submit refused for lack of a destination. The
 * inherited setup has already started the emulator and connected m_a as client 1111 and m_b as
 * client 2222, so each test only sends and reads. Messages from m_a to 222 reach m_b, and messages
 * to 333 come back to m_a.
 */
package com.nokia.mobile.services.driver.sms.cimd2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.DeliveryReportReceivedEvent;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUFactory;
import com.nokia.mobile.services.driver.sms.cimd2.emu.CIMD2Emulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorJobs;

public class CIMD2DriverTest extends SMSEmulatorJobs
{
    protected SMSEmulator createEmulator(Configuration aConf)
    {
        return new CIMD2Emulator("CIMD2Emulator", aConf);
    }

    protected String factoryClass()
    {
        return SMSDriverFactoryImpl.class.getName();
    }

    /**
     * Each of the three parts from the base class's long-text job must carry a concatenation
     * element as its first header element, with total 3 and the segment number given by receive
     * order, so parts are expected in the order they were sent.
     */
    protected void checkPart(SMSMessage aPart, int aNumber)
    {
        UserDataHeader.ConcatenatedSMS ie = (UserDataHeader.ConcatenatedSMS) aPart.getUserDataHeader().getIE(0);
        assertEquals(3, ie.getTotalSegments());
        assertEquals(aNumber, ie.getSegment());
    }

    @Test(timeout = 10000)
    public void binaryWithHeaderArrivesIntact() throws Exception
    {
        SMSBinaryMessage msg = new SMSBinaryMessage();
        msg.setFROM("111");
        msg.addTO("222");
        // The bytes 0 and 0xFF sit at both ends of the byte range, so any byte altered or dropped
        // on the way fails the array check.
        msg.setBytes(new byte[] {0, 1, 2, (byte) 0xFF});
        UserDataHeader udh = new UserDataHeader();
        udh.addIE(new UserDataHeader.ApplicationPortAddressing16Scheme(5000, 9200));
        msg.setUserDataHeader(udh);
        m_a.send(msg);
        SMSBinaryMessage in = (SMSBinaryMessage) m_b.receive();
        assertArrayEquals(msg.getBytes(), in.getBytes());
        assertEquals(5000, ((UserDataHeader.ApplicationPortAddressing16Scheme) in.getUserDataHeader().getIE(0))
            .getDestinationPort());
    }

    @Test(timeout = 10000)
    public void twoRecipientsEachGetTheMessage() throws Exception
    {
        String id = m_a.send(text("to both", SMSTextMessage.GSM_CHARSET, "222", "333"));
        // The send id lists the recipients separated by commas, and the pattern requires "222:"
        // plus twelve digits, then ",333".
        assertTrue(id, id.matches("222:\\d{12},333"));
        // Address 222 routes to client 2222 (m_b) and 333 routes back to client 1111 (m_a), so the
        // sender gets the second copy, and each copy names only its own recipient.
        assertEquals(Arrays.asList("222"), Arrays.asList(m_b.receive().getTO()));
        assertEquals(Arrays.asList("333"), Arrays.asList(m_a.receive().getTO()));
    }

    @Test(timeout = 10000)
    public void statusReportAskedForComesBackWithTheSendId() throws Exception
    {
        // A Vector is used because the listener adds from the driver's thread while the test
        // thread reads.
        final List<DriverEvent> reports = new Vector<DriverEvent>();
        final CountDownLatch reported = new CountDownLatch(1);
        m_a.addEventListener(new DriverEventListener()
        {
            public DriverEvent onDriverEvent(DriverEvent anEvent)
            {
                reports.add(anEvent);
                reported.countDown();
                return anEvent;
            }
        }, DeliveryReportReceivedEvent.DELIVERY_REPORT_RECEIVED_EVENT_TYPE);
        // the emulator sends a client's PDUs in order: a report for the first would come first
        m_a.send(text("no report", SMSTextMessage.GSM_CHARSET, "222"));
        SMSTextMessage asked = text("report", SMSTextMessage.GSM_CHARSET, "222");
        // Only this second message asks for a report, so exactly one event is expected, and its
        // message id must equal the id that send returned.
        asked.setDRFlag(true);
        String id = m_a.send(asked);
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertEquals(1, reports.size());
        DeliveryReportReceivedEvent report = (DeliveryReportReceivedEvent) reports.get(0);
        assertEquals(id, report.getMessageID());
        // The status text is compared exactly as the emulator produces it.
        assertEquals("4:0", report.getStatus());
    }

    /**
     * Builds the submit PDU through the singleton factory and returns the user data parameter of
     * its first PDU, so the result follows whatever conversion setting the factory holds at that
     * moment.
     */
    private static String userData(String aText) throws Exception
    {
        CIMD2PDU pdu = (CIMD2PDU) CIMD2PDUFactory.getInstance().createSubmitPDU(
            text(aText, SMSTextMessage.GSM_CHARSET, "222")).iterator().next();
        return pdu.getParameterValue(3158835);
    }

    @Test(timeout = 10000)
    public void charsetConversionFollowsTheEngineSetting() throws Exception
    {
        // The setup connected with conversion "true", so '@' and '_' come out in their converted
        // wire form.
        assertEquals("_Oa_--", userData("@_"));
        // Connecting a third client with conversion "false" changes the shared factory's setting,
        // so the same input now passes through unchanged.
        SMSEngine plain = connect("3333", "false");
        try
        {
            assertEquals("@_", userData("@_"));
        }
        finally
        {
            // Disconnects in finally so a failed assertion does not leave the extra client
            // connected.
            plain.disconnect();
        }
    }

    @Test(timeout = 10000)
    public void submitWithoutDestinationIsRefusedWithError300() throws Exception
    {
        try
        {
            // With no recipient the emulator refuses the submit, and the error code arrives in the
            // DriverRemoteException; fail() catches a send that wrongly succeeds.
            m_a.send(text("to nobody", SMSTextMessage.GSM_CHARSET));
            fail();
        }
        catch (DriverRemoteException dre)
        {
            assertEquals(300, dre.getErrorCode());
        }
    }
}
