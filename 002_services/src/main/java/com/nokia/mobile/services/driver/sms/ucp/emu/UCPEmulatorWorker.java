/*
 * Pulls UCP frames out of a shared byte buffer, parses them and answers them on the same
 * connection. Incoming frames flow from processRequest through getUCPPDURequest and
 * createResponse, which hands an event to processEvent and handleEvent before the response is
 * written back. Operation 51 submits are turned into messages for the emulator, and operation 60
 * logs the client in. Responses sent by the client go into a shared queue. The blocking send
 * method waits on that queue, under the m_responseNotify monitor, for a matching positive reply.
 */
package com.nokia.mobile.services.driver.sms.ucp.emu;

import com.nokia.mobile.services.api.DriverConnectionException;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.common.data.PDU;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorWorker;
import com.nokia.mobile.services.driver.sms.common.net.Connection;
import com.nokia.mobile.services.driver.sms.ucp.data.Data60;
import com.nokia.mobile.services.driver.sms.ucp.data.ParamConstraintsException;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseData;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseDataNegative;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUCodec;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUParseException;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpFormatException;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpHeader;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;
import com.nokia.mobile.services.driver.sms.ucp.event.UCPDriverEvent;

import java.io.IOException;
import java.util.Iterator;

/**
 * The class <code>UCPEmulatorWorker</code> is a thread that listens to events
 * on a connection. The events are translated in sms messages and then sent
 * through the associated SMS Driver Emulator.
 */
public class UCPEmulatorWorker extends SMSEmulatorWorker
{		
	private static final Logger m_logger = Logger.getLogger(UCPEmulatorWorker.class);
	
	UCPSMSCPDUFactory m_serverPDUFactory = UCPSMSCPDUFactory.createInstance();

	/**
	 * Constructs an emulator worker specifying the associated connection.
	 * @param aName The worker thread name.
	 * @param aConnection The connection associated with this worker.
	 */
	public UCPEmulatorWorker(String aName, Connection aConnection)
	{
		super(aName, aConnection);
	}
	
	/**
	 * Reads a request from the received data, builds the response
	 * and sends it back.
	 */
	public void processRequest() throws IOException
	{
		UcpPdu request = null;
		UcpPdu response = null;

		try
		{			
			try
			{
				request = getUCPPDURequest(); 

				if (request != null)
				{
					if (m_logger.isLogEnabled())
					{
						m_logger.debug("request: " + request);
					}
						
					response = createResponse(request);
				}
			}
			catch (UCPPDUParseException ucppe)
			{
				// A frame that fails to parse still gets an answer: a negative response carrying
				// the parser's error code, built from the PDU attached to the exception.
				response = createErrorResponse(ucppe.getMessage(), ucppe.getErrorCode(), ucppe.getPDU());
			}
	
			if (response != null)
			{
				if (m_logger.isLogEnabled())
				{
					m_logger.info("response: " + response);
				}
				
				sendData(response.getFinalRepresentation().getBytes());
			}
		}
		catch (IOException ioe)
		{
			// Connection errors are rethrown to the caller, while any other failure is only
			// logged, so one bad frame does not end the worker.
			throw ioe;
		}
		catch (Exception ex)
		{
			m_logger.error("process request exception", ex);
		}
	}
	
	public UcpPdu getUCPPDURequest()
		throws PDUParseException
	{
		// The size, the bytes and the later removal are all done under one lock, so they see the
		// same buffer contents.
		synchronized(m_byteBuf)
		{
			int bufferSize = m_byteBuf.getSize();
			byte[] bufferBytes = m_byteBuf.getBytes();
			
			int stxPos = 0;
			int etxPos = 0;
			
			// look for the STX (0x02) byte
			int index = 0;
			while (index < bufferSize && bufferBytes[index] != 2)
			{
				index++;
			}
			stxPos = index;
			etxPos = stxPos + 1;
			
			// look for the ETX (0x03) byte
			while (index < bufferSize && bufferBytes[index] != 3)
			{
				index++;
			}
			etxPos = index;
	
			// Example: with 10 bytes buffered, STX at index 2 and ETX at index 7, bytes 2..7 are
			// parsed and the first 8 bytes are removed. If no ETX has arrived yet, etxPos equals
			// bufferSize, null is returned and the partial frame stays for the next call.
			if (stxPos < bufferSize && etxPos < bufferSize)
			{
				UcpPdu result = null;
				
				try
				{
					result = UcpPdu.parseMessage(bufferBytes, stxPos, etxPos);
				}
				finally
				{
					// Removal happens in finally, so a frame that throws during parsing is
					// discarded rather than parsed again on every call.
					m_byteBuf.remove(etxPos + 1);
				}

				return result;
			}
			
			return null;
		}
	}

	public UcpPdu createResponse(UcpPdu request)
		throws UcpFormatException
	{
		UcpPdu responsePDU = null;
		
		// ok the request is an operation
		if (request.getHeader().isOperation())
		{
			// Only operations 51 and 60 produce a response, and any other operation leaves
			// responsePDU null, so nothing is sent back.
			switch (request.getOperationTypeId())
			{
				case 51:
					responsePDU = m_serverPDUFactory.createSubmitResponse(request);
					break;
				case 60:
					responsePDU = m_serverPDUFactory.createResponse60(request);
					break;
				default:
					break;
			} 
		}
		else if (request.getHeader().isResponse())
		{
	        // A response from the client is queued, and the thread blocked in send is woken to
	        // look for its match.
	        synchronized (m_responseNotify)
	        {
	        	m_logger.debug("received response " + request);
	        	m_responseQueue.add(request);
	        	m_responseNotify.notify();
	        }
		}

		// The value returned is whatever response the event holds after processEvent, which is not
		// necessarily the PDU built above.
		UCPDriverEvent event = new UCPDriverEvent("" + request.getOperationTypeId(), null, request);
		event.setResponsePDU(responsePDU);
		processEvent(event);
        handleEvent(event);
		
		return event.getResponsePDU();
	}
	
