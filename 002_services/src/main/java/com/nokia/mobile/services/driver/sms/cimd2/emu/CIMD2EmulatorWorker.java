package com.nokia.mobile.services.driver.sms.cimd2.emu;

import com.nokia.mobile.services.api.DriverConnectionException;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUCodec;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUParam;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2ParseException;
import com.nokia.mobile.services.driver.sms.cimd2.event.CIMD2CorruptedRequest;
import com.nokia.mobile.services.driver.sms.cimd2.event.CIMD2DriverEvent;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.common.data.PDU;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorWorker;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;
import com.nokia.mobile.services.driver.sms.common.net.Connection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Works on single connection.
 * 
 * 
 */
public class CIMD2EmulatorWorker extends SMSEmulatorWorker
{
    /** Logger instance */
    private static final Logger m_logger =
        Logger.getLogger(CIMD2EmulatorWorker.class);
    
    /** SMSC PDU factory */
    private SMSCPDUFactory m_smscPDUFactory;
        
    /**
     * Creates worker with specified name.
     * 
     * @param aName - worker name
     * @param connection for communication with client
     */
    public CIMD2EmulatorWorker(String aName, Connection connection)
    {        
        // m_smscPDUFactory stays null until configure() runs, so configure() must come before any
        // request is handled.
        super(aName, connection);
        
    }
    
    /**
     * Configures receiver.
     */
    public void configure()   
    {   
        // The response timeout read below is passed to wait, so it is in milliseconds. It defaults
        // to 6000.
        super.configure();
        
        // response time out
        m_responseTimeOut = 
            ConfigurationUtil.getInt(
                    getEmulator().getConfigurationn(), 
                    "ResponseTimeout", 
                    6000);
        
        if (m_logger.isDebugEnabled())
        {
            m_logger.debug("ResponseTimoOut=" + m_responseTimeOut);
        }
        
        // create smsc pdu factory
        
        m_smscPDUFactory = new SMSCPDUFactory();

    }
    
    /**
     * Processes request.
     * 
     * @throws IOException - if cannot read bytes from input
     */
    public void processRequest() throws IOException
    {

		// {[STX]<CIMD2-String>[ETX]}
		CIMD2PDU request = null;
		// Drains every complete frame already buffered. Corrupted frames are skipped by the
		// lookup, so it stops only when no complete frame is left.
		do
		{
			request = getCIMD2PPDURequest();
			if (request != null)
			{
				if (m_logger.isDebugEnabled())
				{
					m_logger.debug("request: " + request);
				}

				// create and send response
				CIMD2PDU response = createResponse(request);
				// Nothing is sent back when no response was produced, as for client replies that
				// are only queued.
				if (response != null)
				{
					if (m_logger.isDebugEnabled())
					{
						m_logger.debug("response: " + response);
					}

					m_connection.send(response.toBytes());
				}
			}
		} while (request != null);
        
    }

/**
 * Takes the next STX..ETX framed request from the buffer and parses it.
 * 
 * @return parsed request or null if no complete valid request is buffered
 */
public CIMD2PDU getCIMD2PPDURequest()
{
	// The lock is held across the scan, the parse and the removal, so other code locking m_byteBuf
	// cannot change it in between.
	synchronized (m_byteBuf)
	{
		int bufferSize = m_byteBuf.getSize();
		byte[] bufferBytes = m_byteBuf.getBytes();

			int stxPos = 0;
			int etxPos = 0;
			int index = 0;
			for (index = 0; index < bufferSize; ++index)
			{
				if (bufferBytes[index] == 2)
				{
					break;
				}
			}

			// If no STX (2) is found, stxPos equals bufferSize and the check below returns null
			// without consuming anything.
			stxPos = index;
			etxPos = stxPos + 1;

			// The ETX search starts at the STX, so a 3 before the STX is ignored.
			for (index = stxPos; index < bufferSize; ++index)
			{
				if (bufferBytes[index] == 3)
				{
					break;
				}
			}

			etxPos = index;

			// A frame whose ETX has not arrived yet stays buffered until a later call.
			if (stxPos < bufferSize && etxPos < bufferSize)
			{
				CIMD2PDU result = null;

				// The frame includes both STX and ETX. For example, STX at 4 and ETX at 20 gives 17
				// bytes. They are parsed as they came, so a byte above 127 is kept.
				byte[] frame = new byte[etxPos - stxPos + 1];
				System.arraycopy(bufferBytes, stxPos, frame, 0, frame.length);
				try
				{
					result = CIMD2PDUCodec.parse(frame);
				} catch (CIMD2ParseException pex)
				{
					// A corrupted frame is reported as a CIMD2CorruptedRequest event, and null is
					// returned.
					m_logger.error("request parse exception", pex);
					// corrupted
					// create corrupted request
					CIMD2CorruptedRequest cr = new CIMD2CorruptedRequest(pex
							.getPart(), pex.getMessage(), frame,
							pex.getParsePosition());

					// notify
					processEvent(cr);
				} finally
				{
					// remove bytes from buffer
					m_byteBuf.remove(etxPos + 1);
				}

				// Whether or not parsing succeeded, remove(etxPos + 1) has dropped the frame and
				// any bytes before its STX. A corrupted frame moves on to the next buffered one.
				return result != null ? result : getCIMD2PPDURequest();
			}

		}
		return null;
}
    
