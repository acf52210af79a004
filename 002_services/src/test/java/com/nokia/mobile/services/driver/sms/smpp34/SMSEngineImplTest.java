/*
 * Tests the SMPP 3.4 driver against the opensmpp SMSC simulator, started once per class on a free
 * port with a single user, esme/secret. The processor factory wraps each session's processor so
 * that every client request is copied into s_requests, and it keeps the newest processor in
 * s_processor so tests can push deliver_sm PDUs and responses to the last client that connected.
 * Each test connects through connect(), which clears s_requests and sends every engine event into
 * m_events. nextRequest and nextEvent poll those queues for a given type, and after each test any
 * engine still bound is disconnected.
 */
package com.nokia.mobile.services.driver.sms.smpp34;

import static org.junit.Assert.*;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.DeliveryReportReceivedEvent;
import com.nokia.mobile.services.api.sms.MessageReceivedEvent;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSDriverFactory;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.smpp.pdu.BindReceiver;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.BindTransmitter;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.EnquireLinkResp;
import org.smpp.pdu.Request;
import org.smpp.pdu.SubmitMultiSM;
import org.smpp.pdu.SubmitSM;
import org.smpp.smscsim.DeliveryInfoSender;
import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.PDUProcessorGroup;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.SMSCSession;
import org.smpp.smscsim.ShortMessageStore;
import org.smpp.smscsim.SimulatorPDUProcessor;
import org.smpp.smscsim.SimulatorPDUProcessorFactory;
import org.smpp.smscsim.util.Record;
import org.smpp.smscsim.util.Table;

/**
 * The SMPP 3.4 driver against the opensmpp SMSC simulator, run in-process on a free loopback port.
 */
public class SMSEngineImplTest {

    private static SMSCListenerImpl s_listener;
    private static int s_port;
    // not started: a test hands its queued receipts on with process()
    private static DeliveryInfoSender s_receipts;
    // the processor of the last client that connected, and every request the SMSC got
    private static volatile SimulatorPDUProcessor s_processor;
    /**
     * Static because the processor factory it is filled from is static. Simulator threads add to
     * it and the test thread polls it.
     */
    private static final LinkedBlockingQueue s_requests = new LinkedBlockingQueue();

    /** A send or receive that never ends fails its test. */
    @Rule
    public Timeout m_timeout = Timeout.seconds(20);

    /**
     * Every engine a test creates is kept here so that disconnectEngines can unbind it afterwards.
     */
    private final List m_engines = new ArrayList();
    private final LinkedBlockingQueue m_events = new LinkedBlockingQueue();

    @BeforeClass
    public static void startSimulator() throws Exception {
        // Port 0 gets a free port from the operating system; the socket is closed so the simulator
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        s_port = socket.getLocalPort();
        socket.close();
        // The single user record that binds must match; config() uses the same name and password.
        final Table users = new Table();
        Record user = new Record();
        user.set("name", "esme");
        user.set("password", "secret");
        users.add(user);
        final ShortMessageStore store = new ShortMessageStore();
        s_receipts = new DeliveryInfoSender();
        s_listener = new SMSCListenerImpl(s_port, true);
        // stop() waits for a pending accept to time out
        s_listener.setAcceptTimeout(200);
        s_listener.setPDUProcessorFactory(new SimulatorPDUProcessorFactory(new PDUProcessorGroup(), store, s_receipts, users) {
            public PDUProcessor createPDUProcessor(SMSCSession aSession) {
                SimulatorPDUProcessor processor = new SimulatorPDUProcessor(aSession, store, users) {
                    // The request is queued before super handles and answers it, so it is already
                    // in the queue by the time its response is sent.
                    public void clientRequest(Request aRequest) {
                        s_requests.add(aRequest);
                        super.clientRequest(aRequest);
                    }
                };
                // Receipts go to the shared sender, which is never started, so they wait until a
                // test calls process().
                processor.setDeliveryInfoSender(s_receipts);
                // Only the newest session is kept, so deliver() reaches the engine that connected
                // last.
                return s_processor = processor;
            }
        });
        s_listener.start();
    }

