/*
 * Keeps one TCP connection to the Mobile Center and carries CIMD2 PDUs both ways over it.
 * configure must run before connect, which reads host and port from the configuration, resets the
 * packet counter and clears the shutdown flag; run is then meant to be driven by its own thread
 * and loops until that flag is set again. run reads bytes through scan, cuts them into frames and
 * parses each one. Frames with an odd packet number go to the response queue and wake any sender
 * waiting in readRespMessage; other frames are acknowledged and handled in processRequest.
 * Received messages wait in a FIFO queue that the engine drains through getRecvSms.
 */
package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.api.DriverConnectionException;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.DeliveryReportReceivedEvent;
import com.nokia.mobile.services.api.sms.MessageReceivedEvent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUCodec;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2ParseException;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is the layer that communicates directly with the
 * Mobile Center. It handles the connection and provides sending
 * and receiving messages to/from MC
 */
public class CIMD2PDUReaderWriter implements Runnable,CIMD2EngineConstants
{
	private Logger m_logger=Logger.getLogger(CIMD2PDUReaderWriter.class);

	//connection socket
	private Socket m_socket;
	private BufferedInputStream m_in;
	private BufferedOutputStream m_out;

	/**
	 * Starts true so that run exits at once and writeMessage writes nothing until connect
	 * succeeds; close and any read failure set it back to true.
	 */
	public volatile boolean m_shutDownFlag=true;
	/**
	 * Monitor that run notifies when a response arrives and that readRespMessage waits on.
	 */
	private Object m_objRespFrameLock = new Object();
	/**
	 * Held for the whole write-then-wait cycle of sendMessage and sendMessageExt, so only one
	 * request at a time can be waiting for its response.
	 */
	private Object m_objReqSeqLock = new Object();

	private long m_responseTimeOut;

	/**
	 * Responses parsed by run and not yet claimed by matchResponse; guarded by synchronizing on
	 * the Vector itself.
	 */
	private Vector m_recvResp=new Vector();
	private Vector m_recvSmsMsg=new Vector();


	/**
	 * Packet number given to the next outgoing request; guarded by m_packetNrLock.
	 */
	private int m_packetNr;
	private Object m_packetNrLock=new Object();
	private int m_packetNrInitial;
	private Configuration m_conf;
	private boolean m_nackIsEnabled=false;

	private CIMD2PDUEngine m_cimd2PDUEngine;

	protected DriverEventHandler m_driverEventHandler;

	private static int DEFAULT_SO_TIMEOUT=10000;

	private String m_info=null;

	/**
	 * Read state shared only by scan: bytes from m_readIndex up to m_bufferSize are still unread,
	 * and a refill happens when the index reaches the size.
	 */
	private byte[] m_readBuffer = new byte[1024];
	private int m_bufferSize=0;
	private int m_readIndex=0;

	private void setInfo(String aInfo)
	{
		m_info = aInfo;
	}

	public String getInfo()
	{
		return m_info;
	}



	public CIMD2PDUReaderWriter(CIMD2PDUEngine aPDUEngine, DriverEventHandler aDriverEventHandler)
	{
		m_cimd2PDUEngine=aPDUEngine;
		m_driverEventHandler=aDriverEventHandler;
	}

	public CIMD2PDUReaderWriter(CIMD2PDUEngine aPDUEngine, boolean aEnableNack, DriverEventHandler aDriverEventHandler)
	{
		m_cimd2PDUEngine=aPDUEngine;
		m_nackIsEnabled=aEnableNack;
		m_driverEventHandler=aDriverEventHandler;
	}

	synchronized public void configure(Configuration aConf)
	{
		m_conf=aConf;
		// Time in milliseconds that readRespMessage waits for a response, 6000 if not configured;
		// a value of 0 makes it wait with no time limit.
		m_responseTimeOut=ConfigurationUtil.getLong(m_conf,"ResponseTimeout",6000);
		m_packetNrInitial=1;
	}

	synchronized public boolean connect() throws DriverException
	{
		try
		{
			//smsc.host
			String host=m_conf.getProperty("smsc.host",true);
			//smsc.port
			int port=new Integer(m_conf.getProperty("smsc.port",true)).intValue();
			if (m_logger.isDebugEnabled())
			{
				m_logger.debug("connecting to host "+host+" port: "+port);
			}
			m_socket = new Socket(host, port);
			// Bounds each blocking read to 10 seconds; the timeout reaches scan as an
			// InterruptedIOException, which returns -1 without closing, so run gets to recheck the
			// shutdown flag.
			m_socket.setSoTimeout(DEFAULT_SO_TIMEOUT);
			setInfo("host="+host+",port="+port);
			m_socket.setTcpNoDelay(true);
			m_in = new BufferedInputStream(m_socket.getInputStream(), 1024);
			m_out = new BufferedOutputStream(m_socket.getOutputStream(), 1024);

		}
		catch (ConnectException ce){
			m_logger.debug("Socket connect error "+ce.getMessage());
			throw new DriverException("Socket connect error : "+ce.getMessage());
		}
		catch (IOException e) {
			m_logger.debug("Socket connect error",e);
			throw new DriverException("Socket connect error : "+ e);
		}
		m_logger.debug("Socket connected");
		// Each new connection starts numbering requests again from the initial value.
		packetSet(m_packetNrInitial);
		m_shutDownFlag=false;
		return true;
	}