    /**
     * Creates response according given request.
     * 
     * @param aRequest -request
     * @return response
     */
    public CIMD2PDU createResponse(CIMD2PDU aRequest)
    {
        CIMD2PDU response = null;
        
        // operation codes below "50" are requests from the client
        if (aRequest.getOperationCode() < 13616)
        {
	        // Codes below 13616, the packed form of "50", are client requests answered here. For
	        // example, "01" packs as 48 * 256 + 49 = 12337.
	        try 
	        {
	        	
	            switch (aRequest.getOperationCode()) 
	            {
		             case 12337:    // "01" login
		            	 response = m_smscPDUFactory.createLoginResponse(aRequest);
		            	 break;
		             case 12338:    // "02" logout
		            	 response = m_smscPDUFactory.createLogoutResponse(aRequest);
		            	 break;
		             case 13360:    // "40" alive
		            	 response = m_smscPDUFactory.createAliveResponse(aRequest);
		            	 break;
		             case 12345:    // "09" get
		            	 response = m_smscPDUFactory.createGetResponse(aRequest);
		            	 break;
		             case 12339:    // "03" submit
		            	 response = m_smscPDUFactory.createSubmitResponse(aRequest);
		            	 break;
		             case 12344:    // "08" set
		            	 response = m_smscPDUFactory.createSetResponse(aRequest);
		            	 break;
		             case 12342:    // "06" cancel
		             	 response = m_smscPDUFactory.createCancelResponse(aRequest);
		            	 break;
		             default: break;
	            }
	        } 
	        catch (PDUParseException pdupe)
	        {
	            m_logger.debug("parse exception", pdupe);
	        }
	        
	        // Unknown codes and parse failures both get a general error response with code 1, so
	        // every client request gets a reply.
	        if (response == null)
	        {
	        	response = m_smscPDUFactory.createGeneralErrorResponse(aRequest, 1);
			}
        }
        else
        {
        	// put pdu to queue
			synchronized (m_responseNotify)
			{
				// The lock order here, m_responseNotify then m_responseQueue, matches send(PDU),
				// and notify wakes a sender waiting for this reply.
				synchronized (m_responseQueue)
				{
					m_responseQueue.add(aRequest);
				}
				m_responseNotify.notify();
			}
        }
        
        // log event

    	CIMD2DriverEvent event = new CIMD2DriverEvent("" + ASCIIUtil.getASCII2IntValue(aRequest.getOperationCode()), null, aRequest);
    	// set response
    	event.setResponsePDU(response);
        
        // notify
        processEvent(event);
        
        // event handler
        handleEvent(event);
        
        // The PDU is read back from the event because handleEvent may replace it with an error
        // response, for example on a duplicate login.
        return event.getResponsePDU();        
    }
    
