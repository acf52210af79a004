package com.nokia.mobile.services.driver.mms.eaif;

/**
 * Provider independent constants. 
 *
 * All constant fields for header fields etc, see The Open Mobile Alliance's MMS Encapsulation Protocol
 * specification.
 */
public interface IMMConstants {
	
	// MMS encapsulation constants
	
	/** MMS version 1.0. */
	static final byte MMS_VERSION_10  = (byte)0x90;
	
	// MMS header field names:
	public static final byte FN_BCC		    						= (byte) 0x01;
	/**
	 * Field codes are listed here without the high bit. WSP sends them as Short-integer, which
	 * sets bit 7, so Bcc (0x01) goes on the wire as 0x81 and Cc (0x02) as 0x82. The value
	 * constants further down (0x80 and up) already carry that bit.
	 */
	public static final byte FN_CC       							= (byte) 0x02;
	public static final byte FN_CONTENT_LOCATION        	        = (byte) 0x03;
	/**
	 * The MMS encapsulation requires Content-Type to be the last header of a PDU. Everything after
	 * its value is the message body, so no header may be written after it.
	 */
	public static final byte FN_CONTENT_TYPE        	 			= (byte) 0x04;
	/**
	 * A Date value is a Long-integer of seconds since the Unix epoch: a length octet, then
	 * big-endian bytes. For example, 1000000000 seconds is 0x3B9ACA00 and is sent as 0x04 0x3B
	 * 0x9A 0xCA 0x00.
	 */
	public static final byte FN_DATE        						= (byte) 0x05;
	public static final byte FN_DELIVERY_REPORT       	 			= (byte) 0x06;
	public static final byte FN_DELIVERY_TIME      					= (byte) 0x07;
	/**
	 * Expiry and delivery time may be absolute dates or relative seconds. A token octet inside the
	 * value's length-prefixed body tells which one follows.
	 */
	public static final byte FN_EXPIRY			    				= (byte) 0x08;
	/**
	 * The From value is length-prefixed. Inside it, one token says an address follows, and another
	 * says there is none and the relay is to insert the sender.
	 */
	public static final byte FN_FROM      				   			= (byte) 0x09;
	public static final byte FN_MESSAGE_CLASS	   					= (byte) 0x0A;
	public static final byte FN_MESSAGE_ID       					= (byte) 0x0B;
	/**
	 * X-Mms-Message-Type comes first in every MMS PDU, and the header fields allowed after it
	 * depend on this value.
	 */
	public static final byte FN_MESSAGE_TYPE        				= (byte) 0x0C;
	public static final byte FN_MMS_VERSION        					= (byte) 0x0D;
	/**
	 * The message size is also a Long-integer, counted in octets. Values above 127 therefore need
	 * the length-prefixed form, not a single short octet.
	 */
	public static final byte FN_MMS_MESSAGE_SIZE        			= (byte) 0x0E;
	public static final byte FN_PRIORITY        					= (byte) 0x0F;
	public static final byte FN_READ_REPORT     					= (byte) 0x10;
	public static final byte FN_REPORT_ALLOWED      				= (byte) 0x11;
	public static final byte FN_RESPONSE_STATUS      				= (byte) 0x12;
	public static final byte FN_RESPONSE_TEXT  						= (byte) 0x13;
	public static final byte FN_SENDER_VISIBILITY 				   	= (byte) 0x14;
	public static final byte FN_STATUS 	    						= (byte) 0x15;
	public static final byte FN_SUBJECT   							= (byte) 0x16;
	public static final byte FN_TO     								= (byte) 0x17;
	public static final byte FN_TRANSACTION_ID        				= (byte) 0x18;
	public static final byte FN_RETRIEVE_STATUS        				= (byte) 0x19;
	public static final byte FN_RETRIEVE_TEXT        				= (byte) 0x1A;
	public static final byte FN_READ_STATUS        					= (byte) 0x1B;
	public static final byte FN_REPLY_CHARGING        				= (byte) 0x1C;
	public static final byte FN_REPLY_CHARGING_DEADLINE        		= (byte) 0x1D;
	public static final byte FN_REPLY_CHARGING_ID					= (byte) 0x1E;
	public static final byte FN_REPLY_CHARGING_SIZE        			= (byte) 0x1F;
	public static final byte FN_PREVIOUSLY_SENT_BY      			= (byte) 0x20;
	public static final byte FN_PREVIOUSLY_SENT_DATE      		    = (byte) 0x21;
	
