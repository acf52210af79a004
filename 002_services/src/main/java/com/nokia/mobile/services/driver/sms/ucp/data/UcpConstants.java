package com.nokia.mobile.services.driver.sms.ucp.data;

/**
 * Constants of UCP PDUs.
 * 
 *  
 * 
 * 
 */
public interface UcpConstants {

	// ********************************************
	//                 Types																.
	// ********************************************

	/**
	 * Separator of message parameters. Value: 0x2F = '/'.
	 */
	public final char SEP = (char) 0x2F;
	/**
	 * Start of an UCP message. Value: 0x02 in ASCII. (002)
	 */
	public final char STX = (char) 0x02;

	/**
	 * End of UCP message. Value: 0x03 in ASCII. (003)
	 */
	public final char ETX = (char) 0x03;

	/**
	 * Separator for list of values.
	 */
	public final char LST_SEP = (char) 0x2c;

	/**
	 * Date format of timestamps in PDU's.
	 */
	public final String TIMESTAMP_DATE_FORMAT = "ddMMyyHHmmss";

	/**
	 * Positive response status specifier. Value: "A" - ACK
	 */
	public final String ACK = "A";

	/**
	 * Negative response status specifier. Value: "N" - NACK
	 */
	public final String NACK = "N";



	/* ***********************************************************************************
	 * Constants for Data60 (operation call input)
	 * ***********************************************************************************
	 */

	// ********************************************
	//                 Types																.
	// ********************************************

	/**
	 * Value of parameter OTON: International Number. {@link Data60#setParameter(String, String)
	 * Data60.setParameter(PNAME_OTON, OTON_INTERNATIONAL_NUMBER)}.
	 * 
	 */
	public final String OTON_INTERNATIONAL_NUMBER = "1";

	/**
	 * Value of parameter OTON: Abbreviated Number. {@link Data60#setParameter(String, String)
	 * Data60.setParameter(PNAME_OTON, OTON_ABBERVIATED_NUMBER)}.
	 * 
	 */
	public final String OTON_ABBERVIATED_NUMBER = "6";

	/**
	 * Value of parameter ONPI: SMSC Specific Origin Numbering Plan Identification.
	 *  {@link Data60#setParameter(String, String) Data60.setParameter(PNAME_ONPI, ONPI_SMSC_SPECIFIC)}.
	 * 
	 */
	public final String ONPI_SMSC_SPECIFIC = "5";

	/**
	 * Value of parameter OPID: PC Application via serial port or remote link.
	 *  {@link Data60#setParameter(String, String) Data60.setParameter(PNAME_OPID, OPID_PC_APPLICATION)}.
	 * 
	 */
	public final String OPID_PC_APPLICATION = "39";



	/* ***********************************************************************************
	 * Constants for UCPData (operation base class)
	 * ***********************************************************************************
	 */

	// ********************************************
	//                 Types																.
	// ********************************************

	/**
	 * <code>{@value}</code>
	 * 
	 * Character used to separate parameters. Value: ',' in ASCII. {@link UCPData#getFormattedParams(int[])}.
	 * 
	 */
	public final char COMMA_CHAR = ',';

	/**
	 * Operation Type 01: Call Input
	 */
	public final int OPERATION_CALL_INPUT = 1; // 01
	
	/**
	 * Operation Type 51: Short Message Submission / Result
	 */
	public final int OPERATION_SUBMIT_SHORT_MESSAGE = 51; // 51

	/**
	 * Operation Type 52: Short Message Delivery / Ack.
	 */
	public final int OPERATION_DELIVER_SHORT_MESSAGE = 52; // 52

	/**
	 * Operation Type 53: Short Message Delivery Notification / Ack.
	 */
	public final int OPERATION_DELIVER_NOTIFICATION = 53; // 53

	/**
	 * Name of parameter [Address Code, Destination Address], {@link UCPData#setParameter(String, String)
	 * UCPData.setParameter(PNAME_ADC, aValue)}.
	 * <p>
	 * Parameter [ADC] MUST be present in Operation {@link #OPERATION_SUBMIT_SHORT_MESSAGE} (XSD = 4).
	 */
	public final String PNAME_ADC = "AdC";

	/**
	 * Name of parameter [Originator Address]. {@link UCPData#setParameter(String, String, boolean)
	 * UCPData.setParameter(PNAME_OADC, aValue, isOTOANeeded)}.
	 */
	public final String PNAME_OADC = "OAdC";

	/**
	 * Name of parameter [Authentication Code].
	 */
	public final String PNAME_AC = "AC";

	/**
	 * Name of parameter [Notification Requested].
	 */
	public final String PNAME_NRQ = "NRq";

	/**
	 * Name of parameter [Notification Destination (IA5)].
	 */
	public final String PNAME_NADC = "NAdC";

	/**
	 * Name of parameter [Notification Type].
	 * <p>
	 * Value:
	 * 0 - Read Notification
	 * 1 - Deletion Notification
	 * 2 - Manual Forward 
	 * 4 - Periodic Notification
	 * 8 - Memory Capacity Exceeded Notification
	 * 16 - Auto forward
	 */
	public final String PNAME_NT = "NT";

	/**
	 * Name of parameter [Notification Original PID]. This field has the original PID of the 
	 * message for which Deletion Notification is requested
	 */
	public final String PNAME_NPID = "NPID";

