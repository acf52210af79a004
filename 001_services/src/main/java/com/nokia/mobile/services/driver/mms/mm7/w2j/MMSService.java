/*
 * Service contract for the submit/cancel/replace port: it gives the port's default address and a
 * port proxy bound to that address or to a given URL.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import java.net.URL;

public interface MMSService extends javax.xml.rpc.Service {
    public String getMMSServiceSOAPPortAddress();

    public MMSServicePortType getMMSServiceSOAPPort() throws javax.xml.rpc.ServiceException;

    public MMSServicePortType getMMSServiceSOAPPort(URL portAddress) throws javax.xml.rpc.ServiceException;
}