	// MMS Header Field Names:
	public static final String _CC      = "Cc";
	/**
	 * These are the textual forms of the same headers whose binary codes appear above under the
	 * same suffix. Header names compare case-insensitively in MIME and HTTP, so a received name
	 * may differ in case from these.
	 */
	public static final String _BCC     = "Bcc";
	public static final String _X_MMS_CONTENT_LOCATION   		= "X-Mms-Content-Location";
	public static final String _CONTENT_TYPE   					= "Content-Type";
	public static final String _DATE   							= "Date";
	public static final String _X_MMS_DELIVERY_REPORT   		= "X-Mms-Delivery-Report";
	public static final String _X_MMS_DELIVERY_TIME  			= "X-Mms-Delivery-Time";
	public static final String _X_MMS_EXPIRY 		    		= "X-Mms-Expiry";
	public static final String _FROM     						= "From";
	public static final String _X_MMS_MESSAGE_CLASS   			= "X-Mms-Message-Class";
	public static final String _MESSAGE_ID      				= "Message-ID";
	public static final String _X_MMS_MESSAGE_TYPE   			= "X-Mms-Message-Type";
	public static final String _X_MMS_MMS_VERSION   			= "X-Mms-MMS-Version";
	public static final String _X_MMS_MESSAGE_SIZE   			= "X-Mms-Message-Size";
	public static final String _X_MMS_PRIORITY   				= "X-Mms-Priority";
	public static final String _X_MMS_READ_REPLY      			= "X-Mms-Read-Report";
	public static final String _X_MMS_REPORT_ALLOWED      		= "X-Mms-Report-Allowed";
	public static final String _X_MMS_RESPONSE_STATUS      		= "X-Mms-Response-Status";
	public static final String _X_MMS_RESPONSE_TEXT  			= "X-Mms-Response-Text";
	public static final String _X_MMS_SENDER_VISIBILITY 		= "X-Mms-Sender-Visibility";
	public static final String _X_MMS_STATUS 	    			= "X-Mms-Status";
	public static final String _SUBJECT   						= "Subject";
	public static final String _TO     							= "To";
	public static final String _X_MMS_TRANSACTION_ID   	        = "X-Mms-Transaction-ID";
	public static final String _X_MMS_RETRIEVE_STATUS   	    = "X-Mms-Retrieve-Status";
	public static final String _X_MMS_RETRIEVE_TEXT   	        = "X-Mms-Retrieve-Text";
	public static final String _X_MMS_READ_STATUS   	        = "X-Mms-Read-Status";
	public static final String _X_MMS_REPLY_CHARGING   	        = "X-Mms-Reply-Charging";
	public static final String _X_MMS_REPLY_CHARGING_DEADLINE   = "X-Mms-Reply-Charging-Deadline";
	public static final String _X_MMS_REPLY_CHARGING_ID			= "X-Mms-Reply-Charging-ID";
	public static final String _X_REPLY_CHARGING_SIZE   		= "X-Mms-Reply-Charging-Size";
	public static final String _X_MMS_PREVIOUSLY_SEND_BY  		= "X-Mms-Previously-Sent-By";
	public static final String _X_MMS_PREVIOUSLY_SEND_DATE  	= "X-Mms-Previously-Sent-Date";
	
	
	// Some encoded MMS header field values
	
	// Address types
	public static final byte ADDRESS_TYPE_UNKNOWN = (byte) 0x00;
	/**
	 * These address type codes run 0x00..0x04 without the high bit. They do not share the
	 * 0x80-based value space of the header value tables below, so they must not be compared with
	 * those.
	 */
	public static final byte ADDRESS_TYPE_PLMN = (byte) 0x01;
	public static final byte ADDRESS_TYPE_IPV4 = (byte) 0x02;
	public static final byte ADDRESS_TYPE_IPV6 = (byte) 0x03;
	public static final byte ADDRESS_TYPE_EMAIL = (byte) 0x04;
	
	// Message types
	public static final byte MESSAGE_TYPE_M_SEND_REQ = (byte) 0x80;
	/**
	 * Java bytes are signed, so (byte) 0x86 holds -122, not 134. An int from InputStream.read()
	 * lies in 0..255 and never equals this constant. Cast that int to byte, or mask the constant
	 * with & 0xFF, before comparing. The same holds for every constant here at 0x80 or above.
	 */
	public static final byte MESSAGE_TYPE_M_DELIVERY_IND = (byte) 0x86;
	public static final byte MESSAGE_TYPE_M_READ_REC_IND = (byte) 0x87;
	public static final byte MESSAGE_TYPE_M_READ_ORIG_IND = (byte) 0x88;

	// Message status
	public static final byte MESSAGE_STATUS_EXPIRED			= (byte) 0x80;
	public static final byte MESSAGE_STATUS_RETRIEVED		= (byte) 0x81;
	public static final byte MESSAGE_STATUS_REJECTED		= (byte) 0x82;
	public static final byte MESSAGE_STATUS_DEFERRED		= (byte) 0x83;
	public static final byte MESSAGE_STATUS_UNRECOGNISED	= (byte) 0x84;
	public static final byte MESSAGE_STATUS_INDETERMINATE	= (byte) 0x85;
	/**
	 * One byte value means different things in different fields. 0x86 here is also
	 * MESSAGE_TYPE_M_DELIVERY_IND, and the status, visibility, class, priority and reply-charging
	 * tables all start at 0x80. A value only has a meaning together with the field byte that comes
	 * before it.
	 */
	public static final byte MESSAGE_STATUS_FORWARDED		= (byte) 0x86;

	// Sender visibility
	public static final byte SENDER_VISIBILITY_HIDE			= (byte) 0x80;
	public static final byte SENDER_VISIBILITY_SHOW			= (byte) 0x81;

