package com.nokia.mobile.services.driver.sms.ucp.data;

/**
 * This class defines the UCP error postive and negative codes in UCPData. 
 * 
 *
 */
public class UCPErrorCodes 
{
  public static final String CHEKSUM_ERROR = "01";
  public static final String SYNTAX_ERROR = "02";
  public static final String SYNTAX_ERROR_MESSAGE = "Syntax Error";
  public static final String OPERATION_NOT_SUPPORTED_BY_SYSTEM = "03";
}
