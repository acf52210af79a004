/*
 * Parse exception for a required parameter that is absent; the parameter name goes into the
 * message and can be read back through getParameter.
 */
package com.nokia.mobile.services.driver.sms.common;

/**
 * 缺少参数时抛出的异常
 * 
 */
public class PDUMissingParameterException extends PDUParseException
{

    private String m_parameter;

    public PDUMissingParameterException(String aParameter)
    {
        super("Missing parameter '" + aParameter + "'");
        m_parameter = aParameter;
    }

    public String getParameter()
    {
        return m_parameter;
    }
}
