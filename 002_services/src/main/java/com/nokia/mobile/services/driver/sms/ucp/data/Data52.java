/*
 * Builds the operation-52 data part on AbstractData50. Slots 0, 1, 14 and 18 are required by
 * validate. Parsing of slot 20 follows the value of slot 18 in the same way as Data51, with other
 * slots passed to parseXSer. getMessage returns the alphanumeric text when there is one and
 * otherwise the raw value of slot 20.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

public class Data52 extends AbstractData50
{
  private static Logger m_logger = Logger.getLogger(Data52.class);
  
  /** 
	* Default serial version UID
  */
  private static final long serialVersionUID = 1L;
  
  public Data52()
  {
    super(52);
    m_Parameters[0].markAsMandatory();
    m_Parameters[1].markAsMandatory();
    m_Parameters[14].markAsMandatory();
    m_Parameters[18].markAsMandatory();
  }
  
  /**
   * Accepts only another Data52, unlike Data51, which copies from any AbstractData50.
   */
  public Data52(Data52 anInstance)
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
  
  /**
   * Tries the inherited alphanumeric accessor first; when it gives null, for example for a numeric
   * message, it falls back to slot 20's plain value.
   */
  public String getMessage() 
  {
    String ret = getAlphanumericMessage();
    
    if(null == ret)
    {
      return m_Parameters[20].getValue();
    }
    else
    {
      return ret;
    }    
  }
	
	public boolean parseDataParameter(int aIndex, String aToken) throws ParamConstraintsException 
	{
	    // Same choice of slot 20 by message type as Data51, but with no NB check.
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
	        m_TMsg.setEncodedValue(aToken);
		    m_Parameters[20] = m_TMsg;
		}
			// True is returned for every slot-20 token, so an unmatched slot-18 value leaves the
			// token unstored.
			return true;
	    }
	    else
	   	return parseXSer(aIndex, aToken);
	}
  
  /**
   * Kept equal to the operation type passed to super.
   */
  public int getOperationCommandId()
  {
    return 52;
  }
}
