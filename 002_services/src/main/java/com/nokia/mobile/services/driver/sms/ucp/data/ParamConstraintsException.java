/*
 * Raised when a parameter name or value breaks the data part's rules.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

public class ParamConstraintsException extends java.lang.Exception
{
  public ParamConstraintsException(String msg)
  {
    super(msg);
  }
}
