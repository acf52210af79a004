package com.nokia.mobile.services.driver.mms.mm7;

/**
 * Property names used by the MM7 driver. Keys under CFG_ENGINE are read by the engine relative to
 * "mmsc.Engine", while message keys are full names read by the factory.
 */
public interface MM7DriverProperties {

	/**
	 * Property name prefix of properties related to the behaviour of the driver. 
	 * With no prefix added properties of insterest are:
	 * <ul>
	 * <li>MMSCURL</li>
	 * <li>mode</li>
	 * </ul>							
	 */
	public static final String CFG_ENGINE = "mmsc.Engine";
	/**
	 * The factory joins this to CFG_ENGINE itself, giving "mmsc.Engine.ssl.enabled".
	 */
	public static final String CFG_ENGINE_SSL_ENABLED = "ssl.enabled";
	public static final String CFG_ENGINE_MMSC_URL = "MMSCURL";
	public static final String CFG_ENGINE_MODE = "mode";
    public static final String CFG_ENGINE_SSL_CONFIGCLASS = "ssl.configurationclass";
    /**
     * The engine reads this as a boolean, and an absent value means false.
     */
    public static final String CFG_ENGINE_DROP_MULTIPART = "dropMultipart";

	/**
	 * The full name is "mmsc.Engine.MM7.VASPID". The engine reads the _SFX form because it sees
	 * only the engine sub-configuration, where keys carry no prefix.
	 */
	public static final String CFG_ENGINE_MM7_VASPID = CFG_ENGINE + "." + MM7DriverProperties.CFG_ENGINE_MM7_VASPID_SFX;
	public static final String CFG_ENGINE_MM7_VASPID_SFX = "MM7.VASPID";	
	/**
	 * Same scheme as VASPID, giving the full name "mmsc.Engine.MM7.VASID".
	 */
	public static final String CFG_ENGINE_MM7_VASID = CFG_ENGINE + "." + MM7DriverProperties.CFG_ENGINE_MM7_VASID_SFX;
	public static final String CFG_ENGINE_MM7_VASID_SFX = "MM7.VASID";	

	//	Configuration parameters for MMS header parameters
	/**
	 * Property name prefix of the message defaults.
	 */
	public static final String CFG_MSG = "mmsc.Message";

	/**
	 * Configuration name for the FROM address.
	 * If not set in configuration file, it is not set on the message.
	 */
	public static final String CFG_MSG_FROM = "mmsc.Message.FROM";

	/**
	 * Configuration name for the TO addresses.
	 * Supports multiple value properties.
	 */
	public static final String CFG_MSG_TO = "mmsc.Message.TOAddress";

	/**
	 * Configuration name for the CC addresses.
	 * Supports multiple value properties.
	 */
	public static final String CFG_MSG_CC = "mmsc.Message.CCAddress";

	/**
	 * Configuration name for the BCC addresses.
	 * Supports multiple value properties.
	 */
	public static final String CFG_MSG_BCC = "mmsc.Message.BCCAddress";

	/**
	 * Configuration name for the subject.
	 */
	public static final String CFG_MSG_SUBJECT = "mmsc.Message.Subject";

	/**
	 * Configuration name for the priority.
	 */
	public static final String CFG_MSG_PRIORITY = "mmsc.Message.Priority";

	/**
	 * Configuration name for the delivery report flag.
	 */
	public static final String CFG_MSG_DELIVERY_REPORT =
		"mmsc.Message.DeliveryReport";

	/**
	 * Configuration name for the read report flag.
	 */
	public static final String CFG_MSG_READ_REPORT = "mmsc.Message.ReadReport";

	/**
	 * Configuration name for the message class.
	 */
	public static final String CFG_MSG_MESSAGE_CLASS =
		"mmsc.Message.MessageClass";

	/**
	 * Configuration name for the sent date.
	 * Format is "yyyy-MM-dd'T'HH:mm:ss".
	 */
	public static final String CFG_MSG_SENT_DATE = "mmsc.Message.SentDate";

	/**
	 * Configuration name for the expiry date.
	 * Format is "yyyy-MM-dd'T'HH:mm:ss".
	 */
	public static final String CFG_MSG_EXPIRY_DATE = "mmsc.Message.ExpiryDate";

	/**
	 * Configuration name for the delivery date.
	 * Format is "yyyy-MM-dd'T'HH:mm:ss".
	 */
	public static final String CFG_MSG_DELIVERY_DATE =
		"mmsc.Message.DeliveryDate";
	
