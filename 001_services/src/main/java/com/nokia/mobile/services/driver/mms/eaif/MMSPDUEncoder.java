package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.api.mms.util.Utility;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Implementation of EAIF. This is MMS encoder that creates binary stream from
 * MMS message.
 * 
 */
public class MMSPDUEncoder implements IMMConstants, MMSTransactionTypes {

	/**
	 * One instance encodes one message at a time: setMessage, then encodeMessage, then getMessage.
	 * The fields below carry state between the setters during one encode, so one instance serves
	 * one encode at a time.
	 */
	private static Logger m_logger = null;
	private MMSMessage m_Message = null;
	private boolean m_bMessageAvailable = false;

	/**
	 * True while the current message is multipart/related. It is set in setContentType before the
	 * parts are encoded and read by encodePart.
	 */
	private boolean m_bMultipartRelated = true;
	private boolean m_bMessageEcoded = false;
	private ByteArrayOutputStream m_Out = null;
	/**
	 * Header table for the current message type: row 0 holds the header names in output order, and
	 * row 1 holds "M" where a header is mandatory.
	 */
	private String[][] m_req = null;
	byte mMessageType;
	/**
	 * Index of the table entry being encoded; the setters use it to look up row 1.
	 */
	int m_pointer = 1;
	/**
	 * Last value built by encodeContentType.
	 */
	byte[] m_result;
	/**
	 * Set by the To, Cc and Bcc setters when a recipient is written for m-send-req, and cleared at
	 * the start of each encode.
	 */
	boolean m_isReciepentSpecified = false;

	public MMSPDUEncoder() {
		m_logger = Logger
				.getLogger("com.nokia.mobile.services.driver.mms.eaif.MMSPDUEncoder");
	}

	public void setMessage(MMSMessage aMsg) {
		// Only stores the reference; the encoding happens in encodeMessage.
		m_Message = aMsg;
		m_bMessageAvailable = true;
	}

	public byte[] getMessage() {
		// Null until encodeMessage has succeeded. Each call returns a fresh copy of the buffer.
		if (m_bMessageEcoded) {
			return m_Out.toByteArray();
		}
		return null;
	}

	/*
	 * Method allows to encode MMS to binary stream save is to file and test
	 * encoding
	 */
	public void encodeMessage() throws MMSPDUEncoderException {
		/*
		 * Debugging
		 */
		String deFlag = null;
		String deDir = null;
		// Encodes the set message into a new m_Out. The flags are cleared first, so a failed
		// encode leaves getMessage returning null and no multipart or recipient state carries over
		// from an earlier run.
		m_logger.debug("Encoding Multimedia Message.");
		m_bMessageEcoded = false;
		m_bMultipartRelated = false;
		m_isReciepentSpecified = false;

		if (!m_bMessageAvailable) {
			throw new MMSPDUEncoderException(80,
					"No multimedia message set in the encoder");
		}

		try {
			m_Out = new ByteArrayOutputStream();

			// write message type
			mMessageType = getMessageTypeCode(m_Message
					.getHeader("X-Mms-Message-Type"));
			// A missing or unknown type maps to 0x00 and falls to the default branch. The chosen
			// table fixes which headers are written, in what order, and which are mandatory.
			switch (mMessageType) {
			case (byte) 0x80: // m-send-req
				m_req = MMSTransactionTypes.m_send_req;
				m_logger.debug("m_send_req");
				break;
			case (byte) 0x81: // m-send-conf
				m_req = MMSTransactionTypes.m_send_conf;
				m_logger.debug("m_send_conf");
				break;
			case (byte) 0x82: // m-notification-ind
				m_req = MMSTransactionTypes.m_notification_ind;
				m_logger.debug("m_notification_ind");
				break;
			case (byte) 0x83: // m-notifyresp-ind
				m_req = MMSTransactionTypes.m_notifyresp_ind;
				m_logger.debug("m_notifyresp_ind");
				break;
			case (byte) 0x84: // m-retrieve-conf
				m_req = MMSTransactionTypes.m_retrieve_conf;
				m_logger.debug("m_retrieve_conf");
				break;
			case (byte) 0x85: // m-acknowledge-ind
				m_req = MMSTransactionTypes.m_acknowledge_ind;
				m_logger.debug("m_acknowledge_ind");
				break;
			case (byte) 0x86: // m-delivery-ind
				m_req = MMSTransactionTypes.m_delivery_ind;
				m_logger.debug("m_delivery_ind");
				break;
			case (byte) 0x87: // m-read-rec-ind
				m_req = MMSTransactionTypes.m_read_rec_ind;
				m_logger.debug("m_read_rec_ind");
				break;
			case (byte) 0x88: // m-read-orig-ind
				m_req = MMSTransactionTypes.m_read_orig_ind;
				m_logger.debug("m_read_orig_ind");
				break;
			case (byte) 0x89: // m-forward-req
				m_req = MMSTransactionTypes.m_forward_req;
				m_logger.debug("m_forward_req");
				break;
			case (byte) 0x8A: // m-forward-conf
				m_req = MMSTransactionTypes.m_forward_conf;
				m_logger.debug("m_forward_conf");
				break;
			default: // if mandatory field "message-type" is not exist or
						// with inappropriate value
				m_Out.close();
				throw new MMSPDUEncoderException(12,
						"[X-Mms-Message-Type] Message format corrupt, an element value format is inappriopriate or incorrect.");
			}// switch

			// X-Mms-Message-Type is written first, ahead of every table entry.
			m_Out.write(0x8C); // X-Mms-Message-Type field code
			m_Out.write(mMessageType);

			// m_pointer is a field, not a local, because each setter reads m_req[1][m_pointer] to
			// learn whether its header is mandatory ("M") for this message type. The loop starts
			// at entry 1.
			m_pointer = 1;
			while (m_pointer < m_req[0].length) { // for each element in TABLE
				// write encoded header to
				// binary stream
				encodeHeader(m_req[0][m_pointer]);
				m_pointer++;
			}// while

			// This is set before the dump below because getMessage returns null until the flag is
			// true.
			m_bMessageEcoded = true;
			/*
			 * Debugging
			 */
			deFlag = System.getProperty("nmslib.isDumpEnabled", "false");
			deDir = System.getProperty("nmslib.logdir", ".");
			if (deFlag.equalsIgnoreCase("true")) {
				byte[] result = getMessage();
				String fname = deDir + "/OUT" + System.currentTimeMillis()
						+ ".mms";
				FileOutputStream fos = new FileOutputStream(fname);
				fos.write(result);
				fos.close();
			}

		}// try
		catch (Exception e) {
			m_logger.error("Encode message failed. " + e.getMessage());
			// Encoder errors keep their code. Anything else, such as an IOException or a runtime
			// exception from a setter, is reported with code -1.
			if (e instanceof MMSPDUEncoderException) {
				throw new MMSPDUEncoderException(((MMSPDUEncoderException) e)
						.getErrorCode(), e.getMessage());
			} else {
				throw new MMSPDUEncoderException(-1, e.getMessage());
			}
		}// catch
	}// encodeMessage

	public void reset() {
		// Clears the message and the output; the next encodeMessage fails with code 80 until
		// setMessage is called again.
		m_Message = null;
		m_bMultipartRelated = false;
		m_bMessageAvailable = false;
		m_bMessageEcoded = false;
		m_Out = null;
	}// reset

	/**
	 * returns code of MessageType header value
	 */
	private byte getMessageTypeCode(String aVal) {
		// Maps the X-Mms-Message-Type text, matched exactly and case-sensitively, to a code from
		// 0x80 to 0x8A. Null or any other text gives 0x00, which encodeMessage rejects.
		if (aVal == null) {
			return (byte) 0x00;
		} else if ("m-send-req".equals(aVal)) {
			return (byte) 0x80;
		} else if ("m-send-conf".equals(aVal)) {
			return (byte) 0x81;
		} else if ("m-notification-ind".equals(aVal)) {
			return (byte) 0x82;
		} else if ("m-notifyresp-ind".equals(aVal)) {
			return (byte) 0x83;
		} else if ("m-retrieve-conf".equals(aVal)) {
			return (byte) 0x84;
		} else if ("m-acknowledge-ind".equals(aVal)) {
			return (byte) 0x85;
		} else if ("m-delivery-ind".equals(aVal)) {
			return (byte) 0x86;
		} else if ("m-read-rec-ind".equals(aVal)) {
			return (byte) 0x87;
		} else if ("m-read-orig-ind".equals(aVal)) {
			return (byte) 0x88;
		} else if ("m-forward-req".equals(aVal)) {
			return (byte) 0x89;
		} else if ("m-forward-conf".equals(aVal)) {
			return (byte) 0x8A;
		}
		return (byte) 0x00; // unknown message type
	}// getMessageTypeCode

