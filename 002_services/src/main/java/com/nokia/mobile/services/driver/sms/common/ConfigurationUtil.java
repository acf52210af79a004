package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * This class provides configuration utility methods used by driver.<br>
 */
public class ConfigurationUtil {
    /**
     * Logger used by this class
     */
    private static final Logger m_logger = Logger.getLogger(ConfigurationUtil.class.getName());

    /**
     * 
     * Extracts (based on aConfig) integer value for property aParameter. It
     * traces the parameter as debug info. Integer value is taken from path: <code>
     * aConfig.getAsInteger(aParameter); </code>
     * @param aConfig Configuration object that contains aParameter property in the section
     * @param aParameter parameter property to retrieve from configuration
     * @param aDefaultValue default value which will be used for the parameter if
     * configuration does not contain it or the available value is invalid
     * @return retrieved config parameter or its default value (if not found).
     */
    public static int getInt(Configuration aConfig, String aParameter, int aDefaultValue) {
        int result = aDefaultValue;

        // A missing key and an unparsable value both fall back to the default. Each logs a
        // different debug line.
        if(aConfig.containsKey(aParameter)){
            try {
                // getAsInteger signals a bad value with DriverException, which is caught here
                // rather than passed up.
                result = aConfig.getAsInteger(aParameter).intValue();
            } catch (DriverException de) {
                m_logger.debug("Invalid " + aParameter + " parameter. Using default value ="
                        + aDefaultValue);
            }
        } else {
            m_logger.debug(aParameter + " parameter not found. Using default value = "
                    + aDefaultValue);                                
        }

        return result; 
    }

    /**
     * 
     * Extracts (based on aConfig) long value for property aProperty. It traces
     * the parameter as debug info. Long value is taken from
     * path: <code>
     * aConfig.getAsInteger(aProperty); </code>
     * @param aConfig Configuration object that contains aProperty property in the section
     * @param aProperty parameter property to retrieve from configuration
     * @param aDefaultValue default value which will be used for the parameter if
     * configuration does not contain it or the available value is invalid
     * @return retrieved config parameter or its default value (if not found).
     */    
    public static long getLong(Configuration aConfig, String aProperty, long aDefaultValue) {
        long result = aDefaultValue;

        if(aConfig.containsKey(aProperty)){
            try {
                // The value is read as an int and widened, so a long result other than the default
                // always lies within int range.
                result = aConfig.getAsInteger(aProperty).intValue();
            } catch (DriverException de) {
                m_logger.debug("Invalid " + aProperty + " parameter. Using default value ="
                        + aDefaultValue);
            }
        } else {
            m_logger.debug(aProperty + " parameter not found. Using default value = "
                    + aDefaultValue);                                
        }

        return result; 
    }    

    /**
     * 
     * Extracts (based on aConfig) boolean value for property aProperty. It
     * traces the parameter as debug info if it is not found. 
     * Boolean value is taken from path: <code>
     * aConfig.getAsBoolean(aProperty); </code>
     *
     * @param aConfig configuration object
     * @param aProperty parameter property to retrieve from configuration
     * @param aDefaultValue default value which will be used for the parameter if
     * configuration does not contain it
     * @return retrieved config parameter or default parameter if not found
     */
    public static boolean getBoolean(Configuration aConfig, String aProperty, boolean aDefaultValue) {
        boolean result = aDefaultValue;

        if(aConfig.containsKey(aProperty)){
            // A present key that yields null keeps the default silently, with no debug line unlike
            // a missing key.
            Boolean value = aConfig.getAsBoolean(aProperty);
            if (value != null) {
                result = value.booleanValue();
            }
        }else{
            m_logger.debug(aProperty + " parameter not found. Using default value = "
                                + aDefaultValue);
        }
        return result; 
    }

}
