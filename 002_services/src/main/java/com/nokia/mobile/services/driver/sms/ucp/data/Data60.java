/*
 * Fills the operation-60 fields declared by AbstractData60 and marks OAdC, STYP, PWD and VERS as
 * mandatory. It presets VERS to "0100". The setters go through BaseData.setParameter by parameter
 * name. The STYP constants give the four subtype codes that setSubtypeOfOperation expects.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
* Session management request
*/
public class Data60 extends AbstractData60 
{
	private static Logger m_logger = Logger.getLogger(Data60.class);

  private static final long serialVersionUID = 1L;

  public static final int OPERATION_COMMAND_ID = 60;
  
  public static final String STYP_OPENSESSION = "1";
  
  public static final String STYP_CHANGEPASSWD = "3";
  
  public static final String STYP_OPENPROVSESSION = "4";
  
  public static final String STYP_CHANGEPROVPASSWD = "6";
  
  
  public Data60()
  {
	  super(OPERATION_COMMAND_ID);
    
    m_Parameters[0].markAsMandatory();
    m_Parameters[3].markAsMandatory();
    m_Parameters[4].markAsMandatory();
    m_Parameters[6].markAsMandatory();
    try
    {
      // The preset version lets validate pass without the caller setting VERS;
      // setParameter(PNAME_VERS, ...) overrides it.
      m_Parameters[6].setValue("0100");
    }
    catch (ParamConstraintsException pce)
    {
      m_logger.error("ParamConstraintsException in Data60() " + pce.getMessage());
    }
  }
  
  public void setOriginatorAddressCode(String aAddress) throws ParamConstraintsException
  {
    // Goes through the name lookup, so the value meets the same checks as any other setParameter
    // call.
    setParameter(PNAME_OADC, aAddress);
  }
  
  public String getOriginatorAddress()
  {
    return getParameter(PNAME_OADC);
  }
  
  public void setSubtypeOfOperation(String aSubtype) throws ParamConstraintsException
  {
    setParameter(PNAME_STYP, aSubtype);
  }
  
  public void setPassword(String aPassword) throws ParamConstraintsException
  {
    setParameter(PNAME_PWD, aPassword);
  }

	public int getOperationCommandId() 
	{
		return Data60.OPERATION_COMMAND_ID;
	}
}
