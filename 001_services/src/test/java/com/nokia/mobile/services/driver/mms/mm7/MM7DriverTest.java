/*
 * Runs the MM7 driver end to end. An MM7Relay listens on one loopback port, and an engine, which
 * both sends and receives, has its receiver on another. Setup wires the two together: the relay
 * gets the engine's callback URL, the engine gets the relay's URL, and every engine event is
 * queued. Tests send a text message and then poll the relay's recorded submissions, the engine's
 * receive queue or the event queue for their own message id, each poll limited to five seconds.
 * Some tests build their own engine or Setup and stop them themselves.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.DeliveryIndicationEvent;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSDriverFactory;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MessageReceivedEvent;
import com.nokia.mobile.services.api.mms.ReadIndicationEvent;
import com.nokia.mobile.services.driver.common.SimpleSSLConfiguration;
import com.nokia.mobile.services.driver.common.io.Copy;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7.w2j.DeliverReqType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.DeliverRspType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServiceCallbackLocator;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MessageIDType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.VersionType;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mm7relay.MM7Relay;

import org.apache.axis.client.AxisClient;
import org.apache.axis.configuration.FileProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MM7 REL-6 through MMSDriverFactory and the engine, against the stand-in relay of stubs/ on
 * loopback. One relay and one originating_terminating engine serve the class (each server takes
 * five seconds to stop); every test follows its own message by the relay's message id.
 */
public class MM7DriverTest
{
    /**
     * Deadline in milliseconds for each polling helper; stop waits twice this long for the relay.
     */
    private static final long WAIT = 5000;

    private static Setup plain;

    @BeforeClass
    public static void start() throws Exception
    {
        // Empty settings give the default MM7 factory over plain HTTP.
        plain = new Setup(new Properties(), new Properties(), "http");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        plain.stop();
    }

    /**
     * A relay and an engine whose receiver the relay delivers to; the REL-5 tests give their own
     * factory and relay.release.
     */
    public static class Setup
    {
        public final MM7Relay relay;
        public final MMSDriverFactory factory;
        public final MMSEngine engine;
        public final String vaspURL;
        /**
         * The engine's listener fills this queue and event() drains it; a LinkedBlockingQueue lets
         * the two threads share it.
         */
        final LinkedBlockingQueue<DriverEvent> events = new LinkedBlockingQueue<DriverEvent>();

        public Setup(Properties conf, Properties relaySettings, String scheme) throws Exception
        {
            int relayPort = freePort();
            int vaspPort = freePort();
            // The relay sends deliveries and reports to this URL, and the engine's receiver is
            // told to listen on vaspPort below.
            vaspURL = scheme + "://127.0.0.1:" + vaspPort + "/axis/services/MMSServiceSOAPPortCallback";
            relaySettings.setProperty("server.port", "" + relayPort);
            relaySettings.setProperty("relay.vasp.url", vaspURL);
            relay = new MM7Relay(relaySettings);
            relay.start();

            // Keeps a factory implementation the caller already set and otherwise uses
            // MM7DriverFactory.
            conf.setProperty("mmsc.Factory.Implementation",
                conf.getProperty("mmsc.Factory.Implementation", MM7DriverFactory.class.getName()));
            conf.setProperty("mmsc.Engine.mode", "originating_terminating");
            conf.setProperty("mmsc.Engine.MMSCURL", scheme + "://127.0.0.1:" + relayPort + "/axis/services/MMSServiceSOAPPort");
            conf.setProperty("mmsc.Engine.axis.server.port", "" + vaspPort);
            conf.setProperty("mmsc.Engine.MM7.VASPID", "vasp-1");
            // These template values are what the tests assert on: sender 4000, the recipient,
            // subject Hello, both reports requested and the service code.
            conf.setProperty("mmsc.Message.FROM", "4000/TYPE=PLMN");
            conf.setProperty("mmsc.Message.TOAddress", "+358401234567/TYPE=PLMN");
            conf.setProperty("mmsc.Message.Subject", "Hello");
            conf.setProperty("mmsc.Message.DeliveryReport", "true");
            conf.setProperty("mmsc.Message.ReadReport", "true");
            conf.setProperty("mmsc.Message.Header.X-MM7-ServiceCode", "basic");
            factory = MMSDriverFactory.getInstance(conf);
            engine = factory.createEngine();
            // The "*" filter means every event type reaches the queue; returning null sends no
            // reply event.
            engine.addEventListener(new DriverEventListener()
            {
                public DriverEvent onDriverEvent(DriverEvent event)
                {
                    events.add(event);
                    return null;
                }
            }, "*");
            // The listener is added before connect, so events from the start of the receiver reach
            // the queue.
            engine.connect();
        }

