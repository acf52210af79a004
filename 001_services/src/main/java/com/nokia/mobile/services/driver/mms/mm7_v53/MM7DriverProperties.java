/*
 * Property keys for the MM7 driver. Engine keys other than CFG_ENGINE are short names read through
 * the mmsc.Engine sub-configuration. Message keys are full names read from the whole property set,
 * and the X-MM7 constants are header names.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

/**
 * MM7DriverProperties provides keys for configuring MM7Driver.
 */
public interface MM7DriverProperties {

    //Engine section.
    final String CFG_ENGINE = "mmsc.Engine"; //$NON-NLS-1$

    /**
     * The full key is mmsc.Engine.ssl.enabled; the factory's configure builds it by joining
     * CFG_ENGINE, a dot and this suffix.
     */
    final String CFG_ENGINE_SSL_ENABLED = "ssl.enabled"; //$NON-NLS-1$

    final String CFG_ENGINE_MMSC_URL = "MMSCURL"; //$NON-NLS-1$

    /**
     * The factory accepts originating, originating_terminating and terminating; any other value
     * makes createEngine fail.
     */
    final String CFG_ENGINE_MODE = "mode"; //$NON-NLS-1$

    final String CFG_ENGINE_SSL_CONFIGCLASS = "ssl.configurationclass"; //$NON-NLS-1$

    final String CFG_ENGINE_DROP_MULTIPART = "dropMultipart"; //$NON-NLS-1$
    
    /**
     * Each is given both as a full key and as the suffix left after removing mmsc.Engine., which
     * suits lookups on the whole set or on the engine sub-configuration.
     */
    final String CFG_ENGINE_MM7_VASPID = "mmsc.Engine.MM7.VASPID"; //$NON-NLS-1$
    final String CFG_ENGINE_MM7_VASPID_SFX = "MM7.VASPID"; //$NON-NLS-1$
    final String CFG_ENGINE_MM7_VASID = "mmsc.Engine.MM7.VASID"; //$NON-NLS-1$
    final String CFG_ENGINE_MM7_VASID_SFX = "MM7.VASID"; //$NON-NLS-1$

    //Message section.
    final String CFG_MSG = "mmsc.Message"; //$NON-NLS-1$

    final String CFG_MSG_FROM = "mmsc.Message.FROM"; //$NON-NLS-1$

    /**
     * TO, CC and BCC are read as vectors, one address per entry, and blank entries are ignored.
     */
    final String CFG_MSG_TO = "mmsc.Message.TOAddress"; //$NON-NLS-1$

    final String CFG_MSG_CC = "mmsc.Message.CCAddress"; //$NON-NLS-1$

    final String CFG_MSG_BCC = "mmsc.Message.BCCAddress"; //$NON-NLS-1$

    final String CFG_MSG_SUBJECT = "mmsc.Message.Subject"; //$NON-NLS-1$

    final String CFG_MSG_PRIORITY = "mmsc.Message.Priority"; //$NON-NLS-1$

    /**
     * Read with Boolean.valueOf, so only true, in any letter case, enables the report.
     */
    final String CFG_MSG_DELIVERY_REPORT = "mmsc.Message.DeliveryReport"; //$NON-NLS-1$

    final String CFG_MSG_READ_REPORT = "mmsc.Message.ReadReport"; //$NON-NLS-1$

    final String CFG_MSG_MESSAGE_CLASS = "mmsc.Message.MessageClass"; //$NON-NLS-1$

    /**
     * Dates must match the yyyy-MM-dd'T'HH:mm:ss pattern, or message creation fails.
     */
    final String CFG_MSG_SENT_DATE = "mmsc.Message.SentDate"; //$NON-NLS-1$

    final String CFG_MSG_EXPIRY_DATE = "mmsc.Message.ExpiryDate"; //$NON-NLS-1$

    final String CFG_MSG_DELIVERY_DATE = "mmsc.Message.DeliveryDate"; //$NON-NLS-1$
    
    /**
     * The factory uses each key of this sub-configuration, cut at its first dot, as a header name.
     */
    final String CFG_MSG_HEADER = "mmsc.Message.Header"; //$NON-NLS-1$

    /**
     * None of these header names contains a dot, so the factory's cut at the first dot leaves them
     * whole.
     */
    final String CFG_MSG_HEADER_MM7_SERVICE_CODE = "X-MM7-ServiceCode"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_LINKED_ID = "X-MM7-LinkedID"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_REPLY_CHARGING = "X-MM7-ReplyCharging"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_REPLY_CHARGING_SIZE = "X-MM7-ReplyChargingSize"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_REPLY_DEADLINE = "X-MM7-ReplyDeadline"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_REPLY_CHARGING_ID = "X-MM7-ReplyChargingID"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_CHARGED_PARTY = "X-MM7-ChargedParty"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_ALLOW_ADAPTATIONS = "X-MM7-AllowAdaptations"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_DISTRIBUTION_INDICATOR = "X-MM7-DistributionIndicator"; //$NON-NLS-1$

    final String CFG_MSG_HEADER_MM7_MMS_RELAY_SERVER_ID = "X-MM7-MMSRelayServerID"; //$NON-NLS-1$

}
