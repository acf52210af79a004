package com.nokia.mobile.services.driver.sms.common.emu;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandlerImpl;
import com.nokia.mobile.services.driver.sms.common.data.PDU;
import com.nokia.mobile.services.driver.sms.common.net.Connection;
import com.nokia.mobile.services.driver.sms.common.net.TCPIPConnection;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>SMS Emulator</p>
 *
 */
public abstract class SMSEmulator implements DriverEventHandler, Runnable
{
    /**
     * 获取日志对象m_Logger
     */
    private static Logger m_logger = Logger.getLogger(SMSEmulator.class);
    
    /**
     * 标志线程运行，
     * m_shutdown为true时，线程结束运行
     */
    private volatile boolean m_shutdown = false;

    /**
     * Socket Server公共连接
     */
    private TCPIPConnection m_serverConnection = null;

    /**
     * TCP端口号
     */
    protected int m_port;

    /**
     * TCP连接等待超时时间
     */
    private int m_responseTimeOut = 6000;

    /**
     * Socket Server端配置信息
     */
    private Configuration m_configuration;

    /**
     * SMS Driver事件处理器
     */
    private DriverEventHandler m_driverEventHandler = new DriverEventHandlerImpl();

    /**
     * Socket客户端工作线程MAP
     */
    private Map m_workersMap = new HashMap();

    /**
     * Worker名字
     */
    private String m_name = "SMSC";

    /**
     * Socket Server端消息路由器
     */
    SMSRouter m_router = null;

    /**
     * 返回Socket服务端的端口号
     * @return int  端口号
     */
    public int getPort()
    {
        return m_port;
    }

    /**
     * 获取Worker线程名字
     * @return String 名字
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * 设置端口号
     * @param aPort int 端口号
     */
    public void setPort(int aPort)
    {
        this.m_port = aPort;
    }

    /**
     * 获取Socket服务端端配置信息
     * @return Configuration
     */
    public Configuration getConfigurationn()
    {
        return m_configuration;
    }

    /**
     * 获取SMS路由器
     * @return SMSRouter 
     */
    public SMSRouter getSMSRouter()
    {
        return m_router;
    }

    /**
     * 根据连接的客户端名称获取SMS工作线程
     * @param aClientName String 客户端名称
     * @return SMSEmulatorWorker SMS客户端服务线程
     */
    public SMSEmulatorWorker getEmulatorWorker(String aClientName)
    {
        synchronized (m_workersMap)
        {
            return (SMSEmulatorWorker) m_workersMap.get(aClientName);
        }
    }

    /**
     * 获取所有SMS客户端工作线程的名称
     * @return String[] 客户端名称数组
     */
    public String[] getWorkerNames()
    {
        synchronized (m_workersMap)
        {
            // The keys are copied under the map lock, so callers get a snapshot that later adds or
            // removes do not change.
            return (String[]) m_workersMap.keySet().toArray(new String[0]);
        }
    }

    /**
     * Get a worker if it is logged in.
     * @param aClientName
     * @return worker or null
     */
    public SMSEmulatorWorker getLoggedWorker(String aClientName)
    {
        // Gives null both for an unknown client and for a known client that is not logged in.
        SMSEmulatorWorker worker = getEmulatorWorker(aClientName);
        if (worker != null)
        {
            if (!worker.isLogged())
            {
                return null;
            }
        }
        return worker;
    }

    /**
     * 获取所有的SMS客户端工作线程
     * @return SMSEmulatorWorker[] SMS客户端工作线程数组
     */
    public SMSEmulatorWorker[] getWorkers()
    {
        synchronized (m_workersMap)
        {
            // A snapshot array, so callers may remove workers while iterating it.
            return (SMSEmulatorWorker[]) m_workersMap.values().toArray(
                new SMSEmulatorWorker[0]);
        }
    }

    /**
     * SMS Emulator服务端构造器
     * @param aName String SMS Socket服务端名字
     * @param aConf Configuration 配置信息
     */
    public SMSEmulator(String aName, Configuration aConf)
    {
        m_name = aName;
        m_configuration = aConf;
        if (m_logger.isInfoEnabled())
        {
            m_logger.info("configuration " + m_configuration);
        }
        // The port falls back to 9971 when smsc.port is absent.
        m_port = ConfigurationUtil.getInt(m_configuration, SMSEmulatorConfig.SMSC_PORT, SMSEmulatorConfig.SMSC_PORT_DEFAULT);
        // The socket timeout comes from the "ResponseTimeout" key, with a default of 6000.
        m_responseTimeOut = ConfigurationUtil.getInt(m_configuration, "ResponseTimeout", 6000);
        m_router = new SMSRouter(m_configuration);
        // The router receives a back reference so it can reach workers through this emulator.
        m_router.setSMSEmulator(this);
        if (m_logger.isInfoEnabled())
        {
            m_logger.info("router " + m_router);
        }
    }