        /** Stops both servers at once: each waits five seconds for its workers. */
        public void stop() throws Exception
        {
            // The relay stops on its own thread while the engine disconnects, so the two
            // five-second waits overlap. The join is bounded, so teardown cannot hang on the
            // relay.
            Thread relayStop = new Thread()
            {
                public void run()
                {
                    relay.stop();
                }
            };
            relayStop.start();
            engine.disconnect();
            relayStop.join(2 * WAIT);
        }

        /** An engine of the same settings in originating mode, which has no receiver. */
        public MMSEngine originating() throws Exception
        {
            Properties conf = new Properties();
            // The copy keeps the mode change off the shared factory's template. The engine is not
            // connected, so it starts no receiver.
            conf.putAll(factory.getTemplate());
            conf.setProperty("mmsc.Engine.mode", "originating");
            return MMSDriverFactory.getInstance(conf).createEngine();
        }

        public String send(String text) throws Exception
        {
            MMSMessage msg = factory.createMMSMessage();
            ContentPart part = new ContentPart();
            part.setContent(text, "text/plain; charset=utf-8");
            msg.getMultipart().addPart(part);
            // The id returned here is what the other helpers use to find the relay's record and
            // the events for this message.
            return engine.send(msg);
        }

        /** Takes received messages until the one delivered for the id. */
        public MMSMessage receiveFor(String id) throws Exception
        {
            // Messages for other ids are taken off the engine and dropped, and the queue is
            // checked every 20 ms.
            long end = System.currentTimeMillis() + WAIT;
            while (System.currentTimeMillis() < end)
            {
                if (!engine.isMsgAvailable())
                {
                    Thread.sleep(20);
                    continue;
                }
                MMSMessage msg = engine.receive();
                if (id.equals(msg.getID()))
                    return msg;
            }
            throw new AssertionError("no message delivered for " + id);
        }

        public <T extends DriverEvent> T event(Class<T> type, String id) throws Exception
        {
            long end = System.currentTimeMillis() + WAIT;
            // Each poll waits only for the time left. Once the deadline passes the timeout is zero
            // or negative, so an empty queue ends the loop.
            for (DriverEvent e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
            {
                // Only delivery and read indications carry an id. Any other event type can match
                // only when id is null, which accepts the first event of that type.
                String eventID = e instanceof DeliveryIndicationEvent ? ((DeliveryIndicationEvent) e).getMessageID()
                    : e instanceof ReadIndicationEvent ? ((ReadIndicationEvent) e).getMessageID() : null;
                if (type.isInstance(e) && (id == null || id.equals(eventID)))
                    return type.cast(e);
            }
            throw new AssertionError("no " + type.getSimpleName() + " for " + id);
        }

        /** What the relay saw of the submission, once the key is there. */
        public Properties seen(String id, String key) throws Exception
        {
            long end = System.currentTimeMillis() + WAIT;
            while (System.currentTimeMillis() < end)
            {
                // Works on a snapshot array, as the relay may add submissions while the loop runs.
                for (Object o : relay.getSubmissions().toArray())
                {
                    Properties p = (Properties) o;
                    // A Failure recorded on any submission fails the test, with the failure text
                    // as the message.
                    assertEquals(p.getProperty("Failure"), null, p.getProperty("Failure"));
                    // Waits for the key as well as the id, since keys such as DeliverRsp.* may be
                    // recorded later than the submission itself.
                    if (id.equals(p.getProperty("MessageID")) && p.getProperty(key) != null)
                        return p;
                }
                Thread.sleep(20);
            }
            throw new AssertionError("relay has no " + key + " for " + id);
        }
    }

