package com.nokia.mobile.services.driver.sms.common;

/**
 * 参数不支持指定值时抛出的异常
 * 
 */
public class PDUNotSupportedParameterValueException
    extends PDUParseException
{

    /**
     * 参数名称
     */
    private String m_operation;

    /**
     * 不被支持的值
     */
    private Object m_value;

    /**
     * 获取参数名称
     * 
     * @return String 参数名称
     */
    public String getOperation()
    {
        return m_operation;
    }

    /**
     * 获取不被支持的值
     * 
     * @return Object 不被支持的值
     */
    public Object getValue()
    {
        return m_value;
    }

    /**
     * PDUNotSupportedParameterValueException构造器
     * @param aParameter String  参数名称
     * @param aValue Object 不被支持的值
     */
    public PDUNotSupportedParameterValueException(String aParameter,
        Object aValue)
    {
        // A null aValue appears as 'null' in the message.
        super("Parameter '" + aParameter + "' do not support value '" + aValue
            + "'");
        // getOperation returns this parameter name, not an operation.
        m_operation = aParameter;
        // Keeps the original object, not its string form.
        m_value = aValue;
    }
}
