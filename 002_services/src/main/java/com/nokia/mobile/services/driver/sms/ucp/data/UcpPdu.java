package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.common.data.PDU;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents a UCP PDU.
 * 
 * A UCP PDU is composed out of a header {@link UcpHeader UcpHeader} followed
 * by the data part. The data part is build in the appropriate subclasses of
 * {@link BaseData BaseData}. These Operation Type related classes are either
 * datagram based operation requests or response from the corresponding datagram
 * based operation.
 * 
 *  
 * 
 *  
 */
public class UcpPdu implements UcpConstants, PDU, Serializable {

	private static Logger m_logger = Logger.getLogger(UcpPdu.class);

	private static final long serialVersionUID = 1L;

	/**
	 * UcpHeader
	 */
	protected UcpHeader m_Header;

	/**
	 * data
	 */
	protected BaseData m_Data;

	/**
	 * UCPPDU checksum
	 */
	protected String m_Checksum;

	/**
	 * UcpPdu constructor.
	 * For Internal Use only
	 */
	private UcpPdu() {
	}

	/**
	 * UcpPdu constructor.
	 * @param trn
	 * @param operation
	 */
	public UcpPdu(int trn,int operation) {
		m_Header = new UcpHeader(trn, operation, true);
	}
	
	/**
	 * 
	 * UcpPdu constructor.
	 * @param aTRN
	 * @param anOperationId
	 * @param aData
	 */
	public UcpPdu(int aTRN, int anOperationId,  BaseData aData) {
		m_Header = new UcpHeader(aTRN, anOperationId, true);
		setData(aData);
	}

	/**
	 * UcpPdu constructor.
	 * @param aTRN
	 * @param aData
	 */
	public UcpPdu(int aTRN, OperationData aData) {
		m_Header = new UcpHeader(aTRN, aData.getOperationType(), true);
		setData(aData);
	}
	
	/**
	 * UcpPdu constructor.
	 * 
	 * @param trn the transaction refrence number.
	 * @param operation the operation id.
	 * @param isOperation if true this is an operation
	 */
	public UcpPdu(int trn, int operation, boolean isOperation) {
		m_Header = new UcpHeader(trn, operation, isOperation);
	}

	/**
	 * @return UcpHeader the header of this PDU.
	 */
	public UcpHeader getHeader() {
		return m_Header;
	}

	/**
	 * Sets BaseData to the PDU.
	 * @param data BaseData extensions.
	 */
	public void setData(BaseData data) {
		m_Data = data;
	}

	public BaseData getData() {
		return m_Data;
	}
	/**
	 * Returns the stream representation of the whole UCP PDU as expected by the SMS Center.
	 * @return String
	 */
	public String getFinalRepresentation() {
		if (m_Data == null) {
			return null;
		}
		// compute the whole data
		String data = m_Data.getFinalRepresentation();
		// update the header
		m_Header.calculateTotalLength(data.length());
		// The header is rendered only after LEN is updated from the data length. Each call
		// recomputes LEN and the checksum.
		String header = m_Header.getHeader();
		// compute the checksum (checksum is computed from header and data)
		char[] total = new char[header.length() + data.length()];
		System.arraycopy(header.toCharArray(), 0, total, 0, header.length());
		System.arraycopy(data.toCharArray(), 0, total, header.length(), data.length());
		// The checksum covers header and data, not STX, ETX or the checksum itself.
		m_Checksum = UCPPDUCodec.computeChecksum(total);
		StringBuffer buf = new StringBuffer(1000);
		buf.append(STX);
		buf.append(header);
		buf.append(data);
		buf.append(m_Checksum);
		buf.append(ETX);

		return buf.toString();
	}

	/**
	 * 
	 * @return byte[]
	 */
	public byte[] toBytes() {
		// Encodes with the platform default charset.
		return getFinalRepresentation().getBytes();
	}
	/**
	 * Method isOperation.
	 * @return boolean true if this header belongs to an operation.
	 */
	public boolean isOperation() {
		return m_Header.isOperation();
	}

	/**
	 * Method getOperationTypeId.
	 * @return int the operation type identifier.
	 */
	public int getOperationTypeId() {
		return m_Header.getOperationTypeId();
	}

	/**
	 * Method parseMessage.
	 * @param aData byte array containing PDU data
	 * @param aSTXPos
	 * @param aETXPos
	 * @return UcpPdu extracted from aData
	 * @throws PDUParseException
	 */
	public static UcpPdu parseMessage(byte[] aData, int aSTXPos, int aETXPos) throws PDUParseException {
		if (aData == null) {
			throw new NullPointerException("Data is null");
		}
		// The STX and ETX positions are excluded. The text between them, checksum included, is
		// decoded with the platform default charset.
		int start = aSTXPos + 1;
		int end = aETXPos - 1;
		String message = new String(aData, start, end - start + 1);
		// From here on the text has its checksum stripped and ends with a separator.
		message = verifyChecksum(message);
		// Separators are returned as tokens, so every field read is followed by one nextToken()
		// that skips its separator.
		StringTokenizer st = new StringTokenizer(message, new Character(SEP).toString(), true);
		int trn;
		int len;
		char op;
		int ot;
		try {
			trn = Integer.parseInt(st.nextToken());
			st.nextToken();
			len = Integer.parseInt(st.nextToken());
			st.nextToken();
			op = st.nextToken().charAt(0);
			st.nextToken();
			ot = Integer.parseInt(st.nextToken());
			st.nextToken();
		} catch (NumberFormatException nfe) {
			m_logger.error("number format exception "+ message, nfe);
			// Number errors in the header give a plain PDUParseException with no error code.
			throw new PDUParseException("cannot parse PDU header: " + nfe.getMessage());
		} catch (NoSuchElementException nse) {
			m_logger.error("incomplete PDU header "+ message, nse);
			throw new PDUParseException("cannot parse PDU header: missing field");
		}

		UcpPdu pdu = new UcpPdu();
		pdu.setHeader(new UcpHeader(trn, len, op, ot));
		try {
			if (pdu.isOperation()) {
				pdu.parseOperationData(ot, st);
			} else {
				pdu.parseResponseData(ot, st, message);
			}
			return pdu;
		} catch (PDUParseException pduex) {
			// Any failure in the data part is reported here with code "02", including the
			// unknown-type exception coded "03". The original stays as the cause, and the PDU
			// carries its header.
			throw new UCPPDUParseException("Syntax Error", "02", pdu, pduex);
		}
	}

