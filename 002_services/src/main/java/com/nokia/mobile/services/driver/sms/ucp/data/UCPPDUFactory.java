/*
 * Turns driver requests into UCP PDUs. It builds a login operation (type 60) and builds submit
 * operations from text messages. Long texts are split into concatenated parts that carry a GSM
 * user data header in XSer. It also builds response data for parsed responses and builds replies
 * to incoming operations. Submits flow createSubmitPDU → createMessagePDU →
 * getConcatenatedElements → createAbstractData50, and each part then gets a UcpPdu with the next
 * TRN. The TRN counter, the concatenation reference byte and the configured TP-UD byte limit are
 * instance state shared by every call.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.ucp.data.basic.TTLLDD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Generates all required PDUs
 * 
 *  
 * 
 * 
 */
public class UCPPDUFactory {

	private static final Logger m_logger =
		Logger.getLogger(UCPPDUFactory.class);

	private static final Object m_instanceLock = new Object();
	private static UCPPDUFactory m_instance;

	private int m_TRNCounter;

	/**
	 * Byte budget of one TP-UD. With the default 140 a single part holds 70 UCS2 or 160 GSM
	 * characters, and configure changes it for later splits.
	 */
	private int m_gsmTPUDMaxLength = 140; 

	/**
	 * Starts at 0, so the first concatenated message uses reference 1. Past 127 the byte cast
	 * gives -128, which has the same 8 bits as 128, and the sequence later wraps through 0.
	 */
	protected byte m_concatenetedMRN = 0;
	/**
	 * Used to create PDUs.
	 */
	public UCPPDUFactory() {
		//nothing to do
	}

	/**
	 * Method configure.
	 * @param aGSMTPUDMaxLength
	 */
	public synchronized void configure(int aGSMTPUDMaxLength) {
		m_gsmTPUDMaxLength = aGSMTPUDMaxLength;
	}

	/**
	 * Method createLoginPDU.
	 * @param username
	 * @param password
	 * @return UcpPdu
	 * @throws UcpFormatException
	 * @throws ParamConstraintsException
	 */
	public UcpPdu createLoginPDU(String username, String password)
		throws ParamConstraintsException, UcpFormatException {
		Data60 loginData;
		UcpPdu loginPdu;

		loginData = new Data60();
		// The login always uses TRN 1 and does not advance the shared counter.
		loginPdu = new UcpPdu(1, 60);
		loginData.setSubtypeOfOperation("1");
		loginData.setOriginatorAddressCode(username);
		loginData.setPassword(password);
		loginData.setParameter(
			"OTON",
			UcpConstants.OTON_ABBERVIATED_NUMBER);
		loginData.setParameter(
			"ONPI",
			UcpConstants.ONPI_SMSC_SPECIFIC);
		loginData.setParameter(
			"OPID",
			UcpConstants.OPID_PC_APPLICATION);

		loginPdu.setData(loginData);

		return loginPdu;
	}

	/**
	 * Method createResponseData.
	 * @param aOperationType
	 * @param aPositive
	 * @return ResponseData
	 */
	public static ResponseData createResponseData(int aOperationType, boolean aPositive) {
		ResponseData result;

		result = null;

		// Only a positive reply to a submit (51) gets the type-50 positive data; negative data is
		// the same for every operation type.
		if (aPositive) {
			switch (aOperationType) {
				case UcpConstants.OPERATION_SUBMIT_SHORT_MESSAGE: // 51.
					result = new ResponseDataPositive50();
					break;

				default:
					result = new ResponseDataPositive();
					break;
			}
		} else {
			result = new ResponseDataNegative();
		}

		return result;
	}

	private synchronized int nextTRN() {
		// Yields 1, 2, …, 99, 0, 1, …, which fits the two-digit TRN field that UcpHeader also
		// reduces modulo 100.
		m_TRNCounter = (m_TRNCounter + 1) % 100;
		return m_TRNCounter;
	}

	protected synchronized byte getNextConcatenetedMRN() {
		// Cast back to byte after the modulo, so 127 + 1 becomes -128.
		m_concatenetedMRN = (byte)((m_concatenetedMRN + 1) % 256);
		return m_concatenetedMRN;
	}
	
	//--------------------------- DRIVER RELEVANT ---------------------------
	/**
	 * Method createSubmitPDU.
	 * @param aMsg
	 * @return Collection
	 * @throws DriverException
	 */
	public Collection createSubmitPDU(SMSMessage aMsg) throws DriverException {
		return createMessagePDU(aMsg, new Data51());
	}
	
