/*
 * Exercises the EAIF driver end to end over real HTTP on the loopback interface. Engines come from
 * MMSDriverFactory with properties built by conf, messages come from fullMessage, and
 * assertFullMessage checks them after they travel. An originating engine posts to a terminating or
 * filtering engine of the same driver, or to a stub HTTP server. The encode and decode helpers
 * turn a message into PDU bytes and back, so tests can post hand-made PDUs or inspect what was
 * sent. Tests that listen take a fresh port from freePort and disconnect every engine in finally
 * blocks, so a failed assertion leaves no server bound.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import static org.junit.Assert.*;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.DeliveryIndicationEvent;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSDriverFactory;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MessageReceivedEvent;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.ReadIndicationEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EAIF jobs as an application calls them: MMSDriverFactory, then an originating engine that
 * posts to a terminating (or filtering) engine of this project on loopback.
 */
public class EAIFTest
{
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so properties files,
     * images and key stores never outlive a test.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * Binding to port 0 lets the operating system choose an unused port. The socket is closed
     * again by try-with-resources before the number is used.
     */
    static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The plain configuration of an engine of the given mode; the MMSC and the server port are both port. */
    static Properties conf(String mode, int port)
    {
        // The same port serves as the originating engine's MMSC URL and as the terminating
        // engine's server port, so two engines built from conf with one port talk to each other
        // directly. Tests that never connect pass 1.
        Properties p = new Properties();
        p.setProperty("mmsc.Engine.mode", mode);
        p.setProperty("mmsc.Engine.MMSCURL", "http://127.0.0.1:" + port + "/");
        p.setProperty("mmsc.Engine.server.port", Integer.toString(port));
        // The MMS version header is required. mistakesAreRefused deletes it and expects the
        // encoder to refuse the message.
        p.setProperty("mmsc.Message.Header.X-Mms-MMS-Version", "1.0");
        p.setProperty("mmsc.Message.FROM", "+358401111111/TYPE=PLMN");
        // Maps the .smil extension to application/smil for messages built from file URLs. The .jpg
        // files in these tests are typed without any such property.
        p.setProperty("mmsc.Factory.file-extension.smil", "application/smil");
        return p;
    }

    /** A message with every header the jobs set and related content led by a SMIL part. */
    static MMSMessage fullMessage(MMSDriverFactory factory) throws Exception
    {
        // The factory sets the message type itself, which is why assertFullMessage can expect
        // m-send-req although nothing here sets it.
        MMSMessage msg = factory.createMMSMessage();
        msg.addTO(new MMSAddress("+358402222222/TYPE=PLMN"));
        msg.addCC(new MMSAddress("cc@example.com"));
        msg.setSubject("Greetings");
        msg.setPriority("High");
        msg.setMessageClass("Personal");
        // The three dates are ordered sent, then delivery, then expiry: 1200000000000 <
        // 1250000000000 < 1300000000000 milliseconds.
        msg.setSentDate(new Date(1200000000000L));
        msg.setExpiryDate(new Date(1300000000000L));
        msg.setDeliveryDate(new Date(1250000000000L));
        msg.setDeliveryReportFlag(true);
        msg.setReadReportFlag(true);
        MultipartMimeContent mmc = new MultipartMimeContent();
        ContentPart smil = new ContentPart();
        // The SMIL refers to t.txt, which is the content location given to the text part below.
        smil.setContent("<smil><body><par><text src=\"t.txt\"/></par></body></smil>", "application/smil");
        smil.setContentID("<s.smil>");
        mmc.addPart(smil);
        ContentPart text = new ContentPart();
        text.setContent("Hello", "text/plain; charset=utf-8");
        text.setContentID("<t.txt>");
        text.setContentLocation("t.txt");
        mmc.addPart(text);
        msg.setContent(mmc, "application/vnd.wap.multipart.related");
        // The presentation id repeats the SMIL part's content id, tying the related content to its
        // start part.
        msg.setPresentationId("<s.smil>");
        return msg;
    }

