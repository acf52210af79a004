package com.nokia.mobile.services.api.sms;

import com.nokia.mobile.services.api.DriverEvent;

/**
 * A notification object indicating that a delivery report has been received.
 *
 */
public class DeliveryReportReceivedEvent extends DriverEvent {
    // Used to catch "DeliveryReportReceivedEvent" event.
    public static final String DELIVERY_REPORT_RECEIVED_EVENT_TYPE  = "DriverEvent.DeliveryReportReceivedEvent";

    /**
     * Both fields may be null; the constructor stores its arguments unchecked.
     */
    protected String m_id;
    protected String m_status;

    /**
     * Creates an instance with contextual state.
     *
     * @param aMessageID the message ID associated with the delivery report.
     * @param aStatus the status associated with the delivery report.
     */
    public DeliveryReportReceivedEvent(String aMessageID, String aStatus) {
        // The fixed type lets a listener subscribe with exactly
        // DELIVERY_REPORT_RECEIVED_EVENT_TYPE.
        super(DELIVERY_REPORT_RECEIVED_EVENT_TYPE,"Delivery Report Event");
        setMessageID(aMessageID);
        setStatus(aStatus);
    }

    /**
     * Gets the message ID.
     *
     * @return message ID.
     */
    public String getMessageID() {
        return m_id;
    }

    /**
     * Sets message ID.
     *
     * @param aMessageID the new message ID.
     */
    public void setMessageID(String aMessageID) {
        m_id = aMessageID;
    }

    /**
     * Gets the status.
     *
     * @return status.
     */
    public String getStatus() {
        return m_status;
    }

    /**
     * Sets the status.
     *
     * @param aStatus the new status.
     */
    public void setStatus(String aStatus) {
        m_status = aStatus;
    }

    /**
     * The string representation of this object.
     *
     */
    public String toString() {
        // The description is left out; id "12" and status "OK" give
        // "DriverEvent.DeliveryReportReceivedEvent,id='12',status=OK".
        return new StringBuffer()
            .append(getEventType())
            .append(",id='").append(m_id)
            .append("',status=").append(m_status)
            .toString();
    } // toString

}  // DeliveryReportReceivedEvent
