/*
 * Checks how the emulator's router maps addresses to clients and how it bounds each client's
 * queue. Route keys are matched whether written in lower or upper case, and DEFAULT catches any
 * other address. PDUs for clients that are not logged in wait in per-client queues, capped by
 * smsc.buffer.
 */
package com.nokia.mobile.services.driver.sms.common.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.sms.cimd2.emu.CIMD2Emulator;

public class SMSRouterTest
{
    @Test
    public void addressesRouteToClientsAndQueuesAreBounded() throws Exception
    {
        Configuration conf = new Configuration();
        // A lower-case "route" key works as well as the upper-case form used elsewhere.
        conf.setProperty("smsc.route.222", "B");
        conf.setProperty("smsc.ROUTE.DEFAULT", "A");
        conf.setProperty("smsc.buffer", "3");
        SMSEmulator emulator = new CIMD2Emulator("router", conf);
        SMSRouter router = emulator.getSMSRouter();
        assertEquals("B", router.getClient("222"));
        assertEquals("A", router.getClient("999"));
        // With no routes and no DEFAULT entry, an address maps to null.
        assertNull(new SMSRouter(new Configuration()).getClient("222"));
        SMSTextMessage msg = new SMSTextMessage();
        msg.addTO("222");
        msg.addTO("999");
        msg.setText("queued until the client logs in", "GSM");
        // Neither client is logged in, so one PDU per recipient waits in each client's queue.
        emulator.send(msg);
        assertEquals(1, router.getPDUQueueSize("B"));
        assertEquals(1, router.getPDUQueueSize("A"));
        // Only 222 remains as recipient; two more sends bring B's queue to 3, the configured
        // buffer.
        msg.setTO("222");
        emulator.send(msg);
        emulator.send(msg);
        try
        {
            // The fourth PDU for B exceeds the bound and is refused with error 9, and the queue
            // stays at 3.
            emulator.send(msg);
            fail();
        }
        catch (DriverRemoteException dre)
        {
            assertEquals(9, dre.getErrorCode());
        }
        assertEquals(3, router.getPDUQueueSize("B"));
    }
}
