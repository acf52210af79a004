/*
 * Before each test, asks the operating system for a free port, configures routes, starts the
 * emulator from the subclass, and connects two engines, each made through SMSDriverFactory from
 * its own property set. Because the emulator opens its port on its own thread, connect retries
 * until it succeeds. After each test, any engine that was set is disconnected and then the
 * emulator is shut down. Subclasses provide the emulator and the factory class name, and may
 * override checkPart to check what their driver reports for each part of a long text.
 */
package com.nokia.mobile.services.driver.sms.common.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.MessageReceivedEvent;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSDriverFactory;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.Configuration;

/**
 * The jobs CIMD2 and UCP share, run through the factory and engine against an emulator on a free
 * loopback port. Client 1111 sends to address 222, routed to client 2222; 111 and 333 route back.
 */
public abstract class SMSEmulatorJobs
{
    /**
     * Set in start(); m_a is client 1111 and m_b is client 2222. Either can still be null if
     * start() failed partway, which is why stop() checks for null.
     */
    protected SMSEmulator m_emulator;
    protected SMSEngine m_a;
    protected SMSEngine m_b;
    private int m_port;

    protected abstract SMSEmulator createEmulator(Configuration aConf);

    protected abstract String factoryClass();

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the operating system pick a free port; the socket is closed again so the
        // emulator can bind that port.
        ServerSocket free = new ServerSocket(0);
        m_port = free.getLocalPort();
        free.close();
        // configured as main does it from a properties file
        Configuration conf = new Configuration();
        conf.setProperty("smsc.port", "" + m_port);
        conf.setProperty("ResponseTimeout", "1000");
        // Each smsc.ROUTE entry maps an address to a client name. These three give 222 to m_b, and
        // 111 and 333 to m_a.
        conf.setProperty("smsc.ROUTE.222", "2222");
        conf.setProperty("smsc.ROUTE.111", "1111");
        conf.setProperty("smsc.ROUTE.333", "1111");
        m_emulator = createEmulator(conf);
        // Started before the engines connect; connect(SMSEngine) absorbs the delay until the port
        // is open.
        SMSEmulator.startEmulator(m_emulator);
        m_a = connect("1111", "true");
        m_b = connect("2222", "true");
    }

    @After
    public void stop() throws Exception
    {
        // Engines are disconnected before the emulator is shut down.
        for (SMSEngine engine : new SMSEngine[] {m_a, m_b})
        {
            if (engine != null)
            {
                engine.disconnect();
            }
        }
        m_emulator.shutdown();
    }

    /**
     * Builds one factory property set per client, so each engine gets its own user name. aConvert
     * is the text "true" or "false" for EnableCharsetConv.
     */
    protected Properties settings(String aUser, String aConvert)
    {
        Properties conf = new Properties();
        conf.setProperty("sms.factory", factoryClass());
        conf.setProperty("sms.engine.smsc.host", "127.0.0.1");
        conf.setProperty("sms.engine.smsc.port", "" + m_port);
        conf.setProperty("sms.engine.smsc.username", aUser);
        conf.setProperty("sms.engine.smsc.password", "secret");
        conf.setProperty("sms.engine.EnableCharsetConv", aConvert);
        conf.setProperty("sms.engine.MaxReaderWriterTime", "5000");
        conf.setProperty("sms.engine.MaxSmeShutdownTime", "5000");
        return conf;
    }

    protected SMSEngine connect(String aUser, String aConvert) throws Exception
    {
        return connect(SMSDriverFactory.getInstance(settings(aUser, aConvert)).createEngine());
    }

    private static SMSEngine connect(SMSEngine anEngine) throws Exception
    {
        // the emulator opens its port on its own thread
        for (int i = 0; ; i++)
        {
            try
            {
                anEngine.connect();
                return anEngine;
            }
            catch (DriverException de)
            {
                if (i == 50)
                {
                    throw de;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * The sender is always "111". Passing no recipients is allowed, which the error-300 test
     * relies on.
     */
    protected static SMSTextMessage text(String aText, String anEncoding, String... aTo)
    {
        SMSTextMessage msg = new SMSTextMessage();
        msg.setFROM("111");
        for (String to : aTo)
        {
            msg.addTO(to);
        }
        msg.setText(aText, anEncoding);
        return msg;
    }

    /**
     * Registers a listener for one event type; the returned latch opens on the first such event,
     * which is stored in aLast[0].
     */
    protected static CountDownLatch latch(SMSEngine anEngine, String anEventType, DriverEvent[] aLast)
        throws DriverException
    {
        CountDownLatch result = new CountDownLatch(1);
        anEngine.addEventListener(listener(result, aLast), anEventType);
        return result;
    }

    protected static DriverEventListener listener(final CountDownLatch aLatch, final DriverEvent[] aLast)
    {
        // The one-element array carries the event out of the anonymous class to the test thread.
        // The event is returned unchanged.
        return new DriverEventListener()
        {
            public DriverEvent onDriverEvent(DriverEvent anEvent)
            {
                // the first event is kept
                if (aLatch.getCount() > 0)
                {
                    aLast[0] = anEvent;
                    aLatch.countDown();
                }
                return anEvent;
            }
        };
    }

    /**
     * Sends from m_a to 222, which routes to m_b, then checks that the text, the encoding
     * parameter, the sender and the recipient all survive the trip.
     */
    protected void assertArrives(String aText, String anEncoding) throws Exception
    {
        m_a.send(text(aText, anEncoding, "222"));
        SMSTextMessage in = (SMSTextMessage) m_b.receive();
        assertEquals(aText, in.getText());
        assertEquals(anEncoding, in.getParam(SMSTextMessage.SMS_TEXT_ENC));
        assertEquals("111", in.getFROM());
        assertEquals("222", in.getTO()[0]);
    }

    @Test(timeout = 10000)
    public void factoryMakesMessagesAndEnginesFromItsTemplate() throws Exception
    {
        SMSDriverFactory factory = SMSDriverFactory.getInstance(settings("1111", "true"));
        assertEquals(SMSTextMessage.class, factory.createMessage(SMSTextMessage.class).getClass());
        assertEquals(SMSBinaryMessage.class, factory.createMessage(SMSBinaryMessage.class).getClass());
        // This factory returns null for a class that is not a message.
        assertNull(factory.createMessage(String.class));
        Properties template = factory.getTemplate();
        // The template is edited and set back, so the next engine logs in as 3333; its status is
        // -1 before connect.
        template.setProperty("sms.engine.smsc.username", "3333");
        factory.setTemplate(template);
        SMSEngine engine = factory.createEngine();
        assertEquals(-1, engine.getStatus());
        connect(engine);
        try
        {
            // The emulator must have a logged-in worker for the new user name.
            assertTrue(m_emulator.getLoggedWorker("3333") != null);
        }
        finally
        {
            engine.disconnect();
        }
    }

    @Test(timeout = 10000)
    public void gsmAndUcs2TextArriveIntact() throws Exception
    {
        // Mixes characters from the default alphabet with ones from the extension table
        // (^{}[]~\|€), which need the escape on the wire.
        assertArrives("Hi @\u00a3$\u00a5\u00e8_\u0394\u03a9 \u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df ^{}[]~\\|\u20ac ok",
            SMSTextMessage.GSM_CHARSET);
        assertArrives("Gr\u00fc\u00dfe \u03a3\u03a9 \u20ac \u65e5\u672c", SMSTextMessage.UCS2_CHARSET);
    }

    @Test(timeout = 10000)
    public void longTextIsSplitAndThePartsJoin() throws Exception
    {
        StringBuffer text = new StringBuffer();
        // Appends "part of a long text N " until there are at least 400 characters, e.g. the first
        // piece is "part of a long text 0 ". This is enough for three parts, and send returns one
        // comma-separated id per part.
        while (text.length() < 400)
        {
            text.append("part of a long text ").append(text.length()).append(' ');
        }
        assertEquals(3, m_a.send(text(text.toString(), SMSTextMessage.GSM_CHARSET, "222")).split(",").length);
        StringBuffer joined = new StringBuffer();
        // Parts are read in receive order, and checkPart expects that order to be segment 1, 2, 3.
        for (int i = 0; i < 3; i++)
        {
            SMSMessage part = m_b.receive();
            checkPart(part, i + 1);
            joined.append(((SMSTextMessage) part).getText());
        }
        assertEquals(text.toString(), joined.toString());
    }

    /** Hook for what a driver tells of a received part. */
    protected void checkPart(SMSMessage aPart, int aNumber)
    {
    }

    @Test(timeout = 10000)
    public void receiveRaisesEventAndBlocksUntilAMessageArrives() throws Exception
    {
        DriverEvent[] event = new DriverEvent[1];
        CountDownLatch received = latch(m_b, MessageReceivedEvent.MESSAGE_RECEIVED_EVENT_TYPE, event);
        // No message is waiting yet, so the check before sending must be false.
        assertFalse(m_b.isMsgAvailable());
        m_a.send(text("one", SMSTextMessage.GSM_CHARSET, "222"));
        assertTrue(received.await(5, TimeUnit.SECONDS));
        // The received event must report status 0, and the message then stays available until
        // receive() takes it.
        assertEquals(0, ((MessageReceivedEvent) event[0]).getStatus());
        assertTrue(m_b.isMsgAvailable());
        assertEquals("one", ((SMSTextMessage) m_b.receive()).getText());
        assertFalse(m_b.isMsgAvailable());
        // nothing waiting: receive blocks until the next message comes in
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(300);
                    m_a.send(text("two", SMSTextMessage.GSM_CHARSET, "222"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
        assertEquals("two", ((SMSTextMessage) m_b.receive()).getText());
    }

    @Test(timeout = 10000)
    public void emulatorListenersSeeTheSubmit() throws Exception
    {
        DriverEvent[] event = new DriverEvent[1];
        CountDownLatch seen = new CountDownLatch(1);
        // Listens on the emulator itself for any event type.
        m_emulator.addEventListener(listener(seen, event), DriverEvent.FILTER_ANY_EVENT);
        m_a.send(text("seen", SMSTextMessage.GSM_CHARSET, "222"));
        assertTrue(seen.await(5, TimeUnit.SECONDS));
        // The pattern accepts either event type, so the same job passes for both emulators.
        assertTrue(event[0].getEventType(), event[0].getEventType().matches("PDU(3|51)"));
    }

    @Test(timeout = 15000)
    public void disconnectThenConnectAgain() throws Exception
    {
        // In these drivers status 0 means connected and -1 means disconnected.
        assertEquals(0, m_b.getStatus());
        m_b.disconnect();
        assertEquals(-1, m_b.getStatus());
        // Reconnects the same engine object, and messages must flow again afterwards.
        m_b.connect();
        assertEquals(0, m_b.getStatus());
        assertArrives("again", SMSTextMessage.GSM_CHARSET);
        m_b.disconnect();
        assertEquals(-1, m_b.getStatus());
    }
}
