/*
 * Turns one HTTP request from the server engine into an Axis SOAP call and writes the SOAP reply
 * back over HTTP. service builds a fresh MessageContext on the owning HTTPAxisServer's Axis
 * engine, fills in transport properties, asks that server's resolver which Axis service handles
 * the request path, wraps the request body as the request Message and invokes Axis. Any exception
 * in that phase becomes a SOAP fault with HTTP status 401 or 500. A second phase then writes
 * status, content type, length and body.
 */
package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPRequestMessage;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPResponseMessage;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPSServerEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerEngine;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerException;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPService;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPFault;
import org.apache.axis.soap.SOAP11Constants;

/**
 * Services HTTP request over WSI.
 */
public class AxisHTTPService implements HTTPService {

    public static final String HEADER_CONTENT_LOCATION = "Content-Location";
    public static final String HEADER_SOAP_ACTION = "SOAPAction";
    public static final String TRANSPORT_NAME = "NMS_HTTP";
    
    /**
     * Static, so all instances share one logger; it is assigned only when DebugFlags.isLogEnabled,
     * and every use checks the same flag first.
     */
    private static Logger m_Logger = null;

    private HTTPAxisServer m_wsiServer = null;
    
    public AxisHTTPService(HTTPAxisServer wsiServer) {
        if (DebugFlags.isLogEnabled) {
	       if (m_Logger == null) {
		      m_Logger = Logger.getLogger(this.getClass().getName());
	       }    		
        }
        m_wsiServer = wsiServer;
    }
    
