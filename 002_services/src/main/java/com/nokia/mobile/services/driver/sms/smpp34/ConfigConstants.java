package com.nokia.mobile.services.driver.sms.smpp34;

/**
 * This interface defines configuration constants for the SMPP v3.4 protocol.
 */
public interface ConfigConstants {
    /** Full class name of the <code>SMSEngine</code> implementation */
    public static final String CFG_ENGINE = "sms.engine";
    /** Configuration prefix for the <code>Engine</code> implementation */
    public static final String CFG_ENGINE_PREFIX = "sms.engine.prefix";

    /**
     * Either the IP address or domain name of the target SMSC (Short Message Service Center).
     */
    public static final String CFG_ENGINE_HOST = "sms.engine.smsc.host";

    /**
     * TCP/IP port of the target SMSC (Short Message Service Center).
     */
    public static final String CFG_ENGINE_PORT = "sms.engine.smsc.port";

    /**
     * Identification of the ESME system requesting to bind as a
     * transmitter, receiver or transceiver with the SMSC.
     */
    public static final String CFG_ENGINE_USERNAME = "sms.engine.smsc.username";

    /**
     * Password used to authenticate ESME.
     */
    public static final String CFG_ENGINE_PASSWORD = "sms.engine.smsc.password";

    /**
     * Defines how many times 'send' action should be tried.
     */
    public static final String CFG_ENGINE_SEND_RETRY = "sms.engine.send.retry";

    /**
     * Specifies checking interval of SMSC availability.
     */
    public static final String CFG_ENGINE_CONNECTION_CHECK_PERIOD = "sms.engine.connection.check.period";

    /**
     * Defines how many times SMS Engine should try to reconnect during connection failure.
     */
    public static final String CFG_ENGINE_RECONNECT_MODE = "sms.engine.reconnect.mode";

    /**
     * Transmitter
     * SMS Engine will be connected only to Receiver interface. Only submit_sm messages will be supported.
     */
    public final static String ENGINE_MODE_TRANSMITTER = "transmitter";
    /**
     * Alias with the same string value, so either name selects the same run mode.
     */
    public final static String ENGINE_MODE_ORIGINATING = ENGINE_MODE_TRANSMITTER;

    /**
     * Receiver
     * SMS Engine will be connected only to Transmitter interface. Only deliver_sm messages will be supported.
     */
    public final static String ENGINE_MODE_RECEIVER = "receiver";
    /**
     * Alias with the same string value, so either name selects the same run mode.
     */
    public final static String ENGINE_MODE_TERMINATING = ENGINE_MODE_RECEIVER;

    /** SMS Engine will be connected to the SMSC server. SMSC will have both Transmitter
     *  and Receiver interfaces. Both submit_sm and deliver_sm messages will be supported.
     */
    public final static String ENGINE_MODE_TRANSCEIVER = "transciver";
    /**
     * Both aliases share the exact string of ENGINE_MODE_TRANSCEIVER. A configured run mode must
     * carry that exact spelling for any of the three names to match it.
     */
    public final static String ENGINE_MODE_TRANSMITTER_RECEIVER = ENGINE_MODE_TRANSCEIVER;
    /**
     * Same value as ENGINE_MODE_TRANSCEIVER; comparing against any of the three names gives the
     * same result.
     */
    public final static String ENGINE_MODE_ORIGINATING_TERMINATING = ENGINE_MODE_TRANSCEIVER;

    /**
     * run.mode property defines type of connection to the SMSC machine
     */
    public static final String CFG_ENGINE_RUN_MODE = "sms.engine.run.mode";

    /**
     * sync.mode property define the mode of operation.
     * True:
     *      Synchronous mode of execution will be used: 'sendSms' and 'receiveSms' actions will be synchronized.
     *      Session.getMessageIntoQueue() object method call will be executed (MessageReceiver will be started).
     * E.g.: use for testing
     * False:
     *      Asynchronous mode will be used: 'sendSms' and 'receiveSms' actions will be independent.
     *      handleEvent(), handleOutbind() methods will be called in case of asynchronous message events. All
     *      asynchronous listeners should implement these methods.
     * E.g.: production environment
     */
    public static final String CFG_ENGINE_ASYNCHRONOUS_MODE = "sms.engine.async.mode";

