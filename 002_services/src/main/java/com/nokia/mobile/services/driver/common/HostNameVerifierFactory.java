package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;

/**
 * Builds HostNameVerifier objects from a Configuration given to init; either method may fail with
 * DriverException.
 */
public interface HostNameVerifierFactory {
    public abstract HostNameVerifier createHostNameVerifier() throws DriverException;
    
    public void init(Configuration  configs) throws DriverException ;
}
