package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverEvent;

/**
 * Event that is sent to user when a MMS message is received.
 */
public class MessageReceivedEvent extends DriverEvent {

    // statuses

    /** message received successfully */
    public static final int OK=0;
    /** message recepit has failed */
    public static final int FAILED=-1;

    /**
     * this parameter indicates the status of the receiving process
     * currently it can be only one of the statuses epeclified above.
     */
     private int m_status=OK;

    /**
     * Event type field which indicated the event to listeners.
     */
    public static final String MESSAGE_RECEIVED_EVENT_TYPE="DriverEvent.MessageReceivedEvent";

	/**
	 * Constructor.
	 */
	public MessageReceivedEvent() {
		// The type string is fixed as MESSAGE_RECEIVED_EVENT_TYPE, so listeners can identify this
		// event by that constant.
		super(MESSAGE_RECEIVED_EVENT_TYPE,"Message received.");
	}
    
    
    /**
     * get the status indicator of the receipt process
     * @return int status of the receipt.
     */
    public int getStatus(){
        // OK unless setStatus has been called. The default means success.
        return this.m_status;
    }
    
    /**
     * set the status of the event.
     * @param aStatus status of the event
     */
    public void setStatus(int aStatus){
        // Any int is accepted; it is not limited to OK or FAILED.
        this.m_status=aStatus;
    }
    
    /**
    		 * Event information in String format.
    		 * 
    		 * @return String
    		 */
    public String toString() {
    	// Adds the status to the base text, for example ",status=-1" for FAILED.
    	return new StringBuffer().append(super.toString()).append(",status=").append(m_status).toString();
    }

}// end of the class