    /**
     * <code>sms.engine.receive.timeout</code> defines receiver timeout in milliseconds. This is used only when
     * <code>sms.engine.async.mode = false</code>.
     */
    public static final String CFG_ENGINE_RECEIVE_TIMEOUT = "sms.engine.receive.timeout";

    // BIND ATTRIBUTES

    /**
     * Identifies the type of ESME system requesting to bind as a
     * transmitter, receiver or transceiver with the SMSC.
     */
    public static final String CFG_ENGINE_SYSTEM_TYPE = "sms.engine.system.type";

    /**
     * ESME Address Range: Set of SME addresses serviced by the ESME.
     */
    public static final String CFG_ENGINE_ADDRESS_RANGE = "sms.engine.address.range";

    /**
     * TON (Type of Number) for ESME address(es) served via this SMPP session.
     */
    public static final String CFG_ENGINE_ADDRESS_RANGE_TON = "sms.engine.address.range.ton";

    /**
     * NPI (Numbering Plan Indicator) for ESME address(es) served via
     * this SMPP session.
     */
    public static final String CFG_ENGINE_ADDRESS_RANGE_NPI = "sms.engine.address.range.npi";

    // DEFAULTS

    /**
     * Default ADDRESS DEVICE TYPE of NUMBER.
     */
    public static final String CFG_ENGINE_DEFAULT_ADDRESS_TON = "sms.engine.default.address.ton";

    /**
     * Default ADDRESS NUMERIC PLAN INDICATOR.
     */
    public static final String CFG_ENGINE_DEFAULT_ADDRESS_NPI = "sms.engine.default.address.npi";


    // SUBMIT_SM ATTRIBUTES

    /**
     * This is the SMS service_type as defined in SMPP.
     */
    public static final String CFG_ENGINE_SERVICE_TYPE = "sms.engine.service.type";

    /**
     * SMSC Delivery Receipt:
     * Pass in this parameter to request the SMSC to return a
     * delivery receipt message, to the originating ESME.
     */
    public static final String CFG_ENGINE_REGISTERED_DELIVERY = "sms.engine.registered.delivery";

    /**
     * Indicates the validity period of this message.
     *
     * Following formats are accepted:<br>
     * <code>null</code> (SMSC default),<br>
     * [sign][integer_to_quartets],<br>
     * sign: '+' indicates relative, '-' is not accepted at the present time
     * integer_to_quartets: [years(0-99)] [months(01-12)] [days(01-30)] [hours(00-23)] \
     *                      [minutes(00-59)] [seconds(00-59)] [tenth_seconds(0-9)]
     */
    public static final String CFG_ENGINE_VALIDITY_PERIOD = "sms.engine.validity.period";

    /**
     * Message mode and Message type.
     */
    public static final String CFG_ENGINE_ESM_CLASS = "sms.engine.esm.class";

    /**
     * Protocol Identifier (GSM TS 03.40 Protocol Identifier). The appropriate values
     * for each air interface can be looked up in the specifications
     */
    public static final String CFG_ENGINE_PROTOCOL_ID = "sms.engine.protocol.id";

    /**
     * Designates the priority level of the message.
     * Valid following values defined:
     * <non-negative integer>
     */
    public static final String CFG_ENGINE_PRIORITY_FLAG = "sms.engine.priority.flag";

    /**
     * Replace-if-present flag of the submitted message.
     */
    public static final String CFG_ENGINE_REPLACE_IF_PRESENT = "sms.engine.replace.if.present";

    /**
     * Scheduled delivery time of the submitted message.
     */
    public static final String CFG_ENGINE_SCHEDULE_DELIVERY_TIME = "sms.engine.schedule.delivery.time";

    /**
     * The short message data coding scheme.
     */
    public static final String CFG_ENGINE_DATA_CODING = "sms.engine.data.coding";

    /**
     * This parameter can be used in case of SMS broadcasting features and in longer message designation.
     * Number cycles from 1 to 255. 0 means that no reference number is used.
     * If this parameter is null, a singe SMS is sent (if needed) or a concatenated/longer
     * SMS message is sent with shared reference number.
     */
    public static final String CFG_ENGINE_SM_DEFAULT_MESSAGE_ID = "sms.engine.sm.default.message.id";

    /**
     * ESME supported submit_sm maximum message length.
     */
    public static final String CFG_ENGINE_SM_MAX_MESSAGE_LENGTH = "sms.engine.sm.max.message.length";
}
