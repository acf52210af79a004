package com.nokia.mobile.services.driver.mms.eaif;

/**
 * Header tables of the MMS PDUs, one per message type, after the MMS encapsulation.
 * Row 0 holds the header names in the order the PDU carries them, row 1 holds "M"
 * (mandatory) or "O" (optional) for each. Entry 0 is X-Mms-Message-Type, which the
 * encoder writes first itself. Content-Type, where present, is last, because the
 * message body follows it.
 */
public interface MMSTransactionTypes {

	/** m-send-req */
	static final String[][] m_send_req = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version", "Date",
		  "From", "To", "Cc", "Bcc", "Subject", "X-Mms-Message-Class", "X-Mms-Expiry",
		  "X-Mms-Delivery-Time", "X-Mms-Priority", "X-Mms-Sender-Visibility",
		  "X-Mms-Delivery-Report", "X-Mms-Read-Report", "Content-Type" },
		{ "M", "M", "M", "O",
		  "M", "O", "O", "O", "O", "O", "O",
		  "O", "O", "O",
		  "O", "O", "M" }
	};

	/** m-send-conf */
	static final String[][] m_send_conf = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version",
		  "X-Mms-Response-Status", "X-Mms-Response-Text", "Message-ID" },
		{ "M", "M", "M",
		  "M", "O", "O" }
	};

	/** m-notification-ind */
	static final String[][] m_notification_ind = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version", "From",
		  "Subject", "X-Mms-Message-Class", "X-Mms-Message-Size", "X-Mms-Expiry",
		  "X-Mms-Content-Location" },
		{ "M", "M", "M", "O",
		  "O", "M", "M", "M",
		  "M" }
	};

	/** m-notifyresp-ind */
	static final String[][] m_notifyresp_ind = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version", "X-Mms-Status",
		  "X-Mms-Report-Allowed" },
		{ "M", "M", "M", "M",
		  "O" }
	};

	/** m-retrieve-conf */
	static final String[][] m_retrieve_conf = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version", "Message-ID",
		  "Date", "From", "To", "Cc", "Subject", "X-Mms-Message-Class", "X-Mms-Priority",
		  "X-Mms-Delivery-Report", "X-Mms-Read-Report", "X-Mms-Retrieve-Status",
		  "X-Mms-Retrieve-Text", "X-Mms-Previously-Sent-By", "X-Mms-Previously-Sent-Date",
		  "Content-Type" },
		{ "M", "O", "M", "O",
		  "M", "O", "O", "O", "O", "O", "O",
		  "O", "O", "O",
		  "O", "O", "O",
		  "M" }
	};

	/** m-acknowledge-ind */
	static final String[][] m_acknowledge_ind = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version",
		  "X-Mms-Report-Allowed" },
		{ "M", "M", "M",
		  "O" }
	};

	/** m-delivery-ind */
	static final String[][] m_delivery_ind = {
		{ "X-Mms-Message-Type", "X-Mms-MMS-Version", "Message-ID", "To", "Date",
		  "X-Mms-Status" },
		{ "M", "M", "M", "M", "M",
		  "M" }
	};

	/** m-read-rec-ind */
	static final String[][] m_read_rec_ind = {
		{ "X-Mms-Message-Type", "X-Mms-MMS-Version", "Message-ID", "To", "From", "Date",
		  "X-Mms-Read-Status" },
		{ "M", "M", "M", "M", "M", "O",
		  "M" }
	};

	/** m-read-orig-ind */
	static final String[][] m_read_orig_ind = {
		{ "X-Mms-Message-Type", "X-Mms-MMS-Version", "Message-ID", "To", "From", "Date",
		  "X-Mms-Read-Status" },
		{ "M", "M", "M", "M", "M", "M",
		  "M" }
	};

	/** m-forward-req */
	static final String[][] m_forward_req = {
		{ "X-Mms-Message-Type", "X-Mms-Transaction-ID", "X-Mms-MMS-Version", "Date",
		  "From", "To", "Cc", "Bcc", "X-Mms-Expiry", "X-Mms-Delivery-Time",
		  "X-Mms-Report-Allowed", "X-Mms-Delivery-Report", "X-Mms-Read-Report",
		  "X-Mms-Content-Location" },
		{ "M", "M", "M", "O",
		  "M", "O", "O", "O", "O", "O",
		  "O", "O", "O",
		  "M" }
	};

	/** m-forward-conf, the same headers as m-send-conf */
	static final String[][] m_forward_conf = m_send_conf;

}
