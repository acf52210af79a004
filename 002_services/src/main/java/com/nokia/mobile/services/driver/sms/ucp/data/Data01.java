/*
 * Builds the five-field data part of operation type 1: recipient, originator, authentication code,
 * message type (MT) and one message slot. The message slot holds one of two Parameter objects:
 * m_NMsg for MT "2" or m_AMsg otherwise. The setters swap it in together with the MT value, and
 * parseData chooses it from the MT already read. parseData replaces the base loop so that it can
 * make this choice on the last field and store empty fields as "" instead of skipping them.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Data01 extends OperationData implements Serializable 
{
	private static final Logger m_logger = Logger.getLogger(Data01.class);
  
	/** 
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 1L;		
	
	/**
	 * Kept as fields so either message object can be swapped into slot 4, and each keeps its own
	 * value while swapped out.
	 */
	Parameter m_NMsg = new Parameter("NMsg", ParamType.NUMSTR, 160, "numeric message");
	Parameter m_AMsg = new Parameter("AMsg", ParamType.CHARSTR, 640, "alphanumeric message");
	
	public Data01()
	{
	  // Five slots, operation type 1, matching getOperationCommandId.
	  super(5, 1);
	  try
	  {
      m_Parameters[0] = new Parameter("AdC", ParamType.NUMSTR, true, null, 16, "recipient address code");
      m_Parameters[1] = new Parameter("OAdC", ParamType.NUMSTR, 16, "originator address code");
      m_Parameters[2] = new Parameter("AC", ParamType.CHARSTR, 0, "originator authentication code");
      m_Parameters[3] = new Parameter("MT",ParamType.NUMCHAR,true, null, 1, "message type");
      // The message slot starts as the alphanumeric message, as parseData does for any MT other
      // than "2", until a message is set or parsed.
      m_Parameters[4] = m_AMsg; 
	  }
	  catch(ParamConstraintsException pce)
    {
      // If a Parameter constructor throws, the later slots stay null but the object is still
      // returned.
      m_logger.error("ParamConstraintsException in Data01() " + pce.getMessage());
    }
	}
	  
	public void setDestinationAddress(String aAddress) throws ParamConstraintsException
  {
    m_Parameters[0].setValue(aAddress);
  }
  
  public String getDestinationAddress()
  {
    return m_Parameters[0].getValue();
  }
	
	public void setOriginAddress(String aAddress) throws ParamConstraintsException
  {
    m_Parameters[1].setValue(aAddress);
  }
  
  public String getOriginAddress()
  {
    return m_Parameters[1].getValue();
  }
	
	public void setAuthenticationCode(String aAuthCode) throws ParamConstraintsException
  {
    m_Parameters[2].setValue(aAuthCode);
  }
		
	public void setNumericMessage(String aMessage) throws ParamConstraintsException
  {
    // MT "2" marks the message as numeric, so a later parse or read of MT agrees with the object
    // placed in slot 4.
    m_Parameters[3].setValue("2");
    m_NMsg.setValue(aMessage);
    m_Parameters[4] = m_NMsg;
  }
  
  public void setAlphanumericMessage(String aMessage) throws ParamConstraintsException
  {
    // MT "3" marks the message as alphanumeric and slot 4 switches back to m_AMsg.
    m_Parameters[3].setValue("3");
    m_AMsg.setValue(aMessage);
    m_Parameters[4] = m_AMsg;
  }
  
  public String getMessage() 
  { 
    // Returns the value of whichever message object is currently in slot 4.
    return m_Parameters[4].getValue();
  }
  
  /*
  * SMS message can be encoded depending of the contents
  */
  public void parseData(StringTokenizer aSt) throws ParamConstraintsException
  {
    String token;
    try
    { 
      // Fields come in order, so MT in slot 3 is already parsed when the last slot is reached.
      for (int i = 0; i < m_Parameters.length; i++)
      {
        token = aSt.nextToken();
        if (token.equals(new Character('/').toString()))
        { 
          // On the last field, MT "2" selects the numeric message; any other MT value selects the
          // alphanumeric one, which takes the encoded form.
          if (i == m_Parameters.length-1)
          {
            if (m_Parameters[3].getValue().equals("2"))
              {
                m_NMsg.setValue("");
                m_Parameters[i] = m_NMsg;
              }
              else
                {
                  m_AMsg.setEncodedValue("");
                  m_Parameters[i] = m_AMsg;
                }
          }
          else
          {
            // Unlike BaseData.parseData, an empty field here sets the slot to "" rather than
            // leaving its old value.
            m_Parameters[i].setValue("");
          }
        }
        else
        {
          if (i == m_Parameters.length-1)
          {
            if (m_Parameters[3].getValue().equals("2"))
              {
                m_NMsg.setValue(token);
                m_Parameters[i] = m_NMsg;
              }
              else
                {
                  m_AMsg.setEncodedValue(token);
                  m_Parameters[i] = m_AMsg;
                }
          }
          else
            if (m_Parameters[i].getType().equals(ParamType.CHARSTR) ) 
              m_Parameters[i].setEncodedValue(token);
            else 
              m_Parameters[i].setValue(token);
          // Consumes the '/' that follows a non-empty value; an empty field is itself the '/'
          // token, so nothing extra is read.
          aSt.nextToken();
        }
      }
    }
    catch (NoSuchElementException nsee)
    { 
      // Running out of tokens is reported as ParamConstraintsException here, whereas the base
      // parser reports PDUParseException.
      throw new ParamConstraintsException("wrong number of tokens for this data part: " + nsee.getMessage());
    }
  }
  
	public int getOperationCommandId() 
	{
		// Kept equal to the operation type passed to super.
		return 1;
	}
} //class Data01
