package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;

/**
 * Constants and utility methods used by MM7 classes.
 */
public class MM7Constants {

    /**
     * This is only assigned by getLogger(), so it stays null while logging is disabled.
     */
    private static Logger m_Logger = null;
    
    /**
     * The MM7 namespace. This namespace is used for all MM7 tags in the MM7 message schema.   
     */
    public static final String MM7_NAMESPACE_URI = "http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0";
    public static final String TRANSACTION_ID = "TransactionID";
    /**
     * Qualified name of the TransactionID element in the MM7 namespace.
     */
    public static final QName  TRANSACTION_ID_QN = new QName(MM7_NAMESPACE_URI, TRANSACTION_ID);

    /**
     * Status code constants.
     */
    // Success: 1000 - 1999
    public static final int STATUS_CODE_SUCCESS						= 1000;
    public static final int STATUS_CODE_PARTIAL_SUCCESS             = 1100;
    // Client errors: 2000 - 2999
    public static final int STATUS_CODE_CLIENT_ERROR                = 2000;
    public static final int STATUS_CODE_OPERATION_RESTRICTED		= 2001;
    public static final int STATUS_CODE_ADDRESS_ERROR               = 2002;
    public static final int STATUS_CODE_ADDRESS_NOT_FOUND			= 2003;
    public static final int STATUS_CODE_MULTIMEDIA_CONTENT_REFUSED  = 2004; 
    public static final int STATUS_CODE_MESSAGE_ID_NOT_FOUND        = 2005;
    public static final int STATUS_CODE_LINKED_ID_NOT_FOUND         = 2006;
    public static final int STATUS_CODE_MESSAGE_FORMAT_CORRUPT		= 2007;
    // Server errors: 3000 - 3999
    public static final int STATUS_CODE_SERVER_ERROR                = 3000;
    public static final int STATUS_CODE_NOT_POSSIBLE                = 3001;
    public static final int STATUS_CODE_MESSAGE_REJECTED            = 3002;
    public static final int STATUS_CODE_MULTIPLE_ADDRESSES_NOT_SUPPORTED = 3003;
    // General service errors: 4000 - 4999
    public static final int STATUS_CODE_GENERAL_SERVICE_ERROR       = 4000;
    public static final int STATUS_CODE_IMPROPER_IDENTIFICATION     = 4001;
    public static final int STATUS_CODE_UNSUPPORTED_VERSION         = 4002;
    public static final int STATUS_CODE_UNSUPPORTED_OPERATION       = 4003;
    public static final int STATUS_CODE_VALIDATION_ERROR            = 4004;
    public static final int STATUS_CODE_SERVICE_ERROR				= 4005;
    public static final int STATUS_CODE_SERVICE_UNAVAILABLE			= 4006;
    public static final int STATUS_CODE_SERVICE_DENIED              = 4007;

    
    /** An SOAP date string and date object must be always in GMT. */
    public static final String MM7_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    // Sorted by status code, searched with binary search
    private static StatusCodeAndText[] m_statusCodeAndTexts = {
    		new StatusCodeAndText(STATUS_CODE_SUCCESS, "Success"),
    		new StatusCodeAndText(STATUS_CODE_PARTIAL_SUCCESS, "Partial success"),
    		new StatusCodeAndText(STATUS_CODE_CLIENT_ERROR, "Client error"),
    		new StatusCodeAndText(STATUS_CODE_OPERATION_RESTRICTED, "Operation restricted"),
    		new StatusCodeAndText(STATUS_CODE_ADDRESS_ERROR, "Address error"),
    		new StatusCodeAndText(STATUS_CODE_ADDRESS_NOT_FOUND, "Address not found"),
    		new StatusCodeAndText(STATUS_CODE_MULTIMEDIA_CONTENT_REFUSED, "Multimedia content refused"),
    		new StatusCodeAndText(STATUS_CODE_MESSAGE_ID_NOT_FOUND, "Message ID not found"),
    		new StatusCodeAndText(STATUS_CODE_LINKED_ID_NOT_FOUND, "Linked ID not found"),
    		new StatusCodeAndText(STATUS_CODE_MESSAGE_FORMAT_CORRUPT, "Message format corrupt"),
    		new StatusCodeAndText(STATUS_CODE_SERVER_ERROR, "Server error"),
    		new StatusCodeAndText(STATUS_CODE_NOT_POSSIBLE, "Not possible"),
    		new StatusCodeAndText(STATUS_CODE_MESSAGE_REJECTED, "Message rejected"),
    		new StatusCodeAndText(STATUS_CODE_MULTIPLE_ADDRESSES_NOT_SUPPORTED, "Multiple addresses not supported"),
    		new StatusCodeAndText(STATUS_CODE_GENERAL_SERVICE_ERROR, "General service error"),
    		new StatusCodeAndText(STATUS_CODE_IMPROPER_IDENTIFICATION, "Improper identification"),
    		new StatusCodeAndText(STATUS_CODE_UNSUPPORTED_VERSION, "Unsupported version"),
    		new StatusCodeAndText(STATUS_CODE_UNSUPPORTED_OPERATION, "Unsupported operation"),
    		new StatusCodeAndText(STATUS_CODE_VALIDATION_ERROR, "Validation error"),
    		new StatusCodeAndText(STATUS_CODE_SERVICE_ERROR, "Service error"),
    		new StatusCodeAndText(STATUS_CODE_SERVICE_UNAVAILABLE, "Service unavailable"),
    		new StatusCodeAndText(STATUS_CODE_SERVICE_DENIED, "Service denied"),
    };
    
