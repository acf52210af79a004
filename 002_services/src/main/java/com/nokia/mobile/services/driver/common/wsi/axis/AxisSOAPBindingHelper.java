package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.soap.AttachmentPart;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.SessionUtils;

/**
 * This class is a SOAPBindingHelper implementation intended as a helper in 
 * implementation SOAP services over Apache AXIS Webservice engine.
 */
public class AxisSOAPBindingHelper implements SOAPBindingHelper {

    /**
     * Key for AttachmentIn property stored in MessageContext
     */
    public static final String ATTACHMENTS_IN_PROPERTY = 
        "com.nokia.mobile.services.driver.common.wsi.axis.attachments.in";
    
    /**
     * Key for AttachmentOut property stored in MessageContext
     */
    public static final String ATTACHMENTS_OUT_PROPERTY = 
        "com.nokia.mobile.services.driver.common.wsi.axis.attachments.out";    
    	
    /**
     * Key for SOAPHeaderIn property stored in MessageContext
     */
    public static final String SOAP_HEADERS_IN_PROPERTY =
        "com.nokia.mobile.services.driver.common.wsi.axis.headers.in";
    
    /**
     * Key for SOAPHeaderOut property stored in MessageContext
     */
    public static final String SOAP_HEADERS_OUT_PROPERTY =
        "com.nokia.mobile.services.driver.common.wsi.axis.headers.out";    

    /**
     * Shared by all instances and set only when logging is enabled.
     */
    private static Logger m_Logger = null;
                        
    /**
     * Creates new instance of the AxisSOAPBindingHelper.
     */
    public AxisSOAPBindingHelper() {
        if (DebugFlags.isLogEnabled) {
	       if (m_Logger == null) {
		      m_Logger = Logger.getLogger(this.getClass().getName());
	       }    		
        }
    }
    
    /**
     * Adds attachment to the current outgoing message. Saves supplied
     * attachment in the related message context using ATTACHMENTS_OUT_PROPERTY
     * as a key.
     */
    public void addAttachmentPart(AttachmentPart attachmentPart) 
        throws DriverException {

        // Throws DriverException outside an Axis invocation. The Vector is created and stored on
        // first use, so later calls in the same context append to it.
        MessageContext context = (MessageContext) getMessageContext();
        Vector atts = (Vector)context.getProperty(ATTACHMENTS_OUT_PROPERTY);
        if (atts == null) {
            atts = new Vector();
            context.setProperty(ATTACHMENTS_OUT_PROPERTY, atts);
        }
        atts.add(attachmentPart);
    }

    /**
     * Adds an attachment to the request message being sent through the
     * supplied Axis client stub.
     */
    public void addAttachmentPart(Stub clientStub, AttachmentPart attachmentPart) 
        throws DriverException {
        
        // Only Axis client stubs are accepted.
        org.apache.axis.client.Stub axisStub = (org.apache.axis.client.Stub) clientStub;
        axisStub.addAttachment(attachmentPart);
    }

    /**
     * Adds header element to the SOAP envelope of the current request 
     * or response message.
     */
    public void addHeaderElement(QName qname, String value, boolean requestMessage) 
        throws DriverException {

        // requestMessage selects which envelope gets the header. The chosen message must already
        // exist in the context.
        MessageContext context = (MessageContext) getMessageContext();
        SOAPHeaderElement header =  new SOAPHeaderElement(qname.getNamespaceURI(), 
            qname.getLocalPart(), value);
        try {
            if (requestMessage) {
                context.getRequestMessage().getSOAPEnvelope().addHeader(header);
            } else {
                context.getResponseMessage().getSOAPEnvelope().addHeader(header);
            }
        }catch (AxisFault ex) {
            String comment = 
                "cannot add SOAP header element " + qname;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            // The Axis fault is logged but not chained into the DriverException.
            throw new DriverException(comment);
        }
    }

    /**
     * Adds header element to the request message by appending a 
     * SOAPHeaderElement instance to the Vector stored in the stub property 
     * SOAP_HEADERS_OUT_PROPERTY.
     */       
    public void addHeaderElement(Stub clientStub, QName qname, String value) 
        throws DriverException {
                
        // Headers are only collected in a Vector on the stub under SOAP_HEADERS_OUT_PROPERTY. This
        // method does not send them.
        SOAPHeaderElement header =  new SOAPHeaderElement(qname.getNamespaceURI(), 
            qname.getLocalPart(), value);
        Vector headers = (Vector) clientStub._getProperty(SOAP_HEADERS_OUT_PROPERTY);
        if (headers == null) {
            headers = new Vector();
            clientStub._setProperty(SOAP_HEADERS_OUT_PROPERTY, headers);            
        }
        headers.add(header);
    }

    /**
     * Creates an AttachmentPart object.
     */    
    public AttachmentPart createAttachmentPart() {
        // Returns the Axis implementation, so the part fits the Axis message and stub calls in
        // this class.
        org.apache.axis.attachments.AttachmentPart apart =
            new org.apache.axis.attachments.AttachmentPart();
        return apart;
    }