	// Message class
	public static final byte MESSAGE_CLASS_PERSONAL			= (byte) 0x80;
	public static final byte MESSAGE_CLASS_ADVERTISEMENT	= (byte) 0x81;
	public static final byte MESSAGE_CLASS_INFORMATIONAL	= (byte) 0x82;
	public static final byte MESSAGE_CLASS_AUTO				= (byte) 0x83;

	// Message priority
	public static final byte PRIORITY_LOW			= (byte) 0x80;
	public static final byte PRIORITY_NORMAL		= (byte) 0x81;
	public static final byte PRIORITY_HIGH			= (byte) 0x82;

	// Reply charging
	public static final byte REPLY_CHARGING_REQUESTED					= (byte) 0x80;
	/**
	 * The REQUESTED values are what a sender asks for in a send request. The ACCEPTED values are
	 * what the relay reports back as granted. The TEXT_ONLY variants limit the reply to text.
	 */
	public static final byte REPLY_CHARGING_REQUESTED_TEXT_ONLY			= (byte) 0x81;
	public static final byte REPLY_CHARGING_ACCEPTED					= (byte) 0x82;
	public static final byte REPLY_CHARGING_ACCEPTED_TEXT_ONLY			= (byte) 0x83;
	
	// Encoded field values
	// See Wireless Session Protocol Specification, ch 8.4.1.1. Field Name 

	// Field names
	// Used in Part headers
	public static final byte HFN_CONTENT_LOCATION		= 0x0E;
	/**
	 * These are WSP header field numbers, a different table from the FN_ codes. Date is 0x12 here
	 * but FN_DATE is 0x05, so the two sets must not be mixed. On the wire these also take the high
	 * bit, so Content-ID 0x40 becomes 0xC0.
	 */
	public static final byte HFN_CONTENT_ID				= 0x40;
	public static final byte HFN_CONTENT_DISPOSITION	= 0x2E;
	public static final byte HFN_CONTENT_WAP_CONTENT_URI= 0x30;
	// Used in message header
	public static final byte HFN_DATE					= 0x12;
	
	// Well-known parameter assignments
	// Used for Content Type
	public static final byte WKPA_TYPE		= 0x09;
	// Used for Multipart Multirel
	public static final byte WKPA_START		= 0x0A;

	// Content type strings and codes:

	// Text types
	public static final String CT_TEXT_HTML				= "text/html";
	/**
	 * MIME media types are case-insensitive, so a received "Text/Plain" is the same type as this
	 * constant even though String.equals() would not match them.
	 */
	public static final String CT_TEXT_PLAIN			= "text/plain";
	public static final String CT_TEXT_WML				= "text/vnd.wap.wml";
	
	// Image types
	public static final String CT_IMAGE_GIF				= "image/gif";
	public static final String CT_IMAGE_JPEG			= "image/jpeg";
	public static final String CT_IMAGE_TIFF			= "image/tiff";
	public static final String CT_IMAGE_PNG				= "image/png";
	public static final String CT_IMAGE_WBMP			= "image/vnd.wap.wbmp";
	
	// Application types, see ch 8.4.2.24 (Content type field) in WAP-230-WSP specification 
	// (and well-known parameter assignment shortcuts).
	public static final String CT_APPLICATION_MULTIPART_MIXED		= "application/vnd.wap.multipart.mixed";
	/**
	 * For multipart.related, the Type parameter (WKPA_TYPE) names the content type of the root
	 * part, often CT_APPLICATION_SMIL. Start (WKPA_START) names that root part by its Content-ID.
	 */
	public static final String CT_APPLICATION_MULTIPART_RELATED		= "application/vnd.wap.multipart.related";
	public static final String CT_APPLICATION_SMIL					= "application/smil";
	
	//-------------------------------------------------------------------------
	//	D E C O D E N G  E R R O R   C O N S T A N T S
	//-------------------------------------------------------------------------
	
	/** Decoding error: unexpected error. */
	public static final int 	D_ERROR_CODE_UNEXPECTED_ERROR = -1;
	
