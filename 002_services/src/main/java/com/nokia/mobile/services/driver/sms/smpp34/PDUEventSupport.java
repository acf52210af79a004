package com.nokia.mobile.services.driver.sms.smpp34;

import org.smpp.Data;
import org.smpp.OutbindEvent;
import org.smpp.OutbindEventListener;
import org.smpp.ReceivedPDUEvent;
import org.smpp.ServerPDUEvent;
import org.smpp.ServerPDUEventListener;
import org.smpp.Session;
import org.smpp.pdu.AlertNotification;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.DataSM;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.EnquireLinkResp;
import org.smpp.pdu.GenericNack;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitMultiSMResp;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.pdu.UnbindResp;
import com.nokia.mobile.services.api.DriverConnectionEvent;
import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.DeliveryReportReceivedEvent;
import com.nokia.mobile.services.api.sms.MessageReceivedEvent;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.BlockingQueue;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class handles incoming events like OutBind, MessageReceived, etc. These
 * events are send across this class to our driver.
 *
 */
public class PDUEventSupport implements ServerPDUEventListener, OutbindEventListener {
    private static Logger m_logger = Logger.getLogger(PDUEventSupport.class);

    /**
     * Message type bits of esm_class. DELIVERY_RECEIPT_FLAG is tested with (esmClass & flag) == flag;
     * DELIVERY_ACK_FLAG and USER_ACK_FLAG are compared against the whole message type field
     * (bits 5-2), so a conversation abort (both bits) is neither.
     */
    private static byte DELIVERY_RECEIPT_FLAG = (byte) 0x04;
    /**
     * Checked only after DELIVERY_RECEIPT_FLAG. A PDU carrying both bits is handled as a delivery
     * receipt.
     */
    private static byte DELIVERY_ACK_FLAG = (byte) 0x08;
    private static byte USER_ACK_FLAG = (byte) 0x10;

    // session used to send responses to the messages
    protected Session m_session;

    // Queue of the received PDUs representing the incoming sms messages
    protected BlockingQueue m_receivedSmsMessages = new BlockingQueue();
    // Queue of the submit response messages
    protected BlockingQueue m_submitResponses = new BlockingQueue();

    // -- event listener support --
    protected ListenerBox[] m_listeners = new ListenerBox[0];

    public PDUEventSupport() {}
    public PDUEventSupport(Session aSession) {
        setSession(aSession);
    }

    public Session getSession() { return m_session; }
    public void setSession(Session aSession) { m_session = aSession; }

