package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.Conversions;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.Serializable;

/**
 * <p>
 * Header of a UCPPDU. Basic structure is:
 * </p>
 * <table cellspacing=0 cellpadding=3 border=0 bgcolor=black><tr><td>
 * <table cellspacing=0 cellpadding=6 border=0 bgcolor=black>
 * <tr valign=top bgcolor=white><td><pre>
 * TRN &lt;TRNSep&gt; LEN &lt;LENSep&gt; O|R &lt;OTSep&gt; OT &lt;OTSep&gt;,
 * </pre></td></tr></table></td></tr></table>
 * <p>
 * where
 * <ul>
 * <li><tt>TRN</tt> is the Transmission reference number (pseudo-unique id for the transaction)</li>
 * <li><tt>&lt;TRNSep&gt;</tt> is the field separator for transmission reference number</li>
 * <li><tt>LEN</tt> is the total length of the PDU</li>
 * <li><tt>&lt;LENSep&gt;</tt> is the field separator for the length</li>
 * <li><tt>O|R</tt> is a byte indicating whether this PDU contains the <tt>Operation</tt> or the
 * <tt>Response</tt></li>
 * <li><tt>&lt;OTSep&gt;</tt> is the field separator for operation type</li>
 * <li><tt>OT</tt> is the operation type field</li>
 * </ul>
 * 
 *  
 * 
 * 
 */
public class UcpHeader implements Serializable, UcpConstants {

	private static final Logger m_logger = Logger.getLogger(UcpHeader.class);

	private static final long serialVersionUID = 1L;

	private int m_TRN;
	/**
	 * Implementation notes: <tt>LEN</tt> is a base10 number (a sequence of decimal digits)
	 */
	protected int m_LEN;
	protected char m_OR;
	protected int m_OT;


	/**
	 * UcpHeader constructor. Header of a PDU.
	 * @param trn Transaction reference number (pseudo-unique id for this entire PDU)
	 * @param ot Operation that was requested of this PDU.
	 * @param isOperation flag that indicates whether this PDU is an Operation or a Response. Either
	 *            <code>true</code> of <code>false</code>
	 */
	public UcpHeader(int trn, int ot, boolean isOperation) {
		// The TRN is reduced modulo 100 here, so 99 stays 99 and 100 becomes 0. LEN stays 0 until
		// calculateTotalLength runs.
		m_TRN = trn % 100;
		m_OT = ot;
		if (isOperation) {
			m_OR = 'O';
		} else {
			m_OR = 'R';
		}
	}

	/**
	 * UcpHeader constructor. Header of a PDU.
	 * 
	 * @param trn the transaction reference number.
	 * @param len the length of the whole PDU.
	 * @param op if the value is 'O' this is an operation or else if the value is 'R' this is a response.
	 * @param ot the operation type.
	 */
	public UcpHeader(int trn, int len, char op, int ot) {
		// Keeps parsed values exactly as received, without reducing the TRN.
		m_TRN = trn;
		m_LEN = len;
		m_OR = op;
		m_OT = ot;
	}

	/**
	 * @return boolean if this header belongs to an operation.
	 */
	public boolean isOperation() {
		if (m_OR == 'O') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return boolean if this header belongs to an Response.
	 */
	public boolean isResponse() {
		if (m_OR == 'R') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return int the operation type identifier.
	 */
	public int getOperationTypeId() {
		return m_OT;
	}

	/**
	 * @return int the transaction reference number.
	 */
	public int getTRN() {
		return m_TRN;
	}

	/**
	 * Update the just the length parameter of the header.
	 * @param dataLength Length of the data including separators but not the checksum.
	 */
	public void calculateTotalLength(int dataLength) {
		// 10 = TRN(2) + LEN(5) + O/R(1) + OT(2). Data of 30 characters gives 10 + 4 + 30 + 2 = 46.
		m_LEN = 10; // Header fields length
		m_LEN += 4; // header separators
		m_LEN += dataLength;
		m_LEN += 2; // checksum characters
	}

	/**
	 * returns the PDU header in form
	 * <TRN><SEP><LEN><SEP><O|R><SEP><OT><SEP>.
	 * 
	 * @return String
	 */
	public String getHeader() {
		return toString();
	}

	/**
	 * Field widths 2, 5, 1 and 2 must stay in step with the 10 counted in calculateTotalLength.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(Conversions.int2string(m_TRN, 2));
		sb.append(SEP);
		sb.append(Conversions.int2string(m_LEN, 5));
		sb.append(SEP);
		sb.append(m_OR);
		sb.append(SEP);
		sb.append(Conversions.int2string(m_OT, 2));
		sb.append(SEP);
		return sb.toString();
	}	
}