	/** Decoding error: not able to extract value for MMMessage field bcc. */
	public static final int 	D_ERROR_CODE_BCC = 1;
	public static final String	D_ERROR_DESCRIPTION_CC = 	"[Cc] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field cc. */
	public static final int 	D_ERROR_CODE_CC = 2;
	public static final String	D_ERROR_DESCRIPTION_BCC = 	"[Bcc] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field ContentLocation. */
	public static final int 	D_ERROR_CODE_CONTENT_LOCATION = 3;
	/**
	 * For each field, the D_ERROR_CODE_ value equals that field's FN_ byte. Content-Location is 3
	 * and FN_CONTENT_LOCATION is 0x03, and so on up to Previously-Sent-Date at 33 and 0x21. The
	 * E_ERROR_CODE_ set uses the same numbers, so keep all three in step when a field is added.
	 */
	public static final String	D_ERROR_DESCRIPTION_CONTENT_LOCATION = 	"[X-Mms-Content-Location] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field ContentType. */
	public static final int 	D_ERROR_CODE_CONTENT_TYPE = 4;
	public static final String	D_ERROR_DESCRIPTION_CONTENT_TYPE = 	"[Content-Type] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field date. */
	public static final int 	D_ERROR_CODE_DATE = 5;
	public static final String	D_ERROR_DESCRIPTION_DATE = 	"[Date] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field delivery report. */
	public static final int 	D_ERROR_CODE_DELIVERY_REPORT = 6;
	public static final String	D_ERROR_DESCRIPTION_DELIVERY_REPORT = 	"[X-Mms-Delivery-Report] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field delivery time. */
	public static final int 	D_ERROR_CODE_DELIVERY_TIME = 7;
	public static final String	D_ERROR_DESCRIPTION_DELIVERY_TIME = 	"[X-Mms-Delivery-Time] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field expiry. */
	public static final int 	D_ERROR_CODE_EXPIRY = 8;
	public static final String	D_ERROR_DESCRIPTION_EXPIRY = 	"[X-Mms-Expiry] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field from. */
	public static final int 	D_ERROR_CODE_FROM = 9;
	public static final String	D_ERROR_DESCRIPTION_FROM = "[From] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field message class. */
	public static final int 	D_ERROR_CODE_MESSAGE_CLASS = 10;
	public static final String	D_ERROR_DESCRIPTION_MESSAGE_CLASS = 	"[X-Mms-Message-Class] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field message ID. */
	public static final int 	D_ERROR_CODE_MESSAGE_ID = 11;
	public static final String	D_ERROR_DESCRIPTION_MESSAGE_ID = 	"[Message-ID] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field message type. */
	public static final int 	D_ERROR_CODE_MESSAGE_TYPE = 12;
	public static final String	D_ERROR_DESCRIPTION_MESSAGE_TYPE = 	"[X-Mms-Message-Type] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field MMS version. */
	public static final int 	D_ERROR_CODE_MMS_VERSION = 13;
	public static final String	D_ERROR_DESCRIPTION_MMS_VERSION = "[X-Mms-MMS-Version] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field MMS message size. */
	public static final int 	D_ERROR_CODE_MMS_MESSAGE_SIZE = 14;
	public static final String	D_ERROR_DESCRIPTION_MMS_MESSAGE_SIZE = 	"[X-Mms-Message-Size] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field message priority. */
	public static final int 	D_ERROR_CODE_PRIORITY = 15;
	public static final String	D_ERROR_DESCRIPTION_PRIORITY = 	"[X-Mms-Priority] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field MMS read report. */
	public static final int 	D_ERROR_CODE_READ_REPORT = 16;
	public static final String	D_ERROR_DESCRIPTION_READ_REPORT = 	"[X-Mms-Read-Report] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field report allowed. */
	public static final int 	D_ERROR_CODE_REPORT_ALLOWED = 17;
	public static final String	D_ERROR_DESCRIPTION_REPORT_ALLOWED = 	"[X-Mms-Report-Allowed] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field response status. */
	public static final int 	D_ERROR_CODE_RESPONSE_STATUS = 18;
	public static final String	D_ERROR_DESCRIPTION_RESPONSE_STATUS = 	"[X-Mms-Response-Status] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	/** Decoding error: not able to extract value for MMMessage field response text. */
	public static final int 	D_ERROR_CODE_RESPONSE_TEXT = 19;
	public static final String	D_ERROR_DESCRIPTION_RESPONSE_TEXT = 	"[X-Mms-Response-Text] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field sender visibility. */
	public static final int 	D_ERROR_CODE_SENDER_VISIBILITY = 20;
	public static final String	D_ERROR_DESCRIPTION_SENDER_VISIBILITY = 	"[X-Mms-Sender-Visibility] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field status. */
	public static final int 	D_ERROR_CODE_STATUS = 21;
	public static final String	D_ERROR_DESCRIPTION_STATUS = 	"[X-Mms-Status] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field subject. */
	public static final int 	D_ERROR_CODE_SUBJECT = 22;
	public static final String	D_ERROR_DESCRIPTION_SUBJECT = 	"[Subject] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field to. */
	public static final int 	D_ERROR_CODE_TO = 23;
	public static final String	D_ERROR_DESCRIPTION_TO = 	"[To] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field transaction id. */
	public static final int 	D_ERROR_CODE_TRANSACTION_ID = 24;
	public static final String	D_ERROR_DESCRIPTION_TRANSACTION_ID = 	"[X-Mms-Transaction-ID] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field retrieve status. */
	public static final int 	D_ERROR_CODE_RETRIEVE_STATUS = 25;
	public static final String	D_ERROR_DESCRIPTION_RETRIEVE_STATUS = 	"[X-Mms-Retrieve-Status] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field retrieve text. */
	public static final int 	D_ERROR_CODE_RETRIEVE_TEXT = 26;
	public static final String	D_ERROR_DESCRIPTION_RETRIEVE_TEXT = 	"[X-Mms-Retrieve-Text] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field read status. */
	public static final int 	D_ERROR_CODE_READ_STATUS = 27;
	public static final String	D_ERROR_DESCRIPTION_READ_STATUS = 	"[X-Mms-Read-Status] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field reply charging. */
	public static final int 	D_ERROR_CODE_REPLY_CHARGING = 28;
	public static final String	D_ERROR_DESCRIPTION_REPLY_CHARGING = 	"[X-Mms-Reply-Charging] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field reply charging deadline. */
	public static final int 	D_ERROR_CODE_REPLY_CHARGING_DEADLINE = 29;
	public static final String	D_ERROR_DESCRIPTION_REPLY_CHARGING_DEADLINE = 	"[X-Mms-Reply-Charging-Deadline] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field reply charging id. */
	public static final int 	D_ERROR_CODE_REPLY_CHARGING_ID = 30;
	public static final String	D_ERROR_DESCRIPTION_REPLY_CHARGING_ID = 	"[X-Mms-Reply-Charging-ID] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field reply charging size. */
	public static final int 	D_ERROR_CODE_REPLY_CHARGING_SIZE = 31;
	public static final String	D_ERROR_DESCRIPTION_REPLY_CHARGING_SIZE = 	"[X-Mms-Reply-Charging-Size] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field previously sent by. */
	public static final int 	D_ERROR_CODE_PREVIOUSLY_SENT_BY = 32;
	public static final String	D_ERROR_DESCRIPTION_PREVIOUSLY_SENT_BY = 	"[X-Mms-Previously-Sent-By] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Decoding error: not able to extract value for MMMessage field previously sent date. */
	public static final int 	D_ERROR_CODE_PREVIOUSLY_SENT_DATE = 33;
	public static final String	D_ERROR_DESCRIPTION_PREVIOUSLY_SENT_DATE = 	"[X-Mms-Previously-Sent-Date] Message format corrupt, an element value format is inappriopriate or incorrect.";
	
	
	/** Decoding error: the decoder was not in the expected state (decodeHeader() not yet called). Internal error. */
	public static final int 	D_ERROR_CODE_INTERNAL_ERROR = 80;
	/**
	 * Code 80 has several descriptions, and only the description says which call order was broken.
	 * Codes 80, 85, 90 and 95 sit above the field range 1..33, so field codes added later must
	 * stay below 80 to avoid a clash.
	 */
	public static final String 	D_ERROR_DESCRIPTION_INTERNAL_ERROR = "Internal error.";
	public static final String 	D_ERROR_DESCRIPTION_INTERNAL_ERROR_BODY = "You must call decodeHeader() before calling decodeBody()";
	public static final String 	D_ERROR_DESCRIPTION_INTERNAL_ERROR_SET_MESSAGE = "Panic error trying to set MultipartMimeContent as content on empty MMSMessage.";
	/**
	 * The decoder reports this when no message buffer is present, so setMessage(byte[]) must be
	 * called before any method that reads the buffer.
	 */
	public static final String 	D_ERROR_DESCRIPTION_INTERNAL_ERROR_NOT_SET_MESSAGE = "Message unavailable. You must call setMessage(byte[] buf) before calling this method.";
	