    /**
     * Handle event.
     * 
     * @param event -event to handle
     */
    public void handleEvent(CIMD2DriverEvent event)
    {
    	// Only login, logout and submit responses change state here. A null response, as for
    	// queued client replies, does nothing.
    	if (event.getResponsePDU() != null)
    	{
	    	// LOGIN && LOGOUT && SUBMIT
	    	switch (event.getResponsePDU().getOperationCode())
	    	{
	    		case 13617:    // "51" login response
	    		{
	    			// if not errors
	    			if (!containErrors(event.getResponsePDU()))
	    			{
	    				// pick out the user identity ("010") for login
	    				String name = event.getRequestPDU().getParameterValue(3158320);
	    				
	    				// check if already logged in  
	    				SMSEmulatorWorker worker = getEmulator().getLoggedWorker(name);
	    				// A name already held by a logged-in worker gets a login error instead of
	    				// a second session.
	    				if (worker != null)
	    				{
	    					if (m_logger.isDebugEnabled())
	    					{
								m_logger.debug("client allready logged in "
										+ worker);
	    					}
							event.setResponsePDU(m_smscPDUFactory
									.createLoginErrorResponse(event
											.getRequestPDU(),
											102));
	    				}
	    				else
	    				{
		    				// set name
		    				setClientName(name);
		    				
		    				// set login
		    				login();
		    				
		    	    		// log
		    	    		if (m_logger.isInfoEnabled())
		    	    		{
							m_logger.info("client '" + name + "' logged in");
		    	    		}
		    			}
	    			}
		    	}
	    		break;
	    		
	    		case 13618:    // "52" logout response
		    	{
	    			// if not errors
	    			if (!containErrors(event.getResponsePDU()))
	    			{
			    		// set logout
			    		logout();
			    		
			    		// log
			    		if (m_logger.isInfoEnabled())
			    		{
			        		m_logger.info("client '" + getClientName() + "' logged out");
			    		}
	    			}
		    	}
	    		break;
	    		
	    		case 13619:    // "53" submit response
		    	{
	    			// if not errors
	    			if (!containErrors(event.getResponsePDU()))
	    			{
	    				// send short message
		    			try
		    			{
		    				// create compound message
			    			SMSMessage msg = CIMD2PDUCodec.createSMSMessage(event.getRequestPDU());
			    			
		    	            // log message
		    	            if (m_logger.isInfoEnabled())
		    	            {
		    	                StringBuffer info = new StringBuffer();
		    	                info.append("received message from='" + 
		    	                	msg.getFROM() + "',to=");
		    	                if (msg.getTO() != null)
		    	                {
		    		                for (int i = 0; i < msg.getTO().length; i++) 
		    		                {
		    		                    info.append("'" + msg.getTO()[i] + "' ");
		    		                }
		    	                }
		    	                m_logger.info(info);
		    	            }
		    	            
		    	            // route message to subscriber
		    				getEmulator().send(msg);

		    				// status report request ("056"): report each destination as delivered,
		    				// stamped as the submit response so that its id is the one send() returned
		    				if (event.getRequestPDU().getParameter(3159350) != null)
		    				{
		    					Date scTimeStamp = new SimpleDateFormat("yyMMddHHmmss").parse(
		    							event.getResponsePDU().getParameterValue(3159600));
		    					for (Iterator it = event.getRequestPDU().getMultiParameter(3158577).iterator(); it.hasNext();)
		    					{
		    						getEmulator().send(getClientName(), m_smscPDUFactory.createDeliveryStatusReportPDU(
		    								((CIMD2PDUParam) it.next()).getDataAsString(), 4, 0, scTimeStamp));
		    					}
		    				}
		    			}
		    			catch (DriverRemoteException dre)
		    			{
		    				// A routing failure that carries an error code turns the submit
		    				// response into an error response with that code. Any other exception
		    				// ends the worker, and the response stays as built.
		    				event.setResponsePDU(m_smscPDUFactory.createGeneralErrorResponse(event.getRequestPDU(), dre.getErrorCode()));
		    			}
			            catch (Exception ex)
			            {
			                m_logger.error("route exception", ex);
			                finish();
			            }
	    			}

	    			
		    	}
	    		break;

	    	}
    	}
    }
    
	/**
	 * Returns true if given PDU contains errors in parameters.
	 *
     * @param aPDU  - PDU
     * @return true if the error code parameter ("900") is present
     */
    public boolean containErrors(CIMD2PDU aPDU)
    {
    	// Only the presence of the "900" parameter counts. Its value is not inspected.
    	if (aPDU.getParameter(3747888) != null)
    	{
    		return true;
    	}
        
    	return false;
    }
        
