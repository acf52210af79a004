package com.nokia.mobile.services.driver.common;

/**
 * Decides whether a certificate name is acceptable, returning true to accept.
 */
public interface HostNameVerifier {
    public boolean verify(String certName);
}
