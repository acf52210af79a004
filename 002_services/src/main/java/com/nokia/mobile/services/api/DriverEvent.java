package com.nokia.mobile.services.api;

import java.io.Serializable;

/**
 * The base class of all event notifications.
 *
 */
public class DriverEvent implements Serializable {
    /**
     * The only constructor always overwrites this, even with null.
     */
    private String m_EventType = "DriverEvent";
    private String m_EventDescription = null;

    // Special filter string. Allow to catch any event.
    public static final String FILTER_ANY_EVENT = "*";

    // Special filter string. Allow to catch all events belonging to the same sub-class.
    public static final String FILTER_ANY_SUBEVENT = ".*";

    /**
     * Creates an instance.
     *
     * @param eventType the event type identification string.
     * @param eventDescription the event type descriptive string.
     */
    public DriverEvent(String eventType, String eventDescription) {
        m_EventType = eventType;
        m_EventDescription = eventDescription;
    }

    /**
     * Gets the event type identification string
     *
     * @return the event type identification string
     */
    public String getEventType() {
        return m_EventType;
    }

    /**
     * Gets the event type descriptive string.
     *
     * @return the event type descriptive string.
     */
    public String getEventDescription() {
        return m_EventDescription;
    }

    /**
     * The string representation of this object.
     *
     * @return the string representation of this object.
     */
    public String toString() {
        return new StringBuffer()
        .append("eventType='").append(m_EventType)
        .append(",eventDescription='").append(m_EventDescription).append("'")
        .toString();
    }

    /**
     * Checks if the given event matches the given filter.
     *
     * @param aEvent the event to check.
     * @param aFilter the filter used to test event.
     * @return true if event aEvent matches the filter aFilter, false in the other case.
     */
    public static boolean areMatching(DriverEvent aEvent,String aFilter) {

        // A null event or null filter never matches.
        if (aEvent == null || aFilter == null) return false;

        // "*" matches every event whatever its type.
        if (aFilter.equals(FILTER_ANY_EVENT))
            return true;

        // An exact type match.
        if (aFilter.equals(aEvent.getEventType()))
            return true;

        // A filter ending in ".*" matches by prefix, so one filter covers a whole family of types
        // such as "DriverEvent.*".
        if (aFilter.endsWith(FILTER_ANY_SUBEVENT)) {
            String s = aEvent.getEventType();
            String f = aFilter.substring(0, aFilter.lastIndexOf('.'));
            return s.startsWith(f);
        }

        return false;

    } // areMatching

} // DriverEvent