    /**
     * Service the request.
     */
    public void service(HTTPRequestMessage request, 
        HTTPResponseMessage response) throws HTTPServerException {

        if (DebugFlags.isLogEnabled) {
           m_Logger.debug("entered " +
               "AxisHTTPService.service method");
        }

        MessageContext msgContext = null;
        Message responseMsg = null;
        // Stays 200 unless the catch block below replaces it.
        int status = HttpURLConnection.HTTP_OK;

        try {
            // A new context per request keeps properties from leaking between requests. The server
            // stored under SERVER_ID is what HTTPAxisServer.lookupServedWSIService later compares
            // by identity.
            msgContext = new MessageContext(m_wsiServer.getAxisServer());

            // set message context properties            
            msgContext.setProperty(HTTPAxisServer.SERVER_ID,
                m_wsiServer);
            msgContext.setTransportName(AxisHTTPService.TRANSPORT_NAME);

            // the URI from request contains relative server path
            String path = request.getURI();
            // Both keys get the same relative URI.
            msgContext.setProperty("realpath", path);
            msgContext.setProperty("path", path);
            msgContext.setProperty("jws.classDir", "jwsClasses");            

            if (DebugFlags.isLogEnabled) {
                m_Logger.debug("realpath=" + path );            
                m_Logger.debug("path=" + path );                            
            }
        
            String hostname = 
                InetAddress.getLocalHost().getHostAddress();
            HTTPServerEngine engine = m_wsiServer.getHTTPServerEngine();
            String url = (engine instanceof HTTPSServerEngine ? "https" : "http") + "://" +
                hostname + ":" + 
                engine.getPort() + "/" + path;
            msgContext.setProperty("transport.url", url);
            // JVM system properties, when set, override the URL used for WSDL generation;
            // otherwise both fall back to the computed URL.
            msgContext.setProperty("axis.wsdlgen.intfnamespace", 
                System.getProperty("axis.wsdlgen.intfnamespace", url));
            msgContext.setProperty("axis.wsdlgen.serv.loc.url", 
                System.getProperty("axis.wsdlgen.serv.loc.url", url));

            // let the resolver map the request path to an axis service
            String targetService = 
                m_wsiServer.getTargetServiceResolver().resolveServiceName(path);
            // An unresolvable path does not reach Axis; the plain Exception lands in the catch
            // block and becomes a 500 fault.
            if (null == targetService) {
                throw new Exception("Cannot resolve target service for the request");                
            }
            msgContext.setTargetService(targetService);

            if (DebugFlags.isLogEnabled) {
                m_Logger.debug("Resolved service name: " + targetService);
            }
           
            String soapAction = request.getHeader(AxisHTTPService.HEADER_SOAP_ACTION);
            // SOAPAction is applied only when the header is present.
            if (soapAction != null) {
                msgContext.setUseSOAPAction(true);
                msgContext.setSOAPActionURI(soapAction);
                if (DebugFlags.isLogEnabled) {
                    m_Logger.debug("soapAction=" + soapAction);
                }
            }

            String contentType = request.getContentType();
            String contentLocation = 
                request.getHeader(AxisHTTPService.HEADER_CONTENT_LOCATION);
            // A missing Content-Location header is passed to the Message as an empty string.
            if (contentLocation == null) {
                contentLocation = "";
            }
            if (DebugFlags.isLogEnabled) {
                m_Logger.debug("contentType=" + contentType);
                m_Logger.debug("contentLocation=" + contentLocation);
            }
            
            Message requestMsg = new Message(
                request.getInputStream(), false, contentType, contentLocation);
                
            msgContext.setRequestMessage(requestMsg);

            // getService depends on setTargetService having run above, so these lines must stay
            // after it.
            TypeMapping tm = msgContext.getTypeMapping();
            msgContext.getService().getServiceDescription().setTypeMapping(tm);

            if (DebugFlags.isLogEnabled) {
                m_Logger.debug("invoking service in Axis");
            }
            m_wsiServer.getAxisServer().invoke(msgContext);
                
            // A missing response is treated as a failure and goes through the AxisFault branch of
            // the catch block.
            responseMsg = msgContext.getResponseMessage();
            if (responseMsg == null) {
                String comment = "null response";                    
                if (DebugFlags.isLogEnabled) {                    
                    m_Logger.error(comment);
                }
                throw new AxisFault(comment);
            }
        
        } catch (Exception e) {
            if (DebugFlags.isLogEnabled) {
                m_Logger.error("Failed to execute SOAP request", e);
            }
            AxisFault af;
            if (e instanceof AxisFault) {
                af = (AxisFault) e;
                if (DebugFlags.isLogEnabled) {
                    m_Logger.debug("server fault", af);        
                }    
                // Only the fault code "Server.Unauthorized" maps to 401; every other fault, and
                // every non-Axis exception, maps to 500.
                if ("Server.Unauthorized".equals(af.getFaultCode())) {
                    status = HttpURLConnection.HTTP_UNAUTHORIZED;                
                } else {
                    status = HttpURLConnection.HTTP_INTERNAL_ERROR;                                    
                }
            } else {
                status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                // Non-Axis exceptions are wrapped so that a fault message can be built from them.
                af = AxisFault.makeFault(e);
            }
            
            // If Axis already produced a response, its body is replaced by the fault; otherwise a
            // new fault-only message is built.
            responseMsg = msgContext.getResponseMessage();
            if (responseMsg == null) {
                responseMsg = new Message(af);
            } else {
                // If the envelope cannot be read or changed, the response goes out as Axis left
                // it.
                try {
                    SOAPEnvelope env = responseMsg.getSOAPEnvelope();
                    env.clearBody();
                    env.addBodyElement(new SOAPFault((AxisFault) e));
                } catch (AxisFault fault) {
                    // keep the response message unchanged
                }
            }            
        }
            
        if (DebugFlags.isLogEnabled) {
            m_Logger.debug("sending response...");
        }         
        // Send phase: any failure here is logged and rethrown as HTTPServerException, because no
        // SOAP fault can be delivered at this point.
        try { 
            // send response
            response.setStatusCode(status);
            // The content type is taken from the message for SOAP 1.1.
            response.setContentType(responseMsg.getContentType(
                new SOAP11Constants()));
            // The length is computed before the body is written, and then the stream is flushed.
            response.setContentLength((int)responseMsg.getContentLength());

            OutputStream os = response.getOutputStream();                            
            responseMsg.writeTo(os);  
            os.flush();
        } catch (Exception ex) {
            String comment = "cannot send response message";
            if (DebugFlags.isLogEnabled) {                    
                m_Logger.error(comment, ex);
            }
            throw new HTTPServerException(comment, ex);
        }
    }
}