	//--------------------------- UTILS ---------------------------
	/**
	 * Method createMessagePDU.
	 * @param aMsg
	 * @param aTemplateData
	 * @return Collection : Elements are of Type
	 *         com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu *
	 * @throws NullPointerException
	 * @throws DriverException
	 */
	public Collection createMessagePDU(SMSMessage aMsg, AbstractData50 aTemplateData) throws DriverException {
		Collection result;
		AbstractData50 data;
		UcpPdu pdu;

		if (aMsg instanceof SMSTextMessage) {
			try {
				SMSTextMessage textSMS = (SMSTextMessage) aMsg;
				if(m_logger.isDebugEnabled())
					m_logger.debug("smstext"+textSMS);
				result = new ArrayList();
				
				// These addresses are written into the caller's template, and only the first
				// recipient is used.
				aTemplateData.setOriginAddress(aMsg.getFROM());
				aTemplateData.setDestinationAddress(aMsg.getTO()[0]);

				List dataList = getConcatenatedElements(textSMS, aTemplateData);
				for (Iterator it = dataList.iterator(); it.hasNext();) {
					data = (AbstractData50) it.next();
					// Every part gets its own TRN, so a message split into three parts takes three
					// consecutive TRNs.
					pdu = new UcpPdu(nextTRN(), data.getOperationType(), data);
					if(m_logger.isDebugEnabled())
						m_logger.debug("pdu "+pdu);
					result.add(pdu);
				}
				
			} catch (ParamConstraintsException pce) {
				throw new DriverException("exception", pce);
			}

		} else if (aMsg instanceof SMSBinaryMessage) {
			throw new DriverNotSupportedException(
				"Message class not supported " + aMsg.getClass().getName());
		} else if (aMsg != null) {
			// Binary messages and any other non-null message type are rejected alike.
			throw new DriverNotSupportedException(
				"Message class not supported " + aMsg.getClass().getName());
		} else {
			throw new NullPointerException("Message s null");
		}

		return result;
	}

	/**
	 * Method getConcatenatedElements.
	 * @param smsTxtMsg
	 * @param aTemplateData
	 * @return List of AbstractData50
	 * @throws ParamConstraintsException
	 */
	public List getConcatenatedElements(SMSTextMessage smsTxtMsg, AbstractData50 aTemplateData)
		throws ParamConstraintsException, DriverException {
		List result = new ArrayList();
		AbstractData50 data;
		String text;
		TTLLDD udh;
		String xser;
		TTLLDD gsmDCS;
		byte concatenetedSequenceNo;
		byte concatenetedMRN;
		byte maxConcatenetedMN;
		String msgText = smsTxtMsg.getText();
		// an empty text is sent as a single blank
		if (msgText != null && msgText.length() == 0) {
			msgText = " "; 
		}
		// The parameter must be exactly "UCS2" or "GSM"; a missing or different value throws
		// DriverException before any PDU is built.
		String encoding = (String) smsTxtMsg.getParam ("SMS_TEXT_ENC");
		boolean useUCS2 = false;
		if ("UCS2".equals (encoding)) {
			useUCS2 = true;
		} else if ("GSM".equals (encoding)) {
			useUCS2 = false;
		} else { // unknown encoding
			throw new DriverException ("Unsupported encoding " + encoding);
		}
		
		int maxTextSize = 0;
		if (useUCS2) {
			maxTextSize = m_gsmTPUDMaxLength / 2;
		} else {
			// Multiplying first keeps the integer result exact enough: 140*8 = 1120, and 1120/7 =
			// 160 septet characters.
			maxTextSize = m_gsmTPUDMaxLength * 8/7;
		}
		
		if (msgText.length() <= maxTextSize) {	// SMS is small enough to be sent as one PDU
			data = createAbstractData50(aTemplateData);
			if (useUCS2) {
				data.setUnicodeMessage(msgText);
			} else {
				data.setAlphanumericMessage(msgText);
			}
			// A single-part message sets no XSer and leaves the reference counter untouched.
			result.add(data);
		} else {
			// A fresh reference number is drawn once per long message, so all its parts share it.
			concatenetedMRN = getNextConcatenetedMRN();
			// This first estimate only feeds a provisional header whose size is needed to shrink
			// the part size. For example, 200 GSM characters give 200/160 + 1 = 2.
			maxConcatenetedMN = (byte)((msgText.length() / maxTextSize) + 1);
			concatenetedSequenceNo = 1;
			udh = XSer.createGSMUDH(concatenetedMRN, maxConcatenetedMN, concatenetedSequenceNo);
			if (useUCS2) {
				// The header eats into the byte budget. Were getBytesSize to return 6, 134 bytes
				// would remain: 67 UCS2 or 153 GSM characters.
				maxTextSize = m_gsmTPUDMaxLength - udh.getBytesSize();
				maxTextSize /= 2;
			} else {
				maxTextSize = m_gsmTPUDMaxLength - udh.getBytesSize(); 
				maxTextSize = maxTextSize * 8/7;
			}
			m_logger.debug("maxMessageSize=" + maxTextSize);
			// Caps the text at 255 parts of the reduced size.
			int maxTotalTextSize = maxTextSize * 255;
			if(msgText.length() > maxTotalTextSize) {
				throw new DriverException("Message text size " + msgText.length() 
						+ " is longer than maximum message size " + maxTotalTextSize
						+ "for this encoding ");
			}
			// number of parts produced with the part size reduced by the UDH
			maxConcatenetedMN = (byte)((msgText.length() + maxTextSize - 1) / maxTextSize);
			int startIndex = 0;
			m_logger.debug("message text size ="+msgText.length());
			while (startIndex < msgText.length()) {
				// The last part takes whatever is left. For example, 200 characters with a part
				// size of 153 give the ranges [0,153) and [153,200), matching (200+152)/153 = 2
				// parts.
				int endIndex = Math.min(startIndex + maxTextSize, msgText.length());
				text = msgText.substring(startIndex, endIndex);
				startIndex = endIndex;
				
				data = createAbstractData50(aTemplateData);
				// Every part repeats the same reference number and part count, with its own
				// sequence number starting at 1 (GSM 03.40).
				udh = XSer.createGSMUDH(concatenetedMRN, maxConcatenetedMN, concatenetedSequenceNo);
				xser = udh.getText();
				if (useUCS2) {
					data.setUnicodeMessage(text);
					// Only UCS2 parts append this coding element after the header in XSer; GSM
					// parts carry the header alone.
					gsmDCS = XSer.createGSMDCS((byte) 8);
					xser = xser + gsmDCS.getText();
				} else {
					data.setAlphanumericMessage(text);
				}
				m_logger.debug ("text to send '" + text + "'");
				data.setXSer(xser);
				result.add (data);
				concatenetedSequenceNo ++;
			}
		}
		
		return result;
	}