	/** Decoding error: required argument is null. */
	public static final int 	D_ERROR_CODE_NULL_ARGUMENT = 85;
	public static final String 	D_ERROR_DESCRIPTION_ERROR_NULL_ARGUMENT = "Required argument is null.";

	/** Decoding error: Part section, format error in MMS header data in Part section. */
	public static final int 	D_ERROR_CODE_BODY = 90;
	public static final String 	D_ERROR_DESCRIPTION_BODY = "Format of MMS multipart data value is inappriopriate or incorrect.";
	/**
	 * The text ends with a space because the failing entry is appended right after it. Keep that
	 * space when rewording; the same goes for the charset text below.
	 */
	public static final String 	D_ERROR_DESCRIPTION_BODY_HEADER_PART = "Format of MMS multipart headers value is inappriopriate or incorrect in entry ";
	public static final String 	D_ERROR_DESCRIPTION_BODY_CHARSET = "Unsupported charset of MMS multipart headers value is inappriopriate or incorrect in entry ";
	
	/** Header decoding errors. */
	public static final String 	D_ERROR_DESCRIPTION_HEADER_FORMAT_VALUE = "Format of MMS header value is inappriopriate or incorrect.";
	public static final String 	D_ERROR_DESCRIPTION_HEADER_ADDRESS_FORMAT = "Address error - the address in the request was not in a recognized format.";

	
	//-------------------------------------------------------------------------
	//	E N C O D I N G  E R R O R    C O N S T A N T S
	//-------------------------------------------------------------------------

	public static final int 	E_ERROR_CODE_UNEXPECTED_ERROR = -1;
	
	/** Encoding error: neither field To, Bcc or Cc could be set. MMMessage is unusable. */
	public static final int 	E_ERROR_CODE_BCC = 1;
	public static final String 	E_ERROR_DESCRIPTION_BCC = "[Bcc] No recipient(s) specified in the fields 'To','Cc' or 'Bcc' of the Multimedia Message.";

