package com.nokia.mobile.services.driver.sms.cimd2.event;

import com.nokia.mobile.services.driver.sms.common.encoding.ArrayUtil;

/**
 * CIMD2CorruptedRequest class represents corrupted CIMD2 request.
 */
public class CIMD2CorruptedRequest extends CIMD2DriverEvent {
	/**
	 * the position in the buffer where parsing failed.
	 */
	private int m_parsePosition;
	
	/**
	 * the content that failed to be parsed
	 */
	private byte[] m_content;
	
	/**
	 * @return Returns the parse failure position
	 */
	public int getParsePosition(){
		return m_parsePosition;
	}
	
	/**
	 * @return the content that failed to be parsed
	 */
    public byte[] getContent(){
        return m_content;
    }
    
	/**
	 * Default constructor
	 * @param anEeventType event type
	 * @param anEventDescription event description (usually exception message)
	 * @param aContent contentof the buffer
	 * @param aPostion postion where parsing fsiled
	 */
	public CIMD2CorruptedRequest(String anEeventType, String anEventDescription,
			byte[] aContent, int aPostion){
		// No request PDU exists because parsing failed. The superclass prefixes the event type
		// with "PDU".
		super(anEeventType, anEventDescription, null);
		// The array is stored and returned by getContent without copying.
		m_content = aContent;
		m_parsePosition = aPostion;
	}

	/** (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString() + ",parsePosition=" + m_parsePosition
				+ ",content=" + ArrayUtil.getArrayAsString(m_content);
	}
}
