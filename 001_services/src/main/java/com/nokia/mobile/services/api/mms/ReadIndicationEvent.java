/*
 * Wraps an MMSMessage that reports a recipient has read it as a driver event. Every getter reads
 * through to that message, whose headers also serve as the event's parameters.
 */
package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverEvent;

import java.util.Date;
import java.util.Enumeration;

public class ReadIndicationEvent extends DriverEvent  {

    /** Instance of MMSMessage that this event represents. */
    MMSMessage m_MMSmsg=null;

   /**
    * Constructor.
    * @param aMsg
    */
    public ReadIndicationEvent(MMSMessage aMsg) {
        super("DriverEvent.ReadIndicationEvent","Message Read Indication");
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

    public Date getHandlingDate(){
        return m_MMSmsg.getSentDate();
    }

    /**
     * Looks for the read status in the X-Mms-Read-Status header first, then in X-MM7-ReadStatus,
     * and falls back to the message's own status. The result is null only when all three are null.
     */
    public String getReadStatus(){
        String status=m_MMSmsg.getHeader("X-Mms-Read-Status");
        if (status==null)
         status=m_MMSmsg.getHeader("X-MM7-ReadStatus");
        if (status==null)
         status=m_MMSmsg.getStatus();

        return status;
    }

    public Enumeration getAllParameterNames(){
        return m_MMSmsg.getAllHeaderNames();
    }

    public String getParameter(String parameter_name){
        return m_MMSmsg.getHeader(parameter_name);
    }


}
