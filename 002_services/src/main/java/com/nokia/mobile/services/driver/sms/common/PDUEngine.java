package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.Engine;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Vector;

/**
 * <p>基类，定义了用于和手机设备连接的接口</P>
 * 
 */
public abstract class PDUEngine implements Engine
{
    /** 获取一个Log实例对象 */
    private final static Logger m_logger = Logger.getLogger(PDUEngine.class);

    /** 和设备连接对象 */
    protected PDUReaderWriter m_readerWriter;

    /** 初始化配置标志 */
    private boolean m_initializedFlag = false;
    
    /** 驱动事件处理器 */
    protected DriverEventHandler m_driverEventHandler = new DriverEventHandlerImpl();

    /** 事件监听器列表 */
    protected Vector m_eventListeners = new Vector();
    
    /** 事件监听器过滤器列表 */
    protected Vector m_eventListenerFilters = new Vector();

    /** 配置信息 */
    protected Configuration m_conf;

    /**
     * PDUEngine构造器
     */
    public PDUEngine()
    {
    }

    /**
     * 配置PDUEngine
     * @param aConf Configuration 配置信息
     * @exception DriverException 抛出DriverException
     */
    protected void configure(Configuration aConf) throws DriverException
    {
        // Stores the reference as given, so later changes to that Configuration object are seen by
        // this engine. Subclasses that override configure should call this to set m_conf and mark
        // the engine as initialized.
        m_conf = aConf;
        m_initializedFlag = true;
    }

    /**
     * 连接设备
     * @exception DriverException 抛出DriverException
     */
    public abstract void connect() throws DriverException;

    /**
     * 将引擎从设备中断开
     * @exception DriverException 抛出DriverException
     */
    public abstract void disconnect() throws DriverException;
    
    /**
     * 添加驱动事件监听器
     * @param aListener 驱动事件监听器对象
     * @param aFilter 过滤字符串
     * @exception DriverException 抛出DriverException
     */
    public void addEventListener(DriverEventListener aListener, String aFilter)
        throws DriverException
    {
        // All listener calls go to m_driverEventHandler; m_eventListeners and
        // m_eventListenerFilters are not touched here.
        m_driverEventHandler.addEventListener(aListener, aFilter);
    }

    /**
     * 获取引擎目前状态，已初始化时返回1，否则返回0
     * @return int 引擎状态
     * @exception DriverException 抛出DriverException
     */
    public int getStatus() throws DriverException
    {
        // Returns 1 only while m_initializedFlag is true and 0 otherwise.
        if (m_initializedFlag)
        {
            return 1;
        }
        return 0;
    }

    /**
     * 移除所有事件监听器
     * @exception DriverException 抛出DriverException
     */
    public void removeAllEventListeners() throws DriverException
    {
        m_driverEventHandler.removeAllEventListeners();
    }

    /**
     * 移除指定事件监听器
     * @param aListener 待移除的驱动事件监听器
     * @exception DriverException 抛出DriverException
     */
    public void removeEventListener(DriverEventListener aListener)
        throws DriverException
    {
        m_driverEventHandler.removeEventListener(aListener);
    }

    /**
     * 为制定对象上锁，等待指定时间
     * @param a_pd 等待时间
     * @param a_Lock 待上锁对象，若为空则创建一个Object对象
     */
    protected void delay(long a_pd, Object a_Lock)
    {
        // Waiting on a fresh private object means nothing can notify it, so the call just sleeps
        // for a_pd.
        if (a_Lock == null)
        {
            a_Lock = new Object();
        }

        // Object.wait requires holding the monitor of the object waited on.
        synchronized (a_Lock)
        {
            try
            {
                // A value of 0 waits until notified, which never happens with a fresh lock. A
                // negative value throws IllegalArgumentException.
                a_Lock.wait(a_pd);
            }
            catch (Exception ex)
            {
                // An interrupt or a bad timeout is logged at debug level and the method returns
                // early; for an interrupt the thread's interrupt status is restored.
                m_logger.debug("delay error", ex);
                if (ex instanceof InterruptedException)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    /**
     * 通知驱动事件监听器列表
     * @param aEvent 通知事件
     * @exception DriverException 抛出DriverException
     */
    protected void notifyEventListener(DriverEvent aEvent)
        throws DriverException
    {
        // Delivery and filtering are left to the handler; this only forwards the event.
        m_driverEventHandler.notifyListeners(aEvent);
    }

}