	/** Encoding error: field Cc could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_CC = 2;
	public static final String 	E_ERROR_DESCRIPTION_CC = "[Cc] No recipient(s) specified in the field 'Cc' of the Multimedia Message.";
	
	/** Encoding error: field X-Mms-Content-Location could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_CONTENT_LOCATION = 3;
	public static final String 	E_ERROR_DESCRIPTION_CONTENT_LOCATION = "[X-Mms-Content-Location] No content location in the field 'X-Mms-Content-Location' of the Multimedia Message.";

	/** Encoding error: field Content-Type could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_CONTENT_TYPE = 4;
	public static final String 	E_ERROR_DESCRIPTION_CONTENT_TYPE = "[Content-Type] The field Content-Type of the Multimedia Message is not specified.";
	
	/** Encoding error: field date could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_DATE = 5;
	/**
	 * Some fields have a NO_ description beside the main one without a code constant of its own.
	 * The only code defined for that field is the one right above, here E_ERROR_CODE_DATE (5).
	 */
	public static final String 	E_ERROR_DESCRIPTION_DATE = "[Date] An error occurred encoding the sent date of the Multimedia Message.";
	/** Encoding error: field date could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_DATE = "No date specified in the field 'Date' of the Multimedia Message.";
	
	/** Encoding error: field delivery report could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_DELIVERY_REPORT = 6;
	public static final String 	E_ERROR_DESCRIPTION_DELIVERY_REPORT = "[X-Mms-Delivery-Report] An error occurred encoding field of the Multimedia Message.";
	/** Encoding error: field delivery report could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_DELIVERY_REPORT = "[X-Mms-Delivery-Report] No value specified in the field 'X-Mms-Delivery-Report' of the Multimedia Message.";

	/** Encoding error: field delivery time could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_DELIVERY_TIME = 7;
	public static final String 	E_ERROR_DESCRIPTION_DELIVERY_TIME = "[X-Mms-Delivery-Time] An error occurred encoding field of the Multimedia Message.";
	/** Encoding error: field delivery time could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_DELIVERY_TIME = "[X-Mms-Delivery-Time] No value specified in the field 'X-Mms-Delivery-Time' of the Multimedia Message.";

	/** Encoding error: field expiry time could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_EXPIRY = 8;
	public static final String 	E_ERROR_DESCRIPTION_EXPIRY = "[X-Mms-Expiry] An error occurred encoding the X-Mms-Expiry field of the Multimedia Message. The field is set to null.";
	/** Encoding error: field expiry time could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_EXPIRY = "[X-Mms-Expiry] No value specified in the field 'X-Mms-Expiry'  of the Multimedia Message.";

	/** Encoding error: field from could not be set. the MMMessage is unusable. */
	public static final int 	E_ERROR_CODE_FROM = 9;
	public static final String 	E_ERROR_DESCRIPTION_FROM = "[From] No sender (the 'From' field) specified in the Multimedia Message.";
	
