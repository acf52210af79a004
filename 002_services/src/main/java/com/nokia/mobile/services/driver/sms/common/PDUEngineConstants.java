package com.nokia.mobile.services.driver.sms.common;

/**
 * <p>PDUEngine常量类</P>
 * 
 */
public interface PDUEngineConstants
{

    /** 状态变化模式：状态改变模式 */
    public static final int STS_CHANGED_MODE = 0;

    /** 状态变化模式：消息接收模式 */
    public static final int MSG_RECEIVED_MODE = 1;

}
