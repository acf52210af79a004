package com.nokia.mobile.services.driver.sms.common;

/**
 * Interface PDUEventHandler <p>
 * 处理PDU相关事件的接口
 * 
 */
public interface PDUEventHandler
{

    /**
    * 接收到新消息
    * @return int 处理结果
    */
    public int newMsgReceived();

    /**
    * 消息状态发生变化
    * @param aSMSTable 消息状态信息
    */
    public void msgStatusChanged(String aSMSTable);

}
