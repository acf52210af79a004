package com.nokia.mobile.services.driver.sms.ucp;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorJobs;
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
            fail();
        }
        catch (DriverNotSupportedException dnse)
        {
            // binary is for CIMD2 only
        }
    }
}
