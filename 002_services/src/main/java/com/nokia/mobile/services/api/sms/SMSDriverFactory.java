package com.nokia.mobile.services.api.sms;

import com.nokia.mobile.services.api.DriverException;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The factory used to create sms engine and message.
 *
 */
public abstract class SMSDriverFactory {

    // The parameter name used to set the name of the factory implementation class
    public static final String FACTORY_IMPL_PARNAME = "sms.factory";

    // The default factory implementation class name
    public static final String DEFAULT_FACTORY_IMPL = "com.nokia.mobile.services.driver.sms.cimd2.SMSDriverFactoryImpl";

    /**
     * Constructs a new instance.
     */
    protected SMSDriverFactory(){
    }

    /**
     * Creates and configure an instance of the sms engine.
     *
     * @return the instance of the sms engine.
     */
    public abstract SMSEngine createEngine() throws DriverException;

    /**
     * Creates and default configure an instance of the sms message.
     *
     * @param aMessageType the message class type.
     * @return the instance of the sms message.
     */
    public abstract SMSMessage createMessage(Class aMessageType) throws DriverException;

    /**
     * Returns a new instance of the SMSFactory based on the configuration file read from the given URL.
     *
     * @param urlToConfig the URL of the configuration file.
     * @return the new instance.
     */
    public static SMSDriverFactory getInstance(String urlToConfig) throws DriverException {

        Properties conf = new Properties();

        try {
            // Any scheme java.net.URL supports can be used, e.g. file: or http:.
            URL url = new URL(urlToConfig);
            InputStream in = url.openStream();
            try {
                conf.load(in);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            // Every failure, including a malformed URL, becomes this exception; the original cause
            // is not kept.
            throw new DriverException("Unable to read configuration file from : "+urlToConfig);
        }

        return getInstance(conf);

    } // getInstance

    /**
     * Returns a new instance of the SMSFactory based on the given configuration.
     *
     * @param aConfig the configuration.
     * @return the new instance.
     */
    public static SMSDriverFactory getInstance(Properties aConfig) throws DriverException {

        SMSDriverFactory result = null;
        String className = null;

        try{
            // Falls back to DEFAULT_FACTORY_IMPL when the configuration does not name a class.
            className = aConfig.getProperty(FACTORY_IMPL_PARNAME, DEFAULT_FACTORY_IMPL);
            // The named class must extend SMSDriverFactory and have a public no-argument
            // constructor, or a cast or instantiation error is caught below.
            result = (SMSDriverFactory) Class.forName(className).newInstance();

            // fill content of with info from argument
            result.configure(aConfig);

        } catch (Exception ex) {
            // Failures from configure land here as well and are rewrapped; the cause survives only
            // as message text.
            throw new DriverException("Unable to instantiate factory class.\n" + ex);
        }

        return result;

    } // getInstance

    /**
     * Called by getInstance once, right after instantiation, with the whole configuration.
     */
    protected abstract void configure(Properties aConfig) throws DriverException;

    public abstract Properties getTemplate() throws DriverException;

    /**
     * @param aTemplate the template to set.
     */
    public abstract void setTemplate(Properties aTemplate) throws DriverException;

} // SMSDriverFactory
