/*
 * Wraps a delivered MMSMessage as a driver event. Each getter reads straight from that message, so
 * the event keeps no copy of its own, and the message's headers serve as the event's named
 * parameters.
 */
package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverEvent;

import java.util.Date;
import java.util.Enumeration;

public class DeliveryIndicationEvent extends DriverEvent  {

    /** Instance of MMSMessage that this event represents. */
    MMSMessage m_MMSmsg=null;
    
   /**
    * Constructor.
    * @param aMsg
    */
    public DeliveryIndicationEvent(MMSMessage aMsg) {
        super("DriverEvent.DeliveryIndicationEvent","Message Delivery Indication");
        // There is no null check, so a null message makes every getter below throw
        // NullPointerException.
        m_MMSmsg=aMsg;
    }

    public String getMessageID(){
     return m_MMSmsg.getID();   
    }

    public MMSAddress[] getTO(){
        return m_MMSmsg.getTO(); 
    }

    public MMSAddress getFROM(){
        return m_MMSmsg.getFROM();
    }
    
    /**
     * The handling date reported is the message's sent date.
     */
    public Date getHandlingDate(){
        return m_MMSmsg.getSentDate();
    }
    
    public String getStatus(){
        return m_MMSmsg.getStatus();
    }
    
    public Enumeration getAllParameterNames(){
        return m_MMSmsg.getAllHeaderNames();
    }
    
    public String getParameter(String parameter_name){
        return m_MMSmsg.getHeader(parameter_name);
    }
}