	public void close()
	{
		m_logger.debug("Socket connection close begin");
		try
		{
			m_shutDownFlag=true;
			if (m_in != null)
				m_in.close();
			if (m_out != null)
				m_out.close();
			if (m_socket != null)
				m_socket.close();
		} catch (IOException e) {
			m_logger.error("socket close error:",e);
		}		
		m_logger.debug("Socket connection closed." );

	}

	public void shutDownRequest()
	{
		// sendMessage overwrites the packet number given here with the current counter value.
		CIMD2PDU mesg = new CIMD2PDU(12338,0);
		try
		{
			sendMessage(mesg);
		} 
		catch (DriverException de) 
		{
			m_logger.debug("shut down request exception",de);
			return;
		}
		finally
		{
			// Runs even when the send fails and the catch returns, so the connection is always
			// closed.
			close();
			m_logger.info("shutdown finished");
		}
	}

	/**
	 * Returns the next byte as 0 to 255, or -1 on a read timeout, end of stream, any other read
	 * error, or while shut down; only a timeout leaves the shutdown flag unchanged.
	 */
	private int scan()
	{
		int ch=-1;
		try
		{
			if (!m_shutDownFlag){

				if( m_readIndex >= m_bufferSize ) {
					m_bufferSize = m_in.read(m_readBuffer);
					m_readIndex = 0;
					if( m_bufferSize == -1 ) {
						m_shutDownFlag = true;
						return -1;
					}
				}
				// Masking with 0xFF turns a signed byte such as -1 into 255, so a data byte can
				// never be mistaken for the -1 marker.
				ch = m_readBuffer[m_readIndex++] & 0xFF;
			}
		}
		catch(InterruptedIOException iioe)
		{
			m_logger.debug("read timeout");
		}
		catch (Exception e) 
		{
			m_shutDownFlag = true;
		} 

		return ch;
	}

	/**
	 * The SMSC master loop is here implemented. The different data bulks from 
	 * MC are decoded and processed according to the specifications.
	 */	
	public void run()
	{
		int op=0;
		int pn=0;
		int pi=0;
		int frameState = 0;
		if (m_logger.isDebugEnabled())
		{
			m_logger.debug("Rcv master loop running ...");
		}

		byte[] byteBuffer = new byte[1024];
		int i=0;
		boolean startPDU=false;
		boolean endPDU=false;

		while (true) {

			if (m_shutDownFlag) 
			{
				m_logger.debug("Rcv master loop exiting ...");
				return;
			}

			// read the next byte from the MC
			int ch = scan();
			if (ch == -1)
			{
				// A -1 also comes after a read timeout, so the loop keeps going and the shutdown
				// check at the top decides whether to stop.
				continue;
			}

			// Bytes before a start byte are dropped; from the start byte on, every byte up to and
			// including the end byte is stored in byteBuffer.
			if (ch == 0x02)
			{
				startPDU = true;
			}
			if (ch == 0x03 && startPDU)
			{
				endPDU = true;
			}

			if (startPDU) {
				// A frame longer than 1024 bytes is dropped and the loop waits for the next start
				// byte.
				if (i >= byteBuffer.length) {
					m_logger.error("PDU exceeds receive buffer size "+byteBuffer.length+", discarding");
					startPDU = false;
					endPDU = false;
					i = 0;
				}
				else {
					byteBuffer[i++] = (byte) ch;
				}
			}

			if( startPDU && endPDU ) {
				startPDU = false;
				endPDU = false;
				// The index is reset before parsing, so the next frame overwrites byteBuffer from
				// its first byte.
				i = 0;
				CIMD2PDU pdu = null;
				try {
					pdu = CIMD2PDUCodec.parse(byteBuffer);
				}
				catch(CIMD2ParseException pe) {
					m_logger.error(pe);
				} 

				if( pdu != null ) {

					if( m_logger.isDebugEnabled()) {
						m_logger.debug("MC->SME :"+pdu);
					}

					// Frames with an odd packet number are taken as responses to this side's
					// requests; all others are requests from the MC.
					if ((pdu.getPacketNumber() & 0x01) == 0x01) 
					{
						synchronized (m_recvResp) {
							m_recvResp.add(pdu);
						}
						if( m_logger.isDebugEnabled()) {
							m_logger.debug("response received "+pdu);
						}

						//resp frame received with packet number ODD
						synchronized (m_objRespFrameLock) {
							// Only one waiter is woken, which is enough because m_objReqSeqLock
							// lets a single request wait at a time.
							m_objRespFrameLock.notify();
						}
					}
					else 
					{
						try {
							processRequest(pdu);
						}
						catch(DriverException de) {
							m_logger.error("processing request exception",de);
						}
					}
				}
			}
		}
	}