	/**
	 * Name of parameter [Load Limit Request].
	 */
	public final String PNAME_LRQ = "LRq";

	/**
	 * Name of parameter [Load Limit Recipient Address].
	 */
	public final String PNAME_LRAD = "LRAd";

	/**
	 * Name of parameter [Load Limit PID].
	 */
	public final String PNAME_LPID = "LPID";

	/**
	 * Name of parameter [Deferred Delivery].
	 */
	public final String PNAME_DD = "DD";

	/**
	 * Name of parameter [Deferred Delivery Time].
	 */
	public final String PNAME_DDT = "DDT";

	/**
	 * Name of parameter [Validity Period].
	 */
	public final String PNAME_VP = "VP";

	/**
	 * Name of parameter [Reply Path].
	 */
	public final String PNAME_RPID = "RPID";

	/**
	 * Name of parameter [Service Center Time Stamp].
	 * <p>
	 * Parameter [SCTS] MUST be present in Operation {@link #OPERATION_DELIVER_SHORT_MESSAGE} (XSD = 4).
	 */
	public final String PNAME_SCTS = "SCTS";

	/**
	 * Name of parameter [Delivery Status].
	 * <p>
	 * Parameter [DST] MUST be present in Operation {@link #OPERATION_DELIVER_SHORT_MESSAGE} (XSD = 4).
	 */
	public final String PNAME_DST = "Dst";

	/**
	 * Name of parameter [Reason for Delivery Failure].
	 */
	public final String PNAME_RSN = "Rsn";

	/**
	 * Name of parameter [Service Centre Delivery Time Stamp].
	 */
	public final String PNAME_DSCTS = "DSCTS";

	/**
	 * Name of parameter [Message Type].
	 */
	public final String PNAME_MT = "MT";

	/**
	 * Message type indicator for a numeric message.
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, MT_NMSG)}.
	 */
	public final String PNAME_MT_NMSG = "NMsg";

	/**
	 * Message type indicator for an alphanumeric message.
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, PNAME_MT_AMSG)}.
	 */
	public final String PNAME_MT_AMSG = "AMsg";

	/**
	 * Name of parameter [Number of Bytes in the Message].
	 */
	public final String PNAME_NB = "NB";

	/**
	 * Message type indicator for a binary message.
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, PNAME_MT_TMsg)}.
	 */
	public final String PNAME_MT_TMsg = "TMsg";

	/**
	 * Name of parameter [Message Sent from Destination To Originator.] 
	 * Value of more message indicator that can be used when message type is binary.
	 * <p>
	 * Value "1" - Used when message type is binary.
	 */
	public final String PNAME_MMS = "MMS";

	/**
	 * Name of parameter [Priority Indicator].
	 */
	public final String PNAME_PR = "PR";

	/**
	 * Name of parameter [Data Coding Scheme].
	 */
	public final String PNAME_DCS = "DCs";

	/**
	 * Name of parameter [Message Class].
	 */
	public final String PNAME_MCLS = "MCLs";

	/**
	 * Name of parameter [Reply Path Indicator].
	 */
	public final String PNAME_RPI = "RPI";

	/**
	 * Name of parameter [Coding].
	 */
	public final String PNAME_CPG = "CPg";

	/**
	 * Name of parameter [Reply Addr].
	 */
	public final String PNAME_RPLY = "RPLy";

	/**
	 * Name of parameter [Origination Type of Address].
	 */
	public final String PNAME_OTOA = "OTOA";

	/**
	 * Name of parameter [Originator Details - Home PLMN Lookup Status].
	 */
	public final String PNAME_HPLMN = "HPLMN";

	/**
	 * Name of parameter [Concatenated Short Message].
	 */
	public final String PNAME_XSER = "XSer";

	/**
	 * Name of parameter [Reserved Information Element 4].
	 */
	public final String PNAME_RES4 = "RES4";

	/**
	 * Name of parameter [Reserved Information Element 5].
	 */
	public final String PNAME_RES5 = "RES5";

	/**
	 * Value of parameter {@link UCPData#PNAME_MT MT} for a numeric message.
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, MT_NMSG)}.
	 * <p>
	 * ALTERNATIVE: {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, PNAME_MT_NMSG)}.
	 */
	public final String MT_NMSG = "2";

	/**
	 * Message type indicator <p>
	 * Value "3": alphanumeric (7-bit GSM format and/or 8-bit binary format).</p>
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, MT_AMSG)}.
	 * <p>ALTERNATIVE: {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, PNAME_MT_AMSG)}.
	 */
	public final String MT_AMSG = "3";

	/**
	 * Message type indicator <p>
	 * Value "4": binary message.</p>
	 * <p>
	 * {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, MT_TMSG)}.
	 * <p>ALTERNATIVE: {@link UCPData#setParameter(String, String) UCPData.setParameter(PNAME_MT, PNAME_MT_TMsg)}.
	 */
	public final String MT_TMSG = "4";
	
	/**
	 * Delivery Status Report pattern - "ddMMyyHHmmss" 
	 */
	public final String PNAME_SCTS_FORMAT = "ddMMyyHHmmss";
	
	/**
	 * Validity Period format - "ddMMyyHHmm" 
	 * 
	 */
	public final String PNAME_VP_FORMAT = "ddMMyyHHmm";

}