    /**
     * SMS Emulator服务端停止
     */
    public synchronized void shutdown()
    {
        m_logger.info("shutdown finished");
        // Set before the server socket is closed, so that the SocketException from a blocked
        // accept is logged as a requested shutdown, not as an error.
        m_shutdown = true;

        if (m_serverConnection != null)
        {
            m_serverConnection.close();
            m_serverConnection= null;
        }

        // Iterates a snapshot because removeWorker changes the map.
        SMSEmulatorWorker[] workers = getWorkers();
        for (int i = 0; i < workers.length; i++)
        {
            workers[i].finish();
            removeWorker(workers[i]);
        }
        // The router is stopped only after every worker has been finished and removed.
        m_router.shutdown();
        m_logger.info("shutdown finished");
    }

    /**
     * 判断当前SMS Emulator服务端的线程是否在运行
     * @return boolean 结果
     */
    public boolean isRunning()
    {
        return !m_shutdown;
    }

    /**
     * SMS Emulator服务端线程的执行函数，创建同客户端的socket通信
     * 启动worker
     */
    public void run()
    {
        // The flag is cleared by startEmulator before this thread starts.
        TCPIPConnection connection = null;

        try
        {
            synchronized (this)
            {
                if (m_shutdown)
                {
                    return;
                }
                m_router.start();
                m_serverConnection = new TCPIPConnection(m_port);
                m_serverConnection.setSocketTimeout(m_responseTimeOut);
                // The router is started before the socket opens, so accepted workers can route from
                // the start.
                m_serverConnection.open();
            }

            while (isRunning())
            {
                // Wait for a connection
                connection = (TCPIPConnection) m_serverConnection.accept();
                // Checked again after accept, because shutdown may have run while accept was
                // blocked. The late connection is then closed instead of getting a worker.
                if (isRunning())
                {
                    if (m_logger.isInfoEnabled())
                    {
                        m_logger.info("accept connection " + connection);
                    }
                    SMSEmulatorWorker worker = createWorker(connection);
                    if (m_logger.isInfoEnabled())
                    {
                        m_logger.info("created emulator worker " + worker);
                    }
                    addWorker(worker);
                }
                else
                {
                    connection.close();
                }
            }
        }
        catch (SocketException se)
        {
            // This is the expected path when shutdown closes m_serverConnection.
            if (m_shutdown)
            {
                if (m_logger.isInfoEnabled())
                {
                    m_logger.info("shutdown requested - socket closed [" + m_serverConnection + "]");
                }
            }
            else
            {
                m_logger.error("socket exception", se);
            }
        }
        catch (Exception ex)
        {
            // Any other exception also ends the accept loop, and the server socket is closed.
            m_logger.error("run exception", ex);
            synchronized (this)
            {
                m_shutdown = true;
                if (m_serverConnection != null)
                {
                    m_serverConnection.close();
                    m_serverConnection = null;
                }
            }
        }
    }

    /**
     * Add specific worker
     * @param aSMSWorker SMS worker
     */
    public void addWorker(SMSEmulatorWorker aSMSWorker)
    {
        synchronized (m_workersMap)
        {
            // Keyed by the client name at add time. A second worker with the same name replaces
            // the first in the map.
            m_workersMap.put(aSMSWorker.getClientName(), aSMSWorker);
            // The handler and configuration are set before the worker starts, so its first events
            // reach the shared handler.
            aSMSWorker.setDriverEventHandler(m_driverEventHandler);
            aSMSWorker.configure();
            SMSEmulatorWorker.startWorker(aSMSWorker);
        }
    }

    /**
     * 移除指定的Worker
     * @param aSMSWorker SMSEmulatorWorker
     */
    public void removeWorker(SMSEmulatorWorker aSMSWorker)
    {
        synchronized (m_workersMap)
        {
            // Removes by the current client name. A name changed without renameWorker leaves the
            // old entry in place, and so does a newer worker that logged in under the same name.
            m_workersMap.remove(aSMSWorker.getClientName(), aSMSWorker);
        }
    }

