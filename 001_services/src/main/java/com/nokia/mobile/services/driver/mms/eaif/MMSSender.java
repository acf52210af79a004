/*
 * Sends one MMS message to the MMSC over HTTP through a client engine that the constructor creates
 * once from the given factory. send encodes the message into a byte body and turns its
 * X-HTTPHEADER- prefixed headers into plain HTTP headers. It treats only status 204 as success and
 * otherwise raises DriverRemoteException. disconnect shuts the client engine down.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.http.client.HTTPRequestMessage;
import com.nokia.mobile.services.driver.common.http.client.HTTPResponseMessage;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public class MMSSender {

	/**
	 * Message headers that start with this prefix are copied into the HTTP request with the prefix
	 * removed.
	 */
	private static final String HTTP_H_PREFIX = "X-HTTPHEADER-"; 
	
	/** Logger instance. */
	private static Logger m_logger = null;
	
	/** HTTP client engine. */
	private HTTPClientEngine m_httpClientEngine = null;
	
	/**
	 * Constructor.
	 * @throws DriverException
	 */
	public MMSSender(HTTPLayerFactory httpLayerFactory) throws DriverException {
		if(DebugFlags.isLogEnabled) {
            m_logger = Logger.getLogger(this.getClass().getName());
        }
		m_httpClientEngine = httpLayerFactory.createHTTPClientEngine();
	}

	/**
	 * Disconnects MMS sender. 
	 */
	public void disconnect() {
		if(m_httpClientEngine != null) {
			m_httpClientEngine.disconnect();
		}
	}
	

	/**
	 * Send mms message.
	 * @param aMmMsg MMS message to send.
	 * @return The ID of the sent message. If response contains x-nokia-mmsc-message-id contents of this field.
	 * @throws DriverException If HTTP status is different than 204 No Content.
	 */
	public String send(MMSMessage aMmMsg) throws DriverException {
		MMSPDUEncoder encoder = new MMSPDUEncoder();
		encoder.setMessage(aMmMsg);
		encoder.encodeMessage();
		byte[] buf = encoder.getMessage();
        
        // Message-ID is removed from the caller's message only after encoding, so the encoded body
        // still holds it but the message object is changed by this call.
        aMmMsg.deleteHeader("Message-ID");

		// create a post method to execute
		HTTPRequestMessage httpreq = new HTTPRequestMessage();

		OutputStream out = null;
		int responseCode = 0;
		String responseMessage = "";

		// Dropping any copied Content-Length first leaves the request with only the value computed
		// from the encoded body.
		aMmMsg.deleteHeader("X-HTTPHEADER-Content-Length");

		//copy the specified headers
		Enumeration httpHeaders = aMmMsg.getAllHeaderNames();
		while(httpHeaders.hasMoreElements()){
			String strHeaderKey = (String)httpHeaders.nextElement();
			if(strHeaderKey.startsWith(HTTP_H_PREFIX)){
				String value = aMmMsg.getHeader(strHeaderKey);
				// For example, X-HTTPHEADER-x-nokia-mmsc-message-id is sent as
				// x-nokia-mmsc-message-id.
				strHeaderKey = strHeaderKey.substring(HTTP_H_PREFIX.length());
				httpreq.addHeader(strHeaderKey, value);
			}
		}
		// The length is the size of the encoded body, so 1024 encoded bytes give the value "1024".
		httpreq.addHeader("Content-Length", Integer.toString(buf.length));
		
		
		// Set body
		try {
			httpreq.getOutputStream().write(buf);
		} catch (IOException e) {
			String errMsg = e.getMessage(); 
			throw new DriverException(errMsg);
		}    	

		HTTPResponseMessage httpresp = m_httpClientEngine.executeRequest(httpreq);
		
		try{
			responseCode = httpresp.getStatusCode();
			responseMessage = httpresp.getStatusText();
			
			String msgID = httpresp.getHeader("x-nokia-mmsc-message-id");
			
			if(msgID == null && DebugFlags.isLogEnabled) {
				m_logger.info("Message ID has not been returned in response.");
			}
	        if (DebugFlags.isLogEnabled) {
	            m_logger.debug(new StringBuffer("Received response from a server [")
	            					.append(responseCode)
	            					.append(" ")
	            					.append(responseMessage)
	            					.append("]")
	            					.toString());
	        }
			
			// The connection is released before the status is checked, so both the success path
			// and the error path give it back.
			httpresp.releaseConnection();
			
			// A 204 response returns the MMSC message ID header, which may be null if the response
			// left it out.
			if(responseCode == 204){
				return msgID;
			}else{
				throw new DriverRemoteException(responseMessage, responseCode);
			}
		}catch (IOException e) {
			// A DriverRemoteException is rethrown unchanged to keep its status code, and any other
			// IOException becomes a plain DriverException with the same text.
			if(e instanceof DriverRemoteException) {
				throw (DriverRemoteException)e;
			}else{
				String errMsg = e.getMessage(); 
				throw new DriverException(errMsg);
			}
		}
		
	
	}

}
