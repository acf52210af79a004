/*
 * A first-in, first-out queue shared between threads: push appends an object and wakes every
 * waiting thread, and pop removes the oldest object, blocking while the queue is empty. Every
 * access locks the internal LinkedList, which is also the monitor used for wait and notifyAll. A
 * negative timeout makes pop wait with no limit. Otherwise pop waits at most that many
 * milliseconds in total and then throws DriverException; it also throws DriverException if the
 * waiting thread is interrupted.
 */
package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.LinkedList;

public class BlockingQueue
{
    /**
     * One logger is shared by all instances and created by the first constructor that runs while
     * logging is enabled; it stays null otherwise, so every use is guarded by
     * DebugFlags.isLogEnabled.
     */
    private static Logger m_Logger = null;

    /**
     * Maximum wait in milliseconds for pop; the default of -1 selects the unbounded wait.
     */
    private long m_timeout = -1;	// no timeout
    private LinkedList m_queue;

    public BlockingQueue()
    {
        m_queue = new LinkedList();
        if (DebugFlags.isLogEnabled && m_Logger == null)
        {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }

    public BlockingQueue(long timeout)
    {
        this();
        m_timeout = timeout;
    }

    public void push(Object obj)
    {
        synchronized (m_queue)
        {
            m_queue.addLast(obj);
            // All blocked poppers wake, but each one rechecks the size in its loop, so only one of
            // them takes a single pushed item and the rest go back to waiting.
            m_queue.notifyAll();
        }
    }

    public int size()
    {
        synchronized (m_queue)
        {
            return m_queue.size();
        }
    }

    public Object pop()
    throws DriverException
    {
        Object res = null;
        // The start time is read before the lock is taken, so time spent waiting for the monitor
        // also counts against the timeout.
        long current, start = System.currentTimeMillis();
        synchronized (m_queue)
        {
            if (m_queue.size() == 0)
            {
                if (m_timeout < 0)
                {
                    while (m_queue.size() == 0)
                    {
                        try
                        {
                            m_queue.wait();
                        }
                        catch (InterruptedException ex)
                        {
                            String comment = "BlockingQueue.pop() method interrupted";
                            if (DebugFlags.isLogEnabled)
                            {
                                m_Logger.error(comment, ex);
                            }
                            throw new DriverException(comment);
                        }
                    }
                }
                else
                {
                    current = System.currentTimeMillis();
                    while (m_queue.size() == 0 && current - start < m_timeout)
                    {
                        try
                        {
                            // Waits only for the time still left; for example, with a timeout of
                            // 1000 and 300 ms elapsed this calls wait(700). The loop condition
                            // keeps the argument above zero, so wait(0), which means wait forever,
                            // cannot occur here; with a timeout of 0 the loop never runs.
                            m_queue.wait(m_timeout - (current - start));
                        }
                        catch (InterruptedException ex)
                        {
                            String comment = "BlockingQueue.pop() method interrupted";
                            if (DebugFlags.isLogEnabled)
                            {
                                m_Logger.error(comment, ex);
                            }
                            throw new DriverException(comment);
                        }
                        current = System.currentTimeMillis();
                    }
                    // The loop ends either at the deadline or when an item has arrived; only a
                    // still-empty queue counts as a timeout.
                    if (m_queue.size() == 0)
                    {
                        String comment = "timout in BlockingQueue.pop() method";
                        if (DebugFlags.isLogEnabled)
                        {
                            m_Logger.error(comment);
                        }
                        throw new DriverException(comment);
                    }
                }
            }
            // Every path that reaches this point has a non-empty queue, so removeFirst has an item
            // to return.
            res = m_queue.removeFirst();
        }
        return res;
    }
}