	/** Encoding error: field message class could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_MESSAGE_CLASS = 10;
	public static final String 	E_ERROR_DESCRIPTION_MESSAGE_CLASS = "[X-Mms-Message-Class] An error occurred encoding the X-Mms-Message-Class field of the Multimedia Message.";
	/** Encoding error: field message class could not be set. This does not make the MMMessage unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_MESSAGE_CLASS = "[X-Mms-Message-Class] No message class specified in the field 'X-Mms-Message-Class' of the Multimedia Message.";

	/** Encoding error: field message ID could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_MESSAGE_ID = 11;
	public static final String 	E_ERROR_DESCRIPTION_MESSAGE_ID = "[Message-ID] The field Message-ID of the Multimedia Message is null.";

	/** Encoding error: field message type could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_MESSAGE_TYPE = 12;
	public static final String 	E_ERROR_DESCRIPTION_MESSAGE_TYPE = "[X-Mms-Message-Type] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Encoding error: field MMS version could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_MMS_VERSION = 13;
	public static final String 	E_ERROR_DESCRIPTION_MMS_VERSION = "[X-Mms-MMS-Version] The field X-Mms-MMS-Version of the Multimedia Message is null.";

	/** Encoding error: field MMS message size could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_MMS_MESSAGE_SIZE = 14;
	public static final String 	E_ERROR_DESCRIPTION_MMS_MESSAGE_SIZE_INVALID_FORMAT = "[X-Mms-Message-Size] Invalid format of X-Mms-Reply-Charging-Size field.";
	public static final String 	E_ERROR_DESCRIPTION_MMS_MESSAGE_SIZE = "[X-Mms-Message-Size] An error occurred encoding the X-Mms-Reply-Charging-Size field of the Multimedia Message.";
	/** Encoding error: field MMS message size could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_MMS_MESSAGE_SIZE = "[X-Mms-Message-Size] No reply charging reply size in the field 'X-Mms-Reply-Charging-Size' of the Multimedia Message.";

	/** Encoding error: field message priority could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_PRIORITY = 15;
	public static final String 	E_ERROR_DESCRIPTION_PRIORITY = "[X-Mms-Priority] No message priority specified in the field 'X-Mms-Priority' of the Multimedia Message.";

	/** Encoding error: field message read report could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_READ_REPORT = 16;
	public static final String 	E_ERROR_DESCRIPTION_READ_REPORT = "[X-Mms-Read-Report] Message format corrupt, an element value format is inappriopriate or incorrect.";

	/** Encoding error: field report allowed could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_REPORT_ALLOWED = 17;
	public static final String 	E_ERROR_DESCRIPTION_REPORT_ALLOWED = "[X-Mms-Report-Allowed] No report allowed in the field 'X-Mms-Report-Allowed' of the Multimedia Message.";

	/** Encoding error: field response status could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_RESPONSE_STATUS = 18;
	public static final String 	E_ERROR_DESCRIPTION_RESPONSE_STATUS = "[X-Mms-Response-Status] No response text in the field 'X-Mms-Response-Status' of the Multimedia Message.";
	
	/** Encoding error: field response text could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_RESPONSE_TEXT = 19;
	public static final String 	E_ERROR_DESCRIPTION_RESPONSE_TEXT = "[X-Mms-Response-Text] No response text in the field 'X-Mms-Response-Text' of the Multimedia Message.";

	/** Encoding error: field sender visibility could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_SENDER_VISIBILITY = 20;
	public static final String 	E_ERROR_DESCRIPTION_SENDER_VISIBILITY = "[X-Mms-Sender-Visibility] No message sender visibility specified in the field 'X-Mms-Sender-Visibility' of the Multimedia Message.";

	/** Encoding error: field status could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_STATUS = 21;
	public static final String 	E_ERROR_DESCRIPTION_STATUS = "[X-Mms-Status] An error occurred encoding the 'X-Mms-Status' field of the Multimedia Message.";
	/** Encoding error: field status could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_STATUS = "[X-Mms-Status] No message status specified in the field 'X-Mms-Status' of the Multimedia Message.";
	
	/** Encoding error: field subject could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_SUBJECT = 22;
	public static final String 	E_ERROR_DESCRIPTION_SUBJECT = "[Subject] No message subject in the field 'Subject' of the Multimedia Message.";

	/** Encoding error: field to could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_TO = 23;
	public static final String 	E_ERROR_DESCRIPTION_TO = "[To] No recipient(s) specified in the Multimedia Message.";

	/** Encoding error: field transaction id could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_TRANSACTION_ID = 24;
	public static final String 	E_ERROR_DESCRIPTION_NO_TRANSACTION_ID = "[X-Mms-Transaction-ID] No transaction ID in the field 'X-Mms-Transaction-ID' of the Multimedia Message.";

	/** Encoding error: field retrieve status could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_RETRIEVE_STATUS = 25;
	public static final String 	E_ERROR_DESCRIPTION_RETRIEVE_STATUS = "[X-Mms-Retrieve-Status] No response text in the field 'X-Mms-Retrieve-Status' of the Multimedia Message.";
	
	/** Encoding error: field retrieve text could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_RETRIEVE_TEXT = 26;
	public static final String 	E_ERROR_DESCRIPTION_RETRIEVE_TEXT = "[X-Mms-Retrieve-Text] No retrieve text in the field 'X-Mms-Retrieve-Text' of the Multimedia Message.";
	
	/** Encoding error: field read status could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_READ_STATUS = 27;
	public static final String 	E_ERROR_DESCRIPTION_NO_READ_STATUS = "[X-Mms-Read-Status] No read status in the field 'X-Mms-Read-Status' of the Multimedia Message.";

	/** Encoding error: field reply charging could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_REPLY_CHARGING = 28;
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING = "[X-Mms-Reply-Charging] No reply charging in the field 'X-Mms-Reply-Charging' of the Multimedia Message.";

	/** Encoding error: field reply charging deadline could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_REPLY_CHARGING_DEADLINE = 29;
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING_DEADLINE_INVALID_FORMAT = "[X-Mms-Reply-Charging-Deadline] Invalid format of X-Mms-Reply-Charging-Deadline field.";
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING_DEADLINE = "[X-Mms-Reply-Charging-Deadline] An error occurred encoding the X-Mms-Reply-Charging-Deadline field of the Multimedia Message. The field is set to null.";
	/** Encoding error: field reply charging deadline could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_REPLY_CHARGING_DEADLINE = "[X-Mms-Reply-Charging-Deadline] No reply charging deadline in the field 'X-Mms-Reply-Charging-Deadline' of the Multimedia Message.";
	
	/** Encoding error: field reply charging id could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_REPLY_CHARGING_ID = 30;
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING_ID = "[X-Mms-Reply-Charging-ID] No reply charging ID in the field 'X-Mms-Reply-Charging-ID' of the Multimedia Message.";

	/** Encoding error: field reply charging size could not be set. This does not make the MMMessage unusable.*/
	public static final int 	E_ERROR_CODE_REPLY_CHARGING_SIZE = 31;
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING_SIZE_INVALID_FORMAT = "[X-Mms-Reply-Charging-Size] Invalid format of X-Mms-Charging-Size.";
	public static final String 	E_ERROR_DESCRIPTION_REPLY_CHARGING_SIZE = "[X-Mms-Reply-Charging-Size] An error occurred encoding the X-Mms-Charging-Size field of the Multimedia Message.";
	/** Encoding error: field reply charging size could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_REPLY_CHARGING_SIZE = "[X-Mms-Reply-Charging-Size] No message size in the field 'X-Mms-Charging-Size' of the Multimedia Message.";
	
	/** Encoding error: field previously sent by could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_PREVIOUSLY_SENT_BY = 32;
	public static final String 	E_ERROR_DESCRIPTION_PREVIOUSLY_SENT_BY = "[X-Mms-Previously-Sent-By] Invalid format of X-Mms-Previously-Sent-By field.";
	public static final String 	E_ERROR_DESCRIPTION_PREVIOUSLY_SENT_BY_COUNT = "[X-Mms-Previously-Sent-By] Invalid Forwarded-count value of X-Mms-Previously-Sent-By field.";
	/** Encoding error: field previously sent by could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_PREVIOUSLY_SENT_BY = "[X-Mms-Previously-Sent-By] No sender address in the field 'X-Mms-Previously-Sent-By' of the Multimedia Message.";

	/** Encoding error: field previously sent date could not be set. the MMMessage is unusable.*/
	public static final int 	E_ERROR_CODE_PREVIOUSLY_SENT_DATE = 33;
	public static final String 	E_ERROR_DESCRIPTION_PREVIOUSLY_SENT_DATE_INVALID_FORMAT = "[X-Mms-Previously-Sent-Date] Invalid format of X-Mms-Previously-Sent-Date field.";
	public static final String 	E_ERROR_DESCRIPTION_PREVIOUSLY_SENT_DATE = "[X-Mms-Previously-Sent-Date] An error occurred encoding the X-Mms-Previously-Sent-Date field of the Multimedia Message. The field is set to null.";
	/** Encoding error: field previously sent date could not be set. the MMMessage is unusable.*/
	public static final String 	E_ERROR_DESCRIPTION_NO_PREVIOUSLY_SENT_DATE = "[X-Mms-Previously-Sent-Date] No date in the field 'X-Mms-Previously-Sent-Date' of the Multimedia Message.";
	
