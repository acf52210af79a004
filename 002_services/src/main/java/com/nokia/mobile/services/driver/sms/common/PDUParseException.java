/*
 * Parse exception that keeps its own optional cause field and prints its stack trace with that
 * cause appended, to a PrintStream or a PrintWriter, while holding the target's lock.
 */
package com.nokia.mobile.services.driver.sms.common;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * PDU解析异常，可携带原始异常对象
 * 
 */
public class PDUParseException extends Exception
{
    /**
    * 异常对象
    */
    private Throwable m_cause;

    /**
    * 构造器，指定异常描述信息
    * 
    * @param aMessage String 异常描述信息
    */
    public PDUParseException(String aMessage)
    {
        super(aMessage);
    }

    /**
    * PDUParseException构造器
    * @param aMessage String 异常描述信息
    * @param aCause Throwable 异常对象
    */
    public PDUParseException(String aMessage, Throwable aCause)
    {
        super(aMessage);
        m_cause = aCause;
    }

    /**
    * PDUParseException构造器
    * @param aCause Throwable 异常对象
    */
    public PDUParseException(Throwable aCause)
    {
        // No message is passed to super here, so getMessage returns null and toString shows only
        // the class name.
        m_cause = aCause;
    }

    /**
    * 获取异常对象
    * @return Throwable 对象
    */
    public Throwable getCause()
    {
        // Overrides Throwable.getCause with the field set by the constructors; it is null when the
        // exception was built from a message alone.
        return m_cause;
    }

    /**
    * 显示异常栈信息
    */
    public void printStackTrace()
    {
        // Locking System.err keeps the lines of one trace from interleaving with other output that
        // synchronizes on the same stream.
        synchronized (System.err)
        {
            printStackTrace(System.err);
        }
    }

    /**
    * 将异常栈信息打印到指定输出
    * @param s PrintStream 打印目的地
    */
    public void printStackTrace(PrintStream s)
    {
        synchronized (s)
        {
            s.println(this);
            StackTraceElement[] trace = getStackTrace();
            for (int i = 0; i < trace.length; i++)
            {
                s.println("\tat " + trace[i]);
            }
            if (m_cause != null)
            {
                s.println();
                s.println("Caused by");
                s.println();
                // The cause prints through its own printStackTrace, so a chain of these exceptions
                // is printed one cause after another.
                m_cause.printStackTrace(s);
            }
        }
    }

    /**
    * 将异常栈信息打印到指定输出
    * @param s PrintWriter 打印输出目的地 
    */
    public void printStackTrace(PrintWriter s)
    {
        synchronized (s)
        {
            s.println(this);
            StackTraceElement[] trace = getStackTrace();
            for (int i = 0; i < trace.length; i++)
            {
                s.println("\tat " + trace[i]);
            }
            if (m_cause != null)
            {
                s.println();
                s.println("Caused by");
                s.println();
                m_cause.printStackTrace(s);
            }
        }
    }
}
