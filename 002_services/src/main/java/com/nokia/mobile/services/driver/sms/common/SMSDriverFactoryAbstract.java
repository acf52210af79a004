/*
 * Shared base for SMS driver factories. One Configuration backs both configure overloads and the
 * template getter and setter. Message objects are built from a requested class, and engine
 * creation is left to subclasses. A Properties argument is wrapped in a new Configuration, while a
 * Configuration argument is stored as is.
 */
package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSDriverFactory;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Properties;

/**
 * 
 * <p>类定义抽象SMSDriverFactory实现方法</p>
 * 
 */
public abstract class SMSDriverFactoryAbstract extends SMSDriverFactory
{
    /**
     * 获取自定义的日志对象
     */
    private static Logger m_logger = Logger.getLogger(SMSDriverFactoryAbstract.class.getName());
    
    /** 配置 */
    protected Configuration m_conf;

    /**
     * 抽象工厂类构造器
     */
    public SMSDriverFactoryAbstract()
    {
    }

    /**
     * 配置SMSDriverFactory
     * 
     * @param aConf Configuration 引用具体工厂的配置对象
     * @throws DriverException 抛出DriverException异常
     */
    protected void configure(Configuration aConf) throws DriverException
    {
        // Only the reference is stored, so later changes to that Configuration object are seen by
        // this factory and returned by getTemplate.
        m_conf = aConf;
    }

    /**
     * 抽象方法，构造具体的SMS接口引擎
     * 
     * @return SMSEngine SMS Engine
     * @see com.nokia.mobile.services.api.sms.SMSDriverFactory#createEngine()
     * @exception DriverException 抛出DriverException异常
     */
    public abstract SMSEngine createEngine() throws DriverException;

    /**
     * 构造短消息
     * 
     * @param aClassDef SMSMessage Class
     * @return SMSMessage 具体的SMSMessage，类型不支持时返回null
     * @see com.nokia.mobile.services.api.sms.SMSDriverFactory#createMessage(java.lang.Class)
     */
    public SMSMessage createMessage(Class aClassDef) throws DriverException
    {
        if (aClassDef != null)
        {
            // Classes are compared by name, not identity, so a class of the same name from another
            // class loader still matches, while subclasses of these three give null.
            if (SMSTextMessage.class.getName().equals(aClassDef.getName()))
            {
                return new SMSTextMessage();
            }
            else if (SMSBinaryMessage.class.getName().equals(aClassDef.getName()))
            {
                return new SMSBinaryMessage();
            }
            else if (SMSMessage.class.getName().equals(aClassDef.getName()))
            {
                return new SMSMessage();
            }
            // An unsupported class, for example String.class, falls through to this null rather
            // than an exception.
            return null;
        }
        else
        {
            throw new NullPointerException("Class is null");
        }
    }
    
    /**
     * 获取工厂类的各属性
     * 
     * @return Properties 工厂类配置属性
     */
    public Properties getTemplate()
    {
        // The stored object itself is returned, so changes made by the caller affect this factory;
        // the result is null before any configure or setTemplate call.
        return m_conf;
    }

    /**
     * 设置Factory类属性配置
     * 
     * @param aTemplate
     *            工厂类配置属性
     */
    public void setTemplate(Properties aTemplate)
    {
        m_conf = new Configuration(aTemplate);
    }
    
    protected void configure(Properties aConf) throws DriverException
    {
        if (m_logger.isDebugEnabled())
        {
            m_logger.debug("initialising SMSDriverFactoryImpl with parameters: " + aConf);
        }
        m_conf = new Configuration(aConf);
    }

}