    /**
     * Checks that every header fullMessage set survived encoding, transport and decoding, and that
     * both parts are still present.
     */
    static void assertFullMessage(MMSMessage got)
    {
        assertEquals("m-send-req", got.getHeader("X-Mms-Message-Type"));
        // toString keeps the address suffix, while getAddress, used in other tests, returns only
        // the number without it.
        assertEquals("+358401111111/TYPE=PLMN", got.getFROM().toString());
        assertEquals("+358402222222/TYPE=PLMN", got.getTO()[0].toString());
        assertEquals("cc@example.com", got.getCC()[0].toString());
        assertEquals("Greetings", got.getSubject());
        assertEquals("High", got.getPriority());
        assertEquals("Personal", got.getMessageClass());
        assertEquals(new Date(1200000000000L), got.getSentDate());
        assertEquals(new Date(1300000000000L), got.getExpiryDate());
        assertEquals(new Date(1250000000000L), got.getDeliveryDate());
        assertTrue(got.getDeliveryReportFlag());
        assertTrue(got.getReadReportFlag());
        assertEquals("<s.smil>", got.getPresentationId());
        MultipartMimeContent parts = got.getMultipart();
        assertEquals(2, parts.getSize());
        // startsWith allows parameters after the media type of the first part, which is the SMIL
        // part.
        assertTrue(parts.getBodyPart(0).getContentType().startsWith("application/smil"));
        // Looks the part up by its content id rather than by its position.
        MimePart t = parts.getBodyPart("<t.txt>");
        assertEquals("Hello", t.getContent());
        assertEquals("t.txt", t.getContentLocation());
    }