    /**
     * Rename specified worker.
     * @param anOldName old client name
     * @param aSMSWorker sms worker
     */
    public void renameWorker(String anOldName, SMSEmulatorWorker aSMSWorker)
    {
        synchronized (m_workersMap)
        {
            // Remove and put happen under one lock, so readers never see the worker under both
            // names or under neither.
            m_workersMap.remove(anOldName);
            m_workersMap.put(aSMSWorker.getClientName(), aSMSWorker);
        }
        // This renames the calling thread, so it only labels the worker's thread when called from
        // that thread.
        Thread.currentThread().setName("SMSC worker " + aSMSWorker.getClientName());
    }

    /**
     * 添加事件监听器
     * @param aListener 事件监听器
     * @param aFilter 过滤器
     */
    public void addEventListener(DriverEventListener aListener, String aFilter)
    {
        m_driverEventHandler.addEventListener(aListener, aFilter);
    }

    /**
     * 移除事件监听器
     * @param aListener DriverEventListener
     */
    public void removeEventListener(DriverEventListener aListener)
    {
        m_driverEventHandler.removeEventListener(aListener);
    }

    /**
     * 移除所有事件监听器
     */
    public void removeAllEventListeners()
    {
        m_driverEventHandler.removeAllEventListeners();
    }

    /**
     * 如果有，通知所有的事件监听器
     * @param aDriverEvent 事件监听器对象
     */
    public void notifyListeners(DriverEvent aDriverEvent)
    {
        m_driverEventHandler.notifyListeners(aDriverEvent);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "name='" + m_name + "',port=" + m_port;
    }

    /**
     * 创建并且启动SMS Emulator服务线程
     * @param aSMSEmulator SMSEmulator
     */
    public static void startEmulator(SMSEmulator aSMSEmulator)
    {
        Thread emulator; // server
        emulator = new Thread(aSMSEmulator);
        // The server thread is named after the emulator name given to the constructor.
        emulator.setName(aSMSEmulator.getName());
        synchronized (aSMSEmulator)
        {
            aSMSEmulator.m_shutdown = false;
        }
        emulator.start();
    }

    /**
     * Create worker with specific worker type.
     * @param aConnection
     *            tcp connection
     * @return sms worker
     */
    public abstract SMSEmulatorWorker createWorker(Connection aConnection);

    /**
     * Send sms message.
     * @param aSMSMessage specified sms message
     * @exception com.nokia.mobile.services.api.DriverException
     * 
     */
    public void send(SMSMessage aSMSMessage) throws DriverException
    {
        try
        {
            getSMSRouter().routeMessage(aSMSMessage);
        }
        catch (SMSEmulatorException sme)
        {
            // Only buffer overflow reaches the caller, as DriverRemoteException with code 9. Any
            // other emulator error is logged and send returns normally.
            if (sme.getCode() == SMSEmulatorException.BUFFER_SIZE_OVERFLOW)
            {
                throw new DriverRemoteException(sme.getMessage(), 9);
            }
            else
            {
                m_logger.error("send message " + aSMSMessage + " exception", sme);
            }
        }
    }

    /**
     * Send to specific client.
     * @param aName  sms client name
     * @param aSMSMessage sms message
     * @exception com.nokia.mobile.services.api.DriverException
     *  
     */
    public abstract void send(String aName, SMSMessage aSMSMessage)
        throws DriverException;

    /**
     * Route a message to the named client.
     * @param aName sms client name
     * @param aSMSMessage sms message
     * @throws SMSEmulatorException
     * @exception com.nokia.mobile.services.api.DriverException
     * 
     */
    public void sendMessage(String aName, SMSMessage aSMSMessage)
        throws SMSEmulatorException, DriverException
    {
        if (m_logger.isInfoEnabled())
        {
            m_logger.info("send to client '" + aName + "' message "
                + aSMSMessage);
        }
        // Unlike send, routing errors propagate to the caller here.
        getSMSRouter().routeMessageToClient(aName, aSMSMessage);
    }

    /**
     * Create pdu units for the specific sms message; returns an empty
     * collection by default.
     * @param aSMSMessage  sms message
     * @return pdu units
     * @exception com.nokia.mobile.services.api.DriverException
     */
    public Collection createPDUnits(SMSMessage aSMSMessage)
        throws DriverException
    {
        // A new mutable empty list is returned on every call.
        return new ArrayList();
    }

    /**
     * Hook for updating server state from a PDU; does nothing by default.
     * @param aPDU 
     */
    public void updateServerPDU(PDU aPDU)
    {
    }

    /**
     * Send to specific client.
     * @param aName   sms client name
     * @param aPDU sms pdu
     * @exception com.nokia.mobile.services.api.DriverException
     */
    public void send(String aName, PDU aPDU) throws DriverException
    {
        getSMSRouter().routePDUToClient(aName, aPDU);
    }

}