	/** Encoder internal errors. */
	public static final int		E_ERROR_CODE_INTERNAL_ERROR = 80;
	public static final String 	E_ERROR_DESCRIPTION_INTERNAL_ERROR = "Internal error.";
	public static final String 	E_ERROR_DESCRIPTION_INTERNAL_ERROR_BODY = "You must call decodeHeader() before calling decodeBody()";
	public static final String 	E_ERROR_DESCRIPTION_INTERNAL_ERROR_SET_MESSAGE = "Panic error trying to set MultipartMimeContent as content on empty MMSMessage.";
	public static final String 	E_ERROR_DESCRIPTION_INTERNAL_ERROR_NOT_SET_MESSAGE = "No multimedia message set in the encoder";
	
	// Encoder internal argument errors. 
	/** Encoding error: required argument is null. */
	public static final int 	E_ERROR_CODE_NULL_ARGUMENT = 85;
	/**
	 * Uses the same value, 85, as the decoder's null-argument code.
	 */
	public static final String 	E_ERROR_DESCRIPTION_ERROR_NULL_ARGUMENT = "Required argument is null.";
	
	/** Encoding error: there was a general problem encoding the MultipartMimeContent body. */
	public static final int 	E_ERROR_CODE_BODY = 95;
	/**
	 * Decoder body errors use 90 and encoder body errors use 95. Every other code has the same
	 * number in both sets, so a bare int does not tell whether decoding or encoding failed.
	 */
	public static final String 	E_ERROR_DESCRIPTION_BODY = "Format of MMS multipart data value is inappriopriate or incorrect.";
	/**
	 * Ends with a space for the appended entry, like the decoder's matching text.
	 */
	public static final String 	E_ERROR_DESCRIPTION_BODY_HEADER_PART = "Format of MMS multipart headers value is inappriopriate or incorrect in entry ";
	public static final String 	E_ERROR_DESCRIPTION_BODY_CHARSET = "Unsupported charset of MMS multipart headers value is inappriopriate or incorrect in entry ";
	
	/** Encoding error: there was a general problem encoding the date. */
	public static final String 	E_ERROR_DESCRIPTION_BODY_DATE_HEADER = "An error occurred encoding the Date header in a content type";
	/**
	 * A part of multipart/related needs a Content-ID, because the Start parameter points at the
	 * root part by that ID. A part without one cannot be referenced.
	 */
	public static final String 	E_ERROR_DESCRIPTION_BODY_CONTENT_ID = "Missing Content-ID value of a content part of a message of type multipart/related.";

	
	/** Header encoding errors. */
	public static final String 	E_ERROR_DESCRIPTION_HEADER_FORMAT_VALUE = "Format of MMS header value is inappriopriate or incorrect.";
	public static final String 	E_ERROR_DESCRIPTION_HEADER_ADDRESS_FORMAT = "Address error - the address in the request was not in a recognized format.";

}
