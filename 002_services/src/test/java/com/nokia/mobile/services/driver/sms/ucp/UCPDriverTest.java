/*
 * Tests the UCP SMS driver against a UCP emulator by supplying SMSEmulatorJobs with the emulator
 * and the driver factory class name. One test expects m_a.send of a binary message to throw
 * DriverNotSupportedException. The other bypasses the driver: it writes a login PDU and then a
 * submit PDU to the emulator's port, and checks that each reply echoes the request's operation
 * type and TRN.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorJobs;
import com.nokia.mobile.services.driver.sms.ucp.data.Data51;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUFactory;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;
import com.nokia.mobile.services.driver.sms.ucp.emu.UCPEmulator;

public class UCPDriverTest extends SMSEmulatorJobs
{
    protected SMSEmulator createEmulator(Configuration aConf)
    {
        return new UCPEmulator("UCPEmulator", aConf);
    }

    protected String factoryClass()
    {
        return SMSDriverFactoryImpl.class.getName();
    }

    @Test(timeout = 10000)
    public void binaryIsNotSupported() throws Exception
    {
        SMSBinaryMessage msg = new SMSBinaryMessage();
        msg.addTO("222");
        msg.setBytes(new byte[] {1});
        try
        {
            m_a.send(msg);
            // This is reached only if send returns normally; any exception other than
            // DriverNotSupportedException is not caught, so it fails the test as well.
            fail();
        }
        catch (DriverNotSupportedException dnse)
        {
            // binary is for CIMD2 only
        }
    }

    @Test(timeout = 10000)
    public void theEmulatorAnswersWithTheRequestsTRN() throws Exception
    {
        UCPPDUFactory factory = new UCPPDUFactory();
        String port = settings("3333", "true").getProperty("sms.engine.smsc.port");
        Socket socket = new Socket("127.0.0.1", Integer.parseInt(port));
        try
        {
            // A 5 s read timeout turns a missing reply into an exception well inside the 10 s test
            // timeout, instead of leaving the read blocked.
            socket.setSoTimeout(5000);
            UcpPdu login = factory.createLoginPDU("3333", "secret");
            UcpPdu submit = (UcpPdu) factory.createMessagePDU(text("trn", SMSTextMessage.GSM_CHARSET, "222"), new Data51()).iterator().next();
            // Login goes first, so the submit is written on a connection whose login the emulator
            // has already answered.
            for (UcpPdu request : new UcpPdu[] {login, submit})
            {
                socket.getOutputStream().write(request.toBytes());
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                InputStream in = socket.getInputStream();
                // Collects bytes up to byte 3, the frame's end marker, or up to the end of the
                // stream. The marker itself is not stored, so it is appended after the loop even
                // when the stream ended early.
                for (int b = in.read(); b != 3 && b != -1; b = in.read())
                {
                    frame.write(b);
                }
                frame.write(3);
                // frame.size() - 1 is the index of the appended end byte, the last one in the
                // buffer.
                UcpPdu response = UcpPdu.parseMessage(frame.toByteArray(), 0, frame.size() - 1);
                assertEquals(request.getOperationTypeId(), response.getOperationTypeId());
                assertEquals(request.getHeader().getTRN(), response.getHeader().getTRN());
            }
        }
        finally
        {
            socket.close();
        }
    }
}
