package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * Class WspConverter performs WAP field name (header, parameter)
 * to assigned number conversions and vice versa.
 */
public class WspConverter {
    // Members
    private static Logger m_logger = null;

	// Constructor
	public WspConverter() {	
        // The logger is static but only assigned here, so it stays null until an instance is
        // created with logging enabled.
        if (DebugFlags.isLogEnabled) {
            m_logger = Logger.getLogger("com.nokia.mobile.services.driver.mms.eaif.WspConverter");
        }
	}
	
	/**
	 * get string by header number
	 * @param aNum
	 * @return String if successful, null otherwise
	 */
	public static String getWspHeaderByNum(byte aNum) {
		try {
			// Byte values 0x80 and above are negative indexes. They, and codes past the table end,
			// throw and give null. Null table slots also give null.
			return WspHeaderTable.m_fieldName[ aNum ];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** 
	 * get number by WSP header
	 * @param aName 
	 * @return number if successful, -1 otherwise
	 */
	public static byte getNumByWspHeader(String aName) {
		// aName must not be null, because indexOf calls equalsIgnoreCase on it.
		int i = indexOf(WspHeaderTable.m_fieldName, aName);
		if (i > -1) {
			return WspHeaderTable.m_assignedNumber[ i ];
		} else {			
			return -1; 
		}
	}

	/**
	 * get string by parameter number
	 * @param aNum
	 * @return String if successful, null otherwise
	 */
	public static String getWspParamByNum(byte aNum) {
		try {
			return WspParamTable.m_paramName[ aNum ];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** 
	 * get number by WSP parameter
	 * @param aName 
	 * @return number if successful, -1 otherwise
	 */
	public static byte getNumByWspParam(String aName) {
		int i = indexOf(WspParamTable.m_paramName, aName);
		if (i > -1) {
			return WspParamTable.m_assignedNumber[ i ];
		} else {
			return -1;
		}
	}

	/** 
	 * get index of string
	 * @param aStrArray
	 * @param aStr 
	 * @return index if successful, -1 otherwise
	 */
	private static int indexOf(String aStrArray[], String aStr) {
		// Scanning from the end makes the last duplicate win. "Name" sits at 05 and 17 in
		// WspParamTable, so getNumByWspParam("Name") returns 0x17.
		for (int i = aStrArray.length-1; i >= 0; i--) {
			if (aStr.equalsIgnoreCase(aStrArray[ i ])) {
				return i;
			}
		}
		return -1;
	}

}
