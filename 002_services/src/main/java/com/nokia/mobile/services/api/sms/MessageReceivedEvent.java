package com.nokia.mobile.services.api.sms;

import com.nokia.mobile.services.api.DriverEvent;

/**
 * A notification object indicating that a new message has been received.
 *
 */
public class MessageReceivedEvent extends DriverEvent {

    public static final int OK = 0;
    public static final int FAILED = -1;

    /**
     * Starts at OK; any int is accepted, though only OK and FAILED are named.
     */
    private int m_status = OK;

    public static final String MESSAGE_RECEIVED_EVENT_TYPE  = "DriverEvent.MessageReceivedEvent";

    /**
     * Creates an instance.
     */
    public MessageReceivedEvent() {
        // The fixed type lets a listener subscribe with exactly MESSAGE_RECEIVED_EVENT_TYPE.
        super(MESSAGE_RECEIVED_EVENT_TYPE, "Message received.");
    }

    /**
     * Returned the message reception status.
     *
     * @return The status.
     */
    public int getStatus() {
        return m_status;
    } // getStatus


    /**
     * Sets the message reception status.
     *
     * @param aStatus the new status.
     */
    public void setStatus(int aStatus) {
        m_status = aStatus;
    } // setStatus.

     /**
     * The string representation of this object.
     *
     * @return the string representation of this object.
     */
    public String toString() {
        // Appends the status to the base text, e.g. ",status=-1" for FAILED.
        return new StringBuffer()
            .append(super.toString())
            .append(",status=").append(m_status)
            .toString();
    } // toString

} // MessageReceivedEvent
