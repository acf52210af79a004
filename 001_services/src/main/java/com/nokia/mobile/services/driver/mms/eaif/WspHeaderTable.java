package com.nokia.mobile.services.driver.mms.eaif;

/**
 * This class is used to convert MMS header field names to
 * WSP assigned numbers (field codes without the high bit)
 * 
 */
public class WspHeaderTable {

	/**
	 * this is the final table of header field names, indexed by field code
	 */
	static final String[] m_fieldName = {
		null,								// 00
		"Bcc",								// 01
		"Cc",								// 02
		"X-Mms-Content-Location",			// 03
		"Content-Type",						// 04
		"Date",								// 05
		"X-Mms-Delivery-Report",			// 06
		"X-Mms-Delivery-Time",				// 07
		"X-Mms-Expiry",						// 08
		"From",								// 09
		"X-Mms-Message-Class",				// 0A
		"Message-ID",						// 0B
		"X-Mms-Message-Type",				// 0C
		"X-Mms-MMS-Version",				// 0D
		"X-Mms-Message-Size",				// 0E
		"X-Mms-Priority",					// 0F
		"X-Mms-Read-Report",				// 10
		"X-Mms-Report-Allowed",				// 11
		"X-Mms-Response-Status",			// 12
		"X-Mms-Response-Text",				// 13
		"X-Mms-Sender-Visibility",			// 14
		"X-Mms-Status",						// 15
		"Subject",							// 16
		"To",								// 17
		"X-Mms-Transaction-ID",				// 18
		"X-Mms-Retrieve-Status",			// 19
		"X-Mms-Retrieve-Text",				// 1A
		"X-Mms-Read-Status",				// 1B
		"X-Mms-Reply-Charging",				// 1C
		"X-Mms-Reply-Charging-Deadline",	// 1D
		"X-Mms-Reply-Charging-ID",			// 1E
		"X-Mms-Reply-Charging-Size",		// 1F
		"X-Mms-Previously-Sent-By",			// 20
		"X-Mms-Previously-Sent-Date"		// 21
	};

	/**
	 * Assigned numbers for MMS header fields, same order as m_fieldName:
	 * each field code is its own index (00 is the GAP)
	 */
	static final byte[] m_assignedNumber = new byte[m_fieldName.length];

	static {
		for (int i = 0; i < m_assignedNumber.length; i++) {
			m_assignedNumber[i] = (byte)i;
		}
	}

}