    @AfterClass
    public static void stopSimulator() throws Exception {
        s_listener.stop();
    }

    @After
    public void disconnectEngines() throws Exception {
        for (int i = 0; i < m_engines.size(); i++) {
            SMSEngineImpl engine = (SMSEngineImpl) m_engines.get(i);
            // Engines that a test already disconnected, or that never bound, are skipped.
            if (engine.isBound()) {
                engine.disconnect();
            }
        }
    }

    /**
     * Builds the factory properties for user esme on the simulator's port, with the given run mode
     * and asynchronous flag. The connection check period is 600 here, and the keep-alive test
     * lowers it to 1.
     */
    private Properties config(String aRunMode, String anAsyncMode) {
        Properties config = new Properties();
        config.setProperty(SMSDriverFactory.FACTORY_IMPL_PARNAME, SMSDriverFactoryImpl.class.getName());
        config.setProperty(ConfigConstants.CFG_ENGINE_HOST, "127.0.0.1");
        config.setProperty(ConfigConstants.CFG_ENGINE_PORT, String.valueOf(s_port));
        config.setProperty(ConfigConstants.CFG_ENGINE_USERNAME, "esme");
        config.setProperty(ConfigConstants.CFG_ENGINE_PASSWORD, "secret");
        config.setProperty(ConfigConstants.CFG_ENGINE_RUN_MODE, aRunMode);
        config.setProperty(ConfigConstants.CFG_ENGINE_ASYNCHRONOUS_MODE, anAsyncMode);
        config.setProperty(ConfigConstants.CFG_ENGINE_CONNECTION_CHECK_PERIOD, "600");
        return config;
    }

    /**
     * s_requests is cleared after connect so that nextRequest does not see the bind. The listener
     * registers for "*" (all types) and returns null.
     */
    private SMSEngine connect(Properties aConfig) throws Exception {
        SMSEngine engine = SMSDriverFactory.getInstance(aConfig).createEngine();
        m_engines.add(engine);
        engine.connect();
        s_requests.clear();
        engine.addEventListener(new DriverEventListener() {
            public DriverEvent onDriverEvent(DriverEvent anEvent) {
                m_events.add(anEvent);
                return null;
            }
        }, "*");
        return engine;
    }

    private SMSEngine connect() throws Exception {
        return connect(config(ConfigConstants.ENGINE_MODE_TRANSCEIVER, "true"));
    }

    private static SMSTextMessage text(String aText, String anEncoding, String[] aTo) {
        SMSTextMessage message = new SMSTextMessage();
        message.setFROM("12345");
        for (int i = 0; i < aTo.length; i++) {
            message.addTO(aTo[i]);
        }
        message.setText(aText, anEncoding);
        return message;
    }

    private static SMSTextMessage text(String aText, String anEncoding) {
        return text(aText, anEncoding, new String[] {"67890"});
    }

    // the next request of the given type the SMSC got, skipping others
    private static Request nextRequest(Class aType) throws InterruptedException {
        while (true) {
            Object request = s_requests.poll(3, TimeUnit.SECONDS);
            assertNotNull("no " + aType.getName() + " at the SMSC", request);
            if (aType.isInstance(request)) {
                return (Request) request;
            }
        }
    }

    private DriverEvent nextEvent(Class aType) throws InterruptedException {
        while (true) {
            Object event = m_events.poll(3, TimeUnit.SECONDS);
            assertNotNull("no " + aType.getName(), event);
            if (aType.isInstance(event)) {
                return (DriverEvent) event;
            }
        }
    }

