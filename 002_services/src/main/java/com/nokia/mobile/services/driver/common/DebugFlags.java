package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.driver.common.log.Logger;

public class DebugFlags
{
    /**
     * Set once by the static initializer. Other classes test it before every logger call.
     */
    public static boolean isLogEnabled = false;

    static
    {
        // Any exception during setup is swallowed. If choosing the implementation fails,
        // isLogEnabled still stays true.
        try
        {
            String sp;

            // check if logging is enabled
            sp = System.getProperty("nmslib.isLogEnabled");
            // Only the exact string "true" enables logging.
            if (sp != null && sp.equals("true"))
            {
                isLogEnabled = true;

                // If logging is enabled, check which logger implementation should be used.
                sp = System.getProperty("nmslib.loggerImpl");
                if (sp != null)
                {
                    Logger.setImplementation(sp);
                }
                else
                {
                    // The implementation used when no nmslib.loggerImpl property is given.
                    Logger.setImplementation("com.nokia.mobile.services.driver.common.log.Log4jLoggerImpl");
                }
            }
        }
        catch (Exception ex)
        {
            // We shouldn't fail because of this.
        }
    }
}
