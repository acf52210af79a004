/*
 * Holds outgoing PDUs in a queue for each client name and delivers them to logged-in workers on
 * its own thread. Configuration keys with the route prefix build a table from destination address
 * to client name, and DEFAULT is the fallback. routeMessage splits a message by recipient, picks a
 * client and has the emulator turn the message into PDU units. storePDU queues those units under
 * the client name, whether or not the client is logged in, and wakes the router. run sleeps on
 * m_messageLock and then sweeps the workers, sending up to four queued PDUs to each, until a sweep
 * delivers nothing. The queue map is guarded by its own monitor; m_messageLock only carries
 * wake-ups. setSMSEmulator must be called before start.
 */
package com.nokia.mobile.services.driver.sms.common.emu;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.data.PDU;

import java.net.SocketException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SMSRouter implements java.lang.Runnable
{
    private static final Logger m_logger = Logger.getLogger(SMSRouter.class);

    /** route prefix */
    public static final String ROUTE_PREFIX = "smsc.ROUTE.".toUpperCase();

    /** default route */
    public static final String DEFAULT_ROUTING = "DEFAULT";

    /** routing table*/
    private Map m_addressToClient = new HashMap();

    /** the emulator includes the workers. */
    private SMSEmulator m_smsEmulator;

    /** finish the process. */
    private volatile boolean m_finish = false;

    /** pdu stored for the routing */
    private Map m_messageQueueMap = new HashMap();

    /** message lock. */
    private Object m_messageLock = new Object();

    /**
     * Longest sleep in milliseconds between sweeps, so queued PDUs are retried even if no notify
     * arrives.
     */
    private static final int WAIT_TIME = 50;

    /**
     * Per-sweep cap for each worker, so one busy client cannot hold the router; a client with 10
     * queued PDUs gets 4, 4 and then 2 across three sweeps while others are served between them.
     */
    private static final int SMS_PER_WORKER_PACKET = 4;

    /** enabled routing addresses */
    private boolean m_routingAddressEnabled = true;

    /** buffer size per worker. */
    private int m_bufferSize = 2000;

    public void setRoutingAddressEnabled(boolean anEnabled)
    {
        m_routingAddressEnabled = anEnabled;
    }

    public boolean getRoutingAddressEnabled()
    {
        return m_routingAddressEnabled;
    }

    /** 
     * Finish the router. 
     */
    public void shutdown()
    {
        // Notifying after setting the flag lets run skip the rest of its timed wait; the loop ends
        // after the sweep in progress.
        m_finish = true;
        // wake up
        synchronized(m_messageLock)
        {
            m_messageLock.notifyAll();
        }
    }


    public SMSRouter(Configuration aConf)
    {
        // The whole key is upper-cased before the prefix check, so addresses are stored
        // upper-cased; "smsc.route.12345=clientA" maps "12345" to clientA, and
        // "smsc.route.default" supplies the DEFAULT entry.
        for(Iterator it=aConf.keySet().iterator();it.hasNext();)
        {
            String key = (String)it.next();
            String address = key.toUpperCase();
            if(address.startsWith(ROUTE_PREFIX))
            {
                String client = aConf.getProperty(key);
                address = address.substring(ROUTE_PREFIX.length());
                m_addressToClient.put(address, client);
            }
        }
        // Queue limit for each client, used by the collection form of storePDU; read through
        // ConfigurationUtil with 2000 as the fallback argument.
        m_bufferSize = ConfigurationUtil.getInt(aConf, "smsc.buffer", 2000);
    }

    public void setSMSEmulator(SMSEmulator aSMSEmulator)
    {
        m_smsEmulator = aSMSEmulator;
    }

    public SMSEmulator getEmulator()
    {
        return m_smsEmulator;
    }

    /**
     * Exact address match first, then the DEFAULT entry; returns null when neither is configured.
     */
    public String getClient(String anAddress)
    {
        String client = (String)m_addressToClient.get(anAddress);
        if(client == null)
        {
            client = (String)m_addressToClient.get(DEFAULT_ROUTING);
        }
        return client;
    }

    public void run()
    {
        // Resetting the flag lets run be started again after a shutdown.
        m_finish = false;
        while(!m_finish)
        {
            // The wait releases the lock and returns after a storePDU or shutdown notify, or after
            // WAIT_TIME; an interrupt is only logged and the loop goes on.
            synchronized(m_messageLock)
            {
                try
                {
                    // wait a while before resent if messages not sent to the worker
                    m_messageLock.wait(WAIT_TIME);
                }
                catch(InterruptedException ie)
                {
                    m_logger.error("interrupted wait", ie);
                }
            }

            boolean found = false;

            try
            {
                // Sweeps repeat until one sweep delivers nothing, so a backlog is drained before
                // the router sleeps again.
                while(true)
                {
                    found = false;

                    String[] workerNames = m_smsEmulator.getWorkerNames();
                    for(int i=0;i<workerNames.length;i++)
                    {
                        String workerName = workerNames[i];
                        // Names with no logged-in worker are skipped; their PDUs stay queued for a
                        // later sweep.
                        SMSEmulatorWorker worker = m_smsEmulator.getLoggedWorker(workerName);
                        if(worker != null)
                        {
                            try
                            {
                                // Each PDU is peeked, sent and only then removed, so a send that
                                // throws leaves it at the head of the queue.
                                int sendToWorker = 0;
                                do
                                {
                                    String clientId = worker.getClientName();

                                    // get the first queue element
                                    PDU pdu = getPDUQueueElement(clientId);
                                    // send the data, if pdu != null
                                    if(pdu != null)
                                    {
                                        if(m_logger.isDebugEnabled())
                                        {
                                            m_logger.debug("run worker "+worker);
                                        }
                                        found = true;
                                        // send to worker
                                        worker.send(pdu);
                                        sendToWorker++;
                                        // remove it 
                                        removeFirstPDUQueueElement(clientId, pdu);
                                        if(m_logger.isDebugEnabled())
                                        {
                                            m_logger.debug("delivered to client="+clientId+",pdu="+pdu);
                                        }
                                        else if(m_logger.isInfoEnabled())
                                        {
                                            m_logger.info("delivered to client='"+clientId+"' pdu "+pdu.getPDUInfo());
                                        }
                                    }
                                    else
                                    {
                                        // An empty queue ends this worker's turn early.
                                        break;
                                    }
                                }  
                                while(sendToWorker < SMS_PER_WORKER_PACKET);
                            }
                            catch(DriverException ex)
                            {
                                // send to worker failed. Finish the worker
                                worker.finish();
                                // The worker is finished, so it is dropped from later sweeps; a
                                // socket cause gets a short message instead of a full stack trace.
                                if(ex.getCause() instanceof SocketException)
                                {
                                    m_logger.error("connection problem for worker " +worker+" " +ex.getCause().getMessage());
                                }
                                else
                                {
                                    m_logger.error("send to worker " +worker+" failed", ex);
                                }
                            }
                        }
                    } // for(int i=0;i<workerNames.length;i++)
                    if(!found)
                    {
                        // Leaves the sweep loop and returns to the timed wait.
                        break;
                    }
                } // while(true)
            }
            catch(Exception ex)
            {
                // log the exception, for debugging
                m_logger.error("exception occured", ex);
            }
        } // while(!m_finish)
    }

    public void routeMessage(SMSMessage aSMSMessage) throws DriverException,SMSEmulatorException
    {
        if(getRoutingAddressEnabled())
        {
            if(m_logger.isLogEnabled())
            {
                m_logger.debug("route "+aSMSMessage);
            }
            // get destination address
            String[] toArray = aSMSMessage.getTO();
            // Each recipient is routed separately after the message's destination is set to that
            // recipient; a DriverException is logged so the remaining recipients are still routed,
            // but an SMSEmulatorException such as a full buffer propagates and stops the loop.
            for(int i=0;i<toArray.length;i++)
            {
                String to = toArray[i];
                aSMSMessage.setTO(to);
                try
                {
                    routeMessageToAddress(to, aSMSMessage);
                }
                catch(DriverException de)
                {
                    m_logger.error("route exception", de);
                }
            }
        }
        else
        {
            m_logger.debug("routing address disabled");
        }
    }

    protected void routeMessageToAddress(String anAddress, SMSMessage aSMSMessage) throws SMSEmulatorException,DriverException
    {
        // choose client
        String clientId = getClient(anAddress);
        if(m_logger.isLogEnabled())
        {       
            m_logger.info("route address '"+anAddress+" to clientId='"+clientId+"',message="+aSMSMessage);
        }
        // An address with no route and no DEFAULT entry is logged and the message is dropped.
        if(clientId != null)
        {
            routeMessageToClient(clientId, aSMSMessage);
        }
        else
        {       
            m_logger.info("Undefined routing for address '"+anAddress+"'");
        }
    }

    public void routeMessageToClient(String aClientId, SMSMessage aSMSMessage) throws SMSEmulatorException,DriverException
    {
        if(m_smsEmulator != null)
        {
            // PDUs are built before the worker lookup, and both branches queue them, so an offline
            // client's PDUs wait until it logs in; nothing happens while no emulator is set.
            Collection pduUnits = m_smsEmulator.createPDUnits(aSMSMessage);
            SMSEmulatorWorker worker = m_smsEmulator.getLoggedWorker(aClientId);
            if(worker != null)
            {
                // if the worker exists, let the threads send it
                storePDU(aClientId, pduUnits);
            }
            else
            {       
                m_logger.info("Client identified by "+aClientId+" is not logged in");
                // let offline worker send it
                storePDU(aClientId, pduUnits);
            }
        }
    }

    public void routePDUToClient(String aClientId, Object aPDU) throws DriverException
    {
        SMSEmulatorWorker worker = m_smsEmulator.getLoggedWorker(aClientId);
        if(worker != null)
        {
            // if the worker exists, let the threads send it
            storePDU(aClientId, aPDU);
        }
        else
        {       
            m_logger.info("Client identified by "+aClientId+" is not logged in");
            // let offline worker send it
            storePDU(aClientId, aPDU);
        }
    }

    public void start()
    {
        Thread th = new Thread(this);
        th.setName("SMSRouter");
        th.start();
    }

    /**
     * Single-PDU form: no buffer limit is checked, so this queue can grow past m_bufferSize.
     */
    private void storePDU(String aClientId, Object aPDU) throws DriverException
    {
        synchronized(m_messageQueueMap)
        {
            List pduList = (List)m_messageQueueMap.get(aClientId);
            if(pduList == null)
            {
                pduList = new LinkedList();
                m_messageQueueMap.put(aClientId, pduList);
            }
            pduList.add(aPDU);
        }
        synchronized(m_messageLock)
        {
            // The notify is sent outside the map lock and only wakes the router; delivery happens
            // on the router thread.
            m_messageLock.notifyAll();
        }
    }

    /**
     * Batch form: the whole batch is rejected when it would exceed m_bufferSize; with 1998 queued
     * and 3 new units, 2001 > 2000 throws and none are added.
     */
    private void storePDU(String aClientId, Collection aPDUnits) throws SMSEmulatorException
    {
        synchronized(m_messageQueueMap)
        {
            List pduList = (List)m_messageQueueMap.get(aClientId);
            if(pduList == null)
            {
                pduList = new LinkedList();
                m_messageQueueMap.put(aClientId, pduList);
            }
            if(m_logger.isLogEnabled())
            {
                m_logger.debug("client "+aClientId+" buffer size "+pduList.size());
            }
            // sms buffer check. Do not allow to store too many
            if(pduList.size()+aPDUnits.size() > m_bufferSize)
            {
                // The trailing 1 is passed to SMSEmulatorException as given.
                throw new SMSEmulatorException("Too many messages stored "+pduList.size()+" to store "+aPDUnits.size(), 1);
            }
            pduList.addAll(aPDUnits);
        }
        synchronized(m_messageLock)
        {
            // The router is woken only after a successful add.
            m_messageLock.notifyAll();
        }
    }

    public Collection getPDUQueueClients()
    {
        // Returns the map's own key set view without locking, so it changes as clients are added.
        return m_messageQueueMap.keySet();
    }

    public PDU getPDUQueueElement(String aClientId)
    {
        PDU result = null;
        synchronized(m_messageQueueMap)
        {
            List pduList = (List)m_messageQueueMap.get(aClientId);
            if(pduList != null && pduList.isEmpty()==false)
            {
                // Peek only; the PDU stays queued until removeFirstPDUQueueElement.
                result = (PDU)pduList.get(0);
            }
        }
        return result;
    }

    public int getPDUQueueSize(String aClientId)
    {
        synchronized(m_messageQueueMap)
        {
            List pduList = (List)m_messageQueueMap.get(aClientId);
            if(pduList != null)
            {
                return pduList.size();
            }
            return 0;
        }
    }

    public void removeFirstPDUQueueElement(String aClientId, Object aPDU)
    {
        Object result = null;
        synchronized(m_messageQueueMap)
        {
            List pduList = (List)m_messageQueueMap.get(aClientId);
            if(pduList != null && pduList.isEmpty()==false)
            {
                // Drops whatever is at the head of the client's queue; run calls this right after
                // sending the PDU it peeked from that head.
                pduList.remove(0);
            }
        }
    }

    /**
     * Same queuing as routePDUToClient, except that nothing is queued while no emulator is set.
     */
    public void send(String aName, Object aPDU) throws DriverException
    {
        if(m_smsEmulator != null)
        {
            SMSEmulatorWorker worker = m_smsEmulator.getLoggedWorker(aName);
            if(worker != null)
            {
                // if the worker exists, let the threads send it
                storePDU(aName, aPDU);
            }
            else
            {       
                m_logger.info("Client identified by "+aName+" is not logged in");
                // let offline worker send it
                storePDU(aName, aPDU);
            }
        }
    }

    public String toString()
    {
        return "addressToClient"+m_addressToClient+
        ",bufferSize="+m_bufferSize;
    }
}
