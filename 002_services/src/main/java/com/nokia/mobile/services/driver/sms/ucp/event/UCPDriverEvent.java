/*
 * Carries a UCP request PDU inside a driver event, with the response PDU attached later through
 * the setter.
 */
package com.nokia.mobile.services.driver.sms.ucp.event;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;

public class UCPDriverEvent extends DriverEvent {

    private UcpPdu m_requestPdu;
	/**
	 * Stays null until setResponsePDU is called.
	 */
	private UcpPdu m_responsePdu;

	public UCPDriverEvent(String eventType, String eventDescription, UcpPdu aRequestPdu) {
		// Prefixes the type, so "Submit" becomes "PDUSubmit".
		super("PDU" + eventType, eventDescription);
        m_requestPdu = aRequestPdu;
    }

	public UcpPdu getRequestPDU() {
		return m_requestPdu;
	}

	public UcpPdu getResponsePDU() {
		return m_responsePdu;
	}

	public void setResponsePDU(UcpPdu aPdu) {
		m_responsePdu = aPdu;
	}
	
    public String toString() {
        // A response that was never set prints as "null".
        return super.toString() + ",requestPDU=[" + m_requestPdu + "],responsePDU=[" + m_responsePdu + "]";
    }

}
