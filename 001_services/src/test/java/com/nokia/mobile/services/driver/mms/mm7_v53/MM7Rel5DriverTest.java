/*
 * Runs the MM7 REL-5 driver end to end through MMSDriverFactory: one Setup from MM7DriverTest
 * starts a relay set to REL-5 and an engine built by MM7DriverFactory over http. The setup is
 * shared by every test and stopped after all of them. Tests send through the engine, then read
 * what the relay recorded with seen, wait for deliveries with receiveFor and pick up events with
 * event. Two tests call the engine's receiver directly with generated Axis stubs. One compares a
 * bare client with one built from the driver's client WSDD, and one checks that a send is stopped
 * before the relay sees it.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.DeliveryIndicationEvent;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MessageReceivedEvent;
import com.nokia.mobile.services.api.mms.ReadIndicationEvent;
import com.nokia.mobile.services.driver.mms.mm7.MM7DriverTest;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverRspType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServiceCallbackLocator;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServicePortTypeCallback;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageIDType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.VersionType;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Stub;
import org.apache.axis.configuration.FileProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MM7 REL-5 through MMSDriverFactory and the engine, against the stand-in relay speaking REL-5 on
 * loopback. The relay's port and the engine's receiver both require the TransactionID header and
 * echo it, so every exchange here passes the TransactionIDHandler both ways.
 */
public class MM7Rel5DriverTest
{
    /**
     * Since relay and engine are shared, each test finds its own traffic by the message ID it got
     * back.
     */
    private static MM7DriverTest.Setup rel5;

    @BeforeClass
    public static void start() throws Exception
    {
        Properties conf = new Properties();
        // The factory class is chosen by this property.
        conf.setProperty("mmsc.Factory.Implementation", MM7DriverFactory.class.getName());
        Properties relay = new Properties();
        // Makes the relay speak REL-5.
        relay.setProperty("relay.release", "REL-5");
        rel5 = new MM7DriverTest.Setup(conf, relay, "http");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        rel5.stop();
    }

    @Test
    public void sendGivesTheRelaysMessageIdAndTheRelaySeesTheMessage() throws Exception
    {
        String id = rel5.send("Hello REL-5");
        // The "relay-" prefix shows the ID came back from the relay, not from the engine.
        assertTrue(id, id.startsWith("relay-"));
        // The properties the relay recorded for the message whose MessageID equals id.
        Properties seen = rel5.seen(id, "MessageID");
        assertEquals("Hello", seen.getProperty("Subject"));
        assertEquals("4000", seen.getProperty("Sender"));
        assertEquals("+358401234567", seen.getProperty("To"));
        assertTrue(seen.getProperty("Content"), seen.getProperty("Content").contains("Hello REL-5"));
    }

    @Test
    public void theRelaysDeliveryIsReceivedWithItsEvent() throws Exception
    {
        String id = rel5.send("Delivered text");
        // Waits for the relay's delivery of the message just sent.
        MMSMessage received = rel5.receiveFor(id);
        assertEquals("Hello", received.getSubject());
        assertEquals("4000", received.getFROM().getAddress());
        assertEquals("+358401234567", received.getTO()[0].getAddress());
        assertEquals("Delivered text", ((ContentPart) received.getMultipart().getBodyPart(0)).getContent());
        // A null ID accepts a MessageReceivedEvent for any message.
        assertNotNull(rel5.event(MessageReceivedEvent.class, null));
        // The relay records the status code of the engine's DeliverRsp; 1000 means success.
        assertEquals("1000", rel5.seen(id, "DeliverRsp.StatusCode").getProperty("DeliverRsp.StatusCode"));
    }

    @Test
    public void anOriginatingEngineHasNothingToReceive() throws Exception
    {
        // An originating engine only sends, so it reports nothing available even after other
        // tests' deliveries.
        assertFalse(rel5.originating().isMsgAvailable());
    }

    @Test
    public void deliveryAndReadReportsBecomeEvents() throws Exception
    {
        String id = rel5.send("Report me");
        DeliveryIndicationEvent delivered = rel5.event(DeliveryIndicationEvent.class, id);
        assertEquals("Retrieved", delivered.getStatus());
        assertEquals("+358401234567", delivered.getTO()[0].getAddress());
        assertEquals("Read", rel5.event(ReadIndicationEvent.class, id).getReadStatus());
    }

    @Test
    public void theReceiverRefusesARequestWithoutTheTransactionID() throws Exception
    {
        // vaspURL is where the engine's receiver listens.
        URL receiver = new URL(rel5.vaspURL);
        // Axis's own client configuration: no TransactionIDHandler adds the header.
        MMSServicePortTypeCallback bare = new MMSServiceCallbackLocator().getMMSServiceSOAPPortCallback(receiver);
        ((Stub) bare).setTimeout(5000);
        try
        {
            bare.deliver(deliverReq("bare-1"), null);
            fail("a DeliverReq without TransactionID was taken");
        }
        catch (RemoteException expected)
        {
            // The receiver's fault text reaches the client inside the RemoteException.
            assertTrue(expected.getMessage(), expected.getMessage().contains("missing transaction id"));
        }
        // The same request through the driver's client configuration carries the header.
        MMSServiceCallbackLocator driverClient = new MMSServiceCallbackLocator();
        // setEngine swaps the locator's default Axis engine for one read from the driver's WSDD
        // resource, so stubs from it run that handler chain.
        driverClient.setEngine(new AxisClient(new FileProvider(getClass().getClassLoader()
            .getResourceAsStream(MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE))));
        MMSServicePortTypeCallback withHeader = driverClient.getMMSServiceSOAPPortCallback(receiver);
        ((Stub) withHeader).setTimeout(5000);
        // A distinct linked ID lets receiveFor find this delivery among the others.
        DeliverRspType rsp = withHeader.deliver(deliverReq("with-1"), null);
        assertEquals(1000, rsp.getStatus().getStatusCode().getValue().getValue());
        // The received message takes its ID from the request's LinkedID.
        assertEquals("with-1", rel5.receiveFor("with-1").getID());
    }

    @Test
    public void aReplyChargingSizeThatIsNoNumberStopsTheSend() throws Exception
    {
        MMSMessage msg = rel5.factory.createMMSMessage();
        ContentPart part = new ContentPart();
        part.setContent("lost", "text/plain");
        msg.getMultipart().addPart(part);
        msg.addHeader("X-MM7-ReplyCharging", "true");
        // "10k" is not an integer, so the engine refuses it and names the value in the error.
        msg.addHeader("X-MM7-ReplyChargingSize", "10k");
        // Counting submissions first lets the test show nothing reached the relay.
        int before = rel5.relay.getSubmissions().size();
        try
        {
            rel5.engine.send(msg);
            fail("a reply charging size of 10k was sent");
        }
        catch (DriverException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("10k"));
        }
        // An unchanged count means the send failed before any request was made.
        assertEquals(before, rel5.relay.getSubmissions().size());
    }

    private static DeliverReqType deliverReq(String linkedID)
    {
        DeliverReqType req = new DeliverReqType();
        req.setMM7Version(VersionType.value1);
        // LinkedID is the value receiveFor matches on.
        req.setLinkedID(new MessageIDType(linkedID));
        AddressType sender = new AddressType();
        // Only a sender is set; the receiver still answers 1000 once the header is present.
        sender.setNumber(new AddressType_Number("4000"));
        req.setSender(sender);
        return req;
    }
}