	/**
	 * Increase the packet number by two, wrapping around to the initial
	 * value after 255
	 */
	void packetAdd()
	{
		synchronized (m_packetNrLock)
		{
			m_packetNr+=2;
			if (m_packetNr > 255)
			{
				m_packetNr = m_packetNrInitial;
			} 
		}
	}

	/**
	 * Sets the packet number to the given value
	 * @param aNr
	 */
	void packetSet(int aNr)
	{
		synchronized (m_packetNrLock)
		{
			m_packetNr=aNr;
		}
	}

	/**
	 * This method is called to write a PDU to an output stream
	 * @param aPDU
	 */
	private synchronized void writeMessage(CIMD2PDU aPDU) throws DriverException
	{
		boolean success=false;
		try
		{
			if (!m_shutDownFlag)
			{
				if (m_logger.isDebugEnabled())
				{
					m_logger.debug("SME->MC :"+aPDU);
				}
				byte[] data = CIMD2PDUCodec.getBytes(aPDU);

				m_out.write(data);
				m_out.flush();
				success=true;

			}
		} 
		catch(IOException se)
		{
			if( !m_shutDownFlag )  {
				m_logger.error("WriteMessage error",se);
				throw new DriverConnectionException("Connection level error",se);
			}
		}
		finally
		{
			if (!success)
			{
				close();
			}
		}
	}

	private void processRequest(CIMD2PDU aPDU) throws DriverException
	{
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("processMcRequest pdu: " + aPDU);
		}