	public UcpPdu createErrorResponse(String aMessage, String anErrorCode, UcpPdu aRequest)
	{
		// The negative response reuses the request's TRN and operation type, so the client can
		// pair it with its request.
		UcpPdu result = new UcpPdu(aRequest.getHeader().getTRN(), aRequest.getOperationTypeId(), false);
		
		try 
		{
			ResponseDataNegative data = new ResponseDataNegative(anErrorCode);
			data.setSystemMessage(aMessage);
			result.setData(data);
		}
		catch (ParamConstraintsException pce)
		{
			m_logger.error("exception", pce);
		}
		
		return result;
	}
	
	public synchronized void send(PDU aPDU)
		throws IOException
	{
	    if (aPDU instanceof UcpPdu)
	    {
	    	final UcpPdu ucpPDU = (UcpPdu)aPDU;
				    	
			synchronized (m_responseQueue)
			{
				// Earlier responses are dropped before sending, so the wait below only sees
				// replies that arrive after this send.
				m_responseQueue.clear();
			}
			
			try
			{
				if (isWorking())
				{
					//send the PDU
					m_connection.send(aPDU.toBytes());
				}
			}
			catch (IOException ioe)
			{
				// send failed, throw exception
				throw new DriverConnectionException("Send pdu " + ucpPDU + " failed");
			}
	
			// wait for the response
			UcpPdu response = null;
			
			UcpHeader header = ucpPDU.getHeader(); 
			String originatorCode = ucpPDU.getData().getParameter("AdC"); 
			
			synchronized(m_responseNotify)
			{
				// The queue is checked before waiting because the reply may already have been
				// queued and notified before this lock was taken.
				if (!m_responseQueue.isEmpty())
				{
					response = findResponse(header.getOperationTypeId(), header.getTRN(), originatorCode);
				}
				
				if (response == null)
				{
					// A timeout of 0 waits without limit. Otherwise the remaining time is
					// recomputed after each wake-up. Example: with a timeout of 5000 ms and a
					// wake-up at 2000 ms without a match, the next wait lasts about 3000 ms.
					long deadline = System.currentTimeMillis() + m_responseTimeOut;
					long remaining = m_responseTimeOut;
					boolean interrupted = false;
					while (response == null && !interrupted && (m_responseTimeOut == 0 || remaining > 0))
					{
						try
						{
							m_responseNotify.wait(m_responseTimeOut == 0 ? 0 : remaining);
						}
						catch (InterruptedException ie)
						{
							// the wait was interrupted
							m_logger.error("interrupted wait", ie);
							interrupted = true;
						}
						
						// retrieve the response
						response = findResponse(header.getOperationTypeId(), header.getTRN(), originatorCode);
						remaining = deadline - System.currentTimeMillis();
					}
				}
			}
			
			if (response != null)
			{
				m_logger.info("received response " + response);
			}
			else
			{
				synchronized (m_responseQueue)
				{
					m_logger.debug("response queue " + m_responseQueue);
				}
				
				// A missing response is an error only once the client has logged in; before that,
				// send returns quietly.
				if (isLogged())
				{
					throw new DriverConnectionException("Response not received for pdu " + aPDU);
				}
			}	    	    	
	    }
	}

    public void handleEvent(UCPDriverEvent event)
    {
    	if (event.getResponsePDU() != null)
    	{
    		UcpPdu responsePDU = event.getResponsePDU();
    		switch (responsePDU.getOperationTypeId())
    		{
    			case 51:
    			{
    				// The submit request, not the response, holds the message content, so the
    				// request is decoded and passed to the emulator.
    				SMSMessage msg = UCPPDUCodec.createMessage(event.getRequestPDU());
    				if (m_logger.isDebugEnabled())
    				{
    					m_logger.debug("received message " + msg);
    				}
					try 
					{
						getEmulator().send(msg);
					}
					catch (DriverException de) 
					{
						// A failed delivery is only logged, and the positive submit response has
						// already been built.
						m_logger.error("send failed " + msg, de);
					}
    			}
    			break;
    			case 60:
    				UcpPdu requestPDU = event.getRequestPDU();
    				Data60 data60 = (Data60) requestPDU.getData();
    				
    				// The originator address of the operation 60 request becomes this worker's
    				// client name before login.
    				String name = data60.getOriginatorAddress();
    				setClientName(name);
    				login();
					
					if (m_logger.isInfoEnabled())
					{
						m_logger.info("client '" + name + "' logged in");
					}
    				
    				break;
    		}
    	}
    }
    
    public UcpPdu findResponse(int anOperationCode, int aPacketNumber, String anOriginatorCode)
    {
    	synchronized(m_responseQueue)
    	{
	    	m_logger.debug("response queue " + m_responseQueue);
	    	
			Iterator it = m_responseQueue.iterator();
			
			while (it.hasNext())
			{
				UcpPdu pdu = (UcpPdu) it.next();
				m_logger.debug("check pdu " + pdu);
	
				// Matching uses only the operation type, the response flag and a positive result,
				// and the first such queued PDU is returned.
				if (pdu.getOperationTypeId() == anOperationCode && 
					pdu.getHeader().isResponse())
				{
					ResponseData rd = (ResponseData)pdu.getData();
					m_logger.debug("response data" + rd);
					
					if (rd.isResponsePositive())
					{
						return pdu;
					}
				}
			}
    	
    		return null;
    	}
    }

}