    /** Posts a body to the engine's server as an MMSC does; returns the status and fills aBody. */
    static int post(int port, String contentType, byte[] data, ByteArrayOutputStream aBody) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        // getResponseCode returns 204 or 400 without throwing, whereas getInputStream throws for
        // error statuses. The body is therefore read only on 200.
        int status = c.getResponseCode();
        if (status == 200) {
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(b)) != -1;) {
                    aBody.write(b, 0, n);
                }
            }
        }
        c.disconnect();
        return status;
    }

    static byte[] encode(MMSMessage aMsg) throws Exception
    {
        // Encodes the message into MMS PDU bytes, the form an MMSC posts and the driver sends.
        MMSPDUEncoder encoder = new MMSPDUEncoder();
        encoder.setMessage(aMsg);
        encoder.encodeMessage();
        return encoder.getMessage();
    }

    static MMSMessage decode(byte[] aPdu) throws Exception
    {
        MMSPDUDecoder decoder = new MMSPDUDecoder();
        decoder.setMessage(aPdu, null);
        decoder.decodeMessage();
        return decoder.getMessage();
    }

    /**
     * Checks that mmsc.Message properties act as a template for each new message. Subject,
     * priority, class, report flag, sent date and the to address all come from it, and a
     * transaction id is added. Changing the template later changes the messages made after it.
     */
    @Test
    public void createMMSMessageFromTheTemplate() throws Exception
    {
        // Port 1 is never contacted, because this test only creates messages.
        Properties p = conf("originating", 1);
        p.setProperty("mmsc.Message.TOAddress", "+358402222222/TYPE=PLMN");
        p.setProperty("mmsc.Message.Subject", "From template");
        p.setProperty("mmsc.Message.Priority", "Low");
        p.setProperty("mmsc.Message.MessageClass", "Informational");
        p.setProperty("mmsc.Message.DeliveryReport", "true");
        // Only non-null is checked for the sent date, so the parsed time zone does not matter.
        p.setProperty("mmsc.Message.SentDate", "2008-01-10T12:00:00");
        MMSDriverFactory factory = MMSDriverFactory.getInstance(p);
        MMSMessage msg = factory.createMMSMessage();
        assertEquals("m-send-req", msg.getHeader("X-Mms-Message-Type"));
        assertEquals("1.0", msg.getHeader("X-Mms-MMS-Version"));
        assertNotNull(msg.getHeader("X-Mms-Transaction-ID"));
        assertEquals("+358401111111", msg.getFROM().getAddress());
        assertEquals("+358402222222", msg.getTO()[0].getAddress());
        assertEquals("From template", msg.getSubject());
        assertEquals("Low", msg.getPriority());
        assertEquals("Informational", msg.getMessageClass());
        assertTrue(msg.getDeliveryReportFlag());
        assertNotNull(msg.getSentDate());

        // The template is read, changed and set back. The next message shows the new subject, so
        // setTemplate affects later messages.
        Properties template = factory.getTemplate();
        template.setProperty("mmsc.Message.Subject", "Changed");
        factory.setTemplate(template);
        assertEquals("Changed", factory.createMMSMessage().getSubject());
    }

    /** The README example: both engines from properties files, a message from files, one MMS sent and received. */
    @Test(timeout = 15000)
    public void readmeExampleSendsFilesFromUrls() throws Exception
    {
        int port = freePort();
        File dir = m_tmp.getRoot();
        // The originating file has only the MMSC URL and no server port, while the terminating
        // file has only the port, so each engine gets just what its mode uses.
        Files.write(new File(dir, "originating.properties").toPath(), ("mmsc.Engine.mode=originating\n"
                + "mmsc.Engine.MMSCURL=http://127.0.0.1:" + port + "/\n"
                + "mmsc.Message.Header.X-Mms-MMS-Version=1.0\n"
                + "mmsc.Message.FROM=+358401111111/TYPE=PLMN\n"
                + "mmsc.Factory.file-extension.smil=application/smil\n").getBytes("UTF-8"));
        Files.write(new File(dir, "terminating.properties").toPath(), ("mmsc.Engine.mode=terminating\n"
                + "mmsc.Engine.server.port=" + port + "\n").getBytes("UTF-8"));
        File smil = new File(dir, "slide.smil");
        Files.write(smil.toPath(), "<smil><body><par><img src=\"photo.jpg\"/></par></body></smil>".getBytes("UTF-8"));
        File jpg = new File(dir, "photo.jpg");
        // These six bytes are compared byte for byte with the received photo part at the end of
        // the test.
        Files.write(jpg.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 0, 1, (byte) 0xFF, (byte) 0xD9 });

        // The terminating engine connects first so that its server is listening before the
        // originating engine posts.
        MMSEngine term = MMSDriverFactory.getInstance(new File(dir, "terminating.properties").toURI().toString()).createEngine();
        term.connect();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(new File(dir, "originating.properties").toURI().toString());
        MMSEngine orig = factory.createEngine();
        try {
            orig.connect();
            // Each file becomes a part whose content id is its file name in angle brackets. The
            // first file, the SMIL, becomes the presentation part, as the received presentation id
            // shows.
            MMSMessage msg = factory.createMMSMessage(new String[] { smil.toURI().toString(), jpg.toURI().toString() });
            msg.addTO(new MMSAddress("+358402222222/TYPE=PLMN"));
            msg.setSubject("Hello");
            // send returns null here because the terminating engine answers without a message id,
            // unlike the stub MMSC in sendReturnsTheMessageIdOfTheMmsc.
            assertNull(orig.send(msg));

            MMSMessage got = term.receive();
            assertEquals("Hello", got.getSubject());
            assertEquals("+358401111111", got.getFROM().getAddress());
            assertEquals("<slide.smil>", got.getPresentationId());
            assertTrue(got.getContentType().startsWith("application/vnd.wap.multipart.related"));
            MimePart photo = got.getMultipart().getBodyPart("<photo.jpg>");
            assertEquals("image/jpeg", photo.getContentType());
            assertEquals("photo.jpg", photo.getContentLocation());
            assertArrayEquals(Files.readAllBytes(jpg.toPath()), (byte[]) photo.getContent());
            // The SMIL text still names photo.jpg, so the reference between the parts survives
            // transport.
            assertTrue(((String) got.getMultipart().getBodyPart("<slide.smil>").getContent()).contains("photo.jpg"));
        } finally {
            orig.disconnect();
            term.disconnect();
        }
    }

    /**
     * The folder name contains a dot, so the type must come from the extension of the last path
     * segment. For .../my.album/photo.jpg, the first dot would give album/photo.jpg, while the
     * last segment gives jpg and image/jpeg.
     */
    @Test
    public void createMMSMessageTypesFilesInADottedFolderByTheirExtension() throws Exception
    {
        File album = m_tmp.newFolder("my.album");
        File smil = new File(album, "slide.smil");
        Files.write(smil.toPath(), "<smil/>".getBytes("UTF-8"));
        File jpg = new File(album, "photo.jpg");
        Files.write(jpg.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 });
        MMSMessage msg = MMSDriverFactory.getInstance(conf("originating", 1))
            .createMMSMessage(new String[] { smil.toURI().toString(), jpg.toURI().toString() });
        assertEquals("application/smil", msg.getMultipart().getBodyPart("<slide.smil>").getContentType());
        assertEquals("image/jpeg", msg.getMultipart().getBodyPart("<photo.jpg>").getContentType());
        // a query after the file name is no part of the name
        MimePart photo = MMSDriverFactory.getInstance(conf("originating", 1))
            .createMMSMessage(new String[] { jpg.toURI() + "?v=2" }).getMultipart().getBodyPart("<photo.jpg>");
        assertEquals("image/jpeg", photo.getContentType());
        assertEquals("photo.jpg", photo.getContentLocation());
    }

    /**
     * A copy made by the factory must encode and decode to the full message. Changing the copy's
     * subject afterwards must leave the original's subject as it was.
     */
    @Test
    public void createMMSMessageAsCopy() throws Exception
    {
        MMSDriverFactory factory = MMSDriverFactory.getInstance(conf("originating", 1));
        MMSMessage msg = fullMessage(factory);
        MMSMessage copy = factory.createMMSMessage(msg);
        assertFullMessage(decode(encode(copy)));
        copy.setSubject("Copy");
        assertEquals("Greetings", msg.getSubject());
    }

    /**
     * A full message sent by the originating engine must arrive on the terminating engine as a
     * queued message and must raise a MessageReceivedEvent.
     */
    @Test(timeout = 15000)
    public void sendFromOriginatingIsReceivedOnTerminating() throws Exception
    {
        int port = freePort();
        MMSEngine term = MMSDriverFactory.getInstance(conf("terminating", port)).createEngine();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(conf("originating", port));
        MMSEngine orig = factory.createEngine();
        BlockingQueue<DriverEvent> events = new LinkedBlockingQueue<DriverEvent>();
        // The listener is added before connect and accepts the event type pattern *, so no event
        // is lost. It returns null after queueing each event for the test thread.
        term.addEventListener(e -> { events.add(e); return null; }, "*");
        term.connect();
        try {
            orig.connect();
            assertFalse(term.isMsgAvailable());
            assertNull(orig.send(fullMessage(factory)));
            // The message must be available as soon as send returns, so the terminating engine
            // queued it before it answered the POST.
            assertTrue(term.isMsgAvailable());
            assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof MessageReceivedEvent);
            assertFullMessage(term.receive());
            // receive took the only queued message, so nothing remains available.
            assertFalse(term.isMsgAvailable());
        } finally {
            orig.disconnect();
            term.disconnect();
        }
    }

    /**
     * A stub MMSC built on the JDK HttpServer stands in for a real one. It records each posted
     * body and answers 204 with a message id header, which send must return.
     */
    @Test(timeout = 15000)
    public void sendReturnsTheMessageIdOfTheMmsc() throws Exception
    {
        // Port 0 lets the system choose the port, and the stub's address then gives the chosen
        // port to conf.
        HttpServer mmsc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<byte[]> posted = new LinkedBlockingQueue<byte[]>();
        mmsc.createContext("/", x -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = x.getRequestBody().read(b)) != -1;) {
                body.write(b, 0, n);
            }
            posted.add(body.toByteArray());
            x.getResponseHeaders().add("X-NOKIA-MMSC-Message-Id", "mmsc-42");
            // A length of -1 tells HttpServer that the response has no body, which matches status
            // 204.
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        mmsc.start();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(conf("originating", mmsc.getAddress().getPort()));
        MMSEngine orig = factory.createEngine();
        try {
            orig.connect();
            assertEquals("mmsc-42", orig.send(fullMessage(factory)));
            // Decoding the recorded body proves the engine posted a real MMS PDU carrying the
            // subject.
            assertEquals("Greetings", decode(posted.poll(5, TimeUnit.SECONDS)).getSubject());
        } finally {
            orig.disconnect();
            mmsc.stop(0);
        }
    }

    /**
     * Hand-made delivery and read report PDUs are posted as an MMSC would. The terminating engine
     * must answer 204 and raise a matching event, and queue neither PDU as a message.
     */
    @Test(timeout = 15000)
    public void deliveryAndReadReportsRaiseTheirEvents() throws Exception
    {
        int port = freePort();
        MMSEngine term = MMSDriverFactory.getInstance(conf("terminating", port)).createEngine();
        BlockingQueue<DriverEvent> events = new LinkedBlockingQueue<DriverEvent>();
        term.addEventListener(e -> { events.add(e); return null; }, "*");
        term.connect();
        try {
            MMSMessage ind = new MMSMessageImpl();
            ind.addHeader("X-Mms-Message-Type", "m-delivery-ind");
            ind.addHeader("X-Mms-MMS-Version", "1.0");
            // The id of the reported message comes back from the event as getMessageID, so reports
            // can be matched to sent messages.
            ind.setID("mmsc-42");
            ind.addTO(new MMSAddress("+358402222222/TYPE=PLMN"));
            // The sent date of the delivery report comes back as the event's handling date.
            ind.setSentDate(new Date(1200000000000L));
            ind.setStatus("Retrieved");
            // null is passed as the body buffer, since a 204 answer carries no body to read.
            assertEquals(204, post(port, "application/vnd.wap.mms-message", encode(ind), null));
            DeliveryIndicationEvent d = (DeliveryIndicationEvent) events.poll(5, TimeUnit.SECONDS);
            assertEquals("mmsc-42", d.getMessageID());
            assertEquals("Retrieved", d.getStatus());
            assertEquals("+358402222222", d.getTO()[0].getAddress());
            assertEquals(new Date(1200000000000L), d.getHandlingDate());

            MMSMessage read = new MMSMessageImpl();
            read.addHeader("X-Mms-Message-Type", "m-read-rec-ind");
            read.addHeader("X-Mms-MMS-Version", "1.0");
            read.setID("mmsc-42");
            read.addTO(new MMSAddress("+358401111111/TYPE=PLMN"));
            // In the read report, from is the reader who read the message and to is its original
            // sender, the reverse of the message itself.
            read.setFROM(new MMSAddress("+358402222222/TYPE=PLMN"));
            read.addHeader("X-Mms-Read-Status", "Read");
            assertEquals(204, post(port, "application/vnd.wap.mms-message", encode(read), null));
            ReadIndicationEvent r = (ReadIndicationEvent) events.poll(5, TimeUnit.SECONDS);
            assertEquals("mmsc-42", r.getMessageID());
            assertEquals("Read", r.getReadStatus());
            assertEquals("+358402222222", r.getFROM().getAddress());
            // Reports raise events only, so no message becomes available to receive.
            assertFalse(term.isMsgAvailable());
        } finally {
            term.disconnect();
        }
    }

    /**
     * A filtering engine must answer the MMSC's POST with the message the application changed, in
     * the same HTTP response. The application's receive and send therefore run on another thread
     * while post waits for that answer.
     */
    @Test(timeout = 15000)
    public void filteringAnswersWithTheChangedMessage() throws Exception
    {
        int port = freePort();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(conf("filtering", port));
        MMSEngine filter = factory.createEngine();
        filter.connect();
        try {
            FutureTask<String> app = new FutureTask<String>(() -> {
                MMSMessage m = filter.receive();
                m.setSubject("Filtered");
                return filter.send(m);
            });
            Thread t = new Thread(app);
            // A daemon thread cannot keep the JVM running if receive or send never returns.
            t.setDaemon(true);
            t.start();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // post blocks until the application thread has sent the changed message, and only then
            // does the 200 answer with its body arrive.
            assertEquals(200, post(port, "application/vnd.wap.mms-message", encode(fullMessage(factory)), answer));
            // send in filtering mode returns null, and get waits at most five seconds for the
            // application thread to finish.
            assertNull(app.get(5, TimeUnit.SECONDS));
            MMSMessage got = decode(answer.toByteArray());
            assertEquals("Filtered", got.getSubject());
            // Headers and parts the filter did not touch must be answered unchanged, the recipient
            // and the text part included.
            assertEquals("+358402222222", got.getTO()[0].getAddress());
            assertEquals("Hello", got.getMultipart().getBodyPart("<t.txt>").getContent());
        } finally {
            filter.disconnect();
        }
    }

    /**
     * keytool generates a self-signed RSA key pair with common name localhost in a JKS store. Both
     * engines then use HTTPS with that store, and the expected names match the certificate's
     * common name.
     */
    @Test(timeout = 30000)
    public void sendAndReceiveOverHttpsWithKeyAndTrustStores() throws Exception
    {
        File ks = new File(m_tmp.getRoot(), "eaif.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "eaif", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", "secret12", "-keypass", "secret12",
                "-noprompt").redirectErrorStream(true).start();
        // waitFor returns false if keytool is still running after 20 seconds, which fails the test
        // before a missing store can confuse the HTTPS setup.
        assertTrue(keytool.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, keytool.exitValue());
        int port = freePort();
        Properties[] confs = { conf("terminating", port), conf("originating", port) };
        for (Properties p : confs) {
            // The originating engine's URL switches to https on the same port that the terminating
            // engine serves.
            p.setProperty("mmsc.Engine.MMSCURL", "https://127.0.0.1:" + port + "/");
            p.setProperty("mmsc.Engine.ssl.enabled", "true");
            p.setProperty("mmsc.Engine.ssl.configurationclass", DefaultSSLConfiguration.class.getName());
            p.setProperty("mmsc.Engine.ssl.keystore.file", ks.getPath());
            p.setProperty("mmsc.Engine.ssl.keystore.password", "secret12");
            // the self-signed certificate of the key entry is trusted from the same store
            p.setProperty("mmsc.Engine.ssl.ca.truststore.file", ks.getPath());
            p.setProperty("mmsc.Engine.ssl.ca.truststore.password", "secret12");
            // Both expected names are localhost, matching the CN given to keytool.
            p.setProperty("mmsc.Engine.ssl.server.expectedName", "localhost");
            p.setProperty("mmsc.Engine.ssl.client.expectedName", "localhost");
            p.setProperty("mmsc.Engine.ssl.client.cert.needed", "true");
        }
        MMSEngine term = MMSDriverFactory.getInstance(confs[0]).createEngine();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(confs[1]);
        MMSEngine orig = factory.createEngine();
        term.connect();
        try {
            orig.connect();
            // receive runs on its own thread, and the result is awaited for at most five seconds
            // after send returns.
            FutureTask<MMSMessage> received = new FutureTask<MMSMessage>(term::receive);
            Thread t = new Thread(received);
            t.setDaemon(true);
            t.start();
            assertNull(orig.send(fullMessage(factory)));
            assertFullMessage(received.get(5, TimeUnit.SECONDS));
        } finally {
            orig.disconnect();
            term.disconnect();
        }
    }

    /**
     * Covers two refusals. A POST whose content type is text/plain gets status 400, and a message
     * without the MMS version header makes send throw MMSPDUEncoderException with the version
     * error code. Neither one leaves a message queued.
     */
    @Test(timeout = 15000)
    public void mistakesAreRefused() throws Exception
    {
        int port = freePort();
        MMSEngine term = MMSDriverFactory.getInstance(conf("terminating", port)).createEngine();
        term.connect();
        MMSDriverFactory factory = MMSDriverFactory.getInstance(conf("originating", port));
        MMSEngine orig = factory.createEngine();
        try {
            MMSMessage msg = fullMessage(factory);
            // The body is a valid PDU, so only the content type causes the 400 answer.
            assertEquals(400, post(port, "text/plain", encode(msg), null));
            // Without the version header, encoding fails inside send, before anything is posted.
            msg.deleteHeader("X-Mms-MMS-Version");
            try {
                orig.send(msg);
                fail();
            } catch (MMSPDUEncoderException e) {
                assertEquals(IMMConstants.E_ERROR_CODE_MMS_VERSION, e.getErrorCode());
            }
            // Neither the refused POST nor the failed send left a message on the terminating
            // engine.
            assertFalse(term.isMsgAvailable());
        } finally {
            orig.disconnect();
            term.disconnect();
        }
    }
}
