/*
 * Connects to an SMSC over SMPP 3.4 through the org.smpp library, then sends and receives SMS
 * messages as an SMSEngine. configure reads and checks the settings. connect binds a Session in
 * transmitter, receiver or transceiver mode and schedules a check task on a shared daemon Timer;
 * the task sends enquire_link and rebinds a dropped link. send splits text or binary content into
 * parts, adding a concatenation header when several are needed, and builds a submit_sm or
 * submit_multi for each part with retries. It returns the parts' message IDs joined by commas.
 * receive takes PDUs from the session or, in asynchronous mode, from PDUEventSupport, acknowledges
 * requests and turns them into text or binary messages; configure, connect, disconnect and the
 * check task all lock the engine instance.
 */
package com.nokia.mobile.services.driver.sms.smpp34;

import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.Address;
import org.smpp.pdu.AddressRange;
import org.smpp.pdu.BindReceiver;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.BindTransmitter;
import org.smpp.pdu.DestinationAddress;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.EnquireLinkResp;
import org.smpp.pdu.PDU;
import org.smpp.pdu.PDUException;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitMultiSM;
import org.smpp.pdu.SubmitMultiSMResp;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.pdu.UnbindResp;
import org.smpp.pdu.ValueNotSetException;
import org.smpp.pdu.WrongLengthOfStringException;
import org.smpp.util.ByteBuffer;
import com.nokia.mobile.services.api.DriverConnectionEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.InformationElement;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class SMSEngineImpl implements SMSEngine, ConfigConstants {
    
    /**
     * The logger is static, so every engine instance logs through the same logger; the class
     * object is looked up once through classForName and kept in smsEngineImplClass.
     */
    private static Logger m_logger = Logger
            .getLogger(SMSEngineImpl.smsEngineImplClass == null ? (SMSEngineImpl.smsEngineImplClass = classForName("com.nokia.mobile.services.driver.sms.smpp34.SMSEngineImpl")) : SMSEngineImpl.smsEngineImplClass);
    
    /*
     * Reference number to be used in concatenated sms messages.
     */
    private volatile byte m_concatenatedSMSReferenceNumber = 0;
    /**
     * Guards m_concatenatedSMSReferenceNumber in nextConcatenatedSMSRefNumber, so two threads
     * splitting long messages at the same time never take the same reference number.
     */
    private final Object m_refNumberLock = new Object();
    
    /**
     * SMPP protocol definitions
     */
    public static final byte SMPP_VERSION = (byte)0x34;
    /**
     * Written as data_coding on every submit built from an SMSBinaryMessage, replacing the
     * per-message or configured coding that text submits use.
     */
    public static final byte BINARY_ENCODING = (byte)0xF5;
    /**
     * Separates the message IDs of the parts in the string send returns, for example "id1,id2,id3"
     * for a message split into three parts.
     */
    private static final String COMMA_CHAR = ",";

    /**
     * Configuration properties
     */
    protected Configuration m_config;
    
    /**
     * Session
     */
    protected Session m_session;
    
    /**
     * Events support
     */
    protected PDUEventSupport m_PDUEventSupport = new PDUEventSupport();
    
    /**
     * PDU communication mode: synchronous / asynchronous (default)
     */
    protected boolean m_asynchronous;
    
    /**
     * Bind to SMSC mode ("transmitter"/"receiver"/"transciver")
     */
    protected String m_bindMode;

    /**
     * SMSC host and port, user credentials
     */
    protected InetAddress m_SMSCHost;
    protected int m_port;
    /**
     * The user ID and code are sent as system_id and password in every bind request, including the
     * automatic rebinds made by the check task; configure rejects a configuration that lacks
     * either of them.
     */
    protected String m_userID;
    protected String m_userCode;
    
    /**
     * Receive operation timeout (-1, for the blocking mode)
     */
    protected long m_receiveTimeout;
    
    /**
     * System type registered withing SMPP server.
     */
    protected String m_systemType;
    
    /**
     * Address range for the ESME being binded.
     */
    protected AddressRange m_addressRange = new AddressRange();
    
    /**
     * Default retry count for sending message
     */
    protected int m_sendRetry = 1;
    
    /**
     * Connection status check timer task.
     */
    private static final Timer TIMER = new Timer(true);
    /**
     * Non-null while a check task is scheduled on TIMER; connect schedules one only when this is
     * null, and disconnect(true) or the task itself sets it back to null when cancelling.
     */
    protected TimerTask m_timerTask;
    /**
     * Period of the check task in milliseconds, used both as the first delay and as the repeat
     * interval.
     */
    protected long m_delay;
    /**
     * When true the check task rebinds a broken connection; when false the task cancels itself at
     * the first broken or failing check.
     */
    protected boolean m_reconnect;
    
    /**
     * Maximum SM message length (in octets)
     */
    protected int m_maxMessageLength;
    
    /**
     * Mark for the optional transaction parameters support
     */
    protected boolean m_optionalTLVallowed = false;
    
    protected int m_smsReferenceNumber = 0;

    /**
     * Additional Submit PDU params
     */
    private static final String[][] ADDITIONAL_PARAMS = {
            {"getEsmClass", "sms.engine.esm.class"},
            {"getServiceType", "sms.engine.service.type"},
            {"getProtocolId", "sms.engine.protocol.id"},
            {"getPriorityFlag", "sms.engine.priority.flag"},
            {"getRegisteredDelivery", "sms.engine.registered.delivery"},
            {"getReplaceIfPresentFlag", "sms.engine.replace.if.present"},
            {"getSmDefaultMsgId", "sms.engine.sm.default.message.id"},
            {"getScheduleDeliveryTime", "sms.engine.schedule.delivery.time"},
            {"getValidityPeriod", "sms.engine.validity.period"}
    };
    /**
     * Empty parameter types and arguments for the no-argument PDU getters that getPDUParam calls
     * by reflection.
     */
    private static final Class[] NO_TYPES = {};
    private static final Object[] NO_ARGS = {};
    /**
     * Produces SMPP absolute time strings: two digits each for year, month, day, hour, minute and
     * second, followed by the literal "000+". The instance is shared by all threads, so formatDate
     * locks it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyMMddHHmmss'000+'");
    /**
     * Splits "number/ton/npi" in getAddress into three string fields; for example "123456789/2/3"
     * gives "123456789", "2" and "3".
     */
    private static final MessageFormat ADDRESS_FORMAT = new MessageFormat("{0}/{1}/{2}");
    /**
     * Codes 9..13 - reserved
     */
    private static final String[] ENCODING_NAMES = {
    		"GSM",//0x0
            "ASCII",//0x1
            null,//0x2
            "ISO-8859-1",//0x3
            null,//0x4
            "JIS",//0x5
            "ISO-8859-5",//0x6
            "ISO-8859-8",//0x7
            "UCS2",//0x8
            null,//0x9
            null,//0xA
            null,//0xB
            null,//0xC
            null,//0xD
    };
    /**
     * Maps encoding names and their aliases to data_coding codes held as decimal strings; send and
     * getMaxCharacters compare codes through lookups here, such as get("UCS2") giving "8".
     * ENCODING_NAMES serves the opposite direction when receiving. The null key maps to "4", so a
     * message whose SMS_TEXT_ENC is null resolves to that code in getSMSMessageParam.
     */
    private static final HashMap ENCODING_CODES = new HashMap();
    static {
        ENCODING_CODES.put("GSM", "0");

        ENCODING_CODES.put("ASCII", "1");
        ENCODING_CODES.put("IA5", "1");
        ENCODING_CODES.put("CCITT T.50", "1");
        ENCODING_CODES.put("ANSI X3.4", "1");

        ENCODING_CODES.put("TDMA", "2");
        ENCODING_CODES.put("CDMA", "2");

        ENCODING_CODES.put("ISO_8859_1", "3");
        ENCODING_CODES.put("Latin 1", "3");
        ENCODING_CODES.put("ISO Latin 1", "3");
        ENCODING_CODES.put("ISO88591", "3");
        ENCODING_CODES.put("ISO-8859-1", "3");
        ENCODING_CODES.put("8859-1", "3");

        ENCODING_CODES.put(null, "4");

        ENCODING_CODES.put("JIS", "5");
        ENCODING_CODES.put("X 0208", "5");
        ENCODING_CODES.put("X.0208", "5");
        ENCODING_CODES.put("X-0208", "5");

        ENCODING_CODES.put("Cyrllic", "6");
        ENCODING_CODES.put("ISO88595", "6");
        ENCODING_CODES.put("ISO-8859-5", "6");
        ENCODING_CODES.put("8859-5", "6");

        ENCODING_CODES.put("Hebrew", "7");
        ENCODING_CODES.put("ISO88598", "7");
        ENCODING_CODES.put("ISO-8859-8", "7");
        ENCODING_CODES.put("8859-8", "7");

        ENCODING_CODES.put("UCS2", "8");
        ENCODING_CODES.put("IEC-10646", "8");

        ENCODING_CODES.put("Pictogram", "9");

        ENCODING_CODES.put("Music", "10");
        ENCODING_CODES.put("ISO-2022", "10");
        ENCODING_CODES.put("ISO-2022-JP", "10");

        ENCODING_CODES.put("Kanji", "13");
        ENCODING_CODES.put("X 0212", "13");
        ENCODING_CODES.put("X.0212", "13");
        ENCODING_CODES.put("X-0212", "13");

        ENCODING_CODES.put("KS C 5601", "14");
        ENCODING_CODES.put("KS-C-5601", "14");
        ENCODING_CODES.put("KS.C.5601", "14");

    }

    static{
        try{
           // Runs once when the class loads; a failure is printed and logged, but the class still
           // loads and engines can still be created.
           CharacterMapper.initialize();
        }catch(DriverException e){
            e.printStackTrace();
            Logger.getLogger(SMSEngineImpl.smsEngineImplClass == null ? (SMSEngineImpl.smsEngineImplClass = classForName("com.nokia.mobile.services.driver.sms.smpp34.SMSEngineImpl")) : SMSEngineImpl.smsEngineImplClass)
            	.error("Could not initialize GSM 7 bit CharacterMapper", e);
        }
    }

	/**
     * SMSEngineImpl constructor
     */
    public SMSEngineImpl() {
        // create/set Shutdown hook
        Runtime.getRuntime().addShutdownHook(new SMSEngineShotdownHook(this));
    }   
    
    /**
     * Return <code>true</code> if the engine is bound to the SMSC.
     */
    public final boolean isBound() {
        // m_session is null before the first connect and after every disconnect, so the null check
        // has to come first; otherwise the library Session's own bound state decides.
        return m_session != null && m_session.isBound();
    }
    
    /**
     * Intializes the SMPP driver: reads the configuration parameters.
     *
     * @param aConfig
     * @throws DriverException
     */
    protected synchronized void configure(Configuration aConfig) throws DriverException {

        m_logger.debug("[" + this + "] Initialising (SMPP v3.4) SMSengineImpl with parameters: " + aConfig);

        // A bound engine cannot be reconfigured, so the settings used by the live session and by
        // automatic rebinds stay fixed while it is bound.
        if (isBound()) {
            String message = "[" + this + "] Already bound, use unbind first";
            m_logger.error(message);
            throw new DriverException(message);
        }

        if (aConfig == null) {
            // A missing configuration is replaced by a default Configuration, so the getProperty
            // defaults below decide every value.
            aConfig = new Configuration(); // default parameters
        }
        // m_config is replaced before any value is checked, while the other fields are assigned
        // only at the end; a DriverException thrown below leaves the old host, port and
        // credentials but the new m_config, which getSMSMessageParam reads when sending.
        m_config = aConfig;

        // Now read all the config parameters.

        long tmpDelay = 5000;
        try {
            // Seconds become milliseconds, so "30" gives 30000; a missing property makes trim()
            // throw, and that or any non-number is caught below and leaves the 5000 ms default.
            tmpDelay = Long.parseLong(aConfig.getProperty("sms.engine.connection.check.period").trim()) * 1000L;
        }
        catch (Exception e) {
            String message = "[" + this + "] Incorrect value for SMSC connection check period: " +
                aConfig.getProperty("sms.engine.connection.check.period") +
                " [using: " + (tmpDelay / 1000) + " sec]";
            m_logger.error(message);
        }

        String tmpValue = aConfig.getProperty("sms.engine.reconnect.mode", "true").trim();
        // Only "true" in any letter case or "1" enables reconnect; any other value, such as "yes",
        // disables it, while an absent property counts as "true".
        boolean tmpReconnect = "true".equalsIgnoreCase(tmpValue) || "1".equals(tmpValue);

        tmpValue = aConfig.getProperty("sms.engine.async.mode", "true").trim();
        boolean tmpAsynchronous = "true".equalsIgnoreCase(tmpValue) || "1".equals(tmpValue);

        // The accepted spellings are brought to lower case so that connect can compare them with
        // equals; the default "transciver" keeps the spelling of the bind request class it
        // selects.
        String tmpBindMode = aConfig.getProperty("sms.engine.run.mode", "transciver").trim();
        if ("transmitter".equalsIgnoreCase(tmpBindMode)) {
            tmpBindMode = "transmitter";
        }
        else if ("receiver".equalsIgnoreCase(tmpBindMode)) {
            tmpBindMode = "receiver";
        }
        else if ("transciver".equalsIgnoreCase(tmpBindMode)) {
            tmpBindMode = "transciver";
        }
        else {
            String message = "[" + this + "] Incorrect SMSC bind mode: " + tmpBindMode;
            m_logger.error(message);
            throw new DriverException(message);
        }

        InetAddress tmpSMSCHost = null;
        int tmpPort;
        try {
            // The host name is resolved here, when configuring; an unknown host aborts configure
            // with the resolver's message.
            tmpSMSCHost = InetAddress.getByName(aConfig.getProperty("sms.engine.smsc.host", "localhost"));
        	tmpPort = 16272;
        }
        catch (UnknownHostException e) {
            String message = "[" + this + "] Cannot bind to SMSC host: " +
                aConfig.getProperty("sms.engine.smsc.host");
            m_logger.error(message);
            throw new DriverException(e.getMessage());
        }
        
        try {
        	// Integer.parseInt also throws NumberFormatException for a missing property, so an
        	// absent port is logged as incorrect and the default assigned above is kept.
        	tmpPort = Integer.parseInt(aConfig.getProperty("sms.engine.smsc.port"));
        }
        catch (NumberFormatException e) {
            String message = "[" + this + "] Incorrect SMSC port: " +
                aConfig.getProperty("sms.engine.smsc.port") +
                " [using: " + tmpPort + "]";
            m_logger.error(message);
        }

        long tmpReceiveTimeout = -1;
        try {
            // Seconds become milliseconds; an absent or empty property keeps -1 (blocking
            // receives) without logging, and only a non-empty value that is not a number is
            // reported.
            tmpReceiveTimeout = Long.parseLong(aConfig.getProperty("sms.engine.receive.timeout")) * 1000L;
        }
        catch (NumberFormatException e) {
            if (!"".equals(aConfig.getProperty("sms.engine.receive.timeout", ""))) {
                String message = "[" + this + "] Incorrect receive timeout: " +
                    aConfig.getProperty("sms.engine.receive.timeout") +
                    " [using: blocking mode]";
                m_logger.error(message);
            }
        }

        String tmpUserID = aConfig.getProperty("sms.engine.smsc.username");
        String tmpUserCode = aConfig.getProperty("sms.engine.smsc.password");
        // Both username and password must be present; the error message names only the username.
        if (tmpUserID == null || tmpUserCode == null) {
            String message = "[" +this + "] Incorrect credentials: " +
                tmpUserID;
            m_logger.error(message);
            throw new DriverException(message);
        }

        String tmpSystemType = aConfig.getProperty("sms.engine.system.type");

        AddressRange tmpAddressRange = new AddressRange();
        try {
            // Byte.parseByte throws NumberFormatException for a missing property as well as a
            // malformed one, so TON and NPI each fall back to 1 on their own.
            tmpAddressRange.setTon(Byte.parseByte(aConfig
                    .getProperty("sms.engine.address.range.ton")));
        }
        catch (NumberFormatException e) {
            tmpAddressRange.setTon((byte)1);
        }
        try {
            tmpAddressRange.setNpi(Byte.parseByte(aConfig
                    .getProperty("sms.engine.address.range.npi")));
        }
        catch (NumberFormatException e) {
            tmpAddressRange.setNpi((byte)1);
        }
        try {
            tmpAddressRange.setAddressRange(aConfig
                    .getProperty("sms.engine.address.range"));
        }
        catch (WrongLengthOfStringException e) {
            String message = "[" + this + "] Incorrect address range length: " +
                aConfig.getProperty("sms.engine.address.range");
            m_logger.error(message, e);
            throw new DriverException(message);
        }

        int tmpSendRetry = 1;
        try {
            // An absent value keeps one attempt without logging, while a malformed one is logged.
            // Zero or a negative count is accepted here, and send's retry loop then makes no
            // attempt at all.
            tmpSendRetry = Integer.parseInt(aConfig.getProperty("sms.engine.send.retry"));
        }
        catch (NumberFormatException e) {
            if (!"".equals(aConfig.getProperty("sms.engine.send.retry", ""))) {
                String message = "[" + this + "] Incorrect send retry: " +
                    aConfig.getProperty("sms.engine.send.retry") +
                    " [using: " + tmpSendRetry + "]";
                m_logger.error(message);
            }
        }

        int tmpMaxMessageLength = 140;
        try {
            // Octets available in the short message field of one part; getMaxCharacters derives
            // the per-part character count from this value.
            tmpMaxMessageLength = Integer.parseInt(
                    aConfig.getProperty("sms.engine.sm.max.message.length"));
        }
        catch (NumberFormatException e) {
            if (!"".equals(aConfig.getProperty("sms.engine.sm.max.message.length", ""))) {
                String message = "[" + this + "] Incorrect max message length: " +
                    aConfig.getProperty("sms.engine.sm.max.message.length") +
                    " [using: " + tmpMaxMessageLength + "]";
                m_logger.error(message);
            }
        }
        
        // Everything parsed above is stored only after every check has passed, so a rejected
        // configuration keeps the earlier connection settings.
        m_delay = tmpDelay;
        m_reconnect = tmpReconnect;
        m_asynchronous = tmpAsynchronous;
        m_bindMode = tmpBindMode;
        m_SMSCHost = tmpSMSCHost;
        m_port = tmpPort;
        m_receiveTimeout = tmpReceiveTimeout;
        m_userID = tmpUserID;
        m_userCode = tmpUserCode;
        m_systemType = tmpSystemType;
        m_addressRange = tmpAddressRange;
        m_sendRetry = tmpSendRetry;
        m_maxMessageLength = tmpMaxMessageLength;
    }

    /**
     * Simple call: connect(true)
     */
    public void connect() throws DriverException {
        connect(true);
    }
    
    /**
     * Connect/logon to SMSC.
     * 
     * @throws DriverException
     */
    protected synchronized void connect(boolean isLogError) throws DriverException {

        m_logger.debug("[" + this + "] Bind to SMSC");

        // Binding twice is refused, since a second Session would replace the reference to one that
        // is still bound.
        if (isBound()) {
            String message = "[" + this + "] Already bound, use disconnect(...) first";
            m_logger.error(message);
            throw new DriverException(message);
        }

        try {

            BindRequest request = null;
            // After a successful configure m_bindMode holds exactly one of these three strings;
            // the final branch is reached when configure has not run and m_bindMode is still null.
            if ("transmitter".equals(m_bindMode)) {
                request = new BindTransmitter();
            }
            else if ("receiver".equals(m_bindMode)) {
                request = new BindReceiver();
            }
            else if ("transciver".equals(m_bindMode)) {
                request = new BindTransciever();
            }
            else {
                String message = "[" + this + "] Incorrect SMSC bind mode: " +
                    m_bindMode;
                throw new DriverException(message);
            }

            TCPIPConnection connection = new TCPIPConnection(
                    m_SMSCHost.getHostName(),
                    m_port);

            // A timeout of -1 keeps reads blocking; any other value is the configured number of
            // milliseconds.
            connection.setReceiveTimeout(m_receiveTimeout); // blocking mode in case of -1

            // Every connect builds a new Session; disconnect always sets m_session to null, so no
            // earlier session is reused.
            m_session = new Session(connection);

            // Listeners get "Connected" once the session object exists and before the bind request
            // is sent, so the event is fired even when the bind then fails.
            m_PDUEventSupport.fireDriverEvent(new DriverConnectionEvent("Connected"));

            request.setSystemId(m_userID);
            request.setPassword(m_userCode);
            request.setSystemType(m_systemType);
            request.setInterfaceVersion(SMPP_VERSION);
            request.setAddressRange(m_addressRange);
            
            m_logger.debug("[" + this + "] Bind Request: " + request.debugString());
            
            BindResponse response = null;
            // In asynchronous mode PDUEventSupport is given the session and passed as the bind
            // listener, so incoming PDUs and submit responses reach it; receive, isMsgAvailable
            // and send then read from it instead of from the session.
            if (m_asynchronous) {
                m_PDUEventSupport.setSession(m_session);
                response = m_session.bind(request, m_PDUEventSupport);
            }
            else {
                response = m_session.bind(request);
            }
            try {
                // An SMSC reporting interface version 0x34 or higher enables optional TLV
                // parameters; a response without the version raises ValueNotSetException, which
                // leaves the flag unchanged.
                if (response.getScInterfaceVersion() >= SMPP_VERSION) {
                    m_optionalTLVallowed = true;
                }
            }
            catch (ValueNotSetException e) {
                // ignore
            }

            // start the connection check task unless it is already running
            if (m_timerTask == null) {
                // The check task survives its own reconnects; disconnect() clears it, so the next
                // connect() schedules a new one.
                // TIMER is a daemon thread shared by all engines, so it never keeps the JVM alive.
                // m_delay must be positive, or scheduleAtFixedRate throws and the bind fails.
                TIMER.scheduleAtFixedRate(m_timerTask = new SMSEngineTimerTask(this),
                        m_delay, m_delay);
            }
            
            m_logger.debug("[" + this + "] Bind Response: " + isBound() +
                    ": " + response.debugString());
        }
        catch (Exception e) {
            // isLogError lets the check task retry quietly after a failed rebind; the exception is
            // thrown either way, DriverExceptions unchanged and others wrapped with only their
            // message.
            if (isLogError) {
                m_logger.error("[" + this + "] Bind Request failed: " +
                    e.getMessage(), e);
            }
            throw (e instanceof DriverException ? (DriverException)e : new DriverException(e.getMessage()));
        }
    }

    /**
     * Simple call: disconnect(true)
     */
    public void disconnect() throws DriverException {
        disconnect(true);
    }

    /**
     * Disconnect/logoff from the SMSC.
     * 
     * @throws DriverException
     */
    protected synchronized void disconnect(boolean doStopTimerTask) throws DriverException {
        
        m_logger.debug("[" + this + "] Unbind from SMSC");

        // Disconnecting an unbound engine is an error; the shutdown hook and the check task avoid
        // it by testing isBound first.
        if (!isBound()) {
            String message = "[" + this + "] Already nubound, use connect(...) first";
            m_logger.error(message);
            throw new DriverException(message);
        }
        
        try {
            m_logger.debug("[" + this + "] Unbind Request: " +
                (m_session.getReceiver().isReceiver() ?
                        "Wait until receiver stop ..." : "No receiver to stop ..."));
            
            // The unbind is sent before the check task is cancelled, and any failure here skips
            // the cancel and the "Disconnected" event.
            UnbindResp response = m_session.unbind();
            
            // The check task calls disconnect(false), so it stays scheduled and can rebind on a
            // later run; the public disconnect() passes true and stops it.
            if (doStopTimerTask && m_timerTask != null) {
                m_timerTask.cancel();
                // cleared so that the next connect() schedules a new task
                m_timerTask = null;
            }

            if (!m_asynchronous) {
                if (response != null) {
                    m_logger.error("[" + this + "] Unbind response: " +
                        response.debugString());
                }
                else {
                    m_logger.debug("[" + this + "] Unbind NO response - response is null");
                }
            }

            // Listeners get "Disconnected" only after a successful unbind.
            m_PDUEventSupport.fireDriverEvent(new DriverConnectionEvent("Disconnected"));
        }
        catch (Exception e) {
            m_logger.error("[" + this + "] Unbind failed: " +
                e.getMessage(), e);
            throw new DriverException(e.getMessage());
        }
        finally {
            // The session is dropped even when unbind fails, so isBound turns false and a later
            // connect, or the check task's rebind, can go ahead.
            m_session = null;
        }
    }
    
    /**
     * Get connection status with SMSC.
     */
    public int getStatus() throws DriverException {
        
        m_logger.debug("[" + this + "] Get status of the driver");
        
        if (!isBound()) {
            // Returns 0 without any network traffic when unbound, and 1 when enquire_link
            // completes and the session still reports bound; a failing enquire_link throws rather
            // than returning 0.
            return 0;
        }

        try {
            EnquireLink request = new EnquireLink();

            m_logger.debug("[" + this + "] Enquire Link Request: " + request.debugString());
            
            EnquireLinkResp response = m_session.enquireLink(request);

            if (!m_asynchronous) {
                if (response != null) {
                    m_logger.debug("[" + this + "] Enquire Link response: " +
                        response.debugString());
                }
                else {
                    m_logger.debug("[" + this + "] Enquire Link NO response - response is null");
                }
            }

            return isBound() ? 1 : 0;
        }
        catch (Exception e) {
            m_logger.error("[" + this + "] Enquire Link failed: " +
                e.getMessage(), e);
            throw new DriverException(e.getMessage());
        }
    }
    
    /**
     * Check whether an SMS Message is available for receiving or not.
     * 
     * @return boolean
     */
    public boolean isMsgAvailable() {
        // Synchronous mode has no queue to inspect, so it always reports true and leaves receive
        // to block or time out on the session.
        if (m_asynchronous) {
            return m_PDUEventSupport.isMsgAvailable();
        }
        else {
            return true;
        }
    }

    /**
     * Receive a SMS message
     *
     * @return an SMSTextMessage or an SMSBinaryMessage
     * @throws DriverException
     */
    public SMSMessage receive() throws DriverException {

        m_logger.debug("[" + this + "] Receive the message from SMSC");

        if (!isBound()) {
            String message = "[" + this + "] Not bound, use connect(...) first";
            m_logger.error(message);
            throw new DriverException(message);
        }

        m_logger.debug("[" + this + "] Receive message: " +
                (m_receiveTimeout == -1 ? "BLOCKING mode" :
                    "timeout: " + (m_receiveTimeout / 1000L)));

        // Start of the single deadline that every pass of the loop below measures against.
        long startTime = System.currentTimeMillis();
        PDU receivedSmsMessagePdu = null;
        while (true) {
                
            try {
                // This counts down from one deadline set before the loop, so skipped response PDUs
                // do not extend the total wait. -1 (blocking) stays -1.
                long timeToWait = m_receiveTimeout == -1 ? -1 : m_receiveTimeout - (System.currentTimeMillis() - startTime);
                if (m_receiveTimeout != -1 && timeToWait <= 0) { 
                    break;
                }
                
                // In asynchronous mode the next PDU comes from PDUEventSupport and timeToWait is
                // not passed on; in synchronous mode the session read waits up to timeToWait, or
                // without limit for -1.
                if (m_asynchronous) {
                    receivedSmsMessagePdu = m_PDUEventSupport.getReceivedSmsMessagePdu();
                }
                else {
                    receivedSmsMessagePdu = m_session.receive(timeToWait /* depends on config */);
                }
                
                if (receivedSmsMessagePdu != null) {
                    
                    m_logger.debug("[" + this + "] Receive: PDU: " + receivedSmsMessagePdu.debugString());

                    // Each incoming request is acknowledged with its default response before it is
                    // returned, so the SMSC gets its acknowledgement even if receiveMessage later
                    // fails to convert it.
                    if (receivedSmsMessagePdu.isRequest()) {
                        Response response = ((Request)receivedSmsMessagePdu).getResponse();
                        m_logger.debug("[" + this + "] Receive: response for PDU: " + response.debugString());
                        m_session.respond(response);
                    }
                }
            }
            catch (Exception e) {
                m_logger.error("[" + this + "] Receive failed: " +
                    e.getMessage(), e);
                throw new DriverException(e.getMessage());
            }
            
            // Response PDUs are dropped and the wait goes on; only a request leaves the loop with
            // a PDU.
            if (null != receivedSmsMessagePdu) {
                if (receivedSmsMessagePdu.isRequest()) {
                    break;
                }
                else {
                    m_logger.debug("[" + this + "] Receive: skipping response PDU from server:" +
                        receivedSmsMessagePdu.debugString());
                    receivedSmsMessagePdu = null;
                }
            }
            else {
                m_logger.debug("[" + this + "] Receive: no PDU available"); 
            }
        }
            
        // The loop leaves with a PDU only through a request, so a null here means the timeout ran
        // out.
        if (null != receivedSmsMessagePdu) {
            return receiveMessage(receivedSmsMessagePdu);
        }

        // A timed-out receive is reported as a DriverException rather than as a null result.
        String errorMessage = "Received empty response";
        m_logger.error(errorMessage);
        throw new DriverException(errorMessage);
    }
    
    /**
     * Get SMS message from PDU.
     */
    protected SMSMessage receiveMessage(PDU aPDU) throws DriverException {

        // FROM
        Address address;
        String from = null;
        // getPDUParam calls getters by name via reflection, so this method reads any PDU type that
        // offers them; a PDU without getSourceAddr gives null and FROM stays null.
        address = (Address)getPDUParam("getSourceAddr", aPDU);
        if (address != null) {
            // TON 1 with NPI 1 gives the bare number; any other pair is written as number/ton/npi,
            // the form getAddress parses when sending, for example "555/2/3".
            if (address.getTon() == 1 && address.getNpi() == 1) {
                from = address.getAddress();
            }
            else {
                from = address.getAddress() + "/" + address.getTon() + "/" + address.getNpi();
            }
        }

        // TO
        String to = null;
        address = (Address)getPDUParam("getDestAddr", aPDU);
        if (address != null) {
            if (address.getTon() == 1 && address.getNpi() == 1) {
                to = address.getAddress();
            }
            else {
                to = address.getAddress() + "/" + address.getTon() + "/" + address.getNpi();
            }
        }

        // DATA-CODING
        Byte dataCoding = (Byte)getPDUParam("getDataCoding", aPDU);
        
        // Encoding
        String encoding = null;
        try {
            // data_coding indexes ENCODING_NAMES. Codes 2, 4 and 9 to 13 find null there, codes 14
            // and above fail the length test, and a negative byte such as 0xF5 (-11) or a null
            // dataCoding throws and is caught; each of these cases produces a binary message.
            encoding = ENCODING_NAMES.length > dataCoding.byteValue() ? ENCODING_NAMES[dataCoding.byteValue()] : null;
        }
        catch (Exception e) {
        	encoding = null;
        }
        
        // Conversion encoding
        String conversionEncoding = "ASCII";
        // UCS2 text is read as big-endian UTF-16 without a byte order mark through Java's
        // UnicodeBigUnmarked charset; every other text encoding is first read as ASCII.
        if ("UCS2".equals(encoding)) {
            conversionEncoding = "UnicodeBigUnmarked";
        }
        
        byte[] binary = null;
        String data = null;
        // Extract the message
        ByteBuffer buffer = null;
        SMSMessage message;

        if (encoding != null){ // create SMSTextMessage
            Class types[];
            // conversionEncoding is set to either "ASCII" or "UnicodeBigUnmarked" and is never
            // null here, so the one-String getShortMessage overload is the getter called.
            types = (conversionEncoding != null ? new Class[] {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass} : NO_TYPES);
        
            data = (String)getPDUParam("getShortMessage", aPDU, types, 
                    (conversionEncoding != null ? new Object[] {conversionEncoding} : NO_ARGS));
            // When the short message field yields nothing, the text is read from the
            // message_payload TLV instead, using the same conversion encoding.
            if (data == null) {
                buffer = (ByteBuffer)getPDUParam("getMessagePayload", aPDU);
                if (buffer != null && buffer.getBuffer() != null) {
                    binary = buffer.getBuffer();
                    if (encoding != null) {
                        try {
                            data = new String(buffer.getBuffer(), conversionEncoding);
                        }
                        catch (UnsupportedEncodingException e) {
                            throw new DriverException(e.getMessage());
                        }
                    }
                }
            }
            if (data == null) {
                String errorMessage = "Received empty text response";
                m_logger.error(errorMessage);
                throw new DriverException(errorMessage);
            }
            // GSM text was decoded as ASCII above and is then mapped to Unicode by
            // CharacterMapper.
            if ("GSM".equals(encoding)){
            	data = CharacterMapper.convertGSM7ToUCS2(data);
            }
            message = new SMSTextMessage();
            ((SMSTextMessage)message).setText(data, encoding);
        }
        else { // create SMSBinaryMessage
            // Binary content comes from the short message bytes and falls back to message_payload;
            // if neither yields bytes, the PDU is rejected.
            ByteBuffer binaryMessage = (ByteBuffer)getPDUParam("getShortMessageData", aPDU);
            if (binaryMessage != null && binaryMessage.getBuffer() != null) {
                binary = binaryMessage.getBuffer();
            }
            else {
                buffer = (ByteBuffer)getPDUParam("getMessagePayload", aPDU);
                if (buffer != null && buffer.getBuffer() != null) {
                    binary = buffer.getBuffer();
                }
            }
            if (binary == null) {
                String errorMessage = "Received empty binary response";
                m_logger.error(errorMessage);
                throw new DriverException(errorMessage);
            }
            message = new SMSBinaryMessage();
            ((SMSBinaryMessage)message).setBytes(binary);
        }
        
        // populate generic message props/params
        message.setFROM(from);
        message.addTO(to);
        if (dataCoding != null) {
            // The raw code is stored as a signed decimal string, for example "8" for UCS2 or "-11"
            // for 0xF5.
            message.setParam("sms.engine.data.coding", dataCoding.toString());
        }
        if (encoding != null) {
            // SMS_TEXT_ENC is the same param name that getSMSMessageParam maps back to a code when
            // sending.
            message.setParam("SMS_TEXT_ENC", encoding);
        }

        // set additional params
        Object tmpValue;
        // Each ADDITIONAL_PARAMS row pairs a PDU getter with a message param name; only values the
        // PDU holds are copied, because getPDUParam returns null for unset fields. send reads the
        // same names back through getSMSMessageParam.
        for (int i = 0; i < ADDITIONAL_PARAMS.length; i++) {
            tmpValue = getPDUParam(ADDITIONAL_PARAMS[i][0], aPDU);
            if (tmpValue != null) {
                message.setParam(ADDITIONAL_PARAMS[i][1], tmpValue.toString());
            }
        }
        
        return message;
    }
    
    /**
     * Get the PDU parameter
     */
    protected final Object getPDUParam(String aMethodName, PDU aPDU) {
        return getPDUParam(aMethodName, aPDU, NO_TYPES, NO_ARGS);
    }

    /**
     * Get the PDU parameter
     */
    protected final Object getPDUParam(String aMethod, PDU aPDU, Class[] aTypes, Object[] aParams) {

        Class pduClass = aPDU.getClass();
        try {
            // getMethod finds public methods, inherited ones included, so the getter may be
            // declared on a library superclass of the PDU.
            return pduClass.getMethod(aMethod, 
                    (aTypes != null ? aTypes  : NO_TYPES)).invoke(
                            aPDU, (aParams != null ? aParams : NO_ARGS));
        }
        catch (InvocationTargetException e) {
            // ValueNotSetException from the getter means the optional field is absent and is not
            // logged; any other failure, including a missing method, is logged at debug level, and
            // both cases return null.
            if (!(e.getTargetException() instanceof ValueNotSetException)) {
                m_logger.debug("[" + this + "] Extract message (" + aMethod + "): " +
                        e.getMessage(), e.getTargetException());
            }
        }
        catch (Exception e) {
            m_logger.debug("[" + this + "] Extract message (" + aMethod + "): " +
                     e.getMessage(), e);
        }
        
        return null;
    }
    
    /**
     * Send a message to the SMS service
     *
     * @param aMessage
     * @return the message ID assigned by the SMSC
     * @throws DriverException
     */
    public String send(SMSMessage aMessage) throws DriverException {

        m_logger.debug("[" + this + "] Send message to SMSC");
        
        // Collects the message ID of every part, joined by COMMA_CHAR.
        StringBuffer result = new StringBuffer();
        
        String messageId = null;

        if (!isBound()) {
            String message = "[" + this + "] Not bound, use connect(...) first";
            m_logger.error(message);
            throw new DriverException(message);
        }
        
        if (aMessage == null) {
            String message = "[" + this + "] Nothing to send ...";
            m_logger.error(message);
            throw new DriverException(message);
        }

        // Check Source
        String  from = aMessage.getFROM();
        // Check Destinations
        String[] to = aMessage.getTO();
        // A null or empty destination list is rejected before anything is submitted.
        if(to == null || to.length == 0) {
            String message = "[" + this + "] No destination address for message ...";
            m_logger.error(message);
            throw new DriverException(message);
        }
        
        //Conversion encoding  UCS2 ---> UnicodeBigUnmarked
        String conversionEncoding = "ASCII";
        // The code comes from the message's params, its SMS_TEXT_ENC name or the configuration, in
        // that order, with "" when none is found; only code "8" switches text to
        // UnicodeBigUnmarked.
        String smsEncoding = (String) getSMSMessageParam("sms.engine.data.coding", aMessage, "");      
        if(smsEncoding.equals(ENCODING_CODES.get("UCS2"))){
            conversionEncoding = "UnicodeBigUnmarked";
        }
        
        try {

            Collection smsParts = null;
            //Check if it's a Text or Binary Message
            if(aMessage instanceof SMSTextMessage) {
            	// A message that is neither text nor binary leaves smsParts null, the iterator
            	// call below then throws, and the general catch turns that into a DriverException.
            	smsParts = getSMSParts((SMSTextMessage)aMessage,smsEncoding);
            }
            if(aMessage instanceof SMSBinaryMessage) {
            	smsParts = getSMSParts((SMSBinaryMessage)aMessage);
            }
            	
            for(Iterator iterator = smsParts.iterator(); iterator.hasNext();) {
            	
            	UserData userData = (UserData)iterator.next();
            	messageId = null;
            	
            	// A new request for each part, so a submit_multi carries its destinations once.
            	Request request = null;
            	// One destination is sent as submit_sm; several are sent as a single submit_multi
            	// that carries all of them.
            	if (to.length == 1) {
            	    request = new SubmitSM();
            	}
            	else {
            	    request = new SubmitMultiSM();
            	}
            	
            	// These defaults apply to numbers not written as number/ton/npi; the message's
            	// params or the configuration can override them, and "1" is used when neither
            	// does.
            	String defaultTON = (String) getSMSMessageParam("sms.engine.default.address.ton", aMessage, "1");
            	String defaultNPI = (String) getSMSMessageParam("sms.engine.default.address.npi", aMessage, "1");
	            
            	// Set the common attributes
	            if (request instanceof SubmitSM) {
	                ((SubmitSM)request).setServiceType((String) getSMSMessageParam("sms.engine.service.type", aMessage));
	                ((SubmitSM)request).setReplaceIfPresentFlag(Byte.parseByte((String) getSMSMessageParam("sms.engine.replace.if.present", aMessage, "0")));
	                ((SubmitSM)request).setScheduleDeliveryTime((String) getSMSMessageParam("sms.engine.schedule.delivery.time", aMessage));
	                ((SubmitSM)request).setValidityPeriod((String) getSMSMessageParam("sms.engine.validity.period", aMessage));
	                ((SubmitSM)request).setEsmClass(Byte.parseByte((String) getSMSMessageParam("sms.engine.esm.class", aMessage, "0")));
	                ((SubmitSM)request).setProtocolId(Byte.parseByte((String) getSMSMessageParam("sms.engine.protocol.id", aMessage, "0")));
	                ((SubmitSM)request).setPriorityFlag(Byte.parseByte((String) getSMSMessageParam("sms.engine.priority.flag", aMessage, "0")));
	                ((SubmitSM)request).setRegisteredDelivery(Byte.parseByte((String) getSMSMessageParam("sms.engine.registered.delivery", aMessage, "0")));
	                ((SubmitSM)request).setDataCoding(Byte.parseByte((String) getSMSMessageParam("sms.engine.data.coding", aMessage, "0")));
	                ((SubmitSM)request).setSmDefaultMsgId(Byte.parseByte((String) getSMSMessageParam("sms.engine.sm.default.message.id", aMessage, "0")));
	                // Set the FROM
	                ((SubmitSM)request).setSourceAddr(getAddress(from, defaultTON, defaultNPI));
	                // Set the TO
	                ((SubmitSM)request).setDestAddr(getAddress(to[0], defaultTON, defaultNPI));
	            }
	            else if(request instanceof SubmitMultiSM) {
	                ((SubmitMultiSM)request).setServiceType((String) getSMSMessageParam("sms.engine.service.type", aMessage));
	                ((SubmitMultiSM)request).setReplaceIfPresentFlag(Byte.parseByte((String) getSMSMessageParam("sms.engine.replace.if.present", aMessage, "0")));
	                ((SubmitMultiSM)request).setScheduleDeliveryTime((String) getSMSMessageParam("sms.engine.schedule.delivery.time", aMessage));
	                ((SubmitMultiSM)request).setValidityPeriod((String) getSMSMessageParam("sms.engine.validity.period", aMessage));
	                ((SubmitMultiSM)request).setEsmClass(Byte.parseByte((String) getSMSMessageParam("sms.engine.esm.class", aMessage, "0")));
	                ((SubmitMultiSM)request).setProtocolId(Byte.parseByte((String) getSMSMessageParam("sms.engine.protocol.id", aMessage, "0")));
	                ((SubmitMultiSM)request).setPriorityFlag(Byte.parseByte((String) getSMSMessageParam("sms.engine.priority.flag", aMessage, "0")));
	                ((SubmitMultiSM)request).setRegisteredDelivery(Byte.parseByte((String) getSMSMessageParam("sms.engine.registered.delivery", aMessage, "0")));
	                ((SubmitMultiSM)request).setDataCoding(Byte.parseByte((String) getSMSMessageParam("sms.engine.data.coding", aMessage, "0")));
	                ((SubmitMultiSM)request).setSmDefaultMsgId(Byte.parseByte((String) getSMSMessageParam("sms.engine.sm.default.message.id", aMessage, "0")));
	                // Set the FROM
	                ((SubmitMultiSM)request).setSourceAddr(getAddress(from, defaultTON, defaultNPI));
	                // Set the TO
	                for (int i = 0; i < to.length; i++) {
	                    ((SubmitMultiSM)request).addDestAddress(
	                            new DestinationAddress(
	                                    getAddress(to[i], defaultTON, defaultNPI)));
	                }
	            }
	            
	            // Holds this part's short message field: the header bytes, if any, followed by the
	            // encoded content.
	            ByteBuffer messageBuffer = null ;
	            
	            //Check if it's a SMSTextMessage or SMSBinaryMessage
	            if(aMessage instanceof SMSTextMessage) {
	           	 
	            	//isSubmitSM?
	            	if(request instanceof SubmitSM){
	            		// When the part has a header, the buffer starts with its bytes and the
	            		// UDHI bit 0x40 is ORed into esm_class, keeping any bits already set from
	            		// params.
	            		if (userData.getUdh() != null) {
			                messageBuffer = new ByteBuffer(userData.getUdh());
			                ((SubmitSM)request).setEsmClass((byte)(((SubmitSM) request).getEsmClass() | 0x40));
			            }
			            else {
			                messageBuffer = new ByteBuffer();
			            }
	            		((SubmitSM)request).setDataCoding(new Byte(smsEncoding));            		
	            		// data_coding has just been set again from smsEncoding, and the empty
	            		// default makes that parse throw, which ends the send with a
	            		// DriverException. Code "0" text is packed by CharacterMapper; any other
	            		// code is appended as a string in conversionEncoding.
	            		if(smsEncoding.equals(ENCODING_CODES.get("GSM"))){
	            			byte[] b = CharacterMapper.convertUSC2ToGSM7((String)userData.getMessage());
	            			messageBuffer.appendBytes(b);
	            		}
	            		else{
	            			messageBuffer.appendString((String)userData.getMessage(), conversionEncoding);	
	            		}
	            		((SubmitSM)request).setShortMessageData(messageBuffer);
	            	}
	            	else{
		           		// The same construction as above, for a submit_multi request.
		           		if (userData.getUdh() != null) {
		           			messageBuffer = new ByteBuffer(userData.getUdh());
		           			((SubmitMultiSM)request).setEsmClass((byte)(((SubmitMultiSM)request).getEsmClass() | 0x40));
			            }else {
			                messageBuffer = new ByteBuffer();
			            }
		           		((SubmitMultiSM)request).setDataCoding(new Byte(smsEncoding));
		           		if(smsEncoding.equals(ENCODING_CODES.get("GSM"))){
		           			byte[] b = CharacterMapper.convertUSC2ToGSM7((String)userData.getMessage());
		           			messageBuffer.appendBytes(b);
		           		}
		           		else{
		           			messageBuffer.appendString((String)userData.getMessage(), conversionEncoding);	
		           		}
		           		((SubmitMultiSM)request).setShortMessageData(messageBuffer);
	            	}
	            }
	            else if(aMessage instanceof SMSBinaryMessage){
	            	if(request instanceof SubmitSM){
	            		// Binary parts are built the same way, but the payload bytes are appended
	            		// unchanged.
	            		if (userData.getUdh() != null) {
		           			messageBuffer = new ByteBuffer(userData.getUdh());
			                ((SubmitSM)request).setEsmClass((byte)(((SubmitSM) request).getEsmClass() | 0x40));
			            }else {
			                messageBuffer = new ByteBuffer();
			            }

		            	((SubmitSM)request).setDataCoding(BINARY_ENCODING);
		           		messageBuffer.appendBytes(((byte[])userData.getMessage()));
		           		((SubmitSM)request).setShortMessageData(messageBuffer);
	            	}
	            	else{
	            		if (userData.getUdh() != null) {
		           			messageBuffer = new ByteBuffer(userData.getUdh());
		            		((SubmitMultiSM)request).setEsmClass((byte)(((SubmitMultiSM)request).getEsmClass() | 0x40));
			            }else {
			                messageBuffer = new ByteBuffer();
			            }
		            		
		            	((SubmitMultiSM)request).setDataCoding(BINARY_ENCODING);
		           		messageBuffer.appendBytes(((byte[])userData.getMessage()));
		           		((SubmitMultiSM)request).setShortMessageData(messageBuffer);
	            	}	
	            }

                // Each part is submitted up to m_sendRetry times, and its parts are sent one after
                // another in the order getSMSParts produced them.
                for (int i = 1; i <= m_sendRetry; i++) {
                	
	                // The request object is reused for every attempt. Passing true forces a fresh
	                // sequence number even though one is already assigned.
	                request.assignSequenceNumber(true);
	                
	                try {
		                // The lock is held across the submit and the wait for its response, so
		                // concurrent senders cannot interleave between the two.
		                synchronized (m_PDUEventSupport) {
			                SubmitSMResp response = null;
			                if(request instanceof SubmitSM) {
				                
				                m_logger.debug("[" + this + "] Submit request (iteration: " + i + ") " +
				                        request.debugString());
				                if (!m_asynchronous) {
				                    response = m_session.submit((SubmitSM)request);
				                }
				                else {
				                    m_session.submit((SubmitSM)request);
				                    // In asynchronous mode the submit itself returns nothing
				                    // useful, and the response is taken from PDUEventSupport
				                    // instead.
				                    response = (SubmitSMResp)m_PDUEventSupport.getSubmitResponse();
				                }
				                if (response != null) {
				                    m_logger.debug("[" + this + "] Submit response (iteration: " + i + ") " + 
				                            response.debugString());
				                    messageId = response.getMessageId();
				                }
				                else {
				                    m_logger.debug("[" + this + "] Submit NO response (iteration: " + i + ") - response is null");
				                }
			                }
			                else if(request instanceof SubmitMultiSM) {
				                
			                	m_logger.debug("[" + this + "] SubmitMulti request (iteration: " + i + ") " +
				                        request.debugString());
			                	SubmitMultiSMResp responseMulti = null;
			                    if (!m_asynchronous) {
			                        responseMulti = m_session.submitMulti((SubmitMultiSM)request);
			                    }
			                    else {
			                        m_session.submitMulti((SubmitMultiSM)request);
			                        responseMulti = (SubmitMultiSMResp)m_PDUEventSupport.getSubmitResponse();
			                    }
	
			                    if (responseMulti != null) {
			                        m_logger.debug("[" + this + "] SubmitMulti response (iteration: " + i + ") " + 
			                        		responseMulti.debugString());
			                        messageId = responseMulti.getMessageId();
			                    }
			                    else {
			                        m_logger.debug("[" + this + "] SubmitMulti NO response (iteration: " + i + ") - response is null");
			                    }
			                }
		                }
	                    // Any attempt that ends without an exception stops the retries, even when
	                    // no response came back, in which case messageId stays null for this part.
	                    break;
	                }
	                catch (PDUException e) {
	                	// A PDUException is rethrown at once without retrying, and the outer catch
	                	// wraps it.
	                	throw e;
	                }
	                catch (Exception e) {
	                	// Other exceptions are absorbed until the last attempt: with m_sendRetry
	                	// 3, failures on attempts 1 and 2 lead to another try, and a failure on
	                	// attempt 3 is thrown.
	                	if (i >= m_sendRetry) {
	                	    throw e;
	                	}
	                }
	            }
	            
	            // Cook the Message Id
	            int idx = messageId == null ? -1 : messageId.indexOf('+');
	            // Only the first '+' is removed, so "12+34" becomes "1234" and any later '+'
	            // stays.
	            if (idx != -1) {
	                messageId = messageId.substring(0,idx) + messageId.substring(idx+1);
	            }
	            
	            // A part without an ID adds an empty entry, so three parts can give "a,,c".
	            result.append(messageId != null ? messageId : "");
	            
	            // Check if more MessageIds should get appended
	            if(iterator.hasNext()) {
	            	result.append(COMMA_CHAR);
	            }
            }
        }
        catch (DriverException e) {
            // Parts submitted before the failure stay submitted, and the exception carries none of
            // their IDs.
            m_logger.error("[" + this + "] Send failed: " +
                    e.getMessage(), e);
            throw e;
        }
        catch (Exception e) {
        	e.printStackTrace();
            m_logger.error("[" + this + "] Send failed: " +
                e.getMessage(), e);
            throw new DriverException(e.getMessage());
        }
        
        // A message sent as one part returns its single ID with no separator.
        return result.toString();
    }

    /**
     * Get SMS Message parameter (based on parameter name of SMSMessage)
     */
    protected final Object getSMSMessageParam(String aName, SMSMessage aMessage) {
        return getSMSMessageParam(aName, aMessage, null);
    }

    /**
     * Get SMS Message parameter (based on parameter name of SMSMessage and
     * default value).
     * Resolving the parameter value is as follows:
     * 1. Get the value from the SMS message:
     *      validity period   -> aMessage.getExpiryDate()
     *      delivery time     -> aMessage.getDeliveryDate()
     *      registered delivery -> aMessage.getDRFlag()
     *      data coding       -> aMessage.getParam(name), or the code of the SMS_TEXT_ENC param
     *      any other         -> aMessage.getParam(name)
     * 2. If no value was found, get the config one:
     *      m_config.getProperty(name)
     * 3. Last, if still no value was found, use the given default.
     * 
     * @param aName - sms.engine.XX
     * @param aMessage - sms message
     * @param aDefault - defult value to be used if no value was found
     */
    protected Object getSMSMessageParam(String aName, SMSMessage aMessage, Object aDefault) {

        // For example, a message whose DR flag is off gets no value for registered delivery here,
        // so the configured value is used, or else the caller's default "0".
        Object value = null;

        if ("sms.engine.validity.period".equals(aName)) {
            Date tmpDate = aMessage.getExpiryDate();
            value = tmpDate != null ? formatDate(tmpDate) : null;
        }
        else if ("sms.engine.schedule.delivery.time".equals(aName)) {
            Date tmpDate = aMessage.getDeliveryDate();
            value = tmpDate != null ? formatDate(tmpDate) : null;
        }
        else if ("sms.engine.registered.delivery".equals(aName)) {
            if (aMessage.getDRFlag()) {
                value = "1";
            }
        }
        else if ("sms.engine.data.coding".equals(aName)) {
            value = aMessage.getParam("sms.engine.data.coding");
            if (value == null) {
                // The text encoding name is looked up in ENCODING_CODES; a name that is not listed
                // gives null and falls through to the configuration.
                value = ENCODING_CODES.get(aMessage.getParam("SMS_TEXT_ENC"));
            }
        }
        else {
            value = aMessage.getParam(aName);
        }
        
        if (value == null) {
            value = m_config.getProperty(aName);
        }
        
        return (value == null ? aDefault : value);
    }

    private static String formatDate(Date aDate) {
        // SimpleDateFormat keeps internal state while formatting, so the shared instance is used
        // by one thread at a time.
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(aDate);
        }
    }

    /**
     * Get address (Address) from MSISDN and ton/npi (as "msisdn", e.g.: "123456789")
     *  or "msisdn/ton/npi" (e.g.: "123456789/2/3")
     */
    protected Address getAddress(String aMSISDN, String aDefaultTON, String aDefaultNPI) throws DriverException {
        Object[] data = new Object[] {aMSISDN, aDefaultTON, aDefaultNPI};
        // The slash must come after at least one character, so "/2/3" is not split and is used
        // whole as the number with the default TON and NPI.
        if (aMSISDN != null && aMSISDN.indexOf("/") > 0) {
            try {
                // your MSISDN may constain "/" character (to set ton, npi together with number) 
                data = ADDRESS_FORMAT.parse(aMSISDN);
            }
            catch (Exception e) {
                // ignore / do nothing
            }
        }
        try {
            // A TON or NPI that is not a byte fails here; for example "123/x/y" splits into "123",
            // "x" and "y" and ends in a DriverException.
            return new Address(Byte.parseByte((String)data[1]),
                    Byte.parseByte((String)data[2]), (String)data[0], 21);
        }
        catch (Exception e) {
            m_logger.error("[" + this + "] Incorrect address: ", e);
            throw new DriverException(e.getMessage());
        }
    }
    
    
    /**
     * Get toString() of the SMSEngineImpl class instance
     */
    public String toString() {
        // Produces the simple class name and the identity hash in hex, as in
        // "SMSEngineImpl:1b6d3586", and every log line of this class prefixes it.
        String name = getClass().getName();
        int index = name.lastIndexOf(".");
        return (index >= 0 ? name.substring(index + 1) : name) + ":" +
        	Integer.toHexString(System.identityHashCode(this));
    }
    
    /**
     * Remove all event listeners
     */
    public void removeAllEventListeners() {
        m_PDUEventSupport.removeAllEventListeners();
    }
    
    /**
     * Remove a specific event listener
     * 
     * @param aListener
     */
    public void removeEventListener(DriverEventListener aListener) {
        m_PDUEventSupport.removeEventListener(aListener);
    }
    
    /**
     * Add event listener with a message filter specification
     * 
     * @param aListener
     * @param aFilter
     */
    public void addEventListener(DriverEventListener aListener, String aFilter) {
        m_PDUEventSupport.addEventListener(aListener, aFilter);
    }
    
  //***************************************************************************
    //************************** Long SMS Support *******************************
    //***************************************************************************
 
    /**
     * Cookie class for user data.
     * 
     * udh  byte[]  User Data header (null if empty)
     * message  Object  Possible types: byte[] or String
     * 
     */
    private class UserData {
        /**
         * Header bytes for one part, null when the part has none; send places them ahead of the
         * content and sets the UDHI bit.
         */
        private byte[] udh;
        /**
         * A String for text parts or a byte[] for binary parts; send casts it according to the
         * type of the original message.
         */
        private Object message;
        
        public Object getMessage() {
            return message;
        }
        public byte[] getUdh() {
            return udh;
        }
        public UserData(byte[] aUdh, Object aMessage) {
            udh = aUdh;
            message = aMessage;
        }
    }
    
    /**
     * UDH size for concatenated SMS, in bytes.
     */
    private static final byte UDH_CONCAT_SMS_LENGTH = 5;

    /**
     * Get index of the ConcatenatedSMS information element from a user data header.
     * 
     * @param aSMSMessage
     * @return index or -1 if not found
     */ 
    private int getConcatenatedIEIndex(SMSMessage aSMSMessage){

        // Identifier 0 is the GSM concatenation element with an 8-bit reference; the first one
        // found wins, and a message without a header gives -1.
        if(aSMSMessage.getUserDataHeader() != null) {

            UserDataHeader udh = aSMSMessage.getUserDataHeader();
            for(int i= 0; i < udh.getIECount(); i++){
                InformationElement ie = udh.getIE(i);
                if(ie.getId() == 0){
                    return i;
                }
            }
            
            return -1;
        }
        else {
            return -1;
        }
    }

    /**
     * Obtain next available sequence number to identify sequence of parts (from a concatenated short message), 
     * the number wraps around 255
     * 
     * @return the concatenated SMS ref. number.
     */
    private byte nextConcatenatedSMSRefNumber(){
    	synchronized (m_refNumberLock) {
    		// The counter holds a signed byte: each call returns the current value and adds one,
    		// so after 127 the next value returned is -128 and after -1 it is 0 again; callers
    		// storing it in an int therefore see 128 to 255 as -128 to -1.
    		byte result = m_concatenatedSMSReferenceNumber;
    		m_concatenatedSMSReferenceNumber = (byte)((m_concatenatedSMSReferenceNumber + 1) & 0x000000FF);
    		return result;
    	}
    }

    
    /**
     * Updates a concatenated sms element in the message's user data header.
     *
     * @param anIndex
     * @param aSMSMessage
     * @param aRefNo
     * @param aTotalParts
     * @param aCurrentPart
     */
    private void updateConcatenatedIE(int anIndex, SMSMessage aSMSMessage,
            int aRefNo, int aTotalParts, int aCurrentPart){
        
        // The element at the index is replaced by a new one with the given reference, total and
        // part number; an index of -1 leaves the header unchanged.
        if(anIndex != -1){
            UserDataHeader udh = aSMSMessage.getUserDataHeader();
            UserDataHeader.ConcatenatedSMS iel = 
                new UserDataHeader.ConcatenatedSMS(aRefNo, aTotalParts, aCurrentPart); 
            udh.setIE(anIndex, iel);
        }
        
    }
    /**
     * Calculate the maximum amount of characters that may be sent in
     * one SM
     *
     * @param aMessage  Message in question
     * @return          number of maximum characters that can be in one SM
     */
    protected int getMaxCharacters(SMSMessage aMessage, int messageLength, String encoding ){
    	
        //First let us guess how long the message as a byte array will be...
            
    	int availOctets = m_maxMessageLength;
    	// Starts at the full configured length; the encoding branches below replace it for codes
    	// 0, 1 and 8.
    	int maxCharacters = availOctets;
    	
        // A header supplied by the caller is sent in every part, so its full encoded length is
        // removed from each part's space.
        if(aMessage.getUserDataHeader() != null) {
            // if a udh was provided, it reduces the amount of availOctets...
        	availOctets = availOctets - aMessage.getUserDataHeader().getBytes().length;
        }
        
        // Concatenation space is reserved only when the caller's header has no concatenation IE
        // and the content does not fit. For example, 140 octets and no header leaves 140 - 5 - 1 =
        // 134 octets. An existing IE is already counted in the header length above. The length in
        // characters is compared in octets: 7 bits a GSM character, 2 octets a UCS2 one.
        int messageOctets = encoding.equals(ENCODING_CODES.get("GSM")) ? (messageLength * 7 + 7) / 8 :
            encoding.equals(ENCODING_CODES.get("UCS2")) ? messageLength * 2 : messageLength;
        if(getConcatenatedIEIndex(aMessage) == -1 && messageOctets > availOctets) {
            
        	//If the message must be concatenated, its IE  size needs to be 
        	//considered... 
        	availOctets = availOctets - UDH_CONCAT_SMS_LENGTH;
        	
        	//if no udh was previously provided, we need to set it
        	//thus the length of "UDH length" must also be considered.
        	if(aMessage.getUserDataHeader() == null) {
        	    availOctets = availOctets - 1;
        	}
        }
        
        // Continuing the 134-octet example: ASCII fits 134 characters, UCS2 fits 134 / 2 = 67, and
        // GSM fits 134 * 8 / 7 = 153.
        if(encoding.equals(ENCODING_CODES.get("ASCII"))){
        	maxCharacters = availOctets;
        }
        
        if(encoding.equals(ENCODING_CODES.get("UCS2"))){
        	maxCharacters = availOctets/2;
        }
        
        if(encoding.equals(ENCODING_CODES.get("GSM"))){
        	maxCharacters = (availOctets*8)/7;
        }

    	return maxCharacters;
    }
    
 
    /**
     * Divides the original SMSTextMessage into one or more Parts (UserData)
     * ready to be sent to the SMSC.
     *
     * @throws DriverException
     * @return Collection of UserData
     */
    protected Collection getSMSParts(SMSTextMessage aTextMsg, String encoding ) throws DriverException{
        
        String toBeSentText = aTextMsg.getText();
        Collection result = new ArrayList();
        
        if(toBeSentText != null) {
            String userData = null;
            int totalParts = 0;
            int part = 1;
            int refNo = 0;
            int concatIEIndex = getConcatenatedIEIndex(aTextMsg);
            UserDataHeader udh = aTextMsg.getUserDataHeader();
            
            // For example, 200 GSM characters with 140 octets need 175 octets, more than 140, so
            // getMaxCharacters reserves header space and returns 153 characters per part.
            int maxUserDataSize = getMaxCharacters(aTextMsg, toBeSentText.length(), encoding);
    
            // Together with the next statement this rounds up: 200 characters at 153 per part
            // leave 47, so 1 + 200 / 153 gives 2 parts, while exactly 306 gives 0 + 2.
            if(toBeSentText.length() % maxUserDataSize >0 ){
                totalParts = 1;
            }
            
            //Determine the total number of parts
            totalParts = totalParts + toBeSentText.length()/maxUserDataSize;
            
            //if the message should be concatenated...
            if(totalParts > 1) {
                // A reference number is taken only for multi-part messages, so single parts do not
                // use up numbers.
                refNo = nextConcatenatedSMSRefNumber();
                if(udh == null) {
                    udh = new UserDataHeader();
                    // The new header is stored on the caller's message object, so that message
                    // still carries it after send returns.
                    aTextMsg.setUserDataHeader(udh);
                }
                if(concatIEIndex == -1){
                    UserDataHeader.ConcatenatedSMS ie = new UserDataHeader.ConcatenatedSMS(
                            refNo, totalParts, part);
                    new InformationElement((byte)0);
                    // The element is added with part 1, and the loop below rewrites it for every
                    // part, the first included.
                    concatIEIndex = udh.addIE(ie);
                }
            }
            
            while(toBeSentText != null && toBeSentText.length() > 0) {
                
                // Splitting is by Java char count, so each part holds at most maxUserDataSize
                // chars of the original text.
                if(toBeSentText.length() > maxUserDataSize) {
                    userData = toBeSentText.substring(0,maxUserDataSize);
                    toBeSentText = toBeSentText.substring(maxUserDataSize);
                }else{
                    userData = toBeSentText;
                    toBeSentText = null;
                }
                
                if(totalParts > 1) {
                    // The element is rewritten before the header bytes are read for this part, so
                    // each part's bytes carry its own part number.
                    updateConcatenatedIE(concatIEIndex, aTextMsg, refNo, totalParts, part);
                } 
                
                part ++;

                if(udh != null){
                	result.add(new UserData(udh.getBytes(), userData));
                }else{
                	result.add(new UserData(null, userData));
                }
                
            }
            
        }else {
            // A text message without text is rejected before anything is sent.
            throw new DriverException("Empty content exception");
        }
        
        return result;
    }
    
    /**
     * Divides the original SMSBinaryMessage into one or more Parts (UserData)
     * ready to be sent to the SMSC.
     *
     * @throws DriverException
     * @return Collection of UserData
     */
    protected Collection getSMSParts(SMSBinaryMessage aBinaryMsg) throws DriverException{
        
        byte[] toBeSentData = aBinaryMsg.getBytes();
        Collection result = new ArrayList();
        
        if(toBeSentData!= null) {
            
            byte[] userData = null;
            int totalParts = 0;
            int part = 1;
            int refNo = 0;
            int concatIEIndex = getConcatenatedIEIndex(aBinaryMsg);
            UserDataHeader udh = aBinaryMsg.getUserDataHeader();
            
            // Bytes are measured with the ASCII code, so one byte counts as one character and the
            // part size is the number of free octets.
            int maxUserDataSize = getMaxCharacters(aBinaryMsg, toBeSentData.length,(String)ENCODING_CODES.get("ASCII"));
    
      
            if(toBeSentData.length % maxUserDataSize > 0 ){
                totalParts = 1;
            }
            
            //Determine the total number of parts
            totalParts = totalParts + toBeSentData.length/maxUserDataSize;
            
            //if the message should be concatenated...
            if(totalParts > 1) {
                refNo = nextConcatenatedSMSRefNumber();
                if(udh == null) {
                    udh = new UserDataHeader();
                    aBinaryMsg.setUserDataHeader(udh);
                }
                if(concatIEIndex == -1){
                    UserDataHeader.ConcatenatedSMS ie = new UserDataHeader.ConcatenatedSMS(
                            refNo, totalParts, part);
                    new InformationElement((byte)0);
                    concatIEIndex = udh.addIE(ie);
                }
            }
            
            int partLength = 0;
            
            for(part = 1; part <= totalParts; part++){
                
                // For example, 300 bytes at 134 per part give 3 parts of lengths min(134, 300) - 0
                // = 134, min(268, 300) - 134 = 134 and min(402, 300) - 268 = 32.
                partLength = Math.min(part*maxUserDataSize, toBeSentData.length) - ((part -1)*maxUserDataSize);
                userData = new byte[partLength];
                System.arraycopy(toBeSentData, (part-1)*maxUserDataSize, userData, 0, partLength);
                
                if(totalParts > 1) {
                    updateConcatenatedIE(concatIEIndex, aBinaryMsg, refNo, totalParts, part);
                } 
        
                if(udh != null){
                	result.add(new UserData(udh.getBytes(), userData));
                }else{
                	result.add(new UserData(null, userData));
                }
            }
        }else {
            // A binary message without bytes is rejected before anything is sent.
            throw new DriverException("Empty content exception");
        }
        
        return result;
    }
   
    static Class smsEngineImplClass;
    
    static Class stringClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
     * initialisers that call it need no try block.
     */
    static Class classForName(String className){
    	try{
    		return Class.forName(className);
    	}catch(ClassNotFoundException ex){
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    	
    }
    
    private static class SMSEngineShotdownHook extends Thread {
        
        private final SMSEngineImpl engine;
        
        private SMSEngineShotdownHook(SMSEngineImpl engine) {
            this.engine = engine;
        }
        
        /**
         * Each engine registers its own hook in the constructor; at JVM exit a bound engine is
         * unbound and its check task cancelled, and any failure is only logged because the JVM is
         * stopping anyway.
         */
        public void run() {
            try {
                if (engine.isBound()) {
                    m_logger.debug("[" + engine + "] Disconnect on exit ...");
                    engine.disconnect();
                }
            }
            catch (Exception e) {
                m_logger.error("[" + engine + "] Disconnect on exit ...", e);
            }
        }
    }
    
    private static class SMSEngineTimerTask extends TimerTask {
        
        /**
         * Set to false after a failed rebind, so the next attempts call connect without logging
         * the bind error again; it is reset to true once a check or rebind succeeds.
         */
        protected boolean m_logError;
        private final SMSEngineImpl engine;
        
        private SMSEngineTimerTask(SMSEngineImpl engine) {
            this.engine = engine;
            m_logError = true;
        }
            
        public void run() {
            
            // Locks the same monitor as configure, connect and disconnect, so a check never
            // overlaps a bind or unbind on the same engine.
            synchronized (engine) {
                // A run that waited for the lock while disconnect() cancelled this task ends here.
                if (engine.m_timerTask != this) {
                    return;
                }
                try {
                    // A bound engine is checked with enquire_link; a failure throws and is handled
                    // by the catch below.
                    if (engine.isBound()) {
                        EnquireLink request = new EnquireLink();
                        
                        m_logger.debug("[" + engine + "] Enquire Link Request (check SMSC connection): " +
                                request.debugString());
            
                        EnquireLinkResp response = engine.m_session.enquireLink(request);
            
                        if (!engine.m_asynchronous) {
                            if (response != null) {
                                m_logger.debug("[" + engine + "] Enquire Link response: " +
                                    response.debugString());
                            }
                            else {
                                m_logger.debug("[" + engine + "] Enquire Link NO response - response is null");
                            }
                        }
                        
                        m_logError = true;
                    }
                    else {
                        m_logger.debug("[" + engine + "] Connection to SMSC is broken ...");
                        
                        // With reconnect enabled a broken link is rebound on this run, and a
                        // failed attempt is retried on the next period.
                        if (engine.m_reconnect) {
                            try {
                                engine.connect(m_logError);
                                m_logError = true;
                            }
                            catch (Exception ex) {
                                m_logger.error("[" + engine + "] Automatic reconnect ...: " +
                                    ex.getMessage());
                                m_logError = false;
                            }
                        }
                        else {
                            // With reconnect disabled the task stops for good; clearing the
                            // engine's reference lets the next explicit connect schedule a new
                            // one.
                            cancel();
                            engine.m_timerTask = null;
                        }
                    }
                }
                catch (Exception e) {
                    // A failed enquire_link means the link is unusable, so the engine is unbound
                    // without stopping this task, then rebound if reconnect is enabled.
                    m_logger.error("[" + engine + "] Enquire Link failed: " +
                        e.getMessage(), e);
                    try {
                        if (engine.isBound()) {
                            // disconnect(false) keeps this task scheduled, and a failed unbind
                            // still leaves m_session null, so the connect below can proceed.
                            engine.disconnect(false);
                        }
                    }
                    catch (Exception ex) {
                        m_logger.error("[" + engine + "] Automatic disconnect ...: " +
                        ex.getMessage());
                    }
                    
                    if (engine.m_reconnect) {
                        try {
                            engine.connect(m_logError);
                            m_logError = true;
                        }
                        catch (Exception ex) {
                            m_logger.error("[" + engine + "] Automatic reconnect ...: " +
                            ex.getMessage());
                            m_logError = false;
                        }
                    }
                    else {
                        cancel();
                        engine.m_timerTask = null;
                    }
                }
            }
        }
    }
}