    /**
     * Creates new unique transaction ID.
     */
    public String createTransactionID() throws DriverException {
        // The ID comes from the Axis session ID generator.
        String trID = 
            SessionUtils.generateSessionId();
        return trID;
    }
        
    /**
     * Identifies header element with requested name in the request message.
     */    
    public javax.xml.soap.SOAPHeaderElement extractHeaderElement(QName qname, boolean required) 
        throws DriverException {
      	      	
        MessageContext context = (MessageContext) getMessageContext();
        SOAPHeaderElement header;
        try {
            header = context.getRequestMessage().getSOAPEnvelope() .
                getHeaderByName(qname.getNamespaceURI(), qname.getLocalPart());
        } catch (AxisFault ex) {
            String comment = 
                "cannot extract SOAP header element " + qname;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment, ex);
            }
            throw new DriverException(comment);
        }
        // A missing header is an error only when required. Otherwise null is returned.
        if (header == null && required) {
            String comment = 
                "missing SOAP head element " + qname;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);            
        }
      	
        return header;
    }

    /**
     * Extracts requested SOAP header element from stub.
     */    
    public javax.xml.soap.SOAPHeaderElement extractHeaderElement(Stub clientStub, QName qname, boolean required) 
        throws DriverException {
      	      	
        // Reads only headers stored on the stub under SOAP_HEADERS_IN_PROPERTY, not any message.
        Vector headers = (Vector) clientStub._getProperty(
            SOAP_HEADERS_IN_PROPERTY);
        SOAPHeaderElement header = null;
        if (headers != null) {
            Iterator it = headers.iterator();
            while (it.hasNext()) {
                SOAPHeaderElement hel = (SOAPHeaderElement) it.next();
                // Matches on namespace URI and local name. The first match wins.
                if (((MessageElement) hel).getNamespaceURI().equals(qname.getNamespaceURI()) &&
                    ((MessageElement) hel).getName().equals(qname.getLocalPart())) {
                    header = hel;
                    break;
                }
            }
        }
        if (header == null && required) {
            String comment = 
                "missing SOAP head element " + qname;
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);            
        }
      	
        return header;
    }    
    	
    /**
     * Extracts all attachments attached to the incoming message.
     */
    public AttachmentPart[] extractAttachments() throws DriverException {
        MessageContext context = (MessageContext) getMessageContext();      	                
        // A Vector stored under ATTACHMENTS_IN_PROPERTY takes precedence. Otherwise the
        // attachments come from the context's current message.
        Vector atts = (Vector)context.getProperty(ATTACHMENTS_IN_PROPERTY);           
        AttachmentPart[] res;        
        if (atts == null) {
            Iterator it = context.getCurrentMessage().getAttachments();
            ArrayList alist = new ArrayList();
            while (it.hasNext()) {
                alist.add(it.next());
            }
            // Gives an empty array, never null, when there are no attachments.
            res = (AttachmentPart[]) alist.toArray(new AttachmentPart[0]);    
        } else {
            res = mapAttachments(atts);
        }
        return res;    	
    }    

    /**
     * Extracts all attachments attached to specific message.
     */
    public AttachmentPart[] extractAttachments(Message aMessage) throws DriverException {
        Iterator it = aMessage.getAttachments();
        ArrayList alist = new ArrayList();
        while (it.hasNext()) {
            alist.add(it.next());
        }
        AttachmentPart[] res = 
            (AttachmentPart[]) alist.toArray(new AttachmentPart[0]);    
        return res;
    }

    /**
     * Extracts all attachments attached to the incoming message.
     *
     * SOAP service implementation should access value of the related stub property 
     * using key from ATTACHMENTS_IN_PROPERTY constant. The property value shall be 
     * of java.util.Vector type that contains only 
     * org.apache.axis.attachments.AttachmentPart elements.
     */    
    public AttachmentPart[] extractAttachments(Stub clientStub) throws DriverException {
        Vector atts = 
            (Vector) clientStub._getProperty(ATTACHMENTS_IN_PROPERTY);
        // Returns null rather than an empty array when the stub has no such property.
        return mapAttachments(atts);
    }

    /**
     * Returns current message context.
     */    
     public javax.xml.rpc.handler.MessageContext getMessageContext() 
       throws DriverException {

        // The context is bound to the thread. Calls from a thread outside an Axis invocation get a
        // DriverException.
        MessageContext context = MessageContext.getCurrentContext();
        if (context == null) {
            String comment = 
                "there is no MessageContext associated with thread " + 
                Thread.currentThread().getName();
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return context;
     }    

    /**
     * Converts list of attachments to array of AttachmentParts.
     */
    private AttachmentPart[] mapAttachments(Vector atts) {
        // Null input gives a null result.
        AttachmentPart[] res = null;
        if (atts != null) {
            res = new AttachmentPart[atts.size()];
            for (int i = 0; i < atts.size(); i++) {
                // Every element must be an AttachmentPart, or the cast throws ClassCastException.
                AttachmentPart at = (AttachmentPart)atts.elementAt(i);                
                res[i] = at;
            }
        }
        return res;
    }    
}
