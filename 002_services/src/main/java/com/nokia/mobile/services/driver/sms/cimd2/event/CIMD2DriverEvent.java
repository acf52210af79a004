package com.nokia.mobile.services.driver.sms.cimd2.event;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;

/**
 * CIMD2DriverEvent is the general event sent by a CIMD2 driver when a request has been
 * received / response to that request has been sent.
 */
public class CIMD2DriverEvent extends DriverEvent {
    // private class members
    /**
     * original request PDU
     */
    private CIMD2PDU m_requestPdu;

    /**
     * response PDU
     */
    private CIMD2PDU m_responsePdu;

    /**
     * CIMD2DriverEvent constructor
     * @param eventType event type. It is appended with prefix "PDU"
     * @param eventDescription event description
     * @param aRequestPdu source request PDU
     */
    public CIMD2DriverEvent(String eventType, String eventDescription, CIMD2PDU aRequestPdu) {
        // Listeners see the prefixed type, for example "Submit" becomes "PDUSubmit", so filters
        // must match the prefixed form.
        super("PDU" + eventType, eventDescription);
        m_requestPdu = aRequestPdu;
    }

    /** 
     * @return event's request PDU
     */
    public CIMD2PDU getRequestPDU() {
        // Null for events built without a parsed request, such as corrupted requests.
        return m_requestPdu;
    }

    /** 
     * @return event's response PDU
     */
    public CIMD2PDU getResponsePDU() {
        return m_responsePdu;
    }

    /** 
     * @param aPdu response PDU
     */
    public void setResponsePDU(CIMD2PDU aPdu) {
        // Null until set after construction; toString then shows "null".
        m_responsePdu = aPdu;
    }

    /** (non-Javadoc)
     * @see com.nokia.mobile.services.api.DriverEvent#toString()
     */
    public String toString() {
        return super.toString() + ",requestPDU=[" + m_requestPdu + "]" + ",responsePDU=["
                + m_responsePdu + "]";
    }
}
