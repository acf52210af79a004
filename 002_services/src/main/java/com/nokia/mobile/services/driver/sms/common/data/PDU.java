package com.nokia.mobile.services.driver.sms.common.data;

/**
 * <p>
 * 用于PDU接口定义
 * 任何特定类型的消息均需实现该接口
 * </p>
 * 
 */
public interface PDU
{

    /**
    * 将消息转换成字节流
    * @return byte[] 字节流
    */
    public byte[] toBytes();

    /**
    * 返回消息描述文本
    * @return String  消息描述文本
    */
    public String getPDUInfo();

}
