/*
 * Builds the two-field data part of operation 31: an address code of up to 16 characters and a PID
 * of up to 4 characters. The PID is taken from the name of a PidType.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

public class Data31 extends OperationData 
{
	private static Logger m_logger = Logger.getLogger(Data60.class);

	public static final int OPERATION_COMMAND_ID = 31;
  
	/** 
	* Default serial version UID
	*/
	private static final long serialVersionUID = 1L;	
  
	public Data31()
	{
	  super(2, OPERATION_COMMAND_ID);
    try
    {
      m_Parameters[0] = new Parameter("AdC", ParamType.NUMSTR, true, null, 16, "address code for SMT");
      m_Parameters[1] = new Parameter("PID", ParamType.NUMSTR, true, null, 4, "SMT PID value");
    }
    catch (ParamConstraintsException pce)
    {
      // On a constructor failure the error is logged and the remaining slot stays null.
      m_logger.error("ParamConstraintsException in Data31() " + pce.getMessage());
    }
	}
  
  public void setSmtAddress(String aAddress) throws ParamConstraintsException
  {
    m_Parameters[0].setValue(aAddress);
  }
	
	public void setPid(PidType aPid) throws ParamConstraintsException
  {
    // The stored PID is the PidType's name, so that name has to fit the 4-character limit.
    m_Parameters[1].setValue(aPid.getName());
  }

	public int getOperationCommandId() 
	{
		return OPERATION_COMMAND_ID;
	}
} //class Data31
