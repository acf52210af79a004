package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Enumeration;

import javax.xml.soap.SOAPFault;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.SessionUtils;

/**
 * SOAP message handler to handle the TransactionID header element.
 * TransactionID header element is generated when the request is sent,
 * and checked when the response is received. When receiving the request,
 * the server checks if the header element is present. If yes, the value
 * is kept for the response. If not, an AxisFault is thrown.
 */
public class TransactionIDHandler extends BasicHandler {
    private static Logger m_Logger = null;
    /**
     * The id of an exchange is kept in its message context, where the handler finds it again for
     * the response: one handler instance serves exchanges that run at the same time.
     */
    private static final String TRANSACTION_ID_PROPERTY =
        "com.nokia.mobile.services.driver.mms.mm7_v53.TransactionIDHandler.transactionID";
    
    public TransactionIDHandler() {
        // The logger is created only when DebugFlags.isLogEnabled is set, and every use is guarded
        // by the same flag, so it can stay null otherwise.
        if (DebugFlags.isLogEnabled && m_Logger == null) {
            m_Logger = Logger.getLogger(this.getClass().getName());
        }
    }
    
    public void invoke(MessageContext msgContext) throws AxisFault {
        if (DebugFlags.isLogEnabled) m_Logger.debug("processing SOAP message in transaction id handler...");
        Message message = msgContext.getCurrentMessage();

        // Compared by identity: the handler runs in both flows, and this shows which flow the
        // current message belongs to.
        boolean isRequest = (message == msgContext.getRequestMessage());
        boolean isClient = msgContext.isClient();

        if (isClient) {
            if (isRequest) {
                // A fresh id for every request, kept so the matching response can be checked
                // against it.
                String transactionID = SessionUtils.generateSessionId();
                msgContext.setProperty(TRANSACTION_ID_PROPERTY, transactionID);
                setTransactionID(msgContext, transactionID);
            }
            else {
                //
                // on response,
                //   1. if it is SOAPFault, then ignore the search.
                //   2. if it is normal response, then transaction id must be present and match what sent in request.
                // 
                String transactionID = getTransactionID(msgContext, !isSOAPFault(message));
                // A fault response may omit the header, which gives null and skips the check. A
                // fault that does carry one is still compared exactly.
                if (transactionID != null && !transactionID.equals(msgContext.getProperty(TRANSACTION_ID_PROPERTY))) {
                    throw new AxisFault("transaction id in response does not match the transaction id sent in the request");
                }
            }
        }
        else {
            //
            // in server
            //   1. on request, parse from header element (transaction id must be present).
            //   2. on response, set to header element with the same id received with request.
            //
            if (isRequest) {
                msgContext.setProperty(TRANSACTION_ID_PROPERTY, getTransactionID(msgContext, true));
            }
            else {
                setTransactionID(msgContext, (String) msgContext.getProperty(TRANSACTION_ID_PROPERTY));
            }
        }
    }

    /**
     * Retrieves the transaction id from the SOAP envelope.
     * @param msgContext
     * @param required indicate whether this header is required.
     * @return the transaction id, or null if absent and not required
     * @throws AxisFault
     */
    private String getTransactionID(MessageContext msgContext, boolean required) throws AxisFault {
        SOAPEnvelope soapEnvelope = msgContext.getCurrentMessage().getSOAPEnvelope();
        // The third argument reads the header whatever its actor. Namespace and name must stay
        // identical to those written in setTransactionID.
        Enumeration en = soapEnvelope.getHeadersByName("http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-2", "TransactionID", true);

        if (!en.hasMoreElements()) {
            if (required) {
                throw new AxisFault("missing transaction id header");
            }
            return null;
        }

        // Only the first matching header is read; any further TransactionID headers are ignored.
        SOAPHeaderElement hdr = (SOAPHeaderElement)en.nextElement();
        String value = ((MessageElement)hdr).getValue();
        // Marks the header as handled so the engine's mustUnderstand check does not fault on it.
        hdr.setProcessed(true);
        return value;
    }

    /**
     * Adds the transaction id header to the SOAP envelope.
     * @param msgContext
     * @param transactionID
     * @throws AxisFault
     */
    private void setTransactionID(MessageContext msgContext, String transactionID) throws AxisFault {
        SOAPEnvelope soapEnvelope = msgContext.getCurrentMessage().getSOAPEnvelope();
        SOAPHeaderElement hdr = new SOAPHeaderElement("http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-2",
                                                      "TransactionID",
                                                      transactionID);
        // The receiver must process this header or reply with a fault.
        hdr.setMustUnderstand(true);
        soapEnvelope.addHeader(hdr);
    }

    /**
     * Checks if the incoming message is SOAPFault.
     * @param message
     * @return true if the body carries a fault
     * @throws AxisFault
     */
    private boolean isSOAPFault(Message message) throws AxisFault {
        try {
            SOAPFault sfault = message.getSOAPEnvelope().getBody().getFault();
            return sfault != null;
        }
        catch (Exception ex) {
            // Any failure while reading the body surfaces as an AxisFault that carries the cause.
            String comment = "failed on checking SOAP body content";
            if (DebugFlags.isLogEnabled) m_Logger.error(comment, ex);
            throw new AxisFault(comment, ex);
        }
    }
}