	/**
	 * method set for all MMS-Headers header values from MMS Message
	 */
	private void encodeHeader(String aVal) throws Exception {

		// Dispatches one table entry to its setter by exact header name; an unknown name writes
		// nothing. The header octets come out in table order, not in the order of the tests here.
		if ("Bcc".equals(aVal)) {
			setBcc();
		}

		if ("Cc".equals(aVal)) {
			setCC();
		}

		if ("X-Mms-Content-Location".equals(aVal)) {
			setContentLocation();
		}

		if ("Content-Type".equals(aVal)) {
			setContentType();
		}

		if ("Date".equals(aVal)) {
			setDate();
		}

		if ("X-Mms-Delivery-Report".equals(aVal)) {
			setDeliveryReport();
		}

		if ("X-Mms-Delivery-Time".equals(aVal)) {
			setDeliveryTime();
		}

		if ("X-Mms-Expiry".equals(aVal)) {
			setExpiry();
		}

		if ("From".equals(aVal)) {
			setFrom();
		}

		if ("X-Mms-Message-Class".equals(aVal)) {
			setMessageClass();
		}

		if ("Message-ID".equals(aVal)) {
			setMessageID();
		}

		if ("X-Mms-Message-Type".equals(aVal))
			setMessageType();

		if ("X-Mms-MMS-Version".equals(aVal)) {
			setMmsVersion();
		}

		if ("X-Mms-Message-Size".equals(aVal)) {
			setMessageSize();
		}

		if ("X-Mms-Priority".equals(aVal)) {
			setPriority();
		}

		if ("X-Mms-Read-Report".equals(aVal)) {
			setReadReply();
		}

		if ("X-Mms-Report-Allowed".equals(aVal)) {
			setReportAllowed();
		}

		if ("X-Mms-Response-Status".equals(aVal)) {
			setResponseStatus();
		}

		if ("X-Mms-Response-Text".equals(aVal)) {
			setResponseText();
		}

		if ("X-Mms-Sender-Visibility".equals(aVal)) {
			setSenderVisibility();
		}

		if ("X-Mms-Status".equals(aVal)) {
			setStatus();
		}

		if ("Subject".equals(aVal)) {
			setSubject();
		}

		if ("To".equals(aVal)) {
			setTo();
		}

		if ("X-Mms-Transaction-ID".equals(aVal)) {
			setTransactionId();
		}

		if ("X-Mms-Retrieve-Status".equals(aVal)) {
			setRetrieveStatus();
		}

		if ("X-Mms-Retrieve-Text".equals(aVal)) {
			setRetrieveText();
		}

		if ("X-Mms-Read-Status".equals(aVal)) {
			setReadStatus();
		}

		if ("X-Mms-Reply-Charging".equals(aVal)) {
			setReplyCharging();
		}

		if ("X-Mms-Reply-Charging-Deadline".equals(aVal)) {
			setReplyChargingDeadline();
		}

		if ("X-Mms-Reply-Charging-ID".equals(aVal)) {
			setReplyChargingID();
		}

		if ("X-Mms-Reply-Charging-Size".equals(aVal)) {
			setReplyChargingSize();
		}

		if ("X-Mms-Previously-Sent-By".equals(aVal)) {
			setPreviouslySentBy();
		}

		if ("X-Mms-Previously-Sent-Date".equals(aVal)) {
			setPreviouslySentDate();
		}
	}// encodeHeader

	/**
	 * method set Bcc header value in binary stream
	 */
	private void setBcc() throws MMSPDUEncoderException, IOException {
		// Writes one Bcc field per address as a zero-terminated UTF-8 string; addresses whose
		// toString is null are skipped.
		String strValue = null;
		if (m_Message.getBCC().length > 0) {
			MMSAddress[] bccAddress = m_Message.getBCC();
			for (int i = 0; i < bccAddress.length; i++) {
				strValue = (bccAddress[i]).toString();
				if (strValue != null) {
					m_Out.write(0x81); // Bcc field code
					m_Out.write(strValue.getBytes("UTF8"));
					m_Out.write(0);
				}
			}
			if (mMessageType == (byte) 0x80) {
				m_isReciepentSpecified = true;
			}
		}// if
		// For m-send-req (mMessageType 0x80) at least one recipient is required. The flag is also
		// set by setTo and setCC, so this check holds only if To and Cc come before Bcc in the
		// table. If Bcc comes first, a message whose only recipients are in To fails here.
		if (m_isReciepentSpecified == false) {
			if (mMessageType == (byte) 0x80) {
				m_Out.close();
				throw new MMSPDUEncoderException(1,
						"[Bcc] No recipient(s) specified in the fields 'To','Cc' or 'Bcc' of the Multimedia Message.");
			}
		}
	}// setBcc

