package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.Engine;

/**
 *<p>
 * The engine, which basically connects to the MMSC and sends/retrieves
 * the messages is located on the same computer as the application and is
 * thus referred as the <i>client</i> in this class.
 *</p>
 * <p>
 * MMSEngine class encapsulates the connections to the mobile operator's
 * multimedia messaging service (MMS) and presents it as an interface for
 * the application sending and retrieving MMS messages.
 * </p>
 */
public interface MMSEngine extends Engine{

    /**
     * Mode name strings. Only the strings are defined here; how a mode is chosen or used is up to
     * the implementation.
     */
    String ORIGINATING_MODE="originating";
    String TERMINATING_MODE="terminating";
    String ORIGINATING_TERMINATING_MODE="originating_terminating";
    String FILTERING_MODE="filtering";


    /**
     * Sends an MMS message to recipient. 
   	 * @param msg the message object
   	 * @exception DriverException 
   	 * @return String a server side message ID
     */
    String send(MMSMessage msg) throws DriverException;



    /**
     * Receives a message from MMSC.
     * 
   	 * @return MMSMessage message. null if no messages received.
     * @exception DriverException
     */
    MMSMessage receive() throws DriverException;


    /**
   	 * Checks when and if there is messages waiting for
     * receiving.
     * 
   	 * @return boolean True if there is messages waiting
   	 * @exception DriverException
     */
    boolean isMsgAvailable() throws DriverException;


}
