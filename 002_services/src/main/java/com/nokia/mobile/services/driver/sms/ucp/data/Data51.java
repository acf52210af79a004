/*
 * Builds the operation-51 submission data on top of AbstractData50's slots, with slots 0, 1 and 18
 * required by validate. Parsing takes over slot 20: the value already parsed into slot 18 chooses
 * the message object there. "2" selects m_NMsg, "3" an encoded m_AMsg and "4" an encoded m_TMsg.
 * Every other slot goes to parseXSer.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;

/**
* SMS message submission request
*/
public class Data51 extends AbstractData50 
{
	private static final Logger m_logger = Logger.getLogger(Data51.class);
  
	/** 
	* Default serial version UID
	 */
	private static final long serialVersionUID = 1L;	

	/**
	* Returns operation command id
	**/
	public int getOperationCommandId() 
	{
		return 51;
	}
  
	public Data51()
	{
	  super(51);
    m_Parameters[0].markAsMandatory();
    m_Parameters[1].markAsMandatory();
    m_Parameters[18].markAsMandatory();
	}
  
  /**
   * Copies through AbstractData50's constructor and marks no slots mandatory itself.
   */
  public Data51(AbstractData50 anInstance)
  {
    super(anInstance);
  }
  
  public void setAuthenticationCode(String aAuthCode) throws ParamConstraintsException
  {
    m_Parameters[2].setValue(aAuthCode);
  }
  
  public String getAuthenticationCode()
  {
    return m_Parameters[2].getValue();
  }
  
	public boolean parseDataParameter(int aIndex, String aToken) throws ParamConstraintsException, PDUParseException 
	{
	  // Fields parse in order, so slots 18 and 19 are already set when slot 20 arrives.
	  if (aIndex == 20)
	  {
		if (m_Parameters[18].getValue().equals("2")) 
		{
		  m_NMsg.setValue(aToken);
		    m_Parameters[20] = m_NMsg;
	    } 
		else if (m_Parameters[18].getValue().equals("3")) 
		{
		  m_AMsg.setEncodedValue(aToken);
		  m_Parameters[20] = m_AMsg;
		}
		else if (m_Parameters[18].getValue().equals("4")) 
		{
		  String value = m_Parameters[19].getValue();
	      if (value == null)
	      {
	        // Message kind "4" needs a value in slot 19 (NB) before the message can be decoded;
	        // otherwise the whole parse fails.
	        throw new PDUParseException("NB is mandatory for TMsg");
		   }
	       m_TMsg.setEncodedValue(aToken);
		    m_Parameters[20] = m_TMsg;
		}
		// Returns true even when slot 18 holds none of "2", "3" or "4", so the token is dropped
		// and slot 20 stays unchanged.
		return true;
	  }
	  else
	    return parseXSer(aIndex, aToken);
	}
} //class Data51