	/**
	 * Configuration name prefix for header values put into created messages,
	 * and names of the MM7 specific headers.
	 */
	public static final String CFG_MSG_HEADER = 
		"mmsc.Message.Header";
	/**
	 * As header configuration keys these names may carry a suffix, e.g. "X-MM7-LinkedID.1". The
	 * factory cuts the key at its first dot, so a header name must not itself contain a dot.
	 */
	public static final String CFG_MSG_HEADER_MM7_SERVICE_CODE = 
		"X-MM7-ServiceCode";
	public static final String CFG_MSG_HEADER_MM7_LINKED_ID = "X-MM7-LinkedID";
	public static final String CFG_MSG_HEADER_MM7_CHARGED_PARTY =
		"X-MM7-ChargedParty";
	public static final String CFG_MSG_HEADER_MM7_ALLOW_ADAPTATIONS =
		"X-MM7-AllowAdaptations";
	public static final String CFG_MSG_HEADER_MM7_DISTRIBUTION_INDICATOR =
		"X-MM7-DistributionIndicator";
	public static final String CFG_MSG_HEADER_MM7_SENDER_SPI = 
		"X-MM7-SenderSPI";
	public static final String CFG_MSG_HEADER_MM7_RECIPIENT_SPI = 
		"X-MM7-RecipientSPI";
	public static final String CFG_MSG_HEADER_MM7_MM_STATUS_EXTENSION =
		"X-MM7-MMStatusExtension";
	public static final String CFG_MSG_HEADER_MM7_MM_STATUS_TEXT =
		"X-MM7-MMStatusText";
	public static final String CFG_MSG_HEADER_MM7_READ_STATUS_TEXT =
		"X-MM7-ReadStatusText";
	public static final String CFG_MSG_HEADER_MM7_MM7_VERSION =
		"X-MM7-MM7Version";
	public static final String CFG_MSG_HEADER_MM7_STATUS_CODE =
		"X-MM7-StatusCode";
	public static final String CFG_MSG_HEADER_MM7_STATUS_TEXT =
		"X-MM7-StatusText";
	public static final String CFG_MSG_HEADER_MM7_STATUS_DETAILS =
		"X-MM7-StatusDetails";
	public static final String CFG_MSG_HEADER_MM7_VASID = "X-MM7-VASID";
	public static final String CFG_MSG_HEADER_MM7_VASPID = "X-MM7-VASPID";
	public static final String CFG_MSG_HEADER_MM7_REPLY_CHARGING =
		"X-MM7-ReplyCharging";
	public static final String CFG_MSG_HEADER_MM7_REPLY_CHARGING_SIZE =
		"X-MM7-ReplyChargingSize";
	public static final String CFG_MSG_HEADER_MM7_REPLY_DEADLINE =
		"X-MM7-ReplyDeadline";
	public static final String CFG_MSG_HEADER_MM7_REPLY_CHARGING_ID =
		"X-MM7-ReplyChargingID";
	public static final String CFG_MSG_HEADER_MM7_PREVIOUSLY_SENT_BY =
		"X-MM7-Previously-Sent-By";
	public static final String CFG_MSG_HEADER_MM7_PREVIOUSLY_SENT_DATE =
		"X-MM7-Previously-Sent-Date";

	/**
	 * Names of the MMS specific headers.
	 */
	public static final String CFG_MSG_HEADER_MMS_REPLY_CHARGING = 
		"X-Mms-Reply-Charging";
	public static final String CFG_MSG_HEADER_MMS_REPLY_CHARGING_SIZE =
		"X-Mms-Reply-Charging-Size";
	public static final String CFG_MSG_HEADER_MMS_REPLY_DEADLINE =
		"X-Mms-Reply-Charging-Deadline";
	public static final String CFG_MSG_HEADER_MMS_REPLY_CHARGING_ID =
		"X-Mms-Reply-Charging-ID";
	public static final String CFG_MSG_HEADER_MMS_PREVIOUSLY_SENT_BY =
		"X-Mms-Previously-Sent-By";
	public static final String CFG_MSG_HEADER_MMS_PREVIOUSLY_SENT_DATE =
		"X-Mms-Previously-Sent-Date";
	public static final String CFG_MSG_HEADER_MMS_TRANSACTION_ID = 
		"X-Mms-Transaction-ID";
    public static final String CFG_MSG_HEADER_MM7_MMS_RELAY_SERVER_ID =
        "X-MM7-MMSRelayServerID";

}