    /**
     * Handles the outbind event.
     *
     * @param anEvent An input outbind event
     */
    public void handleOutbind(OutbindEvent anEvent) {
        // Only ReceivedPDUEvent instances are accepted; any other event type throws
        // ClassCastException here.
        final PDU pdu = ((ReceivedPDUEvent) anEvent).getPDU();
        m_logger.debug("[" + this + "] Outbind Event received (async): " + pdu.debugString());

        /**
         * The SMSC has sent an OUTBIND PDU: this requests the ESME to
         * initiate an outbound BIND operation over the same TCP/IP
         * connection. This BIND should be of type receiver;
         * when this BIND succeeds, the SMSC can then deliver MO SMs
         * to the ESME over this session.
         */
        DriverEvent aDriverEvent = new DriverConnectionEvent("Disconnected");

        // The outbind PDU is a request. A null response means nothing is sent, but the event below
        // still fires.
        Response aResponse = ((Request)pdu).getResponse();
        if (aResponse != null) {
            m_logger.debug("[" + this + "] Request Event received (async): response for PDU: " + ((PDU)aResponse).debugString());
            try {
                m_session.respond(aResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (aDriverEvent != null) fireDriverEvent(aDriverEvent);
    }

    public boolean isMsgAvailable() {
        return m_receivedSmsMessages.size() > 0;
    }

    /**
     * Handles a specific input event: asynchronous request PDUs from the SMSC
     * are answered or queued, asynchronous response PDUs are queued or
     * turned into driver events.
     *
     * @param anEvent An input event
     */
    public void handleEvent(ServerPDUEvent anEvent) {
        // Only ReceivedPDUEvent instances are accepted; any other event type throws
        // ClassCastException here.
        final PDU pdu = ((ReceivedPDUEvent) anEvent).getPDU();
        DriverEvent aDriverEvent = null;

        if (pdu.isRequest()) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Request Event received (async): " + pdu.debugString());
            }
            Response aResponse = null;

            if (pdu instanceof DeliverSM) {
                // check if this is a delivery report
                if ((((DeliverSM)pdu).getEsmClass() & DELIVERY_RECEIPT_FLAG) == DELIVERY_RECEIPT_FLAG) {
                    // Parsed from the receipt text, e.g. "id:12 stat:DELIVRD" gives id "12" and
                    // stat "DELIVRD". A field that is absent yields null.
                    String id = getFieldValue(((DeliverSM)pdu).getShortMessage(), "id");
                    String stat = getFieldValue(((DeliverSM)pdu).getShortMessage(), "stat");
                    aDriverEvent = new DeliveryReportReceivedEvent(id, stat);
                    aResponse = ((DeliverSM)pdu).getResponse();
                } else
                    // check if this is a delivery or user acknowledgement
                    if ((((DeliverSM)pdu).getEsmClass() & 0x3C) == DELIVERY_ACK_FLAG
                            || (((DeliverSM)pdu).getEsmClass() & 0x3C) == USER_ACK_FLAG) {
                        // An acknowledgement is answered only: it is not queued and fires no
                        // event.
                        aResponse = ((DeliverSM)pdu).getResponse();
                    } else {
                        // Queued before the event is fired, so a listener reacting to
                        // MessageReceivedEvent can already pop the PDU.
                        putReceivedSmsMessagePdu((Request)pdu);
                        aDriverEvent = new MessageReceivedEvent();
                    }
                }
            else if (pdu instanceof DataSM) {
                // DataSM is rejected; no response is sent for AlertNotification or unknown requests.
                m_logger.error("Received DataSM PDU from SMSC. This PDU type is not supported by this implementation");
                aResponse = ((Request)pdu).getResponse();
                aResponse.setCommandStatus(Data.ESME_RINVCMDID);
            }
            else if (pdu instanceof EnquireLink) {
                m_logger.debug("EnquireLink request PDU received. Now Responding.");
                aResponse = ((Request)pdu).getResponse();
            }
            else if (pdu instanceof AlertNotification) {
                m_logger.error("Received AlertNotification PDU from SMSC. This PDU type is not supported by this implementation");
            }

            else {
                m_logger.error("Received unknown PDU type: " + pdu.debugString());
            }

            // A failure to respond is logged and not rethrown, so any driver event below still
            // fires.
            if (aResponse != null) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("Sending response PDU: " + ((PDU)aResponse).debugString());
                }
                try {
                    m_session.respond(aResponse);
                } catch (Exception e) {
                    m_logger.error("Error during sending of response PDU: " + ((PDU)aResponse).debugString(), e);
                }
            }

        } else if (pdu.isResponse()) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Response Event received (async): " + pdu.debugString());
            }

            if (pdu instanceof SubmitSMResp || pdu instanceof SubmitMultiSMResp) {
                // Consumed in arrival order by getSubmitResponse. Any other response type is never
                // queued.
                putSubmitResponse((Response)pdu);
            } else if (pdu instanceof BindResponse) {
                // Fired only for a BindResponse with a successful command status.
                if (pdu.getCommandStatus() == Data.ESME_ROK) {
                    aDriverEvent = new DriverConnectionEvent("Opened");
                } else {
                    m_logger.error("Bind rejected by SMSC: " + pdu.debugString());
                }
            } else if (pdu instanceof UnbindResp) {
                aDriverEvent = new DriverConnectionEvent("Closed");
            } else if (pdu instanceof EnquireLinkResp) {
                m_logger.debug("EnquireLink response PDU received.");
            } else if (pdu instanceof GenericNack) {
                m_logger.error("Received response event 'generic negative acknowledgement'");
            }


        } else {
            m_logger.error("Unknown Event received (async): " + pdu.debugString());
        }

        // Fired only after any response PDU has been sent.
        if (aDriverEvent != null) {
            fireDriverEvent(aDriverEvent);
        }
    }



    /**
     * Helper method to parse a field from th short SMS message.
     */
     private String getFieldValue(String aMessage, String aField) {
         String result = null;
         // Finds the first "field:" occurrence. The value runs up to the next space or the end of
         // the text. For "id:12 stat:DELIVRD" and field "stat": start 6, no space follows, so end
         // is 18 and substring(11, 18) is "DELIVRD".
         int startOfId = aMessage.indexOf(aField + ":");
         if (startOfId > -1) {
             int endOfId = aMessage.indexOf(" ", startOfId);
             if (endOfId == -1) {
                 endOfId = aMessage.length();
             }
             result = aMessage.substring(startOfId + aField.length() + 1, endOfId);
         }
         return result;
     }

    // notifies all listeners whose filter matches the event
    protected void fireDriverEvent(DriverEvent anEvent) {
        // A null event is ignored rather than passed to listeners.
        if (anEvent == null) return;

        // Local copy of the reference, so the loop sees one consistent array even if listeners
        // change meanwhile.
        ListenerBox[] listeners = m_listeners;
        for (int i = 0; i < listeners.length; i++) {
            final ListenerBox ll = listeners[i];
            if (DriverEvent.areMatching(anEvent, ll.FILTER)) {
                // A throwing listener is logged and skipped; the remaining listeners still get the
                // event.
                try {
                    ll.LISTENER.onDriverEvent(anEvent);
                    m_logger.debug("Send event to listener: " + anEvent + " [" + ll.LISTENER + "]");
                } catch (Throwable thr) {
                    m_logger.debug("[" + this + "] Send event to listener FAILED: " + anEvent + " [" + ll.LISTENER + "]");
                    thr.printStackTrace();
                    // one listener failed -> move to next listener
                }
            }
        }
    }

    /**
     * Returns SubmitMultiSM/SubmitSM response from the blocking fifo
     */
    public Response getSubmitResponse() throws DriverException {
        try {
            // Waits until a submit response is queued.
            return (Response)m_submitResponses.pop();
        } catch (DriverException ie) {
            m_logger.error("Error while popping submit response", ie);
            // After an interrupt the queue is replaced with an empty one, discarding any responses
            // still queued.
            m_submitResponses = new BlockingQueue();
            throw new DriverException("Error while popping submit response", ie);
        }
    }

    protected void putSubmitResponse(Response messageId) {
        m_submitResponses.push(messageId);
    }

    /**
     * Returns the next received request PDU representing an incoming sms message
     * from the blocking fifo.
     */
    public Request getReceivedSmsMessagePdu() throws DriverException {
        try {
            // Waits until an incoming message PDU is queued.
            return (Request)m_receivedSmsMessages.pop();
        } catch (DriverException ie) {
            m_logger.error("Error while popping sms request pdu", ie);
            // After an interrupt the queue is replaced with an empty one, discarding any message
            // PDUs still queued.
            m_receivedSmsMessages = new BlockingQueue();
            throw new DriverException("Error while popping sms request pdu", ie);
        }
    }

    protected void putReceivedSmsMessagePdu(Request smsPdu) {
        m_receivedSmsMessages.push(smsPdu);
    }

    public void removeAllEventListeners() {
        m_logger.debug("[" + this + "] Remove all listeners: " + m_listeners.length);
        m_listeners = new ListenerBox[0];
    }

    public void removeEventListener(DriverEventListener aListener) {
        if (aListener == null) return;

        ArrayList aListeners = new ArrayList();
        aListeners.addAll(Arrays.asList(m_listeners));
        // Equality compares only the listener and ignores the filter. Only the first matching
        // entry is removed, so a listener added twice needs two calls.
        if (aListeners.remove(new ListenerBox(aListener))) {
            m_logger.debug("[" + this + "] Remove listener: " + aListener);
            m_listeners = (ListenerBox[]) aListeners.toArray(new ListenerBox[aListeners.size()]);
        }
    }

    public void addEventListener(DriverEventListener aListener, String aFilter) {
        if (aListener == null) return;

        ArrayList aListeners = new ArrayList();
        aListeners.addAll(Arrays.asList(m_listeners));
        // No duplicate check: a listener added twice receives each matching event once per
        // registration.
        aListeners.add(new ListenerBox(aListener, aFilter));
        m_logger.debug("[" + this + "] Add listener: " + aListener + " [" + aFilter + "]");
        m_listeners = (ListenerBox[]) aListeners.toArray(new ListenerBox[aListeners.size()]);
    }

    // -- helper class to wrap the listeners in the method to remove a listener for the currently used listener array --
    protected static class ListenerBox {
        public DriverEventListener LISTENER;
        public String FILTER;

        public ListenerBox(DriverEventListener aListener) {
            // add and remove return early on null, so this only triggers when ListenerBox is
            // constructed directly.
            if (aListener == null) throw new NullPointerException("Listener is null.");
            LISTENER = aListener;
        }
        public ListenerBox(DriverEventListener aListener, String aFilter) {
            this(aListener);
            FILTER = aFilter;
        }

        /**
         * Hashes on the listener alone, consistent with equals ignoring FILTER.
         */
        public int hashCode() { return (LISTENER != null ? LISTENER.hashCode() : -1); }
        public boolean equals(Object aListenerBox) {
            if (aListenerBox instanceof ListenerBox) {
                ListenerBox ll = (ListenerBox) aListenerBox;
                return (
                    this == ll ||
                    this.LISTENER == ll.LISTENER ||
                    (this.LISTENER != null && this.LISTENER.equals(ll.LISTENER))
                );
            }
            return false;
        }

    }
}
