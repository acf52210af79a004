/*
 * JAX-RPC service view of the MMS port, giving its default address and a port-type stub for that
 * address or a given URL.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface MMSService extends Service {
    public String getMMSServiceSOAPPortAddress();

    public MMSServicePortType getMMSServiceSOAPPort() throws ServiceException;

    public MMSServicePortType getMMSServiceSOAPPort(URL portAddress) throws ServiceException;
}
