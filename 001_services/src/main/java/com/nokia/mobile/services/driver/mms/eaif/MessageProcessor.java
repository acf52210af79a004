package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;

/**
 * Callback used by the HTTP server service to hand over a received message and get back its
 * filtering result. onEvent then reports whether the response carrying that result was sent.
 * ON_EVENT_RESULT_OK and EVENT_FILTERED_MESSAGE_SENT_OK share the value 1 but belong to different
 * uses: one is a return value, the other an argument.
 */
public interface MessageProcessor {

	/** Return value of <b>onEvent</b> method. <b>ON_EVENT_RESULT_OK</b> means a success. */
	public static final int ON_EVENT_RESULT_OK = 1;
	/**
	 * Value of <b>aEventCode</b> parameter of <b>onEvent</b> method.
	 * <b>EVENT_FILTERED_MESSAGE_SENT_OK</b> means that 
	 * a success to send a response along with a filtered message. 
	 */
	public static final int EVENT_FILTERED_MESSAGE_SENT_OK = 1;
	/**
	 * Value of <b>aEventCode</b> parameter of <b>onEvent</b> method.
	 * <b>EVENT_FILTERED_MESSAGE_SENT_FAILED</b> means that
	 * a failure to send a response along with a filtered message.
	 */
	public static final int EVENT_FILTERED_MESSAGE_SENT_FAILED = 2;
	

	/**
	 * Processes the received message.
	 * 
	 * @return The result of a message filtering processing.
	 */
	MMSMessage processReceived(MMSMessage aMsg);
	
	/**
	 * Returns configuration data of the MMS Engine.
	 * 
	 * @return Configuration data of the MMS Engine.
	 */
	Configuration getConfiguration();

	/**
	 * Called by the HTTP server service.
	 * @param aEventCode Response sending to mmsc state. 
	 * Event code EVENT_FILTERED_MESSAGE_SENT_OK means that 
	 * a success to send a response along with a filtered message.
	 * Event code EVENT_FILTERED_MESSAGE_SENT_FAILED means that
	 * a failure to send a response along with a filtered message.
	 *
	 * @return ON_EVENT_RESULT_OK in success.
	 */
	public int onEvent(int aEventCode);
	
}
