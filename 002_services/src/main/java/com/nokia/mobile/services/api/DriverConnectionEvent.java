package com.nokia.mobile.services.api;

/**
 * A notification object indicating that a connection state change has occurred.
 *
 */
public class DriverConnectionEvent extends DriverEvent {
    // the event is causes by connection failure which is not recoverable
    public static final String STATUS_FAILED = "Failed";
    // the connect request have been performed successfully
    public static final String STATUS_CONNECTED = "Connected";
    // the disconnect request have been performed successfully
    public static final String STATUS_DISCONNECTED = "Disconnected";
    // the driver session is OPEN after login operation
    public static final String STATUS_OPENED        = "Opened";
    // the driver session is CLOSED after logout operation
    public static final String STATUS_CLOSED        = "Closed";
    // the driver session response enquired i.e. session alive
    public static final String STATUS_ENQUIRED      = "Enquired";
    // the driver session enquire request sent
    public static final String STATUS_ENQUIRING     = "Enquiring";
    // the driver session generic negative acknowledge event
    public static final String STATUS_GNACK         = "GNack";

    /**
     * Any string is accepted here; nothing checks that it is one of the STATUS_ constants.
     */
    protected String m_status;
    protected String m_message;

    /**
     * Creates an instance with generic event type.
     */
    public DriverConnectionEvent() {
        // Every connection event gets this fixed type, so a listener can subscribe with exactly
        // "DriverEvent.DriverConnectionEvent" or with a "DriverEvent.*" filter.
        super("DriverEvent.DriverConnectionEvent", "Driver Connection State Event");
    }

    /**
     * Creates an instance with contextual state.
     *
     * @param aStatus The status.
     */
    public DriverConnectionEvent(String aStatus) {
        // Chains to the no-argument constructor so the fixed type and description are set before
        // the status.
        this();
        setStatus(aStatus);
    }

    /**
     * Creates an instance with contextual state.
     *
     * @param aStatus the new status.
     * @param aMessage the informative message.
     */
    public DriverConnectionEvent(String aStatus, String aMessage) {
        // Chains through the status constructor, so type, description and status are all set
        // before the message.
        this(aStatus);
        setMessage(aMessage);
    }

    /**
     * Gets the message.
     *
     * @return message  The message.
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Sets message.
     *
     * @param aMessage  The message.
     */
    public void setMessage(String aMessage) {
        m_message = aMessage;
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
     * @param aStatus new status.
     */
    public void setStatus(String aStatus) {
        m_status = aStatus;
    }

    /**
     * The string representation of this object.
     *
     * @return the string representation of this object.
     */
    public String toString() {
        // The message is left out; only the event type and status appear, e.g.
        // "DriverEvent.DriverConnectionEvent:Failed".
        return new StringBuffer()
            .append(getEventType())
            .append(":").append(m_status)
            .toString();
    } // toString

} // DriverConnectionEvent
