package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;

/**
 * <p>类定义了实现类的引用，以及方法，用于和SMS消息进行交互</p>
 * 
 */
public abstract class SMSEngineAbstract implements SMSEngine
{

    /** PDU Engine */
    protected PDUEngine m_pduEngine;

    /**
     * SMSEngineAbstract构造器
     */
    public SMSEngineAbstract()
    {
    }

    /**
     * 抽象方法，判断是否有消息可用
     * @return boolean 返回是否有消息可用
     */
    public abstract boolean isMsgAvailable();

    /**
     * 抽象方法，接收一条消息，并返回数据结构
     * 
     * @return SMSMessage 所接收的消息数据结构
     * @exception DriverException 抛出DriverException异常
     */
    public abstract SMSMessage receive() throws DriverException;

    /**
     * 抽象方法，发送一条消息
     * 
     * @param aSmsMessage SMSMessage 待发送的消息
     * @return 消息ID
     * @exception DriverException 抛出DriverException异常
     */
    public abstract String send(SMSMessage aSmsMessage)
        throws DriverException;

    /**
     * 抽象方法，将和手机引擎中断开
     * @exception DriverException 抛出DriverException异常
     */
    public abstract void disconnect() throws DriverException;

    /**
     * 抽象方法，连接手机设备
     * @exception DriverException 抛出DriverException异常
     */
    public abstract void connect() throws DriverException;

    /**
     * 抽象方法，获取SMS引擎状态
     * @return int SMS引擎状态
     * @exception DriverException 抛出DriverException异常
     */
    public abstract int getStatus() throws DriverException;

    /**
     * 移除所有消息监听
     */
    public void removeAllEventListeners() throws DriverException
    {
        // m_pduEngine must be set by the subclass before any listener method is used; otherwise
        // these calls throw NullPointerException.
        m_pduEngine.removeAllEventListeners();
    }

    /**
     * 移除消息监听器
     */
    public void removeEventListener(DriverEventListener aListener)
        throws DriverException
    {
        // Removal is delegated unchanged to the PDU engine.
        m_pduEngine.removeEventListener(aListener);
    }

    /**
     * 添加消息监听器
     */
    public void addEventListener(DriverEventListener aListener, String aFilter)
        throws DriverException
    {
        // Listeners and filters are held by the PDU engine, not by this class.
        m_pduEngine.addEventListener(aListener, aFilter);
    }

}