	/**
	 * createAbstractData50.
	 * @param aTemplateData
	 * @return AbstractData50
	 */
	public AbstractData50 createAbstractData50(AbstractData50 aTemplateData) {
		// Called once per part so each part is a separate object; what it inherits from the
		// template depends on the AbstractData50 constructor.
		return new AbstractData50(aTemplateData);
	}

	//--------------------------- SPECIFIC ---------------------------

	/**
	 * Method getResponse.
	 * @param aPDU
	 * @return UcpPdu
	 * @throws UcpFormatException
	 */
	public static UcpPdu getResponse(UcpPdu aPDU) throws UcpFormatException {
		// Stays null when the incoming PDU is itself a response, so callers get no reply for
		// responses.
		UcpPdu response = null;

		if (aPDU.isOperation()) {
			int aOpType = aPDU.getOperationTypeId();
			// The reply reuses the incoming TRN so the peer can pair it with its operation, and
			// the header is marked 'R'.
			response = new UcpPdu(aPDU.getHeader().getTRN(), aOpType, false);
			ResponseData respData = null;

			// isSupported throws UcpFormatException for types outside its lists, and that
			// propagates unchanged. Listed but unsupported types get a negative reply with error
			// code "04".
			if (!aPDU.isSupported(aOpType)) {
				respData = new ResponseDataNegative();
				try {
					if(m_logger.isInfoEnabled())
						m_logger.info("Set error code=04");  
					((ResponseDataNegative) respData).setErrorCode(
						"04");
				} catch (ParamConstraintsException pe) {
					throw new UcpFormatException(
						"ParamConstraintsException for Operation Type: " + aOpType);
				}
			} else {
				// Of the types isSupported accepts, only 52, 31, 60 and 1 get a positive reply; 2,
				// 3, 30 and 51 reach the default and throw.
				switch (aOpType) {
					case UcpConstants.OPERATION_DELIVER_SHORT_MESSAGE:
						respData = new ResponseDataPositive50();
						break;

					case 31:
					case 60:
					case UcpConstants.OPERATION_CALL_INPUT:
						respData = new ResponseDataPositive();
						break;

					default:
						throw new UcpFormatException(
							"unknown Operation Type: " + aOpType);
				}
			}

			// Both positive and negative replies carry the original operation type.
			respData.setOperationType(aPDU.getOperationTypeId());

			response.setData(respData);
		}

		return response;
	}
}
