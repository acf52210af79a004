/*
 * Creates host name verifiers that accept exactly one name, read from the expectedName property
 * during init. Each verifier copies the name held at the moment it is created, so a later init
 * does not change verifiers already made.
 */
package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;

public class SimpleHostNameVerifierFactory implements HostNameVerifierFactory {
    public static final String EXPECTED_NAME = "expectedName";
    
    public class SimpleHostNameVerifier implements HostNameVerifier {
        private String m_expectedName;
        
        public SimpleHostNameVerifier(String expectedName) {
            m_expectedName = expectedName;
        }

        public boolean verify(String certHostName) {
            boolean r;
            // Exact, case-sensitive comparison; a null certHostName throws NullPointerException,
            // and a null expected name matches nothing.
            r = certHostName.equals(m_expectedName);
            return r;
        }
    }
    
    /**
     * Static and reassigned by every constructor; it stays null when logging is off, so each use
     * is guarded by the same flag.
     */
    private static Logger m_Logger = null;
    
    private String m_ExpectedName = null;
    
    public SimpleHostNameVerifierFactory() {
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }
    

    /**
     * Called before init, this passes null, so the verifier rejects every name.
     */
    public HostNameVerifier createHostNameVerifier() {
        return new SimpleHostNameVerifier(m_ExpectedName);
    }

    public void init(Configuration configs) throws DriverException {
        m_ExpectedName = configs.getProperty(EXPECTED_NAME);
        // A missing expectedName is logged when logging is on and then makes init fail.
        if (m_ExpectedName == null){
            String comment = "missing configuration parameter "  + EXPECTED_NAME + " for SimpleHostNameVerifierFactory object";
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
    }

}