	/**
	 * Method verifyChecksum.
	 * @param aMessage
	 * @return String
	 * @throws PDUParseException
	 */
	protected static String verifyChecksum(String aMessage) throws PDUParseException {
		// The checksum is the text after the last separator. It is computed over everything up to
		// and including that separator.
		int i = aMessage.lastIndexOf(SEP);
		String origChecksum = aMessage.substring(i + 1);
		String message = aMessage.substring(0, i + 1);

		String compChecksum = UCPPDUCodec.computeChecksum(message.toCharArray());

		if (!origChecksum.equals(compChecksum)) {
			throw new PDUParseException("checksum mismatch - received '"
										+ origChecksum
										+ "' does not match computed '"
										+ compChecksum
										+ "'");
		}
		return message;
	}


	
	/**
	 * Method setHeader.
	 * @param aHeader
	 */
	private void setHeader(UcpHeader aHeader) {
		m_Header = aHeader;
	}

	/**
	 * Method parseOperationData.
	 * @param aOpType special token for the parsing of parameters
	 * @param aSt Tokenizer
	 * @throws PDUParseException
	 */
	private void parseOperationData(int aOpType, StringTokenizer aSt) throws PDUParseException {
		BaseData data = null;
		switch (aOpType) {
			case OPERATION_CALL_INPUT :
				data = new Data01();
				break;

			case 60 :
				data = new Data60();
				break;

			case 31 :
				data = new Data31();
				break;

			case OPERATION_SUBMIT_SHORT_MESSAGE :
				data = new Data51();
				break;

			case OPERATION_DELIVER_SHORT_MESSAGE :
				data = new Data52();
				break;

			// Unknown types are rejected before any parameter is read.
			default :
				UCPPDUParseException upe =
					new UCPPDUParseException(
						"Unknown Operation Type: " + aOpType,
						"03",
						this);
				throw upe;
		}

		try {
			data.parseData(aSt);
		} catch (ParamConstraintsException pce) {
			m_logger.error("data could not be parsed: " + pce.getMessage(), pce);
			throw new PDUParseException("data could not be parsed", pce);
		}

		// Data is stored only after a full parse, so a failed parse leaves m_Data null.
		m_Data = data;
	}

	/**
	 * Method parseResponseData.
	 * @param aOpType
	 * @param aSt
	 * @param aMsg
	 * @throws PDUParseException
	 */
	private void parseResponseData(int aOpType, StringTokenizer aSt, String aMsg) throws PDUParseException {
		ResponseData data = null;
		//read status specifier (A or N)
		m_logger.debug("operationType="+aOpType);
		// The first token is the A/N status, and the next one is its separator.
		String stat = aSt.nextToken();
		aSt.nextToken();
		if (stat.equals(ACK)) {
			data = UCPPDUFactory.createResponseData(aOpType, true);
		} else if (stat.equals(NACK)) {
			data = UCPPDUFactory.createResponseData(aOpType, false);
		} else {
			throw new PDUParseException("unrecognized response status specifier: " + stat);
		}

		data.setOperationType(aOpType);

		data.parseData(aSt, 1);

		m_Data = data;
	}

	/**
	 * Method isSupported.
	 * @param aOpType
	 * @return boolean
	 * @throws UcpFormatException
	 */
	public boolean isSupported(int aOpType) throws UcpFormatException {
		// Three outcomes: true for handled types, false for known but unsupported ones, an
		// exception for anything else.
		switch (aOpType) {
			case OPERATION_CALL_INPUT:
			case 31:
			case OPERATION_DELIVER_SHORT_MESSAGE:
			case 60:
				return true;

			case 2:
			case 3:
			case 30:
			case OPERATION_SUBMIT_SHORT_MESSAGE:
				return true;

			case OPERATION_DELIVER_NOTIFICATION:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 61:
				return false;

			default:
				throw new UcpFormatException("unknown Operation Type: " + aOpType);
		}
	}

	/**
	* Method isSupported.
	* @return boolean
	* @throws UcpFormatException
	*/
	public boolean isSupported() throws UcpFormatException {
		// Without a header the type cannot be checked, so this throws instead of returning false.
		if (null == m_Header) {
			throw new UcpFormatException("Header not set!");
		}
		return isSupported(m_Header.m_OT);
	}
	
	/**
	 * Method toString.
	 * @return String
	 */
	public String toString() {
		return "header["+m_Header+"],data["+m_Data+"]";
	}

	/* (non-Javadoc)
	 * @see com.nokia.mobile.services.driver.sms.common.data.PDU#getPDUInfo()
	 */
	public String getPDUInfo() {
		if (m_Header != null) {
			return "operationType=" + m_Header.getOperationTypeId();
		} 
		return null;
	}

}
