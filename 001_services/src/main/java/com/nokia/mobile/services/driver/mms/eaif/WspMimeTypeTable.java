package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Enumeration;
import java.util.Set;

/**
 * Class WspMimeTypeTable holds a list of currently supported MIME types.
 */
public class WspMimeTypeTable {
    // Members
    private static Logger m_logger = null;
    /**
     * The array is indexed directly by WSP code, so only codes 0 to 126 can be stored or looked
     * up.
     */
    private static String[] m_MimeTypeNames = new String[127];
    private static Set m_MimeTextTypes;


    // This file contains the mapping between mime types and well known mime wsp codes.
    private static final String MIME_TYPE_TABLE_MAPPING_FILE = "com/nokia/mobile/services/driver/mms/eaif/mimetbl.cfg";

    // the mime prefix in the config file that contains the well known mime types
    private static final String NAME_PREFIX = "wsp.mime";

    // Loads the mime type table from the classpath
    static {
        try {
            if (DebugFlags.isLogEnabled) {
                m_logger = Logger.getLogger(WspMimeTypeTable.class.getName());
            }

            Configuration conf = new Configuration(); 
            conf.loadFromClasspath(MIME_TYPE_TABLE_MAPPING_FILE);

            conf = conf.getSubConfiguration(NAME_PREFIX);

            Enumeration enumeration = conf.propertyNames();

            while (enumeration.hasMoreElements()) {
                String wspcodeStr = (String)enumeration.nextElement();

                // property names carry the hex WSP code after a two character prefix
                byte wspcode = Byte.parseByte(wspcodeStr.substring(2), 16);

                // For example, a hex part of "1E" stores the property value at index 30.
                m_MimeTypeNames[wspcode] = conf.getProperty(wspcodeStr);

                if (DebugFlags.isLogEnabled) {
                    if (m_logger.isDebugEnabled()) {
                        m_logger.debug("WSP: " + wspcode + ":\"" + m_MimeTypeNames[wspcode] + "\"");
                    }
                }
            }
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled) {
                m_logger.error("Error initializing mime type conversion table: " + ex);
            }
        }
    }

    /**
     * Return mime type name string by a WSP code.
     * 
     * @param aWspCode an integer representing a mime type number
     * according to the WSP mime type binding table.
     * @return Mime type name, or "*&#47;*" if the code is not mapped.
     */
    public static String getNameByWspCode(byte aWspCode)
    {
        // aWspCode must be 0 to 126; negative values throw ArrayIndexOutOfBoundsException.
        String result = m_MimeTypeNames[aWspCode];
        if (result == null) {
            return "*/*";
        }
        return result;
    }

    /**
     * Get the WSP code (aka assigned number, aka content type) 
     * of the specified mime type string.
     * 
     * @param aMimeType a <code>String</code> representing mime type string
     * @return an integer number representing WSP code, -1 if the aMimeType is not
     * found, or 0 if aMimeType is null.
     */
    public static int getWspByName(String aMimeType)
    {
        if (aMimeType == null) {
            return 0; // wildcard mime type: "*/*"
        }
        // Matching is case-insensitive and null slots never match. If a type is mapped under two
        // codes, the higher code is returned.
        for (int ix = m_MimeTypeNames.length - 1; ix >= 0; ix--) {
            if (aMimeType.equalsIgnoreCase(m_MimeTypeNames[ix])) {
                return ix;
            }
        }
        return -1;
    }

}
