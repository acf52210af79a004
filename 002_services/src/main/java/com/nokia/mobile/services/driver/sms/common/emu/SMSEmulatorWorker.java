/*
 * Runs one client connection on its own thread. run repeatedly calls work, which polls the
 * connection, appends any bytes to the shared receive buffer and passes control to the subclass's
 * processRequest. The loop ends when finish is called, when the connection is found closed, or
 * when a pass throws. The connection is then closed. finish also removes the worker from its
 * emulator. Subclasses supply send and processRequest, and startWorker starts the thread.
 */
package com.nokia.mobile.services.driver.sms.common.emu;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ByteBuffer;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;
import com.nokia.mobile.services.driver.sms.common.data.PDU;
import com.nokia.mobile.services.driver.sms.common.net.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SMSEmulator worker.
 *
 */
public abstract class SMSEmulatorWorker implements Runnable
{
    private static final Logger m_logger = Logger.getLogger(SMSEmulatorWorker.class);

    /** the connection*/
    protected Connection m_connection;

    /** the driver event handler*/
    protected DriverEventHandler m_driverEventHandler;

    /**
     * receive data buffer.
     */
    protected ByteBuffer m_byteBuf = new ByteBuffer(256);

    /** response timeout */
    protected int m_responseTimeOut = 6 * 1000;

    /** sent pdu elements queue */
    protected List m_responseQueue = new ArrayList();

    /** a locker for responses. */
    protected Object m_responseNotify = new Object();

    /** worker shut down*/
    protected volatile Boolean m_finish = Boolean.FALSE;

    /**
     * Owning emulator, used for renaming, removal on finish and event forwarding; setClientName
     * and processEvent dereference it without a null check, so it must be set before either is
     * called.
     */
    protected SMSEmulator m_emulator;

    private String m_clientName;

    /**
     * Login state kept by login and logout and shown by toString; a second login or a logout
     * without login is logged as an error, but the flag still ends up true or false respectively.
     */
    private boolean m_logged = false;

    /**
     * Sets the driver event handler.
     * @param aDriverEventHandler the driver event handler
     */
    public void setDriverEventHandler(DriverEventHandler aDriverEventHandler)
    {
        m_driverEventHandler = aDriverEventHandler;
    }

    public Connection getConnection()
    {
        return m_connection;
    }

    public String getClientName()
    {
        return m_clientName;
    }

    public void setClientName(String aClientName)
    {
        // The previous name is passed with this worker to the emulator's renameWorker, after the
        // field already holds the new name.
        String old = m_clientName;
        m_clientName = aClientName;
        getEmulator().renameWorker(old, this);
    }

    public void login()
    {
        if(m_logged)
        {
            m_logger.error(m_clientName + ",connection=" +  m_connection +" is allready logged in");
        }
        else
        {
            if(m_logger.isInfoEnabled())
            {
                m_logger.info("login "+m_clientName);
            }
        }
        m_logged = true;
    }

    public void logout()
    {
        if(!m_logged)
        {
            m_logger.error(m_clientName + ",connection=" +  m_connection +" has been not logged in");
        }
        else
        {
            if(m_logger.isInfoEnabled())
            {
                m_logger.info("logout "+m_clientName);
            }
        }
        m_logged = false;
    }

    public boolean isLogged()
    {
        return m_logged;
    }

    public void setEmulator(SMSEmulator aEmulator)
    {
        m_emulator = aEmulator;
    }

    public SMSEmulator getEmulator()
    {
        return m_emulator;
    }

    public SMSEmulatorWorker(String aClientName, Connection aConnection)
    {
        m_clientName = aClientName;
        m_connection = aConnection;
    }

    /**
     * Main worker thread loop.
     */
    public void run()
    {
        try
        {
            while(isWorking())
            {
                try
                {
                    work();
                }
                catch(Exception ex)
                {
                    // Any exception from one pass finishes the worker, so the next isWorking check
                    // ends the loop instead of retrying.
                    m_logger.debug("run exception", ex);
                    finish();
                }
            }
        }
        catch(Throwable th)
        {
            m_logger.error("throwable thrown", th);
        }
        finally
        {
            // The connection is closed once the loop ends for any reason, including a Throwable; a
            // failed close is only logged at debug level.
            if(m_connection != null)
            {
                try
                {
                    if(m_connection.isOpen())
                    {
                        m_connection.close();
                    }
                }
                catch(IOException ioe)
                {
                    m_logger.debug("connection close problems", ioe);
                }
            }
        }
    }

    /**
     * Do the work.
     *
     * @throws IOException - may throw {@link IOException}
     */
    public void work() throws IOException
    {
        // processRequest runs only in a pass where new bytes arrived; it works on the accumulated
        // m_byteBuf contents.
        if(receive())
        {
            processRequest();
        }

        // A closed connection is detected after each pass and ends the worker even when no data
        // arrived.
        if(false == m_connection.isOpen())
        {
            finish();
        }
    }

    /**
     * Receive data from a socket.
     *
     * @return true if data received
     * @throws IOException cannot receive data
     */
    public boolean receive() throws IOException
    {
        boolean result = false;
        // does the data exists
        byte[] data = m_connection.receive();
        // A null result means no data this pass; the append is done while holding the buffer's
        // monitor, so code that also locks m_byteBuf sees whole appends.
        if(data != null)
        {
            synchronized(m_byteBuf)
            {
                m_byteBuf.append(data);
                result = true;
            }
        }
        return result;
    }

    public void sendData(byte[] aData) throws IOException
    {
        m_connection.send(aData);
    }

    public abstract void send(PDU aPDU) throws IOException;

    public boolean isWorking()
    {
        // m_finish is volatile, so a finish call on another thread, such as the router's, is seen
        // by the loop.
        return !m_finish.booleanValue();
    }

    /** 
     * Force to finish the worker jobs. 
     */
    public synchronized void finish()
    {
        if(m_logger.isInfoEnabled())
        {
            m_logger.info("client "+getClientName()+" finished");
        }
        m_finish = Boolean.TRUE;
        // Removal is skipped when no emulator was set, so finish still works for a standalone
        // worker.
        if(getEmulator() != null)
        {
            getEmulator().removeWorker(this);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void configure()
    {
    }

    /**
     * This method is called when the data is received.
     * @throws IOException - may throw {@link IOException}
     */
    public abstract void processRequest() throws IOException;

    protected void processEvent(DriverEvent aDriverEvent)
    {
        // Driver events are forwarded to the emulator's listeners.
        m_emulator.notifyListeners(aDriverEvent);
    }

    public static void startWorker(SMSEmulatorWorker aSMSEmulatorWorker)
    {
        // The thread takes the client name at start; a later setClientName does not rename the
        // thread.
        Thread worker = new Thread(aSMSEmulatorWorker);
        worker.setName(aSMSEmulatorWorker.getClientName());
        worker.start();
    }

    public String toString()
    {
        return "clientName='" + m_clientName + "'"+
        ",logged=" + m_logged;
    }
}
