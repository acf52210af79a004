package com.nokia.mobile.services.driver.mms.eaif;

/**
 * This class is used to convert  WSP param headers in Content-Type
 * to WSP assigned numbers
 * 
 */

public class WspParamTable {

	/**
	 * this is the final table of parameter names
	 */
	static final String[] m_paramName = {
		"Q",			// 00
		"Charset",		// 01
		"Level",		// 02
		"Type", 		// 03
		null,			// 04
		"Name",			// 05
		"Filename",		// 06
		"Differences",	// 07
		"Padding",		// 08
		"Type",			// 09
		"Start",		// 0A
		"Start-Info",	// 0B
		"Comment",		// 0C
		"Domain",		// 0D
		"Max-Age",		// 0E
		"Path",			// 0F
		"Secure",		// 10
		"SEC",			// 11
		"MAC",			// 12
		"Creation-date",//13
		"Modification-date",//14
		"Read-date",//15
		"Size",//16
		"Name",//17
		"Filename",//18
		"Start",//19
		"Start-info",//1A
		"Comment",//1B
		"Domain",//1C
		"Path"//1D

	};

	/**
	 * Assigned numbers for WSP field parameters, same order as m_paramName
	 */
	static final byte[] m_assignedNumber = {
		(byte)0x00,		// 00
		(byte)0x01,		// 01
		(byte)0x02,		// 02
		(byte)0x03,		// 03
		(byte)0x04,		// 04 GAP
		(byte)0x05,		// 05
		(byte)0x06,		// 06
		(byte)0x07,		// 07
		(byte)0x08,		// 08
		(byte)0x09,		// 09
		(byte)0x0A,		// 0A
		(byte)0x0B,		// 0B
		(byte)0x0C,		// 0C
		(byte)0x0D,		// 0D
		(byte)0x0E,		// 0E
		(byte)0x0F,		// 0F
		(byte)0x10,		// 10
		(byte)0x11,		// 11
		(byte)0x12,		// 12
		(byte)0x13,		// 13
		(byte)0x14,		// 14
		(byte)0x15,		// 15
		(byte)0x16,		// 16
		(byte)0x17,		// 17
		(byte)0x18,		// 18
		(byte)0x19,		// 19
		(byte)0x1A,		// 1A
		(byte)0x1B,		// 1B
		(byte)0x1C,		// 1C
		(byte)0x1D		// 1D
	};

}
