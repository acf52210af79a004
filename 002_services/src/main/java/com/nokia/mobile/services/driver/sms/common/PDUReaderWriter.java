/*
 * Base for a Runnable whose run is left to subclasses; it keeps the event handler passed to the
 * constructor in a protected field for subclasses to report events through.
 */
package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * PDU读写器基类，在独立线程中运行，并通过事件处理器通知事件
 * 
 */
public abstract class PDUReaderWriter implements Runnable
{

    /** 获取日志对象 */
    private final static Logger m_logger = Logger.getLogger(PDUReaderWriter.class);

    /** 事件处理 */
    protected DriverEventHandler m_driverEventHandler;

    public PDUReaderWriter(DriverEventHandler aDriverEventHandler)
    {
        m_driverEventHandler = aDriverEventHandler;
    }

    /**
     * 抽象方法，当线程启动时，调用该方法
     * @see java.lang.Runnable#run()
     */
    public abstract void run();
}
