package com.nokia.mobile.services.driver.mms.eaif;

/**
 * Configuration keys and values for the MMS engine. CFG_ENGINE_MODE is what getMode reads, and the
 * filtering engine refuses receive when its value is "originating". CFG_HANDLER_PKGS names the
 * standard Java system property that lists packages searched for URL stream handlers.
 * CFG_SSL_INTERNAL_WWW_PROTOCOL is a package name meant as a value for it, and
 * CFG_SSL_INTERNAL_PROVIDER is a provider class name.
 */
public interface PropertiesConst {

	/** MMS Engine prefix string key for configuration data. */
	public static final String CFG_ENGINE = "mmsc.Engine";
    /** MMS Engine key name for SSL enabled configuration data. */
    public static final String CFG_ENGINE_SSL_ENABLED = "ssl.enabled";
	/** MMS Engine key name for mmsc url configuration data. */
	public static final String CFG_ENGINE_MMSC_URL = "MMSCURL";
	/** MMS Engine key name for mode configuration data. */
	public static final String CFG_ENGINE_MODE = "mode";
    /** MMS Engine key name for ssl configuration class data. */
	public static final String CFG_ENGINE_SSL_CONFIGCLASS = "ssl.configurationclass";
    
	/** Key for the MMS message headers. */
	public static final String CFG_MSG_HEADER = "mmsc.Message.Header";
	/** Key for the MMS message FROM field. */
	public static final String CFG_MSG_FROM = "mmsc.Message.FROM";
	/** Key for the MMS message TO field. */
	public static final String CFG_MSG_TO = "mmsc.Message.TOAddress";
	/** Key for the MMS message CC field. */
	public static final String CFG_MSG_CC = "mmsc.Message.CCAddress";
	/** Key for the MMS message BCC field. */
	public static final String CFG_MSG_BCC = "mmsc.Message.BCCAddress";
	/** Key for the MMS message subject field. */
	public static final String CFG_MSG_SUBJECT = "mmsc.Message.Subject";
	/** Key for the MMS message priority field. */
	public static final String CFG_MSG_PRIORITY = "mmsc.Message.Priority";
	/** Key for the MMS message delivery report field. */
	public static final String CFG_MSG_DELIVERY_REPORT = "mmsc.Message.DeliveryReport";
	/** Key for the MMS message read report field. */
	public static final String CFG_MSG_READ_REPORT = "mmsc.Message.ReadReport";
	/** Key for the MMS message class field. */
	public static final String CFG_MSG_MESSAGE_CLASS = "mmsc.Message.MessageClass";
	/** Key for the MMS message sent date field. */
	public static final String CFG_MSG_SENT_DATE = "mmsc.Message.SentDate";
	/** Key for the MMS message expiry date field. */
	public static final String CFG_MSG_EXPIRY_DATE = "mmsc.Message.ExpiryDate";
	/** Key for the MMS message delivery date field. */
	public static final String CFG_MSG_DELIVERY_DATE = "mmsc.Message.DeliveryDate";

	/** Engine specific property key for the protocol handler packages list. */
	public static final String CFG_HANDLER_PKGS = "java.protocol.handler.pkgs";

	/** Engine specific property value. Package name of internal url stream handlers. */
	public static final String CFG_SSL_INTERNAL_WWW_PROTOCOL = "com.sun.net.ssl.internal.www.protocol";

	/** Engine specific property value. */
	public static final String CFG_SSL_INTERNAL_PROVIDER = "com.sun.net.ssl.internal.ssl.Provider";
}
