package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;

/**
 * The cimd2 pdu engine that is used for creating and managing the cimd2 message server.
 * 
 * @inteface private
 */
public interface CIMD2PDUEngine
{
	/**
	 * Start the CIMD2 engine and connect to the mobile MC using the configuration from
	 * the given properties.
	 * 
     * @param aConf The configuration for this engine.
     * 
	 * @throws DriverException if an error occures. 
	 */
	void init(Configuration aConf) throws DriverException;

	/**
	 * Shutdown the CIMD2 engine.
	 */
	void shutdown();

	/**
	 * Submit a message to Mobile Center.
	 *  
	 * @param aPdu the pdu to submit.
	 * 
	 * @return the destination address of the message should gives a unique identification for the message if the message was successfully submitted. 
	 * @throws DriverException if an error occures.
	 */
	String submitMessage(CIMD2PDU aPdu) throws DriverException;


	/**
	 * Unlike submitMessage, this hands back the response PDU itself rather than a message
	 * identifier.
	 */
	CIMD2PDU sendPDU(CIMD2PDU aPdu) throws DriverException;


	/**
	 * Return the first received message in the internal queue
	 * 
	 * @return the first message in internal queue or NULL if queue 
	 *  is empty
	 */
	CIMD2PDU receiveMsg();

	/**
	 * 
	 * @return true if messages are waiting to be received
	 */
	boolean canReceiveMsg();
	
	boolean isRunning();

	/**
	 * CIMD2PDUReaderWriter calls this after queueing an incoming message and before notifying the
	 * event listeners.
	 */
	void newMsgReceived();

}
