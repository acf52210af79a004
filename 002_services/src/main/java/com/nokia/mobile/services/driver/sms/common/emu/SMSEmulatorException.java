package com.nokia.mobile.services.driver.sms.common.emu;

/**
 * SMS Emulator异常类
 * 
 */
public class SMSEmulatorException extends Exception
{
    /**
     * 缓存溢出标志
     */
    public final static int BUFFER_SIZE_OVERFLOW = 1;

    /**
     * 路由未定义标志
     */
    public final static int ROUTING_UNDEFINED = 2;

    /**
     * 异常错误码
     */
    private int m_code;

    /**
     * 获取异常错误码
     * @return 错误码
     */
    public int getCode()
    {
        return m_code;
    }

    /**
     * 构造器，指定异常信息但不指定错误码
     * @param aMessage String 异常信息
     */
    public SMSEmulatorException(String aMessage)
    {
        // The code stays 0, which matches neither BUFFER_SIZE_OVERFLOW nor ROUTING_UNDEFINED.
        super(aMessage);
    }

    /**
     * 构造器，指定异常信息和错误码
     * @param aMessage String 异常信息
     * @param aCode int 错误码
     */
    public SMSEmulatorException(String aMessage, int aCode)
    {
        super(aMessage);
        // Callers such as SMSEmulator.send branch on this code, so use the declared constants.
        this.m_code = aCode;
    }
}