    private static int freePort() throws Exception
    {
        // Port 0 makes the system pick a free port, which is read and then released for a server
        // to bind.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void sendGivesTheRelaysMessageIdAndTheRelaySeesTheMessage() throws Exception
    {
        String id = plain.send("Hello MM7");
        Properties seen = plain.seen(id, "MessageID");
        assertEquals("Hello", seen.getProperty("Subject"));
        assertEquals("4000", seen.getProperty("Sender"));
        assertEquals("+358401234567", seen.getProperty("To"));
        assertTrue(seen.getProperty("ContentType"), seen.getProperty("ContentType").startsWith("multipart/mixed"));
        assertTrue(seen.getProperty("Content"), seen.getProperty("Content").contains("Hello MM7"));
    }

    @Test
    public void theRelaysDeliveryIsReceivedAndAnsweredWithStatus1000() throws Exception
    {
        String id = plain.send("Delivered text");
        MMSMessage received = plain.receiveFor(id);
        assertEquals("Hello", received.getSubject());
        assertEquals("4000", received.getFROM().getAddress());
        assertEquals("+358401234567", received.getTO()[0].getAddress());
        assertEquals("Delivered text", ((ContentPart) received.getMultipart().getBodyPart(0)).getContent());
        assertNotNull(plain.event(MessageReceivedEvent.class, null));
        // The relay records the status code of the engine's answer to its delivery.
        assertEquals("1000", plain.seen(id, "DeliverRsp.StatusCode").getProperty("DeliverRsp.StatusCode"));
    }

    @Test
    public void deliveryAndReadReportsBecomeEvents() throws Exception
    {
        String id = plain.send("Report me");
        // event() drops events that don't match, so this order needs the read report to arrive
        // after the delivery report.
        DeliveryIndicationEvent delivered = plain.event(DeliveryIndicationEvent.class, id);
        assertEquals("Retrieved", delivered.getStatus());
        assertEquals("+358401234567", delivered.getTO()[0].getAddress());
        assertEquals("Read", plain.event(ReadIndicationEvent.class, id).getReadStatus());
    }

    @Test
    public void theTemplatesServiceCodeReachesTheDeliverRsp() throws Exception
    {
        Properties template = new Properties();
        template.putAll(plain.factory.getTemplate());
        template.setProperty("mmsc.Message.Header.X-MM7-ServiceCode", "gold");
        // The changed template stays on the shared factory for tests that run afterwards in this
        // class.
        plain.factory.setTemplate(template);
        String id = plain.send("Charged");
        assertEquals("gold", plain.seen(id, "DeliverRsp.ServiceCode").getProperty("DeliverRsp.ServiceCode"));
    }

    @Test
    public void anOriginatingEngineHasNothingToReceive() throws Exception
    {
        assertFalse(plain.originating().isMsgAvailable());
    }

    @Test
    public void aBareNumberIsRefusedBeforeAnythingIsSent() throws Exception
    {
        MMSMessage msg = plain.factory.createMMSMessage();
        ContentPart part = new ContentPart();
        part.setContent("lost", "text/plain");
        msg.getMultipart().addPart(part);
        // A number without /TYPE=PLMN has no MM7 form. The unchanged submission count shows that
        // the send fails before reaching the relay.
        msg.addTO(new MMSAddress("12345"));
        int before = plain.relay.getSubmissions().size();
        try
        {
            plain.engine.send(msg);
            fail("a number without /TYPE=PLMN was sent");
        }
        catch (DriverException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("12345"));
        }
        assertEquals(before, plain.relay.getSubmissions().size());
    }

    @Test
    public void aDeliveryWithoutContentIsStillTaken() throws Exception
    {
        // Plays the relay's part: an Axis client built from the driver's client configuration
        // calls the engine's callback endpoint directly.
        MMSServiceCallbackLocator locator = new MMSServiceCallbackLocator();
        locator.setEngine(new AxisClient(new FileProvider(getClass().getClassLoader()
            .getResourceAsStream(MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE))));
        MMSServicePortTypeCallback vasp = locator.getMMSServiceSOAPPortCallback(new URL(plain.vaspURL));
        DeliverReqType req = new DeliverReqType();
        req.setMM7Version(VersionType.value1);
        // The receiveFor call below finds the message by this LinkedID, so the engine must use it
        // as the received message's id.
        req.setLinkedID(new MessageIDType("no-content-1"));
        AddressType sender = new AddressType();
        sender.setNumber(new AddressType_Number("4000"));
        req.setSender(sender);
        req.setSubject("empty");
        // The request carries no content at all, and the engine must still answer 1000 and queue
        // the message.
        DeliverRspType rsp = vasp.deliver(req);
        assertEquals("1000", rsp.getStatus().getStatusCode().toString());
        assertEquals("empty", plain.receiveFor("no-content-1").getSubject());
    }

