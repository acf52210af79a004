package com.nokia.mobile.services.driver.sms.smpp34;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSDriverFactory;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Properties;

public class SMSDriverFactoryImpl extends SMSDriverFactory implements ConfigConstants {
    private static Logger m_logger = Logger.getLogger(SMSEngineImpl.class);

    // required configuration: 'preferences'
    protected Configuration m_config;

    public SMSDriverFactoryImpl() {
    }

    public SMSDriverFactoryImpl(Properties aConfig) throws DriverException {
        configure(aConfig);
    }

    /**
     * Returns a new instance of the SMSEngine.
     * The new instance will configured according to the properties.
     *
     * @exception DriverException if the implemented engine can not established
     */
    public SMSEngine createEngine() throws DriverException {
        // m_config must be set by the Properties constructor or setTemplate first; otherwise this
        // throws NullPointerException.
        String theEnginePrefix = m_config.getProperty(CFG_ENGINE_PREFIX);
        Configuration theEngineConfiguration;
        // A blank or whitespace-only prefix means the whole configuration is passed to the engine.
        if (theEnginePrefix != null && theEnginePrefix.trim().length() > 0) {
            theEngineConfiguration =
                m_config.getSubConfiguration(theEnginePrefix);
        } else {
            theEngineConfiguration = m_config;
        }

        SMSEngineImpl anEngine = null;
        try {
            // The engine class name is read from the full configuration, not the prefixed one. Any
            // failure (missing property, unknown class, or a class that is not an SMSEngineImpl)
            // falls back silently to SMSEngineImpl.
            anEngine = (SMSEngineImpl)Class.forName(m_config.getProperty(CFG_ENGINE)).newInstance();
        } catch (Exception e) {/* ignore */}
        if (anEngine == null) {
            anEngine = new SMSEngineImpl();
        }

        // The engine receives only the sub-configuration when a prefix is set, so its keys must be
        // stored under that prefix.
        anEngine.configure(theEngineConfiguration);

        m_logger.debug("[" + this + "] Create engine implementation for the configuration: " + m_config);
        return anEngine;
    }

    /**
     * Returns the default implementation of the SMSMessage or throws
     * DriverException if no implementation is available or the specified
     * implementation is not supported.
     *
     * @exception DriverException If specified implementation is not supported
     */
    public SMSMessage createMessage() throws DriverException {
        return createMessage(SMSMessage.class);
    }

    /**
     * Returns SMSMessage of the specified implementation or throws
     * DriverException if no implementation is available or the specified
     * implementation is not supported.
     *
     * @param aImplementation Class describing the requested implementation
     * @exception DriverException If specified implementation is not supported
     */
    public SMSMessage createMessage(Class aImplementation) throws DriverException {
        try {
            // The class needs an accessible no-argument constructor. Any instantiation or cast
            // failure becomes a DriverException; the cause is logged only.
            return (SMSMessage)aImplementation.newInstance();
        } catch (Exception e) {
            String message = "[" + this + "] Message type not supported by the system: " + aImplementation.getName();
            m_logger.error(message, e);
            throw new DriverException(message);
        }
    }

    public Properties getTemplate() {
        return m_config;
    }

    public void setTemplate(Properties aTemplate) {
        m_config = new Configuration(aTemplate);
    }

    protected void configure(Properties aConfig)
        throws DriverException
    {
        m_logger.debug("[" + this + "] Initialising (SMPP v3.4) SMSDriverFactoryImpl with parameters: " + aConfig);
        m_config = new Configuration(aConfig);
    }

    public String toString() {
        final String clazz = getClass().getName();
        int index = clazz.lastIndexOf(".");
        // Simple class name plus identity hash, e.g. "SMSDriverFactoryImpl:1b6d3586".
        return (index >= 0 ? clazz.substring(index + 1) : clazz) + ":" + Integer.toHexString(System.identityHashCode(this));
    }

}
