package com.nokia.mobile.services.driver.mms.eaif;

/**
 * This class is used to convert JVM character set names to WSP assigned
 * numbers and vice versa.
 * 
 */
public class WspCharsetTable {
	// Column indexes into m_charsetName
	public static final byte CHARSET_NAME_INDEX = 0;
	/**
	 * Lookups loop over m_assignedNumber.length and index m_charsetName with the same i, so both
	 * tables need the same length.
	 */
	public static final byte JVM_CHARSET_NAME_INDEX = 1;
	// Mappings from character set name to a name supported by the JVM

	static final String[][] m_charsetName = { { "big5", "Big5" },
			{ "iso-8859-1", "ISO8859_1" }, { "iso-8859-2", "ISO8859_2" },
			{ "iso-8859-3", "ISO8859_3" }, { "iso-8859-4", "ISO8859_4" },
			{ "iso-8859-5", "ISO8859_5" }, { "iso-8859-6", "ISO8859_6" },
			{ "iso-8859-7", "ISO8859_7" }, { "iso-8859-8", "ISO8859_8" },
			{ "iso-8859-9", "ISO8859_9" }, { "shift_JIS", "SJIS" },
			{ "us-ascii", "ASCII" }, { "utf-8", "UTF8" }, { "utf-16", "UTF-16" },
			{ "windows-1252", "Cp1252" },
			{ "UTF-16BE", "UnicodeBigUnmarked" },
			{ "UTF-16LE", "UnicodeLittleUnmarked" },
			{ "iso-10646-ucs-2", "Unicode" },

	};

	// WSP assigned numbers, same order as m_charsetName
	static final int[] m_assignedNumber = { 0x7EA, 4, 5, 6, 7, 8, 9, 0xA, 0xB,
			0xC, 0x11, 3, 106, 1015, 0x8CC, 1013, 1014, 1000 };


	/**
	 * Returns the JVM name for a WSP code, e.g. 106 gives "UTF8". The codes are distinct, so the
	 * backward scan finds at most one row.
	 */
	public static String getJVMCharsetNameByWspCode(int aNum) {
		// Returns null when no matching character set is found
		for (int i = m_assignedNumber.length - 1; i >= 0; i--) {
			if (m_assignedNumber[i] == aNum) {
				return m_charsetName[i][JVM_CHARSET_NAME_INDEX];
			}

		}
		return null;

	}

	/**
	 * Matching is case-insensitive and checks only the JVM column. A null aName matches nothing
	 * and gives -1.
	 */
	public static int getWspCodeByJVMCharsetName(String aName) {
		// Returns -1 when no matching character set is found
		for (int i = m_assignedNumber.length - 1; i >= 0; i--) {
			if (m_charsetName[i][JVM_CHARSET_NAME_INDEX]
					.equalsIgnoreCase(aName)) {
				return m_assignedNumber[i];
			}

		}
		return -1;

	}

	public static int getWspCodeByAnyName(String aName) {
		// Matches either the character set name or the JVM name
		for (int i = m_assignedNumber.length - 1; i >= 0; i--) {
			if (m_charsetName[i][CHARSET_NAME_INDEX].equalsIgnoreCase(aName)
					|| m_charsetName[i][JVM_CHARSET_NAME_INDEX]
							.equalsIgnoreCase(aName)) {
				return m_assignedNumber[i];
			}

		}
		return -1;

	}

	/**
	 * Whichever column matched, the table's JVM spelling is returned, e.g. "UTF-8" gives "UTF8".
	 */
	public static String getJVMCharsetByAnyName(String aName) {
		// Returns null when no matching character set is found
		for (int i = m_assignedNumber.length - 1; i >= 0; i--) {
			if (m_charsetName[i][CHARSET_NAME_INDEX].equalsIgnoreCase(aName)
					|| m_charsetName[i][JVM_CHARSET_NAME_INDEX]
							.equalsIgnoreCase(aName)) {
				return m_charsetName[i][JVM_CHARSET_NAME_INDEX];
			}

		}
		return null;

	}

}