		CIMD2PDU sm;
		switch( aPDU.getOperationCode() )  {

			case 12848: {
				//send Ack first
				sm = new CIMD2PDU(14128, aPDU.getPacketNumber());
				// The acknowledgement is sent before the message is queued and before the engine
				// and listeners are notified.
				writeMessage(sm);
				//MC->SME Deliver_MO; SME->MC Deliver_MO_ACK
				synchronized( m_recvSmsMsg ) {
					m_recvSmsMsg.add(aPDU);
				}
				m_cimd2PDUEngine.newMsgReceived();
				MessageReceivedEvent mre = new MessageReceivedEvent();
				mre.setStatus(0);
				m_driverEventHandler.notifyListeners(mre);
				break;
			}

			case 12851: 
			{
				sm = new CIMD2PDU(14131,aPDU.getPacketNumber());
				writeMessage(sm);
				String id = aPDU.getParameterValue(3158577);
				// Example: a parameter value "+4412" with the timestamp "T" gives the id "4412:T";
				// the status is built the same way, from the status and error code joined by a
				// colon.
				if (id.startsWith("+")) id = id.substring(1);
				String timestamp = aPDU.getParameterValue(3159600);
				id = id + ":" + timestamp;
				String status = aPDU.getParameterValue(3159601);
				String errorCode = aPDU.getParameterValue(3159602);
				status = status + ":" + errorCode;
				DeliveryReportReceivedEvent drre = new DeliveryReportReceivedEvent(id,status);
				m_driverEventHandler.notifyListeners(drre);
				break;
			}

			case 13360:
				// send ACK back
				sm = new CIMD2PDU(14640,aPDU.getPacketNumber());
				writeMessage(sm);
				break;
           default:
        	   break;
		}
	}

	/**
	 * Sends a PDU and returns the response PDU
	 * @param aPDU
	 * @return the response PDU, or null if none was received or an error response was received
	 * @throws DriverException
	 */
	 public CIMD2PDU sendMessage(CIMD2PDU aPDU) throws DriverException
	 {
		 CIMD2PDU respCimdMsg=null;
		 synchronized (m_objReqSeqLock)
		 {
			 // Responses left over from an earlier request are cleared before this one is written,
			 // so they cannot be matched to it.
			 aPDU.setPacketNumberIntValue(m_packetNr);
			 //clear the response Q
			 synchronized (m_recvResp)
			 {
				 m_recvResp.clear();
			 }
			 try
			 {
				 writeMessage(aPDU);
			 }
			 finally
			 {
				 packetAdd();
			 }
			 respCimdMsg = this.readRespMessage(aPDU);

			 if (m_logger.isDebugEnabled())
			 {
				 m_logger.debug("response cimd msg: "+respCimdMsg);
			 }
			 if  (respCimdMsg==null)
			 {
				 return null;
			 }
			 if ( respCimdMsg.getOperationCode()==14649)
			 {
				 packetSet(respCimdMsg.getPacketNumberIntValue());
				 return null;
			 }
		 }
		 return respCimdMsg;
	 }

	 /**
	  * Works like sendMessage, with two differences: a response with operation code 14649 is
	  * returned to the caller after the counter is reset from it, and a missing response throws
	  * DriverConnectionException when the connection has been shut down.
	  */
	 public CIMD2PDU sendMessageExt(CIMD2PDU aPDU) throws DriverException
	 {
		 CIMD2PDU respCimdMsg=null;
		 synchronized (m_objReqSeqLock)
		 {
			 aPDU.setPacketNumberIntValue(m_packetNr);
			 //clear the response Q
			 synchronized (m_recvResp)
			 {
				 m_recvResp.clear();
			 }
			 try
			 {
				 writeMessage(aPDU);
			 }
			 finally
			 {
				 packetAdd();
			 }
			 respCimdMsg = this.readRespMessage(aPDU);

			 if (respCimdMsg==null)
			 {
				 if (m_shutDownFlag)
					 throw new DriverConnectionException("connection level error");
				 return null;
			 }
			 if (respCimdMsg.getOperationCode()== 14649)
			 {
				 packetSet(respCimdMsg.getPacketNumberIntValue());
			 }
		 }
		 return respCimdMsg;
	 }

	 /**
	  * Read a response from MC
	  * @param aReqPDU the request
	  * @return the response received within the time specified in the configuration
	  */
	 public CIMD2PDU readRespMessage(CIMD2PDU aReqPDU)
	 {
		 CIMD2PDU result=null;
		 synchronized (m_objRespFrameLock)
		 {
			 if (m_logger.isDebugEnabled())
				 m_logger.debug("request "+aReqPDU);
			 result = matchResponse(aReqPDU.getPacketNumber(),aReqPDU.getOperationCode());
			 if (result != null) 
				 return result;
			 long deadline = System.currentTimeMillis() + m_responseTimeOut;
			 long remaining = m_responseTimeOut;
			 while (!m_shutDownFlag && (m_responseTimeOut == 0 || remaining > 0))
			 {
				 try {
					 // A wakeup without a match waits again for the rest of the timeout. The
					 // timeout falls through to a last match, which returns null if nothing fits.
					 m_objRespFrameLock.wait(m_responseTimeOut == 0 ? 0 : remaining);
				 } catch(Exception e){
					 m_logger.error("RespFrameLock wait error",e);
					 break;
				 }
				 result = matchResponse(aReqPDU.getPacketNumber(),aReqPDU.getOperationCode());
				 if (result != null)
					 return result;
				 remaining = deadline - System.currentTimeMillis();
			 }
		 }
		 result= matchResponse(aReqPDU.getPacketNumber(),aReqPDU.getOperationCode());
		 return result;
	 }

	 /**
	  * Looks up and removes the received response pdu that belongs to the request
	  * with the given packet number and operation code
	  * @param aPacketNumber the packet number of the request
	  * @param aOperationCode the operation code of the request
	  * @return the matching response pdu or null if none was received
	  */
	 private CIMD2PDU matchResponse(int aPacketNumber, int aOperationCode)
	 {
		 synchronized (m_recvResp)
		 {
			 Iterator it = m_recvResp.iterator();
			 CIMD2PDU respPDU;
			 m_logger.debug("request packet number "+ASCIIUtil.getASCII3IntValue(aPacketNumber));
			 while (it.hasNext())
			 {
				 respPDU=(CIMD2PDU) it.next();
				 int reqCode=ASCIIUtil.getASCII2IntValue(aOperationCode);
				 int respCode=ASCIIUtil.getASCII2IntValue(respPDU.getOperationCode());

				 if (reqCode + 50 == respCode )
				 {
					 it.remove();
					 return respPDU;
				 }
				 if (aPacketNumber == respPDU.getPacketNumber())
				 {
					 // the response is for the request
					 it.remove();
					 return respPDU;
				 }
			 }
			 if (!m_recvResp.isEmpty())
			 {
				 m_logger.error("responses: "+m_recvResp);
			 }
			 return null;
		 }
	 }

	 public boolean isRecvSms()
	 {
		 return !m_recvSmsMsg.isEmpty();
	 }

	 /**
	  * Removes and returns the oldest queued received message, or null when there are none.
	  */
	 public CIMD2PDU getRecvSms()
	 {
		 synchronized( m_recvSmsMsg )
		 {
			 if (m_recvSmsMsg.isEmpty())
				 return null;
			 Object tmpobj = m_recvSmsMsg.get(0);
			 m_recvSmsMsg.remove(0);
			 return (CIMD2PDU) tmpobj;
		 }

	 }


}