    /**
     * Turns each pair of hex digits into a byte, e.g. "cafe" gives {0xCA, 0xFE}; a trailing odd
     * digit is ignored because the length is halved.
     */
    private static byte[] bytes(String aHex) {
        byte[] result = new byte[aHex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(aHex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    private static void deliver(int anEsmClass, int aDataCoding, byte[] aShortMessage) throws Exception {
        deliver(anEsmClass, aDataCoding, aShortMessage, false);
    }

    /**
     * Builds a deliver_sm from 555, with TON and NPI 1, to 777, with none given, puts the data in
     * either short_message or message_payload, and sends it to the last connected client through
     * its processor.
     */
    private static void deliver(int anEsmClass, int aDataCoding, byte[] aData, boolean inPayload) throws Exception {
        DeliverSM deliver = new DeliverSM();
        deliver.setSourceAddr((byte) 1, (byte) 1, "555");
        deliver.setDestAddr("777");
        deliver.setEsmClass((byte) anEsmClass);
        deliver.setDataCoding((byte) aDataCoding);
        if (inPayload) {
            deliver.setMessagePayload(new org.smpp.util.ByteBuffer(aData));
        } else {
            deliver.setShortMessageData(new org.smpp.util.ByteBuffer(aData));
        }
        deliver.assignSequenceNumber();
        s_processor.serverRequest(deliver);
    }

    @Test
    public void factoryFromTheShippedPropertiesFileGivesMessagesAndEngines() throws Exception {
        // Reads smpp.properties from the working directory.
        SMSDriverFactory factory = SMSDriverFactory.getInstance(new File("smpp.properties").toURI().toURL().toString());
        assertTrue(factory instanceof SMSDriverFactoryImpl);
        assertTrue(factory.createMessage(SMSBinaryMessage.class) instanceof SMSBinaryMessage);
        // Unlike the emulator factory, this one throws for a class that is not a message.
        try {
            factory.createMessage(String.class);
            fail("a String is no SMS message");
        } catch (DriverException expected) {
        }
        Properties template = factory.getTemplate();
        // The port in the shipped file is replaced with the simulator's port.
        template.setProperty(ConfigConstants.CFG_ENGINE_PORT, String.valueOf(s_port));
        factory.setTemplate(template);
        SMSEngine engine = factory.createEngine();
        m_engines.add(engine);
        engine.connect();
        // In this driver status 1 means bound and 0 means unbound.
        assertEquals(1, engine.getStatus());
    }

    @Test
    public void configurationMistakesFailAtCreateEngine() throws Exception {
        Properties config = config(ConfigConstants.ENGINE_MODE_TRANSCEIVER, "true");
        // A missing user name already fails at createEngine, before any connection is made.
        config.remove(ConfigConstants.CFG_ENGINE_USERNAME);
        try {
            SMSDriverFactory.getInstance(config).createEngine();
            fail("no username");
        } catch (DriverException expected) {
        }
        config = config("transceiver", "true");
        try {
            SMSDriverFactory.getInstance(config).createEngine();
            fail("run mode spelt otherwise than ConfigConstants");
        } catch (DriverException expected) {
        }
    }

    @Test
    public void bindsAsTransmitterReceiverAndTransceiver() throws Exception {
        String[] modes = {ConfigConstants.ENGINE_MODE_TRANSMITTER, ConfigConstants.ENGINE_MODE_RECEIVER,
            ConfigConstants.ENGINE_MODE_TRANSCEIVER};
        Class[] binds = {BindTransmitter.class, BindReceiver.class, BindTransciever.class};
        for (int i = 0; i < modes.length; i++) {
            SMSEngine engine = SMSDriverFactory.getInstance(config(modes[i], "true")).createEngine();
            m_engines.add(engine);
            // Cleared before connect so that the first request seen is the bind itself.
            s_requests.clear();
            engine.connect();
            // Each run mode must produce the matching bind PDU, in the library's own spelling.
            assertTrue(modes[i], binds[i].isInstance(nextRequest(Request.class)));
            assertEquals(1, engine.getStatus());
            engine.disconnect();
            assertEquals(0, engine.getStatus());
        }
    }

    @Test
    public void sendsGsmAndUcs2Text() throws Exception {
        SMSEngine engine = connect();
        String id = engine.send(text("Hello @ world", SMSTextMessage.GSM_CHARSET));
        SubmitSM submit = (SubmitSM) nextRequest(SubmitSM.class);
        // The id starts with the simulator's prefix, so send returns the SMSC's message id.
        assertTrue(id, id.startsWith("Smsc"));
        assertEquals(0, submit.getDataCoding());
        assertEquals("67890", submit.getDestAddr().getAddress());
        assertEquals("12345", submit.getSourceAddr().getAddress());
        // GSM 03.38 puts '@' at 0x00
        assertArrayEquals(bytes("48656c6c6f200020776f726c64"), submit.getShortMessageData().getBuffer());

        engine.send(text("\u041f\u0440\u0438\u0432\u0435\u0442", SMSTextMessage.UCS2_CHARSET));
        submit = (SubmitSM) nextRequest(SubmitSM.class);
        // Data coding 8 carries UCS2, read back here as UTF-16BE.
        assertEquals(8, submit.getDataCoding());
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", submit.getShortMessage("UTF-16BE"));
    }

    @Test
    public void dataCodingFollowsTheMessageEncoding() throws Exception {
        SMSEngine engine = connect();
        String[] encodings = {"ASCII", "IA5", "Latin 1", "ISO-8859-1"};
        // ASCII and IA5 map to data coding 1, and both Latin 1 names map to 3.
        int[] codes = {1, 1, 3, 3};
        for (int i = 0; i < encodings.length; i++) {
            engine.send(text("plain text", encodings[i]));
            SubmitSM submit = (SubmitSM) nextRequest(SubmitSM.class);
            assertEquals(encodings[i], codes[i], submit.getDataCoding());
            assertEquals("plain text", submit.getShortMessage("ASCII"));
        }
        // an explicit data coding parameter wins over the text encoding
        SMSTextMessage message = text("plain text", "ASCII");
        message.setParam(ConfigConstants.CFG_ENGINE_DATA_CODING, "3");
        engine.send(message);
        assertEquals(3, ((SubmitSM) nextRequest(SubmitSM.class)).getDataCoding());
    }

    @Test
    public void sendsBinaryWithUserDataHeader() throws Exception {
        SMSEngine engine = connect();
        SMSBinaryMessage message = new SMSBinaryMessage();
        message.setFROM("12345");
        message.addTO("67890");
        message.setBytes(bytes("cafebabe"));
        UserDataHeader udh = new UserDataHeader();
        udh.addIE(new UserDataHeader.ApplicationPortAddressing16Scheme(0x1582, 0));
        message.setUserDataHeader(udh);
        engine.send(message);
        SubmitSM submit = (SubmitSM) nextRequest(SubmitSM.class);
        assertEquals(SMSEngineImpl.BINARY_ENCODING, submit.getDataCoding());
        // Bit 0x40 of esm_class is the SMPP flag for a user data header in the short message.
        assertEquals(0x40, submit.getEsmClass() & 0x40);
        // A header length of 6, element 05 of length 4 carrying destination port 0x1582 and source
        // port 0, then the payload cafebabe.
        assertArrayEquals(bytes("06050415820000cafebabe"), submit.getShortMessageData().getBuffer());
    }

    @Test
    public void splitsLongTextIntoPartsWithConcatenationHeader() throws Exception {
        SMSEngine engine = connect();
        char[] text = new char[200];
        Arrays.fill(text, 'a');
        String ids = engine.send(text(new String(text), SMSTextMessage.GSM_CHARSET));
        // 200 characters need two parts, and send returns one comma-separated id per part.
        assertEquals(2, ids.split(",").length);
        for (int part = 1; part <= 2; part++) {
            SubmitSM submit = (SubmitSM) nextRequest(SubmitSM.class);
            byte[] data = submit.getShortMessageData().getBuffer();
            assertEquals(0x40, submit.getEsmClass() & 0x40);
            // length 5, IE 0 of 3 octets: reference, 2 parts, this part
            assertArrayEquals(new byte[] {5, 0, 3, data[3], 2, (byte) part}, Arrays.copyOf(data, 6));
            // Each part's 6-octet header leaves 153 characters: 153 + 47 = 200.
            assertEquals(part == 1 ? 153 : 47, data.length - 6);
        }
    }

    @Test
    public void partSizesFollowTheCodingAndTheHeader() throws Exception {
        SMSEngine engine = connect();
        char[] text = new char[160];
        Arrays.fill(text, 'b');
        engine.send(text(new String(text), SMSTextMessage.GSM_CHARSET));
        SubmitSM submit = (SubmitSM) nextRequest(SubmitSM.class);
        // Exactly 160 GSM characters fit one message, so there is no header and no 0x40 flag.
        assertEquals("160 GSM characters fit one message", 160, submit.getSmLength());
        assertEquals(0, submit.getEsmClass() & 0x40);

        // 140 UCS2 characters are 280 octets, which split as 134 + 134 + 12 behind a 6-octet
        // header each.
        engine.send(text(new String(text, 0, 140), SMSTextMessage.UCS2_CHARSET));
        int[] ucs2 = {6 + 134, 6 + 134, 6 + 12};
        for (int i = 0; i < ucs2.length; i++) {
            assertEquals(ucs2[i], ((SubmitSM) nextRequest(SubmitSM.class)).getSmLength());
        }

        SMSBinaryMessage binary = new SMSBinaryMessage();
        binary.addTO("67890");
        // 300 zero bytes split as 134 + 134 + 32, and data[5] holds the part number.
        binary.setBytes(new byte[300]);
        assertEquals(3, engine.send(binary).split(",").length);
        int[] octets = {6 + 134, 6 + 134, 6 + 32};
        for (int i = 0; i < octets.length; i++) {
            byte[] data = ((SubmitSM) nextRequest(SubmitSM.class)).getShortMessageData().getBuffer();
            assertEquals(octets[i], data.length);
            assertEquals(i + 1, data[5]);
        }
    }

    @Test
    public void sendsToTwoRecipientsWithSubmitMulti() throws Exception {
        SMSEngine engine = connect();
        String[] to = {"111", "222"};
        // Two recipients produce a single submit_multi carrying both destinations; index 1 is the
        // second one.
        assertTrue(engine.send(text("to both", SMSTextMessage.GSM_CHARSET, to)).startsWith("Smsc"));
        SubmitMultiSM multi = (SubmitMultiSM) nextRequest(SubmitMultiSM.class);
        assertEquals(2, multi.getNumberOfDests());
        assertEquals("222", multi.getDestAddress(1).getAddress().getAddress());

        char[] text = new char[200];
        Arrays.fill(text, 'c');
        engine.send(text(new String(text), SMSTextMessage.GSM_CHARSET, to));
        // Each part of a long text goes as its own submit_multi to both destinations, with its
        // part number at data[5].
        for (int part = 1; part <= 2; part++) {
            multi = (SubmitMultiSM) nextRequest(SubmitMultiSM.class);
            assertEquals("part " + part, 2, multi.getNumberOfDests());
            assertEquals(part, multi.getShortMessageData().getBuffer()[5]);
        }
    }

    @Test
    public void deliveryReceiptRaisesDeliveryReportReceivedEvent() throws Exception {
        SMSEngine engine = connect();
        SMSTextMessage message = text("receipt please", SMSTextMessage.GSM_CHARSET);
        message.setDRFlag(true);
        String id = engine.send(message);
        // the simulator queued a receipt on the submit; hand it on now
        s_receipts.process();
        DeliveryReportReceivedEvent report = (DeliveryReportReceivedEvent) nextEvent(DeliveryReportReceivedEvent.class);
        // The receipt must name the id that send returned, and it must not be queued as a received
        // message.
        assertEquals(id, report.getMessageID());
        assertEquals("DELIVRD", report.getStatus());
        assertFalse("a receipt is no message", engine.isMsgAvailable());
    }

    @Test
    public void receiptTextIsParsedIntoIdAndStatus() throws Exception {
        connect();
        // esm_class 0x04 marks a delivery receipt. The id is taken from "id:" and the status from
        // "stat:".
        deliver(0x04, 0, "id:42 sub:001 dlvrd:000 err:000 stat:UNDELIV".getBytes("ASCII"));
        DeliveryReportReceivedEvent report = (DeliveryReportReceivedEvent) nextEvent(DeliveryReportReceivedEvent.class);
        assertEquals("42", report.getMessageID());
        assertEquals("UNDELIV", report.getStatus());
        // The receipt text has no "id:", so the report carries a null message id.
        deliver(0x04, 0, "stat:ENROUTE".getBytes("ASCII"));
        report = (DeliveryReportReceivedEvent) nextEvent(DeliveryReportReceivedEvent.class);
        assertNull(report.getMessageID());
        assertEquals("ENROUTE", report.getStatus());
    }

    @Test
    public void receivesTextAndBinaryInAsyncModeWithMessageReceivedEvent() throws Exception {
        SMSEngine engine = connect(config(ConfigConstants.ENGINE_MODE_RECEIVER, "true"));
        assertFalse(engine.isMsgAvailable());
        // Data coding 8 makes the received message UCS2 text.
        deliver(0, 8, "\u00c5ngstr\u00f6m".getBytes("UTF-16BE"));
        nextEvent(MessageReceivedEvent.class);
        assertTrue(engine.isMsgAvailable());
        SMSMessage message = engine.receive();
        assertEquals("\u00c5ngstr\u00f6m", ((SMSTextMessage) message).getText());
        assertEquals("UCS2", message.getParam(SMSTextMessage.SMS_TEXT_ENC));
        assertEquals("555", message.getFROM());
        // the SMSC gave no TON/NPI for this one
        assertEquals("777/0/0", message.getTO()[0]);

        // esm_class 0x40 with data coding 4 gives a binary message, and the header bytes stay part
        // of its content.
        deliver(0x40, 4, bytes("0605041582000001020304"));
        nextEvent(MessageReceivedEvent.class);
        assertArrayEquals(bytes("0605041582000001020304"), ((SMSBinaryMessage) engine.receive()).getBytes());
        // an empty short message leaves the content to the message_payload parameter
        deliver(0, 4, bytes("0a0b0c"), true);
        nextEvent(MessageReceivedEvent.class);
        assertArrayEquals(bytes("0a0b0c"), ((SMSBinaryMessage) engine.receive()).getBytes());
        assertFalse(engine.isMsgAvailable());
    }

    @Test
    public void receivesInSyncModeBlockingPastAResponse() throws Exception {
        // With asynchronous mode "false", receive() reads from the session itself and raises no
        // events.
        SMSEngine engine = connect(config(ConfigConstants.ENGINE_MODE_TRANSCEIVER, "false"));
        // a stray response comes while receive() waits; it is skipped and the wait goes on
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                    EnquireLinkResp stray = new EnquireLinkResp();
                    // Sequence number 99 answers none of the engine's requests.
                    stray.setSequenceNumber(99);
                    s_processor.serverResponse(stray);
                    Thread.sleep(200);
                    // The bytes are GSM codes for '@', 'H', 'i', '!'.
                    deliver(0, 0, bytes("00486921"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        SMSTextMessage message = (SMSTextMessage) engine.receive();
        assertEquals("@Hi!", message.getText());
        // The sync-mode receive raised no event for the listener to collect.
        assertTrue(m_events.isEmpty());
    }

    @Test
    public void disconnectThenConnectAgainKeepsTheKeepAlive() throws Exception {
        Properties config = config(ConfigConstants.ENGINE_MODE_TRANSCEIVER, "true");
        // A check period of 1, so the keep-alive runs during the 1.5 s sleep below.
        config.setProperty(ConfigConstants.CFG_ENGINE_CONNECTION_CHECK_PERIOD, "1");
        SMSEngine engine = connect(config);
        // the keep-alive run comes while the engine is busy and waits for its lock
        synchronized (engine) {
            Thread.sleep(1500);
            engine.disconnect();
        }
        // Waits 300 ms, then reconnects the same engine object.
        Thread.sleep(300);
        engine.connect();
        // the reconnected engine has a keep-alive again
        s_requests.clear();
        nextRequest(EnquireLink.class);
    }
}
