/*
 * MM7 status codes, their descriptions and a shared GMT date formatter. The codes sit in a table
 * sorted by code. getStatusText binary-searches that table and falls back to the code's
 * thousand-level entry when there is no exact match. isSuccess classifies codes by range.
 * formatDate serializes dates through one synchronized SimpleDateFormat whose zone is fixed in a
 * static block.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;

public class MM7Constants {

    /**
     * Namespace of the MM7 schema; TRANSACTION_ID_QN pairs it with the TransactionID element name.
     */
    public static final String MM7_NAMESPACE_URI =
        "http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-2";
    public static final String TRANSACTION_ID = "TransactionID";    //$NON-NLS-1$
    public static final QName TRANSACTION_ID_QN =
        new QName(MM7_NAMESPACE_URI, TRANSACTION_ID);

    /**
     * Codes are grouped by thousands: 1xxx success, 2xxx client errors, 3xxx server errors, 4xxx
     * service errors, and each group's x000 code is its generic entry.
     */
    public static final int STATUS_CODE_SUCCESS = 1000;

    public static final int STATUS_CODE_PARTIAL_SUCCESS = 1100;

    public static final int STATUS_CODE_CLIENT_ERROR = 2000;

    public static final int STATUS_CODE_OPERATION_RESTRICTED = 2001;

    public static final int STATUS_CODE_ADDRESS_ERROR = 2002;

    public static final int STATUS_CODE_ADDRESS_NOT_FOUND = 2003;

    public static final int STATUS_CODE_MULTIMEDIA_CONTENT_REFUSED = 2004;

    public static final int STATUS_CODE_MESSAGE_ID_NOT_FOUND = 2005;

    public static final int STATUS_CODE_LINKED_ID_NOT_FOUND = 2006;

    public static final int STATUS_CODE_MESSAGE_FORMAT_CORRUPT = 2007;

    public static final int STATUS_CODE_SERVER_ERROR = 3000;

    public static final int STATUS_CODE_NOT_POSSIBLE = 3001;

    public static final int STATUS_CODE_MESSAGE_REJECTED = 3002;

    public static final int STATUS_CODE_MULTIPLE_ADDRESSES_NOT_SUPPORTED = 3003;

    public static final int STATUS_CODE_GENERAL_SERVICE_ERROR = 4000;

    public static final int STATUS_CODE_IMPROPER_IDENTIFICATION = 4001;

    public static final int STATUS_CODE_UNSUPPORTED_VERSION = 4002;

    public static final int STATUS_CODE_UNSUPPORTED_OPERATION = 4003;

    public static final int STATUS_CODE_VALIDATION_ERROR = 4004;

    public static final int STATUS_CODE_SERVICE_ERROR = 4005;

    public static final int STATUS_CODE_SERVICE_UNAVAILABLE = 4006;

    public static final int STATUS_CODE_SERVICE_DENIED = 4007;

    public static final String MM7_DATE_FORMAT_PATTERN =
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Logger m_Logger = null;

    /**
     * Must stay sorted ascending by code because findStatusDescriptionIndex binary-searches it. It
     * must also keep 1000, 2000, 3000 and 4000, because the fallback in getStatusText relies on
     * finding them.
     */
    private static StatusCodeAndText[] m_statusCodeAndTexts =
        {
            new StatusCodeAndText(STATUS_CODE_SUCCESS, "Success"),
            new StatusCodeAndText(
                STATUS_CODE_PARTIAL_SUCCESS,
                "Partial success"),
            new StatusCodeAndText(STATUS_CODE_CLIENT_ERROR, "Client error"),
            new StatusCodeAndText(
                STATUS_CODE_OPERATION_RESTRICTED,
                "Operation restricted"),
            new StatusCodeAndText(STATUS_CODE_ADDRESS_ERROR, "Address error"),
            new StatusCodeAndText(
                STATUS_CODE_ADDRESS_NOT_FOUND,
                "Address not found"),
            new StatusCodeAndText(
                STATUS_CODE_MULTIMEDIA_CONTENT_REFUSED,
                "Multimedia content refused"),
            new StatusCodeAndText(
                STATUS_CODE_MESSAGE_ID_NOT_FOUND,
                "Message ID not found"),
            new StatusCodeAndText(
                STATUS_CODE_LINKED_ID_NOT_FOUND,
                "Linked ID not found"),
            new StatusCodeAndText(
                STATUS_CODE_MESSAGE_FORMAT_CORRUPT,
                "Message format corrupt"),
            new StatusCodeAndText(STATUS_CODE_SERVER_ERROR, "Server error"),
            new StatusCodeAndText(STATUS_CODE_NOT_POSSIBLE, "Not possible"),
            new StatusCodeAndText(
                STATUS_CODE_MESSAGE_REJECTED,
                "Message rejected"),
            new StatusCodeAndText(
                STATUS_CODE_MULTIPLE_ADDRESSES_NOT_SUPPORTED,
                "Multiple addresses not supported"),
            new StatusCodeAndText(
                STATUS_CODE_GENERAL_SERVICE_ERROR,
                "General service error"),
            new StatusCodeAndText(
                STATUS_CODE_IMPROPER_IDENTIFICATION,
                "Improper identification"),
            new StatusCodeAndText(
                STATUS_CODE_UNSUPPORTED_VERSION,
                "Unsupported version"),
            new StatusCodeAndText(
                STATUS_CODE_UNSUPPORTED_OPERATION,
                "Unsupported operation"),
            new StatusCodeAndText(
                STATUS_CODE_VALIDATION_ERROR,
                "Validation error"),
            new StatusCodeAndText(STATUS_CODE_SERVICE_ERROR, "Service error"),
            new StatusCodeAndText(
                STATUS_CODE_SERVICE_UNAVAILABLE,
                "Service unavailable"),
            new StatusCodeAndText(STATUS_CODE_SERVICE_DENIED, "Service denied") };

    /**
     * The pattern ends in a quoted literal Z, so the formatter prints no real zone. The static
     * block below sets GMT so that the Z matches the time printed; it runs after this initializer,
     * so the formatter already exists.
     */
    private static final SimpleDateFormat m_mm7DateFormater =
        new SimpleDateFormat(MM7_DATE_FORMAT_PATTERN);
    static {
        m_mm7DateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns null for a null date; otherwise the date in MM7_DATE_FORMAT_PATTERN, expressed in
     * GMT.
     */
    public static String formatDate(Date date) {

        if (date == null) {
            return null;
        }

        String sdate = null;
        // SimpleDateFormat keeps mutable state and is not thread-safe, so all callers share this
        // one instance under its lock.
        synchronized (m_mm7DateFormater) {
            sdate = m_mm7DateFormater.format(date);
        }

        return sdate;

    }

    /**
     * Always returns a description: codes below 1000, or 5000 and above, are first replaced by
     * 3000, so they read as Server error.
     */
    public static String getStatusText(int statusCode) {

        if (statusCode < STATUS_CODE_SUCCESS || statusCode >= 5000) {
            statusCode = STATUS_CODE_SERVER_ERROR;
        }

        int i = findStatusDescriptionIndex(statusCode);

        // unknown code: fall back to the generic code of its class
        if (i < 0
            || i == m_statusCodeAndTexts.length
            || m_statusCodeAndTexts[i].m_statusCode != statusCode) {
            // Dropping the last three digits picks the generic code of the same thousand, e.g.
            // 2008 becomes 2000 and yields Client error. Every value left after the range check
            // lies in 1000 to 4999, so this second search always finds an entry.
            statusCode = statusCode / 1000 * 1000;
            i = findStatusDescriptionIndex(statusCode);
        }

        String statusText = m_statusCodeAndTexts[i].m_statusText;

        return statusText;
    }

    /**
     * True exactly for 1000 through 1999, so both 1000 and partial success 1100 count, and 2000
     * does not.
     */
    public static boolean isSuccess(int statusCode) {
        return statusCode > STATUS_CODE_SUCCESS - 1
            && statusCode < STATUS_CODE_CLIENT_ERROR;
    }

    private static int findStatusDescriptionIndex(int statusCode) {
        // Returns the matching index, or a negative value (minus the insertion point, minus one)
        // when the code is absent. The comparator receives the array element first and the Integer
        // key second, which is the order in which Arrays.binarySearch passes them.
        int i =
            Arrays.binarySearch(
                m_statusCodeAndTexts,
                new Integer(statusCode),
                new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        int statusCode =
                            ((StatusCodeAndText) arg0).m_statusCode;
                        int statusCode2 = ((Integer) arg1).intValue();
                        if (statusCode == statusCode2) {
                            return 0;
                        } else if (statusCode < statusCode2) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
        return i;
    }

    /**
     * Resolves the class object once through classForName and caches it in mm7ConstantsClass.
     * m_Logger is reassigned only when logging is enabled; otherwise the method returns whatever
     * m_Logger holds, which is null at start.
     */
    private static Logger getLogger() {
        if (DebugFlags.isLogEnabled) {
            m_Logger =
                Logger.getLogger(
                    (mm7ConstantsClass == null
                        ? (mm7ConstantsClass =
                            classForName(
                                "com.nokia.mobile.services.driver.mms.mm7_v53.MM7Constants"))
                        : mm7ConstantsClass)
                        .getName());
        }
        return m_Logger;
    }

    /*-----------------------------------------------------------------------
     | Private Static Inner Classes
     |
     */

    private static class StatusCodeAndText {
        /**
         * These public fields are read directly by getStatusText and by the search comparator.
         */
        public int m_statusCode;
        public String m_statusText;

        public StatusCodeAndText(int sc, String st) {
            m_statusCode = sc;
            m_statusText = st;
        }
    }
    static Class mm7ConstantsClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
     * no throws clause.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
