package com.nokia.mobile.services.driver.sms.cimd2.data;

/**
 * CIMD2StatusErrorCode class.
 * 
 * 
 */
public class CIMD2StatusErrorCode
{
    /** No error. */
	public static final int NO_ERROR = 0; 
    /** Unknown subscriber. */
	public static final int UNKNOWN_SUBSCRIBER = 1;
	/** Illegal subscriber. */
	public static final int ILLEGAL_SUBSCRIBER = 9;
	/** Teleservice not provisioned. */
	public static final int TELESERVICE_NOT_PROVISIONED = 11;
	/** Call barred. */
	public static final int CALL_BARRED = 13;
	/** CUG reject. */
	public static final int CUG_REJECT = 15;
	/** no SMS support in MS. */
	public static final int NO_SMS_SUPPORT_IN_MS = 19;
	/** Error in MS. */
	public static final int ERROR_IN_MS = 20;
	/** Facility not supported. */
	public static final int FACILITY_NOT_SUPPORTED = 21;
	/** Memory capacity exceeded (Memory capacity has exceeded). */
	public static final int MEMORY_CAPACITY_EXCEEDED = 22;
	/** Absent subscriber. */
	public static final int ABSENT_SUBSCRIBER = 29;
	/** MS busy for MT in SMS (The MS is engaged in processing MT SMS message(s) at this moment). */
	public static final int MS_BUSY_FOR_MT_SMS = 30;
	/** Network or protocol failure (it is also used for GPRS and UMTS errors). */
	public static final int NETWORK_OR_PROTOCOL_FAILURE = 36;
	/** Illegal equipment (Equipment is not allowed inside the network). */
	public static final int ILLEGAL_EQUIPMENT = 44;
	/** No paging response (The GPRS MS did not respond for MT SMS). */
	public static final int NO_PAGING_RESPONSE = 60;
	/** GMSC congestion (No connection rate for MT). */
	public static final int GMSC_CONGESTION = 61;
	/** HLR timeout error. */
	public static final int HLR_TIMEOUT = 63;
	/** MSC or SGSN timeout (Timer letter expired, Age of location updated too old). */
	public static final int MSC_OR_SGSN_TIMEOUT = 64;
	/** SMRSE or TCP error (Protocol error or abortion in TCP layer). */
	public static final int SMRSE_OR_TCP_ERROR = 70;
	/** MT congestion (No connection rate for MT). */
	public static final int MT_CONGESTION = 72;
	/** GPRS suspended. */
	public static final int GPRS_SUSPENDED = 75;
	/** No paging response via MSC (the GPRS MS did not respond for MT SMS when it was PAGED via MSC). */
	public static final int NO_PAGING_RESPONSE_VIA_MSC = 80;
	/** IMSI detached (MS has detached, but the MSC has not been informed about this). */
	public static final int IMSI_DETACHED = 81;
	/** Roaming restriction (MS is not allowed in requested service area). */
	public static final int ROAMING_RESTRICTION = 82;
	/** Deregistered in HLR for GSM. */
	public static final int DEREGISTERED_IN_HLR_FOR_GSM = 83;
	/** MS purged for GSM. */
	public static final int PURGED_FOR_GSM = 84;
	/** No paging response via SGSN. */
	public static final int NO_PAGING_RESPONSE_VIA_SGSN = 85;
	/** GPRS detached. */
	public static final int GPRS_DETACHED = 86;
	/** Deregistered in HLR for GPRS. */
	public static final int DEREGISTERED_IN_HLR_FOR_GPRS = 87;
	/** MS Purged for GPRS. */
	public static final int MS_PURGED_FOR_GPRS = 88;	
	/** Unidentified subscriber via MSC. */
	public static final int UNINDENTIFIED_SUBSCRIBER_VIA_MSC = 89;
	/** Unidentified subscriber via SGSN. */
	public static final int UNIDENTIFIED_SUBSCRIBER_VIA_SGSN = 90; 
	/** Originator is missing credit on prepaid account. */
	public static final int ORIGINATOR_MISSING_CREDIT_ON_PREPAID_ACCOUNT = 112;
	/** Destination subscriber is missing creadit. */
	public static final int DESTINATION_MISSING_CREDIT_ON_PREPAID_ACCOUNT = 113;
	/** Error in prepaid system. */
	public static final int ERROR_IN_PREPAID_SYSTEM = 114;   
}