    @Test
    public void disconnectStopsTheReceiver() throws Exception
    {
        Properties conf = new Properties();
        conf.putAll(plain.factory.getTemplate());
        int port = freePort();
        // Only a receiver is started, on a fresh port, so closing this engine leaves the shared
        // one running.
        conf.setProperty("mmsc.Engine.mode", "terminating");
        conf.setProperty("mmsc.Engine.axis.server.port", "" + port);
        MMSEngine engine = MMSDriverFactory.getInstance(conf).createEngine();
        engine.connect();
        // The first connection proves the receiver is listening; after disconnect, a second
        // connection must be refused.
        new Socket("127.0.0.1", port).close();
        engine.disconnect();
        try
        {
            new Socket("127.0.0.1", port).close();
            fail("the receiver still listens after disconnect");
        }
        catch (ConnectException expected)
        {
        }
    }

    @Test
    public void sendAndReceiveOverHttps() throws Exception
    {
        // keytool creates a self-signed key pair for CN=localhost, exports its certificate and
        // imports it into a trust store. The relay and the engine both use this key and trust
        // store.
        File dir = Files.createTempDirectory("mm7ssl").toFile();
        String keys = new File(dir, "keys.jks").getPath();
        String trust = new File(dir, "trust.jks").getPath();
        String cert = new File(dir, "mm7.cer").getPath();
        keytool("-genkeypair", "-alias", "mm7", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
            "-keystore", keys, "-storetype", "JKS", "-storepass", "secret", "-keypass", "secret");
        keytool("-exportcert", "-alias", "mm7", "-keystore", keys, "-storepass", "secret", "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "mm7", "-file", cert, "-keystore", trust,
            "-storetype", "JKS", "-storepass", "secret");
        // The relay reads unprefixed keys. The engine gets the mmsc.Engine. set and also the
        // mmsc.Engine.axis. set, the prefix already used for its receiver's port.
        Properties relay = ssl("", keys, trust);
        relay.setProperty("sslConfiguration.class", SimpleSSLConfiguration.class.getName());
        Properties conf = ssl("mmsc.Engine.", keys, trust);
        conf.setProperty("mmsc.Engine.ssl.configurationclass", SimpleSSLConfiguration.class.getName());
        conf.putAll(ssl("mmsc.Engine.axis.", keys, trust));
        conf.setProperty("mmsc.Engine.axis.sslConfiguration.class", SimpleSSLConfiguration.class.getName());
        Setup secure = new Setup(conf, relay, "https");
        try
        {
            String id = secure.send("Over TLS");
            assertEquals("Over TLS", ((ContentPart) secure.receiveFor(id).getMultipart().getBodyPart(0)).getContent());
        }
        finally
        {
            // Stopping in finally frees both servers and their ports even when an assertion fails.
            secure.stop();
        }
    }

    private static Properties ssl(String prefix, String keys, String trust)
    {
        Properties p = new Properties();
        p.setProperty(prefix + "ssl.enabled", "true");
        p.setProperty(prefix + "ssl.keystore.file", keys);
        p.setProperty(prefix + "ssl.keystore.password", "secret");
        p.setProperty(prefix + "ssl.ca.truststore.file", trust);
        p.setProperty(prefix + "ssl.ca.truststore.password", "secret");
        // The expected names match the certificate's CN=localhost on both the server and the
        // client side.
        p.setProperty(prefix + "ssl.server.expectedName", "localhost");
        p.setProperty(prefix + "ssl.client.expectedName", "localhost");
        return p;
    }

    private static void keytool(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>();
        // Runs the keytool of the JDK that runs the tests.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read before waiting, so a full pipe cannot block keytool; it
        // becomes the message if the exit code is not 0.
        String out = new String(Copy.copy2bytes(p.getInputStream()));
        assertTrue("keytool did not end", p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(out, 0, p.exitValue());
    }
}