    /**
     * The pattern writes a literal 'Z' rather than the zone, so the output is correct only because
     * the zone is set to GMT below. Static initializers run in textual order, so this instance
     * exists before that block runs.
     */
    private static final SimpleDateFormat m_mm7DateFormater = new SimpleDateFormat(MM7_DATE_FORMAT_PATTERN);
    static {
    	m_mm7DateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Formats the supplied date according to MM7 specification.
     * @param date
     * @return The formatted date.
     */
    public static String formatDate(Date date) {
    	// A null date gives null rather than throwing.
    	if (date == null) {
    		return null;
    	}
    	String sdate = null;
    	// SimpleDateFormat is not thread-safe, so access to the shared instance is synchronized
    	synchronized(m_mm7DateFormater) {
    		sdate = m_mm7DateFormater.format(date);
    	}
    	return sdate;
    }
    
    
    /**
     * Returns the status text which corresponds to the supplied status code.
     * 
     * @param statusCode The status code, for example 1000, 4001, etc.
     * 
     * @return The status description which corresponds to the supplied status code.
     * 
     */
    public static String getStatusText(int statusCode) {
    	// Codes outside 1000 to 4999 are reported as 3000, "Server error".
    	if (statusCode < STATUS_CODE_SUCCESS || statusCode >= 5000) {
    		// Set to server error if invalid status code.
    		statusCode = STATUS_CODE_SERVER_ERROR;
    	}
    	
    	int i = findStatusDescriptionIndex(statusCode);
    	// binarySearch returns a negative insertion point for an absent code. An unlisted code
    	// then falls back to its class base, e.g. 2500 becomes 2000, "Client error".
    	if (i < 0 || i == m_statusCodeAndTexts.length || m_statusCodeAndTexts[i].m_statusCode != statusCode) {
    		// Use generic status response
			statusCode = (statusCode/1000)*1000;
			i = findStatusDescriptionIndex(statusCode);
    	}
    	
    	// i is non-negative here because every base code (1000, 2000, 3000 and 4000) is in the
    	// table.
    	return m_statusCodeAndTexts[i].m_statusText;
    }
    
    /**
     * Returns true if supplied status code implies success of the request.
     * 
     * @param statusCode
     * 
     * @return True if success.
     */
    public static boolean isSuccess(int statusCode) {
    	// True for 1000 to 1999, which includes 1100, partial success.
    	return statusCode > 999 && statusCode < 2000;
    }
    
    /**
     * Finds the index of status description that corresponds to the supplied status code.
     * @param statusCode The status code of the status description.
     * @return The index, or a negative value if not found
     */
    private static int findStatusDescriptionIndex(int statusCode) {
		// m_statusCodeAndTexts must stay sorted ascending by code, or lookups miss entries.
		// Arrays.binarySearch passes the array element as the first argument and the key as the
		// second, which the casts below rely on.
		int i = Arrays.binarySearch(m_statusCodeAndTexts, new Integer(statusCode), 
				new Comparator() {
			public int compare(Object left, Object right) {
				int code1 = ((StatusCodeAndText)left).m_statusCode;
				int code2 = (Integer)right;
				if (code1 == code2) {
					return 0;
				}
				if (code1 < code2) {
					return -1;
				}
				return 1;
			}
		});
		return i;
    }
    
    /**
     * One row of the status table; m_statusCode is the sort key.
     */
    private static class StatusCodeAndText {
    	public int m_statusCode;
    	public String m_statusText;
    	
    	public StatusCodeAndText(int sc, String st) {
    		m_statusCode = sc;
    		m_statusText = st;
    	}
    }
    
    /**
     * Returns null when DebugFlags.isLogEnabled is false; otherwise it fetches the logger again on
     * each call.
     */
    private static Logger getLogger() {
    	if (DebugFlags.isLogEnabled) {
    		m_Logger = Logger.getLogger(MM7Constants.class.getName());
    	}
    	return m_Logger;
    }
}