    /**
     * Sends PDU to client.
     * @param aPDU the PDU to be sent
     * @throws DriverException if sending fails or no response is received
     * while logged in.
     */
    public synchronized void send(PDU aPDU) throws DriverException
    {   
		// The method is synchronized, so one outgoing PDU at a time per worker owns the queue
		// clearing and the wait.
		if (aPDU instanceof CIMD2PDU)
		{
			CIMD2PDU cimd2PDU = (CIMD2PDU) aPDU;

			// clear response queue
			synchronized (m_responseQueue)
			{
				// Cleared before sending, so an older reply with the same code and packet number
				// cannot be taken for this one.
				m_responseQueue.clear();
			}

			// send
			try
			{
				// When the worker is not working nothing is sent, but the wait below still
				// follows.
				if (isWorking())
				{
					m_connection.send(aPDU.toBytes());
				}
			} catch (IOException ioe)
			{
				throw new DriverConnectionException("Send pdu " + cimd2PDU
						+ " failed");
			}

			// wait for response
			CIMD2PDU response = null;
			synchronized (m_responseNotify)
			{
				// if already came response
				if (!m_responseQueue.isEmpty())
				{
					// A reply may already have been queued before this lock was taken. Checking
					// first avoids waiting the full timeout for it.
					response = findResponse(cimd2PDU.getOperationCode(),
							cimd2PDU.getPacketNumber());
				}

				// if not
				if (response == null)
				{
					// Waits again after a notify for another reply or a spurious wakeup, until
					// this reply is queued or the timeout has passed.
					long deadline = System.currentTimeMillis() + m_responseTimeOut;
					long remaining = m_responseTimeOut;
					while ((m_responseTimeOut == 0 || remaining > 0)
							&& findResponse(cimd2PDU.getOperationCode(),
									cimd2PDU.getPacketNumber()) == null)
					{
						try
						{
							m_responseNotify.wait(m_responseTimeOut == 0 ? 0 : remaining);
						} catch (InterruptedException ie)
						{
							m_logger.error("interrupted wait", ie);
							break;
						}
						remaining = deadline - System.currentTimeMillis();
					}

					// try to get response
					response = findResponse(cimd2PDU.getOperationCode(),
							cimd2PDU.getPacketNumber());

				}
			}

			if (response != null)
			{
				m_logger.info("received response");
			}
			else
			{
				// missing response is an error only when logged in
				if (isLogged())
				{
					throw new DriverConnectionException(
							"Response not received for pdu " + aPDU);
				}
			}

		}
		else
		{
			m_logger.debug("The PDU is not of type CIMD2PDU: " + aPDU);
		}
    }    

    /**
     * Finds response to given request.
     * 
     * @param anOperationCode -operation code of the request
     * @param aPacketNumber -packet number of the request
     * @return response or null if not found
     */
    public CIMD2PDU findResponse(int anOperationCode, int aPacketNumber)
    {
		// Codes are compared as numbers, so request "03" pairs with response "53", that is 3 + 50.
		int reqCode = ASCIIUtil.getASCII2IntValue(anOperationCode);

		synchronized (m_responseQueue)
		{
			for (Iterator it = m_responseQueue.iterator(); it.hasNext();)
			{
				CIMD2PDU pdu = (CIMD2PDU) it.next();

				// check sequence number
				if (aPacketNumber == pdu.getPacketNumber())
				{
					// check if 50+request=response
					int respCode = ASCIIUtil.getASCII2IntValue(pdu.getOperationCode());
					if ((reqCode + 50) == respCode)
					{
						return pdu;
					}
				}
			}
		}
        
        return null;
    }
    
    /**
     * Sends PDU collection to clients.
     * @param aPDUnits the CIMD2PDU to send 
     * @throws DriverException throwned if PDU can not to be sent
     */
    public void send(Collection aPDUnits) throws DriverException
    {
        // Each PDU waits for its own reply before the next is sent, and the first exception stops
        // the rest.
        for (Iterator it = aPDUnits.iterator(); it.hasNext();)
        {
            // Every element must be a CIMD2PDU, or the cast throws ClassCastException.
            CIMD2PDU pdu = (CIMD2PDU) it.next();
            send(pdu);
        }
    }

}