	/**
	 * method set Cc header value in binary stream
	 */
	private void setCC() throws MMSPDUEncoderException, IOException {
		// Same layout as Bcc, under code 0x82. An empty Cc list is an error only when the table
		// marks Cc mandatory.
		String strValue = null;
		if (m_Message.getCC().length > 0) {
			MMSAddress[] ccAddress = m_Message.getCC();
			for (int i = 0; i < ccAddress.length; i++) {
				strValue = (ccAddress[i]).toString();
				if (strValue != null) {
					m_Out.write(0x82); // Cc field code
					m_Out.write(strValue.getBytes("UTF8"));
					m_Out.write(0);
				}
			}
			if (mMessageType == (byte) 0x80) {
				m_isReciepentSpecified = true;
			}
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				throw new MMSPDUEncoderException(2,
						"[Cc] No recipient(s) specified in the field 'Cc' of the Multimedia Message.");
			}// if
		}// else
	}// setCC

	/**
	 * method set ContentType header value in binary stream
	 */
	private void setContentType() throws MMSPDUEncoderException, IOException {
		// Writes the Content-Type header and then the whole message body, which is the part count
		// followed by every part. Because the body follows straight away, Content-Type must be the
		// last entry in the header table; any header encoded after it would land inside the body.
		// m_bMultipartRelated is set here before the parts are encoded, since encodePart reads it
		// to require and write each part's Content-ID.
		try {
			if (m_Message.getContentType() == null) {
				m_Out.close();
				throw new MMSPDUEncoderException(4,
						"[Content-Type] The field Content-Type of the Multimedia Message is not specified.");
			}// if

			m_bMultipartRelated = false;
			m_Out.write(0x84); // Content-Type field code

			byte[] cTypeBytes = encodeContentType(m_Message.getContentType());
			byte ctype = cTypeBytes[0];

			// 0xB3 is the first octet of the encoded multipart/related type. For it the value is
			// rebuilt below with Start and Type parameters rather than writing cTypeBytes as they
			// are.
			if (ctype == (byte) 0xB3) { // multipart/related
				m_bMultipartRelated = true;

				MultipartMimeContent mprtmc = (MultipartMimeContent) m_Message
						.getContent();

				// Starts at 1 for the 0xB3 type octet.
				int valueLength = 1;
				String paramTypeVal = null;
				String paramStartVal = m_Message.getPresentationId();
				MimePart mp = null;

				if (paramStartVal == null || paramStartVal.length() == 0 // empty
																			// start
																			// paramater
				) {
					// the first part is used for presentation, handled below
				}// if
				else {
					mp = mprtmc.getBodyPart(paramStartVal);
					if (mp != null) {
						paramTypeVal = mp.getContentType();
					}// if
				}// else

				// This is the fallback used when no presentation id is given or no part carries
				// it; the first part is then treated as the presentation part. A given id is
				// copied onto the first part's Content-ID so that Start names a real part; an
				// empty id is copied too. With no id, Start is taken from the first part's own
				// Content-ID. In every case Type comes from the first part.
				if (paramStartVal == null || paramStartVal.length() == 0
						|| mp == null) {
					// the part being used for presentation is first
					// and we should set the parameter start
					if (paramStartVal != null) {
						mprtmc.getBodyPart(0).setContentID(paramStartVal);
					}// if
					else {
						// the part used for presentation has not specified and
						// is
						// first part
						// and we should set the parameter start from the first
						// part
						paramStartVal = mprtmc.getBodyPart(0).getContentID();
					}// else
					// huristically select the type parameter from the first
					// part
					// though it is not necessary that it
					// is the one being used for presentation
					paramTypeVal = mprtmc.getBodyPart(0).getContentType();
				}// if

				boolean isParamStartValPresent = paramStartVal != null
						&& paramStartVal.length() > 0;
				boolean isParamTypeValPresent = paramTypeVal != null
						&& paramTypeVal.length() > 0;

				// Value-length covers the type octet plus each present parameter as code, UTF-8
				// bytes and zero terminator. A 3-byte start and a 16-byte type give 1 + (1 + 3 +
				// 1) + (1 + 16 + 1) = 24, which fits in a single length octet.
				if (isParamStartValPresent) {
					valueLength += 1; // for Start-parameter
					valueLength += paramStartVal.getBytes("UTF8").length;
					valueLength += 1; // for QuotedString terminator
				}// if
				if (isParamTypeValPresent) {
					valueLength += 1; // for Type-parameter
					valueLength += paramTypeVal.getBytes("UTF8").length;
					valueLength += 1; // for QuotedString terminator
				}// if
				else {
					m_logger
							.info("The 'type' parameter, specifying the MIME media type of the 'root' body part, of Content-Type header is missing. ");
				}
				// This goes out before the type octet. writeValueLength switches to 0x1F plus a
				// Uintvar once the value exceeds 30.
				writeValueLength(valueLength);

				// now write the content type and all the parameters of
				// Content-Type-value
				m_Out.write(0xB3); // multipart/related
				if (isParamStartValPresent) {
					m_Out.write(0x8A); // Start parameter
					m_Out.write(paramStartVal.getBytes("UTF8"));
					m_Out.write(0);
				}// if
				if (isParamTypeValPresent) {
					m_Out.write(0x89); // Type parameter
					m_Out.write(paramTypeVal.getBytes("UTF8"));
					m_Out.write(0);
				}// if
			}// if
			else {
				m_Out.write(cTypeBytes);
			}
		}// try
		catch (Exception ex) {
			// Any failure in this block, including the code-4 exception above and content that is
			// not a MultipartMimeContent, is reported as code 4 with this generic message.
			throw new MMSPDUEncoderException(4,
					"Error encoding Multipart data and Content-Type.");
		}// catch

		MultipartMimeContent mprtmc = null;
		try
		{
			// The body comes from getMultipart(). A null result means there is nothing to send and
			// is an error, not an empty body.
			mprtmc = m_Message.getMultipart();
			if(mprtmc != null)
			{
				int nPartsCount = mprtmc.getSize();
				// The part count is a Uintvar and comes before the parts.
				writeUintvar(nPartsCount);
	
				MimePart part = null;
				boolean bRetVal = false;
				for (int i = 0; i < nPartsCount; i++)
				{
					part = mprtmc.getBodyPart(i);
					// encodePart writes the part's headers and data to m_Out; it returns false
					// only for a null part.
					bRetVal = encodePart(part);
					if (!bRetVal)
					{
						m_Out.close();
						throw new MMSPDUEncoderException(95,
								"The entry having Content-id = "
										+ part.getContentID()
										+ " cannot be encoded.");
					}// if
				}// for
			}//if
			else
			{
				m_logger.info("Trying to send the empty message.");
				throw new MMSPDUEncoderException(95,"Trying to send the empty message.");
			}
		}
		catch(DriverException ex)
		{
			throw new MMSPDUEncoderException(95,ex.getMessage());
		}
	}// setContentType

	/* the X-Mms-Message-Type header is written in encodeMessage */
	private void setMessageType() {
	}// setMessageType

	/**
	 * method set Date header value in binary stream
	 */
	private void setDate() throws MMSPDUEncoderException, IOException {
		// Date is a Long-integer of whole seconds: a length octet, then the value octets. The
		// division drops the milliseconds.
		Date sentDate = m_Message.getSentDate();
		if (sentDate != null) {
			long secs = sentDate.getTime() / 1000;
			int[] data = EncodeMultiByteNumber(secs);

			if (data == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(5,
						"[Date] An error occurred encoding the sent date of the Multimedia Message.");
			}
			m_Out.write(0x85); // Date field code
			int nCount = data[0];
			m_Out.write(nCount);
			for (int i = 1; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if
		else if (m_req[1][m_pointer].equals("M")) {
			throw new MMSPDUEncoderException(5,
					"No date specified in the field 'Date' of the Multimedia Message.");
		}
	}// setDate

	/**
	 * method set delivery report value in binary stream.
	 * @throws IOException 
	 * @throws MMSPDUEncoderException 
	 */
	private void setDeliveryReport() throws MMSPDUEncoderException, IOException {

		String deliveryRap = m_Message.getHeader("X-Mms-Delivery-Report");

		// For an m-send-req of class Auto (0x83), a present Delivery-Report is forced to No, as
		// setReadReply does for Read-Report. Every other message writes the header's value below.
		if (mMessageType == (byte) 0x80
				&& getMessageClassCode(m_Message.getHeader("X-Mms-Message-Class")) == (byte) 0x83) {
			String messageClass = m_Message.getHeader("X-Mms-Message-Class");
			if (deliveryRap != null && messageClass != null
					&& getMessageClassCode(messageClass) == (byte) 0x83) {
				m_Out.write(0x86); // X-Mms-Delivery-Report field code
				m_Out.write(0x81);// No
			}// if
			else if (m_req[1][m_pointer].equals("M")) {
				throw new MMSPDUEncoderException(6,
						"[X-Mms-Delivery-Report] An error occurred encoding field of the Multimedia Message.");
			}// else
		}// if

		else {
			// Only the exact value "Yes" encodes as 0x80; any other present value encodes as No.
			if (deliveryRap != null) {
				m_Out.write(0x86); // X-Mms-Delivery-Report field code

				if (deliveryRap.equals("Yes")) {
					m_Out.write(0x80);// Yes
				}// if
				else {
					m_Out.write(0x81);// No
				}// else
			}// if
			else {
				if (m_req[1][m_pointer].equals("M")) {
					throw new MMSPDUEncoderException(6,
							"[X-Mms-Delivery-Report] No value specified in the field 'X-Mms-Delivery-Report' of the Multimedia Message.");
				}

			}
		}
	}// setDeliveryReport

	/**
	 * method set Delivery-Time header value in binary stream
	 */
	private void setDeliveryTime() throws MMSPDUEncoderException, IOException {
		// Delivery-Time uses the absolute-time form: Value-length, token 0x80, then the
		// Long-integer (its length octet and value octets). Value-length is nCount + 2 for the
		// token and the length octet, so a 4-octet seconds value gives 0x87 0x06 0x80 0x04
		// followed by four value octets.
		if (m_Message.getDeliveryDate() != null) {
			long secs = (m_Message.getDeliveryDate()).getTime() / 1000;
			int[] data = EncodeMultiByteNumber(secs);

			if (data == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(7,
						"[X-Mms-Delivery-Time] An error occurred encoding field of the Multimedia Message.");
			}// if
			int nCount = data[0];
			// the length octet of the long integer is written with the data
			m_Out.write(0x87); // X-Mms-Delivery-Time field code
			writeValueLength(nCount + 2);
			m_Out.write(0x80); // absolute time
			// Starts at 0 so that data[0], the Long-integer length octet, is written before the
			// value.
			for (int i = 0; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				throw new MMSPDUEncoderException(7,
						"[X-Mms-Delivery-Time] No value specified in the field 'X-Mms-Delivery-Time' of the Multimedia Message.");
			}
		}// else
	}// setDeliveryTime

	/**
	 * method set Expiry header value in binary stream
	 */
	private void setExpiry() throws MMSPDUEncoderException, IOException {
		// Same absolute-time layout as Delivery-Time, under code 0x88.
		if (m_Message.getExpiryDate() != null) {
			long secs = m_Message.getExpiryDate().getTime() / 1000;
			int[] data = EncodeMultiByteNumber(secs);

			if (data == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(8,
						"[X-Mms-Expiry] An error occurred encoding the X-Mms-Expiry field of the Multimedia Message. The field is set to null.");
			}// if
			int nCount = data[0];

			// the length octet of the long integer is written with the data
			m_Out.write(0x88); // X-Mms-Expiry field code
			writeValueLength(nCount + 2);
			m_Out.write(0x80);// Absolute time
			for (int i = 0; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if
		else if (m_req[1][m_pointer].equals("M") == true) {
			throw new MMSPDUEncoderException(8,
					"[X-Mms-Expiry] No value specified in the field 'X-Mms-Expiry'  of the Multimedia Message.");
		}
	}// setExpiry

	/**
	 * method set From header value in binary stream
	 */
	private void setFrom() throws MMSPDUEncoderException, IOException {
		// The From value is a Value-length, the address-present token 0x80, the UTF-8 address, and
		// a zero.
		String strValue = null;
		if (m_Message.getFROM() != null) {
			strValue = m_Message.getFROM().toString();
			// A sender whose text is null or empty is an error rather than being treated as
			// absent.
			if (strValue == null || strValue.equals("")) {
				m_Out.close();
				throw new MMSPDUEncoderException(9,
						"[From] No sender (the 'From' field) specified in the Multimedia Message.");
			}// if

			m_Out.write(0x89); // From field code
			// The length is the UTF-8 byte count plus 2 for the token and the terminator, so a
			// 20-byte address gives 22.
			writeValueLength(strValue.getBytes("UTF8").length + 2);
			m_Out.write(0x80);
			m_Out.write(strValue.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		else { // if no sender
			// With no sender the value is the insert-address token alone: Value-length 1, then
			// 0x81.
			m_Out.write(0x89); // From field code
			m_Out.write(1);
			m_Out.write(0x81);// insert-address token
		}// else
	}// setFrom

	/**
	 * method set MessageClass header value in binary stream
	 */
	private void setMessageClass() throws MMSPDUEncoderException, IOException {
		// Unrecognised class names are rejected with code 10 instead of being written as 0x00.
		String messageClass = m_Message.getHeader("X-Mms-Message-Class");
		if (messageClass != null) {
			if (getMessageClassCode(messageClass) == 0x00) // not any of the
															// values Personal,
															// Advertisement,
															// Informational ,
															// Auto
			{
				m_Out.close();
				throw new MMSPDUEncoderException(10,
						"[X-Mms-Message-Class] An error occurred encoding the X-Mms-Message-Class field of the Multimedia Message.");
			}// if
			m_Out.write(0x8A); // X-Mms-Message-Class field code
			m_Out.write(getMessageClassCode(messageClass));
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				throw new MMSPDUEncoderException(10,
						"[X-Mms-Message-Class] No message class specified in the field 'X-Mms-Message-Class' of the Multimedia Message.");
			}
		}// else
	}// setMessageClass

	/**
	 * method set MessageID header value in binary stream
	 */
	private void setMessageID() throws MMSPDUEncoderException, IOException {
		// Written as a zero-terminated UTF-8 text string. A missing value is an error only when
		// the table marks it mandatory.
		String msgId = m_Message.getHeader("Message-ID");
		if (msgId != null) {
			m_Out.write(0x8B); // Message-ID field code
			m_Out.write(msgId.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(11,
						"[Message-ID] The field Message-ID of the Multimedia Message is null.");
			}// if
		}// else
	}// setMessageID

	/**
	 * method set MmsVersion header value in binary stream
	 */
	private void setMmsVersion() throws MMSPDUEncoderException, IOException {
		// encodeMMSVersion writes the field code 0x8D itself and returns the value octet, so the
		// code always comes before the value.
		String mmsVer = m_Message.getHeader("X-Mms-MMS-Version");
		if (mmsVer != null) {
			m_Out.write(encodeMMSVersion(mmsVer));
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(13,
						"[X-Mms-MMS-Version] The field X-Mms-MMS-Version of the Multimedia Message is null.");
			}// if
		}// else
	}// setMmsVersion

	/**
	 * method set Priority header value in binary stream
	 */
	private void setPriority() throws MMSPDUEncoderException, IOException {
		String priority = m_Message.getHeader("X-Mms-Priority");
		if (priority != null) {
			m_Out.write(0x8F); // X-Mms-Priority field code
			m_Out.write(getPriorityCode(priority));
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(15,
						"[X-Mms-Priority] No message priority specified in the field 'X-Mms-Priority' of the Multimedia Message.");
			}// if
		}// else
	}// setPriority

	/**
	 * method set ReadReply header value in binary stream
	 */
	private void setReadReply() throws MMSPDUEncoderException, IOException {
		// Read-Report is always written, whether or not the table marks it mandatory. For an Auto
		// class message (0x83) it is forced to No regardless of the read report flag.
		boolean readReport = m_Message.getReadReportFlag();
		String messageClass = m_Message.getHeader("X-Mms-Message-Class");
		if (messageClass != null && getMessageClassCode(messageClass) == (byte) 0x83) {
			m_Out.write(0x90); // X-Mms-Read-Report field code
			m_Out.write(0x81);// No
		}// if
		else {
			m_Out.write(0x90); // X-Mms-Read-Report field code
			if (readReport == true) {
				m_Out.write(0x80);// Yes
			}// if
			else {
				m_Out.write(0x81);// No
			}// else
		}// else
	}// setReadReply

	/**
	 * method set SenderVisibility header value in binary stream
	 */
	private void setSenderVisibility() throws MMSPDUEncoderException,
			IOException {
		// Only the exact value "Hide" gives 0x80; any other present value gives 0x81.
		String senderVisib = m_Message.getHeader("X-Mms-Sender-Visibility");
		if (senderVisib != null) {
			m_Out.write(0x94); // X-Mms-Sender-Visibility field code
			m_Out.write((senderVisib.equals("Hide")) ? 0x80 : 0x81);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(
						20,
						"[X-Mms-Sender-Visibility] No message sender visibility specified in the field 'X-Mms-Sender-Visibility' of the Multimedia Message.");
			}// if
		}// else
	}// setSenderVisibility

	/**
	 * method set Status header value in binary stream
	 */
	private void setStatus() throws MMSPDUEncoderException, IOException {
		// Unrecognised status text is rejected with code 21 instead of being written as 0x00.
		if (m_Message.getStatus() != null) {

			if (getMessageStatusCode(m_Message.getStatus()) == 0x00) { // status
																		// value
																		// not
																		// recognised
				m_Out.close();
				throw new MMSPDUEncoderException(21,
						"[X-Mms-Status] An error occurred encoding the 'X-Mms-Status' field of the Multimedia Message.");
			}// if
			m_Out.write(0x95); // X-Mms-Status field code
			m_Out.write(getMessageStatusCode(m_Message.getStatus()));
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(21,
						"[X-Mms-Status] No message status specified in the field 'X-Mms-Status' of the Multimedia Message.");
			}// if
		}// else
	}// setStatus

	/**
	 * method set Subject header value in binary stream
	 */
	private void setSubject() throws MMSPDUEncoderException, IOException {
		// The subject is sent as an Encoded-string-value in the message's subject charset, or UTF8
		// if none is set; an empty subject is treated as absent. The cast requires m_Message to be
		// an MMSMessageImpl.
		if ((m_Message.getSubject() != null)
				&& (m_Message.getSubject().length() > 0)) {
			String encoding = ((MMSMessageImpl) m_Message)
					.getSubjectEncoding();
			if (encoding == null) {
				encoding = "UTF8";
			}// if
		
			m_Out.write(0x96); // Subject field code
			writeEncodedStringValue(m_Message.getSubject(), encoding);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(22,
						"[Subject] No message subject in the field 'Subject' of the Multimedia Message.");
			}// if
		}// else
	}// setSubject

	/**
	 * method set To header value in binary stream
	 */
	private void setTo() throws MMSPDUEncoderException, IOException {
		// Each To address becomes its own 0x97 field. For m-send-req a non-empty list also marks
		// recipients as present for the check in setBcc.
		String strValue = null;
		if (m_Message.getTO().length > 0) {
			MMSAddress[] toAdr = m_Message.getTO();
			for (int i = 0; i < toAdr.length; i++) {
				strValue = toAdr[i].toString();
				if (strValue != null) {
					m_Out.write(0x97); // To field code
					m_Out.write(strValue.getBytes("UTF8"));
					m_Out.write(0);
				}// if
			}// for
			if (mMessageType == (byte) 0x80) {
				m_isReciepentSpecified = true;
			}
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(23,
						"[To] No recipient(s) specified in the Multimedia Message.");
			}// if
		}// else
	}// setTo

	/**
	 * method set TransactionId header value in binary stream
	 */
	private void setTransactionId() throws MMSPDUEncoderException, IOException {
		String transId = m_Message.getHeader("X-Mms-Transaction-ID");
		if (transId != null) {
			m_Out.write(0x98); // X-Mms-Transaction-ID field code
			m_Out.write(transId.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(24,
						"[X-Mms-Transaction-ID] No transaction ID in the field 'X-Mms-Transaction-ID' of the Multimedia Message.");
			}// if
		}// else
	}// setTransactionId

	/**
	 * method set ReadStatus header value in binary stream
	 */
	private void setReadStatus() throws MMSPDUEncoderException, IOException {
		// "Read" in any case gives 0x80; any other present value is encoded as 0x81.
		String hVal = m_Message.getHeader("X-Mms-Read-Status");

		if (hVal != null) {
			m_Out.write(0x9B); // X-Mms-Read-Status field code
			if (hVal.equalsIgnoreCase("Read")) {
				m_Out.write(0x80); // Read
			} else {
				// lets assume deleted without being read
				m_Out.write(0x81);
			}
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(27,
						"[X-Mms-Read-Status] No read status in the field 'X-Mms-Read-Status' of the Multimedia Message.");
			}// if
		}// else
	}// setReadStatus

	/**
	 * method set ReplyCharging header value in binary stream
	 */
	private void setReplyCharging() throws MMSPDUEncoderException, IOException {
		String replyCharging = m_Message.getHeader("X-Mms-Reply-Charging");
		if (replyCharging != null) {
			m_Out.write(0x9C); // X-Mms-Reply-Charging field code
			m_Out.write(getReplyChargingCode(replyCharging));

		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(28,
						"[X-Mms-Reply-Charging] No reply charging in the field 'X-Mms-Reply-Charging' of the Multimedia Message.");
			}// if
		}// else
	}// setReplyCharging

	/**
	 * method set ReplyChargingDeadline header value in binary stream
	 */
	private void setReplyChargingDeadline() throws MMSPDUEncoderException,
			IOException {
		// The header text is parsed as a decimal number and written in the same absolute-time form
		// as Expiry.
		String replyChargingDeadline = m_Message
				.getHeader("X-Mms-Reply-Charging-Deadline");
		if (replyChargingDeadline != null) {

			long secs = 0;
			try {
				secs = Long.valueOf(replyChargingDeadline).longValue();
			}// try
			catch (NumberFormatException e) {
				m_Out.close();
				throw new MMSPDUEncoderException(29,
						"[X-Mms-Reply-Charging-Deadline] Invalid format of X-Mms-Reply-Charging-Deadline field.");
			}// catch
			int[] data = EncodeMultiByteNumber(secs);
			if (data == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(29,
						"[X-Mms-Reply-Charging-Deadline] An error occurred encoding the X-Mms-Reply-Charging-Deadline field of the Multimedia Message. The field is set to null.");
			}// if
			int nCount = data[0];
			m_Out.write(0x9D); // X-Mms-Reply-Charging-Deadline field code
			writeValueLength(nCount + 2);
			m_Out.write(0x80);
			for (int i = 0; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if

		if (m_req[1][m_pointer].equals("M")) {
			m_Out.close();
			throw new MMSPDUEncoderException(29,
					"[X-Mms-Reply-Charging-Deadline] No reply charging deadline in the field 'X-Mms-Reply-Charging-Deadline' of the Multimedia Message.");
		}// if
	}// setReplyChargingDeadline

	/**
	 * method set ReplyChargingID header value in binary stream
	 */
	private void setReplyChargingID() throws MMSPDUEncoderException,
			IOException {
		String replyChargingId = m_Message.getHeader("X-Mms-Reply-Charging-ID");
		if (replyChargingId != null) {
			m_Out.write(0x9E); // X-Mms-Reply-Charging-ID field code
			m_Out.write(replyChargingId.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		if (m_req[1][m_pointer].equals("M")) {
			m_Out.close();
			throw new MMSPDUEncoderException(30,
					"[X-Mms-Reply-Charging-ID] No reply charging ID in the field 'X-Mms-Reply-Charging-ID' of the Multimedia Message.");
		}// if
	}// setReplyChargingID

	/**
	 * method set ReplyChargingSize header value in binary stream
	 */
	private void setReplyChargingSize() throws MMSPDUEncoderException,
			IOException {
		String replyChargingSize = m_Message.getHeader("X-Mms-Reply-Charging-Size");
		if (replyChargingSize != null) {

			long size = 0;
			try {
				size = Long.valueOf(replyChargingSize).longValue();
			}// try
			catch (NumberFormatException e) {
				m_Out.close();
				throw new MMSPDUEncoderException(31,
						"[X-Mms-Reply-Charging-Size] Invalid format of X-Mms-Charging-Size.");
			}// catch
			// The size is a Long-integer: a count octet, then the value octets.
			int[] data = EncodeMultiByteNumber(size);
			if (data == null) {
				m_Out.close();
				throw new MMSPDUEncoderException(31,
						"[X-Mms-Reply-Charging-Size] An error occurred encoding the X-Mms-Charging-Size field of the Multimedia Message.");
			}// if
			m_Out.write(0x9F); // X-Mms-Reply-Charging-Size field code
			int nCount = data[0];
			m_Out.write(nCount);
			for (int i = 1; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if
		if (m_req[1][m_pointer].equals("M")) {
			m_Out.close();
			throw new MMSPDUEncoderException(31,
					"[X-Mms-Reply-Charging-Size] No message size in the field 'X-Mms-Charging-Size' of the Multimedia Message.");
		}// if
	}// setReplyChargingSize

	/**
	 * method set ContentLocation header value in binary stream
	 */
	private void setContentLocation() throws MMSPDUEncoderException,
			IOException {
		String contentLocation = m_Message
				.getHeader("X-Mms-Content-Location");
		if (contentLocation != null) {
			m_Out.write(0x83); // X-Mms-Content-Location field code
			m_Out.write(contentLocation.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(3,
						"[X-Mms-Content-Location] No content location in the field 'X-Mms-Content-Location' of the Multimedia Message.");
			}// if
		}// else
	}// setContentLocation

	/**
	 * method set ReportAllowed header value in binary stream
	 */
	private void setReportAllowed() throws MMSPDUEncoderException, IOException {
		String repAllowed = m_Message.getHeader("X-Mms-Report-Allowed");
		if (repAllowed != null) {
			m_Out.write(0x91); // X-Mms-Report-Allowed field code
			if (repAllowed.equals("Yes")) {
				m_Out.write(0x80);// Yes
			}// if
			else {
				m_Out.write(0x81);// No
			}// else

		}// if
		if (m_req[1][m_pointer].equals("M")) {
			m_Out.close();
			throw new MMSPDUEncoderException(17,
					"[X-Mms-Report-Allowed] No report allowed in the field 'X-Mms-Report-Allowed' of the Multimedia Message.");
		}// if
	}// setReportAllowed

	/**
	 * method set ResponseStatus header value in binary stream
	 */
	private void setResponseStatus() throws MMSPDUEncoderException, IOException {
		// val starts at 0xE0, so response text matching none of the names below (compared ignoring
		// case) is sent as Error-permanent-failure. Every test runs, but the names are distinct,
		// so at most one matches.
		String respText = m_Message.getHeader("X-Mms-Response-Status");
		if (respText != null) {
			m_Out.write(0x92); // X-Mms-Response-Status field code
			int val = 0xE0;

			if (respText.equalsIgnoreCase("Ok")) {
				val = 0x80;
			}// if
			if (respText.equalsIgnoreCase("Error-unspecified")) {
				val = 0x81;
			}// if
			if (respText.equalsIgnoreCase("Error-service-denied")) {
				val = 0x82;
			}// if
			if (respText.equalsIgnoreCase("Error-message-format-corrupt")) {
				val = 0x83;
			}// if
			if (respText.equalsIgnoreCase("Error-sending-address-unresolved")) {
				val = 0x84;
			}// if
			if (respText.equalsIgnoreCase("Error-message-not-found")) {
				val = 0x85;
			}// if
			if (respText.equalsIgnoreCase("Error-content-not-accepted")) {
				val = 0x86;
			}// if
			if (respText.equalsIgnoreCase("Error-unsupported-message")) {
				val = 0x87;
			}// if
			if (respText.equalsIgnoreCase("Error-transient-failure")) {
				val = 0xC0;
			}// if
			if (respText
					.equalsIgnoreCase("Error-transient-sending-address-unresolved")) {
				val = 0xC1;
			}// if
			if (respText.equalsIgnoreCase("Error-transient-message-not-found")) {
				val = 0xC2;
			}// if
			if (respText.equalsIgnoreCase("Error-transient-network-problem")) {
				val = 0xC3;
			}// if
			if (respText.equalsIgnoreCase("Error-permanent-failure")) {
				val = 0xE0;
			}// if
			if (respText.equalsIgnoreCase("Error-permanent-service-denied")) {
				val = 0xE1;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-message-format-corrupt")) {
				val = 0xE2;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-sending-address-unresolved")) {
				val = 0xE3;
			}// if
			if (respText.equalsIgnoreCase("Error-permanent-message-not-found")) {
				val = 0xE4;
			}// if
			if (respText.equalsIgnoreCase("Error-permanent-content-not-accepted")) {
				val = 0xE5;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-charging-limitations-not-met")) {
				val = 0xE6;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-charging-request-not-accepted")) {
				val = 0xE7;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-charging-forwarding-denied")) {
				val = 0xE8;
			}// if
			if (respText
					.equalsIgnoreCase("Error-permanent-charging-not-supported")) {
				val = 0xE9;
			}// if
			m_Out.write(val);

		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(18,
						"[X-Mms-Response-Status] No response text in the field 'X-Mms-Response-Status' of the Multimedia Message.");
			}// if
		}// else
	}// setResponseStatus

	/**
	 * method set RetrieveStatus header value in binary stream
	 */
	private void setRetrieveStatus() throws MMSPDUEncoderException, IOException {
		// Same scheme as setResponseStatus: text that matches no name defaults to 0xE0.
		String retText = m_Message.getHeader("X-Mms-Retrieve-Status");
		if (retText != null) {
			m_Out.write(0x99); // X-Mms-Retrieve-Status field code
			int val = 0xE0;

			if (retText.equalsIgnoreCase("Ok")) {
				val = 0x80;
			}// if
			if (retText.equalsIgnoreCase("Error-transient-failure")) {
				val = 0xC0;
			}// if
			if (retText.equalsIgnoreCase("Error-transient-message-not-found")) {
				val = 0xC1;
			}// if
			if (retText.equalsIgnoreCase("Error-transient-network-problem")) {
				val = 0xC2;
			}// if
			if (retText.equalsIgnoreCase("Error-permanent-failure")) {
				val = 0xE0;
			}// if
			if (retText.equalsIgnoreCase("Error-permanent-service-denied")) {
				val = 0xE1;
			}// if
			if (retText.equalsIgnoreCase("Error-permanent-message-not-found")) {
				val = 0xE2;
			}// if
			if (retText.equalsIgnoreCase("Error-permanent-content-unsupported")) {
				val = 0xE3;
			}// if
			m_Out.write(val);

		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(25,
						"[X-Mms-Retrieve-Status] No response text in the field 'X-Mms-Retrieve-Status' of the Multimedia Message.");
			}// if
		}// else
	}// setRetrieveStatus

	/**
	 * method set ResponseText header value in binary stream
	 */
	private void setResponseText() throws MMSPDUEncoderException, IOException {
		String respText = m_Message.getHeader("X-Mms-Response-Text");
		if (respText != null) {
			m_Out.write(0x93); // X-Mms-Response-Text field code
			m_Out.write(respText.getBytes("UTF8"));
			m_Out.write(0);

		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(19,
						"[X-Mms-Response-Text] No response text in the field 'X-Mms-Response-Text' of the Multimedia Message.");
			}// if
		}// else
	}// setResponseText

	/**
	 * method set RetrieveText header value in binary stream
	 */
	private void setRetrieveText() throws MMSPDUEncoderException, IOException {
		String retrText = m_Message.getHeader("X-Mms-Retrieve-Text");
		if (retrText != null) {
			m_Out.write(0x9A); // X-Mms-Retrieve-Text field code
			m_Out.write(retrText.getBytes("UTF8"));
			m_Out.write(0);
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(26,
						"[X-Mms-Retrieve-Text] No retrieve text in the field 'X-Mms-Retrieve-Text' of the Multimedia Message.");
			}// if
		}// else
	}// setRetrieveText

	/**
	 * method set PreviouslySentBy header value in binary stream
	 */
	private void setPreviouslySentBy() throws MMSPDUEncoderException,
			IOException {
		// Each header value has the form "<forward count>,<address>" and becomes its own 0xA0
		// field. Only the first comma splits, so the address may itself contain commas.
		String[] _setPreviouslySentBy = m_Message.getHeaders("X-Mms-Previously-Sent-By");

		if (_setPreviouslySentBy != null) {
			for (int l = 0; l < _setPreviouslySentBy.length; l++) {
				String setPreviouslySentBy = _setPreviouslySentBy[l];
				if (setPreviouslySentBy != null) {
					if (setPreviouslySentBy.indexOf(",") == -1) {
						m_Out.close();
						throw new MMSPDUEncoderException(32,
								"Invalid format of X-Mms-Previously-Sent-By field.");
					}

					// value format is "<forward count>,<address>"
					String forwardCount = "";
					forwardCount += setPreviouslySentBy.substring(0,
							setPreviouslySentBy.indexOf(","));
					setPreviouslySentBy = setPreviouslySentBy
							.substring(setPreviouslySentBy.indexOf(",") + 1);

					m_logger.debug("count" + forwardCount
							+ " setPreviouslySentBy=" + setPreviouslySentBy);
					int nCount = setPreviouslySentBy.getBytes("UTF8").length;
					m_Out.write(0xA0); // X-Mms-Previously-Sent-By field code
					// parse forwardCount value
					int[] fCount = null;
					int _Count = 0;

					try {
						_Count = Integer.parseInt(forwardCount);
					}// try
					catch (Exception ex) {
						m_Out.close();
						throw new MMSPDUEncoderException(32,
								"[X-Mms-Previously-Sent-By] Invalid Forwarded-count value of X-Mms-Previously-Sent-By field.");
					}// catch
					// A count up to 127 fits one Short-integer octet, count + 0x80, so 2 becomes
					// 0x82.
					if (_Count > 127) {
						// We shall use multiple octet encoding
						fCount = EncodeMultiByteNumber(_Count);
						fCount = Arrays.copyOf(fCount, fCount[0] + 1);
					}
					else {
						// Single Octet Encoding
						fCount = new int[1];
						fCount[0] = _Count + 0x80;
					}
					// Value-length covers the count octets, the address bytes and the zero
					// terminator. "2,abc" gives 1 + 3 + 1 = 5, written as 0xA0 0x05 0x82 'a' 'b'
					// 'c' 0x00.
					writeValueLength(nCount + 1 + fCount.length);
					for (int k = 0; k < fCount.length; k++) {
						m_Out.write(fCount[k]);
					}
					m_Out.write(setPreviouslySentBy.getBytes("UTF8"));
					m_Out.write(0);
				}// if
				else {
					if (m_req[1][m_pointer].equals("M")) {
						m_Out.close();
						throw new MMSPDUEncoderException(32,
								"[X-Mms-Previously-Sent-By] No sender address in the field 'X-Mms-Previously-Sent-By' of the Multimedia Message.");
					}
				}// else
			}// for
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(32,
						"[X-Mms-Previously-Sent-By] No sender address in the field 'X-Mms-Previously-Sent-By' of the Multimedia Message.");
			}
		}// else
	}// setPreviouslySentBy

	/**
	 * method set PreviouslySentDate header value in binary stream
	 */
	private void setPreviouslySentDate() throws MMSPDUEncoderException,
			IOException {
		// Each value has the form "<forward count>,<seconds>" and becomes its own 0xA1 field:
		// Value-length, the count, then the date as a Long-integer.
		String[] _setPreviouslySentDate = m_Message.getHeaders("X-Mms-Previously-Sent-Date");

		if (_setPreviouslySentDate != null) {
			int nCount = 0;
			for (int l = 0; l < _setPreviouslySentDate.length; l++) {
				String setPreviouslySentDate = _setPreviouslySentDate[l];

				if (setPreviouslySentDate != null) {

					if (setPreviouslySentDate.indexOf(",") == -1) {
						m_Out.close();
						throw new MMSPDUEncoderException(33,
								"[X-Mms-Previously-Sent-Date] Invalid format of X-Mms-Previously-Sent-Date field.");
					}

					// value format is "<forward count>,<seconds>"
					String forwardCount = "";
					forwardCount += setPreviouslySentDate.substring(0,
							setPreviouslySentDate.indexOf(","));
					setPreviouslySentDate = setPreviouslySentDate
							.substring(setPreviouslySentDate.indexOf(",") + 1);

					long secs = 0;
					try {
						secs = Long.valueOf(setPreviouslySentDate).longValue();
					}// try
					catch (NumberFormatException e) {
						m_Out.close();
						throw new MMSPDUEncoderException(33,
								"[X-Mms-Previously-Sent-Date] Invalid format of X-Mms-Previously-Sent-Date field.");
					}// catch
					int[] data = EncodeMultiByteNumber(secs);
					if (data == null) {
						// unable to encode date
						m_Out.close();
						throw new MMSPDUEncoderException(33,
								"[X-Mms-Previously-Sent-Date] An error occurred encoding the X-Mms-Previously-Sent-Date field of the Multimedia Message. The field is set to null.");
					}// if
					nCount = data[0];

					m_Out.write(0xA1); // X-Mms-Previously-Sent-Date field code
					// parse forwardCount value
					int[] fCount = null;
					// The count is parsed outside a try, so a non-numeric count surfaces as a
					// NumberFormatException, which encodeMessage reports with code -1.
					int _Count = Integer.parseInt(forwardCount);
					if (_Count > 127) {
						// We shall use multiple octet encoding
						fCount = EncodeMultiByteNumber(_Count);
						fCount = Arrays.copyOf(fCount, fCount[0] + 1);
					}
					else {
						// Single Octet Encoding
						fCount = new int[1];
						fCount[0] = _Count + 0x80;
					}

					// Value-length is the date octets, its length octet and the count octets.
					// "1,1000" gives 2 + 1 + 1 = 4, written as 0xA1 0x04 0x81 0x02 0x03 0xE8.
					writeValueLength(nCount + 1 + fCount.length);
					for (int k = 0; k < fCount.length; k++) {
						m_Out.write(fCount[k]);
					}

					for (int i = 0; i <= nCount; i++) {
						m_Out.write(data[i]);
					}// for

				}// if

				else {
					if (m_req[1][m_pointer].equals("M")) {
						m_Out.close();
						throw new MMSPDUEncoderException(33,
								"[X-Mms-Previously-Sent-Date] No date in the field 'X-Mms-Previously-Sent-Date' of the Multimedia Message.");
					}
				}// else
			}// for
		}// if
		else {
			if (m_req[1][m_pointer].equals("M")) {
				m_Out.close();
				throw new MMSPDUEncoderException(33,
						"[X-Mms-Previously-Sent-Date] No date in the field 'X-Mms-Previously-Sent-Date' of the Multimedia Message.");
			}

		}// else
	}// setPreviouslySentDate

	/**
	 * method set MessageSize header value in binary stream
	 */
	private void setMessageSize() throws MMSPDUEncoderException, IOException {
		String msgSize = m_Message.getHeader("X-Mms-Message-Size");
		if (msgSize != null) {
			long size = 0;
			try {
				size = Long.valueOf(msgSize).longValue();
			}// try
			catch (NumberFormatException e) {
				m_Out.close();
				throw new MMSPDUEncoderException(14,
						"[X-Mms-Message-Size] Invalid format of X-Mms-Reply-Charging-Size field.");
			}// catch
			// Message-Size is a Long-integer built from the decimal header text. A size of 0
			// yields just a zero count octet.
			int[] data = EncodeMultiByteNumber(size);
			if (data == null) {
				m_Out.close();
				throw new MMSPDUEncoderException(14,
						"[X-Mms-Message-Size] An error occurred encoding the X-Mms-Reply-Charging-Size field of the Multimedia Message.");
			}// if
			m_Out.write(0x8E); // X-Mms-Message-Size field code
			int nCount = data[0];
			m_Out.write(nCount);
			for (int i = 1; i <= nCount; i++) {
				m_Out.write(data[i]);
			}// for
		}// if
		else if (m_req[1][m_pointer].equals("M")) {
			m_Out.close();
			throw new MMSPDUEncoderException(14,
					"[X-Mms-Message-Size] No reply charging reply size in the field 'X-Mms-Reply-Charging-Size' of the Multimedia Message.");
		}
	}// setMessageSize

	/*----------------------------------------------------------------------------------*/
	/*-------------------------- AUXILLARY METHODS AREA -------------------------------*/
	/*----------------------------------------------------------------------------------*/

	/**
	 * Encodes unsigned number as big-endian octets (base 256) without leading
	 * zero octets.
	 * 
	 * @param lData
	 *            long number to be encoded
	 * @return array(int), where
	 * <ul>
	 * <li>
	 * data[0]-the counter indicates number of bytes in the next elements of
	 * array
	 * <li>
	 * data[i] for i>0 - the coded bytes
	 * </ul>
	 */
	private int[] EncodeMultiByteNumber(long lData) {
		// Fills data[1..] with base-256 digits from 256^4 down to 256^0, skipping leading zeros,
		// and puts their count in data[0]. 1000 gives {2, 0x03, 0xE8}; 0 gives a count of 0 and no
		// digits. Only five digit positions are produced, so values are expected below 2^40. It
		// never returns null.
		int[] data = new int[32];
		long lDivider = 1, lNumber;
		int i, q, r, j, nSize = 0;
		lNumber = lData;

		for (i = 0; i < 32; i++)
			data[i] = 0;
		for (i = 4; i >= 0; i--) {
			lDivider = 1;
			for (j = 0; j < i; j++)
				lDivider *= 0x100;
			q = (int) (lNumber / lDivider);
			if (q != 0 || nSize != 0) {
				r = (int) (lNumber % lDivider);
				data[nSize + 1] = q;
				lNumber = r;
				nSize++;
			}// if
		}// for
		data[0] = nSize;
		return data;
	}// EncodeMultiByteNumber

	/**
	 * Encodes unsigned number using Uintvar encoding algorithm: 7 bits per
	 * octet, every octet except the last has the continuation bit set.
	 * 
	 * @param lData
	 *            long number to be encoded
	 * @return array(int), where
	 * <ul>
	 * <li>
	 * data[0]-the counter indicates number of bytes in the next elements of
	 * array
	 * <li>
	 * data[i] for i>0 - the coded bytes
	 * </ul>
	 */
	private int[] EncodeUintvarNumber(long lData)
	{
		int[] data = new int[32];
		long lDivider = 1, lNumber;
		int i, q, r, j, nSize = 0;

		lNumber = lData;

		for (i = 0; i < 32; i++)
			data[i] = 0;

		// Without this branch the loop below would skip every digit and produce no octets at all.
		if (lData == 0) // zero is encoded as a single 0x00 octet
		{
			data[0] = 1;
			return data;

		}

		// Produces base-128 digits from 128^4 down, skipping leading zeros, with 0x80 set on every
		// digit except the last. 300 gives {2, 0x82, 0x2C}. Five positions limit it to values
		// below 2^35.
		for (i = 4; i >= 0; i--) {
			lDivider = 1;
			for (j = 0; j < i; j++)
				lDivider *= 0x80;
			q = (int) (lNumber / lDivider);
			if (q != 0 || nSize != 0) {
				r = (int) (lNumber % lDivider);
				data[nSize + 1] = q;
				if (i != 0) {
					data[nSize + 1] += 0x80;
				}// if
				lNumber = r;
				nSize++;
			}// if
		}// for
		data[0] = nSize;
		return data;
	}// EncodeUintvarNumber

	private boolean encodePart(MimePart part) throws IOException,
			MMSPDUEncoderException {
		if (part == null) {
			return false;
		}

		// A part is written as: a Uintvar headers length, a Uintvar data length, the Value-length
		// and Content-Type value, the optional headers, then the raw data. Both lengths go out
		// before any header, so every header's size is summed first, and these sums must match the
		// octets written further down.
		int nHeadersLen = 0;
		byte[] nContentType = null;

		int nLengthOfHeaders = 0;
		int nLengthOfContentType = 0;

		boolean isContentIdPresent = true;
		boolean isContentLocationPresent = true;
		boolean isDatePresent = true;
		boolean isXWapContentUriPresent = true;

		String cid = part.getContentID();
		// check if content-id of this part has been set
		if (cid == null || cid.length() == 0) {
			isContentIdPresent = false;
		}// if

		String clocation = part.getContentLocation();
		// check if content-location of this part has been set
		if (clocation == null || clocation.length() == 0) {
			isContentLocationPresent = false;
		}// if

		String cdate = part.getHeader("Date");
		// check if date of this part has been set
		if (cdate == null || cdate.length() == 0) {
			isDatePresent = false;
		}// if

		String curi = part.getHeader("X-Wap-Content-URI");
		// check if content-uri of this part has been set
		if (curi == null || curi.length() == 0) {
			isXWapContentUriPresent = false;
		}// if

		// now compute the length of the optional headers
		if (m_bMultipartRelated && isContentIdPresent)
		{
			// this field is mandatory for message of type multipart/related
			byte[] cidBytes = cid.getBytes("UTF8");
			// Content-ID is written as code 0xC0, a quote octet, the UTF-8 bytes and a zero, which
			// is 2 + length + 1 octets.
			nLengthOfHeaders += 2; // for Content-id code and quote
			nLengthOfHeaders += cidBytes.length + 1; //
		}// if
		else if (m_bMultipartRelated && (cid == null || cid.length() == 0)) {
			// this field is mandatory for message of type multipart/related
			throw new MMSPDUEncoderException(95,
					"Missing Content-ID value of a content part of a message of type multipart/related.");
		}// else if

		if (isContentLocationPresent) {
			byte[] clocationBytes = clocation.getBytes("UTF8");

			// A Content-Location whose first octet is 0x80 or more needs the 0x7F quote octet in
			// front; it is counted here and written below. The emptiness check above rules out an
			// empty value, so index 0 exists.
			if (clocationBytes[0] < 0) {
				nLengthOfHeaders += 2; // field code and leading quote octet
			}// if
			else {
				nLengthOfHeaders += 1;// field code only
			}// else
			nLengthOfHeaders += clocationBytes.length + 1; // +1 for quoted string terminator, 
		}// if

		if (isDatePresent) {
			long msecs;
			try {
				msecs = Long.parseLong(cdate);
			}// try
			catch (NumberFormatException e) {
				throw new MMSPDUEncoderException(95,
						"An error occurred encoding the Date header in a content type");
			}// catch
			int[] data = EncodeMultiByteNumber(msecs);
			if (data == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(95,
						"An error occurred encoding the Date header in a content type");
			}// if
			// This counts the Date code, the Long-integer length octet and data[0] value octets.
			// The header text is parsed as a decimal long and used without any unit conversion.
			nLengthOfHeaders += 2 + data[0]; // for Date code + length octet
		}// if

		if (isXWapContentUriPresent) {
			byte[] curiBytes = curi.getBytes("UTF8");
			// Content-URI is code 0xB0, the UTF-8 bytes and a zero terminator.
			nLengthOfHeaders += 1; // for Content-URI code
			nLengthOfHeaders += curiBytes.length + 1; // + 1 for quoted string
														// terminator
		}// if

		long lDataLen = part.getSize();
		String ctName = part.getContentType();

		try {
			nContentType = encodeContentType(ctName);
		}// try
		catch (DriverException exp) {
			throw new MMSPDUEncoderException(95, exp.getMessage());
		}// catch

		if (ctName != null
				&& (ctName.indexOf("text") != -1 || ctName.indexOf("smil") != -1)) {
			// encodeContentType has just stored its result, including any name and filename
			// parameters, in m_result, so this is the same array it returned.
			nContentType = m_result;
			String charsetName = part.getCharEncoding();

			// the default encoding is UTF-8
			if (charsetName == null) {
				charsetName = "UTF8";
			}

			int code = -1;
			code = WspCharsetTable.getWspCodeByAnyName(charsetName);
			if (code < 0) {
				String errMsg = "Unsupported charset encoding [" + charsetName
						+ "] or not JVM charset encoding name.";
				throw new MMSPDUEncoderException(95, errMsg);
			}// if

			// codes above 0xFF take a length octet and two value octets,
			// otherwise a single short-integer octet is used
			int nEncOctets = (code > 0xFF) ? 3 : 1;
			// The content-type value here is the encoded media type (with any name and filename
			// parameters), the Charset token 0x81, and the charset value of 1 or 3 octets. For
			// example, a one-octet type with a charset code up to 0xFF gives 1 + 1 + 1 = 3, plus
			// one octet for its Value-length, making 4.
			nLengthOfContentType = nContentType.length + 1;
			nLengthOfContentType += nEncOctets;

			// getValueLengthSize must give exactly the number of octets writeValueLength emits for
			// the same value, because the headers length written next includes them.
			int ctValueLengthSize = getValueLengthSize(nLengthOfContentType);
			nLengthOfContentType += ctValueLengthSize; // This is for Octets
														// indicating the length
														// of Content-type field

			nHeadersLen = nLengthOfContentType + nLengthOfHeaders;
			// The headers length counts the content-type value with its Value-length plus the
			// optional headers. It does not count the data-length Uintvar written right after it.
			writeUintvar(nHeadersLen);

			// The data length comes from part.getSize(), not from the bytes the content handler
			// returns below. The two have to agree for the next part to start where the length
			// says.
			writeUintvar(lDataLen);
			// Subtracting ctValueLengthSize leaves the length of the content-type value alone,
			// which is what its Value-length carries.
			writeValueLength(nLengthOfContentType - ctValueLengthSize);

			m_Out.write(nContentType);
			// now write the character set parameter
			m_Out.write(0x81); // Charset parameter
			// A charset code up to 0xFF is written as one octet with 0x80 added. Larger codes are
			// written as a Long-integer: length 2 followed by the high and low octets.
			if (nEncOctets == 1) {
				m_Out.write(code + 0x80);
			}// if
			else {
				m_Out.write(0x02);
				m_Out.write(code >> 8);
				m_Out.write(code & 0xFF);
			}
		}// if
		else {
			nContentType = m_result;
			nLengthOfContentType = nContentType.length;

			int ctValueLengthSize = getValueLengthSize(nLengthOfContentType);
			nLengthOfContentType += ctValueLengthSize; // This is for Octets
														// indicating the length
														// of Content-type field

			nHeadersLen = nLengthOfContentType + nLengthOfHeaders;
			writeUintvar(nHeadersLen);

			writeUintvar(lDataLen);
			writeValueLength(nLengthOfContentType - ctValueLengthSize);

			m_Out.write(nContentType);
		}

		// This is optional element in application/vnd.wap.multipart.mixed
		if (m_bMultipartRelated && isContentIdPresent) {
			// this field is mandatory for message of type
			// multipart/related
			byte[] cidBytes = cid.getBytes("UTF8");
			// Content-ID is written only for multipart/related, matching the length counted above;
			// for other multipart types it is left out even when set.
			m_Out.write(0xC0); // write Content-ID code
			m_Out.write(34); // leading quote of the quoted-string
			m_Out.write(cidBytes);
			m_Out.write(0);
		}// if

		if (isContentLocationPresent) {
			byte[] clocationBytes = clocation.getBytes("UTF8");
			m_Out.write(0x8E); // Content-Location code

			if (clocationBytes[0] < 0) {
				// value starting with an octet above 0x7F needs a leading
				// quote octet
				m_Out.write(0x7F);
			}// if

			m_Out.write(clocationBytes);
			m_Out.write(0);
		}

		if (isDatePresent) {
			long msecs;
			try {
				msecs = Long.parseLong(cdate);
			}// try
			catch (NumberFormatException e) {
				throw new MMSPDUEncoderException(95,
						"An error occurred encoding the Date header in a content type");
			}// catch
			int[] longInteger = EncodeMultiByteNumber(msecs);
			if (longInteger == null) {
				// unable to encode date
				m_Out.close();
				throw new MMSPDUEncoderException(95,
						"An error occurred encoding the Date header in a content type");
			}// if
			m_Out.write(0x92); // Date code
			// The loop starts at index 0 so that data[0], the Long-integer length octet, comes
			// before its value octets.
			for (int i = 0; i <= longInteger[0]; i++) {
				m_Out.write(longInteger[i]);
			}// for
		}

		if (isXWapContentUriPresent) {
			byte[] curiBytes = curi.getBytes("UTF8");
			m_Out.write(0xB0); // X-Wap-Content-URI code
			m_Out.write(curiBytes);
			m_Out.write(0);
		}

		byte[] data = null;
		// get handler according to relevant Content-type
		ContentHandler handler = Utility.getContentHandler(part
				.getContentType());
		// The handler is picked by the part's content type and returns the raw body bytes. Any
		// failure here, including a return value that is not a byte array, becomes error 95.
		try {
			data = (byte[]) handler.getRawContent(part.getContent(), part
					.getContentType());
		}// try
		catch (Exception e) {
			if (DebugFlags.isLogEnabled) {
				m_logger.error(e.getMessage(), e);
			}// if
			throw new MMSPDUEncoderException(95, e.getMessage());
		}// catch

		m_Out.write(data);
		handler = null;

		return true;
	}// encodePart

	/**
	 * Encodes MMS version value according to Wap Specification
	 */
	private byte encodeMMSVersion(String aHeaderVal) throws MMSPDUEncoderException {

		// Accepts "major.minor" or a bare major, in which case minor is 15. Each number is parsed
		// as a byte; major must be 1 to 7 and minor 0 to 15. The value octet is 0x80 | major << 4
		// | minor, so "1.2" gives 0x92 and "1" gives 0x9F.
		byte mmsVerVal = 0x00;
		int dotIndex = -1;
		byte major = 0;
		byte minor = 0;
		String minorStr = null;
		String majorStr = null;

		try {
			if ((dotIndex = aHeaderVal.indexOf('.')) > -1) {
				majorStr = aHeaderVal.substring(0, dotIndex);
				major = Byte.parseByte(majorStr);
				minorStr = aHeaderVal.substring(dotIndex + 1, aHeaderVal.length());
				minor = Byte.parseByte(minorStr);
			}// If aHeaderVal contains '.' split into major and minor
			else {
				major = Byte.parseByte(aHeaderVal);
				minor = 15;
			}// else
		} catch (Exception e) {
			throw new MMSPDUEncoderException(13,
					"Exception parsing MMS-Version value. " + e.getMessage());
		}

		if (major < 0x01 || major > 0x07 || minor < 0x00 || minor > 0x0F) {
			throw new MMSPDUEncoderException(13,
					"Invalid version numbers. Major ver. num = [" + major + "] (1-7 expected). " + "Minor ver. num = ["
							+ minor + "] (0-14 expected).");
		}

		// The field code is written only after validation, so a rejected version leaves nothing in
		// m_Out.
		m_Out.write(0x8D); // X-Mms-MMS-Version field code

		mmsVerVal |= major;
		mmsVerVal <<= 4;
		mmsVerVal |= minor;
		mmsVerVal |= 0x80;

		return mmsVerVal;
	}// encodeMMSVersion

	/**
	 * Writes an EncodedStringValue object to m_Out according to WAP
	 * specification.
	 * 
	 * @param aStr
	 *            String object to encode
	 * @param aCharset
	 *            String object containing the canonical name of character set.
	 */
	private void writeEncodedStringValue(String aStr, String aCharset) throws IOException {

		// Layout is Value-length, charset, an optional 0x7F quote, the encoded bytes, then zero.
		// Value-length counts the bytes, the charset (1 octet for codes below 0x80, otherwise 3:
		// length 2 and two octets), the terminator, and the quote when present. "Hi" in a charset
		// with code 106 gives 2 + 1 + 1 = 4, written as 0x04 0xEA 'H' 'i' 0x00. aStr must not be
		// empty, since its first octet is inspected.
		byte[] strToBeSent = aStr.getBytes(aCharset);
		int code = -1;
		code = WspCharsetTable.getWspCodeByAnyName(aCharset); // canonical name
																// interpretted
																// as located in
																// java doc, for
																// ex.
																// "ISO-8859-1"

		if (code < 0) {
			// charset not in the WSP table; send the string as UTF-8
			strToBeSent = aStr.getBytes("UTF8");
			code = WspCharsetTable.getWspCodeByAnyName("UTF8");
		}

		// If WapCharset code is >= 0x80 then a long integer is used
		int codeLength = (code < 0x80) ? 1 : 3;

		int encodedStringLength = strToBeSent.length + codeLength + 1;

		if (strToBeSent[0] < 0) {
			// Since the string starts with a character above 0x7E, then the
			// length of the encoded string should be extended to allow for the
			// leading delimiting quote character, OMA/ANNEX 4 clause -
			// EncodedStringValue: encoded using quoted-string
			encodedStringLength += 1;
		}// if

		writeValueLength(encodedStringLength);

		if (code < 0x80) {
			m_Out.write(code | 0x80);
		} else {
			m_Out.write(0x02); // field-value >= 0x80 = Integer-value =
								// coded as WSP Short-integer or Long-integer
								// encoding
			m_Out.write((code >> 8) & 0xFF);
			m_Out.write(code & 0xFF);
		}// if charset is greater than 0x7F
		if (strToBeSent[0] < 0) {
			m_Out.write(0x7F); // when the string starts with a character
								// above 0x7E, then the leading delimiting quote
								// character of a quoted-string should be
								// present.
		}// if
		m_Out.write(strToBeSent);
		m_Out.write(0);
	}// writeEncodedStringValue

	/**
	 * Translates string value of Message Status per OMA Specification to byte.
	 */
	private byte getMessageStatusCode(String aStatus) {
		// Exact, case-sensitive match. Null or unknown text gives 0x00, which setStatus treats as
		// unrecognised.
		if (aStatus == null) {
			return 0x00;
		}// if

		if ("Expired".equals(aStatus)) {
			return (byte) 0x80;
		}
		if ("Retrieved".equals(aStatus)) {
			return (byte) 0x81;
		}
		if ("Rejected".equals(aStatus)) {
			return (byte) 0x82;
		}
		if ("Deferred".equals(aStatus)) {
			return (byte) 0x83;
		}
		if ("Unrecognised".equals(aStatus)) {
			return (byte) 0x84;
		}
		if ("Indeterminate".equals(aStatus)) {
			return (byte) 0x85;
		}
		if ("Forwarded".equals(aStatus)) {
			return (byte) 0x86;
		}
		return 0x00;

	}// getMessageStatusCode

	/**
	 * Translates string value of Message Class per OMA Specification to byte.
	 */
	private byte getMessageClassCode(String aClass) {
		// Exact match. 0x83 (Auto) is the value setReadReply and setDeliveryReport test for, and
		// 0x00 means unrecognised.
		if (aClass == null) {
			return 0x00;
		}// if

		if ("Personal".equals(aClass)) {
			return (byte) 0x80;
		}// if
		if ("Advertisement".equals(aClass)) {
			return (byte) 0x81;
		}// if
		if ("Informational".equals(aClass)) {
			return (byte) 0x82;
		}// if
		if ("Auto".equals(aClass)) {
			return (byte) 0x83;
		}
		return 0x00;
	}// getMessageClassCode

	/**
	 * Translates string value of the Priority per OMA Specification to byte.
	 */
	private byte getPriorityCode(String aPriority) {
		// Exact, case-sensitive match; anything else, including null, gives 0x00.
		if (aPriority == null) {
			return 0x00;
		}// if
		if ("Low".equals(aPriority)) {
			return (byte) 0x80;
		}
		if ("Normal".equals(aPriority)) {
			return (byte) 0x81;
		}
		if ("High".equals(aPriority)) {
			return (byte) 0x82;
		}
		return 0x00;
	}// getPriorityCode

	/**
	 * Translates string value of ReplyCharging per OMA Specification to byte.
	 */
	private byte getReplyChargingCode(String aReplyCharging) {
		// Exact, case-sensitive match; anything else, including null, gives 0x00.
		if (aReplyCharging == null) {
			return 0x00;
		}

		if ("Requested".equals(aReplyCharging)) {
			return (byte) 0x80;
		}
		if ("Requested text only".equals(aReplyCharging)) {
			return (byte) 0x81;
		}
		if ("Accepted".equals(aReplyCharging)) {
			return (byte) 0x82;
		}
		if ("Accepted text only".equals(aReplyCharging)) {
			return (byte) 0x83;
		}
		return 0x00;
	}// getReplyChargingCode

	/**
	 * To store byte as unsigned.
	 * 
	 * @param aValue
	 *            one byte value to convert
	 * @return aValue to int as unsigned value
	 */
	private int unsignedByte(byte aValue) {
		// Returns the byte's value in the range 0 to 255, so -1 gives 255.
		if (aValue < 0) {
			return (int) aValue + 256;
		}// if
		else {
			return (int) aValue;
		}// else
	}// unsignedByte

	/**
	 * Value-length = Short-length | (Length-quote Length), where
	 * Short-length = any octet 0-30, Length-quote = octet 31 and
	 * Length = Uintvar-integer.
	 * 
	 * @param aValue
	 *            long value to write
	 */
	private void writeValueLength(long aValue) {
		// Lengths 0 to 30 are a single octet. 31 and above are written as 0x1F followed by the
		// Uintvar, so 40 gives 0x1F 0x28.
		if (aValue > 0x1E) {
			// we use the long value alternative
			int[] data;
			m_Out.write(0x1F);
			// if length is greater than 0x1E then write the uintvar encoding
			data = EncodeUintvarNumber(aValue);
			int numValue;
			for (int i = 1; i <= data[0]; i++) {
				numValue = data[i];
				m_Out.write(numValue);
			}// for
		} else {
			m_Out.write((int) aValue);
		}// if

	}// writeValueLength

	/**
	 * Value-length = Short-length | (Length-quote Length), where
	 * Short-length = any octet 0-30, Length-quote = octet 31 and
	 * Length = Uintvar-integer.
	 * 
	 * @param aValue
	 *            long value to write
	 */
	private void writeValueLength(long aValue, ByteArrayOutputStream buffer) {
		// Same encoding as writeValueLength(long), written to the given stream instead of m_Out.
		if (aValue > 0x1E) {
			// we use the long value alternative
			int[] data;
			buffer.write(0x1F);
			// if length is greater than 0x1E then write the uintvar encoding
			data = EncodeUintvarNumber(aValue);
			int numValue;
			for (int i = 1; i <= data[0]; i++) {
				numValue = data[i];
				buffer.write(numValue);
			}// for
		}// if
		else {
			buffer.write((int) aValue);
		}// else
	}// writeValueLength

	/**
	 * 
	 * @param aValue
	 *            length value to be written as Value-length
	 * @return int computed value length size
	 */
	private int getValueLengthSize(long aValue) {
		// Returns how many octets writeValueLength would write for the same value: 30 gives 1, 31
		// gives 2, and 200 gives 3 (0x1F 0x81 0x48). Callers use it to size a value before writing
		// it, so both methods must change together.
		int ret = 1;

		if (aValue > 0x1E) {
			// we use the long value alternative
			int[] data;
			// length quote octet plus the uintvar encoding
			data = EncodeUintvarNumber(aValue);
			ret = 1 + data[0];
		}// if

		return ret;
	}// getValueLengthSize

	/**
	 * <b>Uintvar-integer</b> Used for integers having potential large values
	 * and in other places where a variable-length format is needed. Uintvar-
	 * integer=1*5 OCTET every octet except the last has the Continue flag set.
	 * 
	 * @param aValue
	 *            long value to write
	 */
	private int writeUintvar(long aValue) {
		// Writes the Uintvar octets to m_Out and returns how many were written.
		int numValue;
		int[] data = EncodeUintvarNumber(aValue);
		for (int i = 1; i <= data[0]; i++) {
			numValue = data[i];
			m_Out.write(numValue);
		}// for
		return data[0];
	}// writeUintvar

	
	/**
	 * Returns byte[], WSP and MIME Content Type encoding of the given content
	 * type, including its 'name' and 'filename' parameters.
	 * 
	 * @param aContentType
	 *            content type string
	 */
	private byte[] encodeContentType(String aContentType) throws DriverException {
		// Returns the encoded media type followed by an optional Name (0x85) and Filename (0x86)
		// parameter, each as code, UTF-8 bytes and zero. The base type becomes one Short-integer
		// octet (code | 0x80) when the WSP table knows it with a code below 0x80, and a
		// zero-terminated ASCII string when the table does not know it. The same array is left in
		// m_result, which encodePart reads.
		String aBaseType = null;
		MimeContentType aMimeContentType = null;
		try {
			aMimeContentType = new MimeContentType(aContentType);
			aBaseType = aMimeContentType.getBaseType();
		}
		catch (DriverException e) {
			// A content type string that fails to parse is rethrown unchecked, so callers that
			// catch only DriverException do not see it.
			throw new RuntimeException(e.getMessage());
		}

		byte[] result = null;

		if (aBaseType == null) {
			aBaseType = "*/*";
		}
		int wspCode = WspMimeTypeTable.getWspByName(aBaseType);
		if (wspCode < 0) {

			byte[] tmp = null;
			try {
				tmp = aBaseType.getBytes("ASCII");
			} catch (Exception ex) {
				m_logger.error("Panic error :" + ex);
			}
			result = new byte[tmp.length + 1];
			System.arraycopy(tmp, 0, result, 0, tmp.length);
			result[tmp.length] = 0; // the terminating zero of text string

		}
		// otherwise code short integer construction:
		if (wspCode >= 0 && wspCode < 0x80) {
			result = new byte[1];
			result[0] = (byte) (wspCode | 0x80);
		}
		m_result = result;

		String aNameParameter = aMimeContentType
				.getParameter("name");
		if (aNameParameter != null && aNameParameter.length() > 0) {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int valueLength = result.length;

				valueLength += 1; // for Name-parameter
				valueLength += aNameParameter.getBytes("UTF8").length;
				valueLength += 1; // for QuotedString terminator

				buffer.write(result);
				buffer.write(0x85); // Name parameter
				buffer.write(aNameParameter.getBytes("UTF8"));
				buffer.write(0);

				result = buffer.toByteArray();
			}// try
			catch (IOException e) {
				throw new MMSPDUEncoderException(95, e.getMessage()
						+ " Problem during encoding 'name' parameter.");
			}
		}// if

		String aFilenameParameter = aMimeContentType
				.getParameter("filename");
		if (aFilenameParameter != null && aFilenameParameter.length() > 0) {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int valueLength = result.length;

				valueLength += 1; // for Filename-parameter
				valueLength += aFilenameParameter.getBytes("UTF8").length;
				valueLength += 1; // for QuotedString terminator

				buffer.write(result);
				buffer.write(0x86); // Filename parameter
				buffer.write(aFilenameParameter.getBytes("UTF8"));
				buffer.write(0);

				result = buffer.toByteArray();
			}// try
			catch (IOException e) {
				throw new MMSPDUEncoderException(95, e.getMessage()
						+ " Problem during encoding 'filename' parameter.");
			}
		}// if

		m_result = result;

		return result;

	}// encodeContentType
}// MMSPDUEncoder
