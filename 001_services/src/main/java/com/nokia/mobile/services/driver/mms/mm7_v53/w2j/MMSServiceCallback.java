/*
 * JAX-RPC service view of the callback port, giving its default address and a callback port-type
 * stub for that address or for a caller-supplied URL.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface MMSServiceCallback extends Service {
    public String getMMSServiceSOAPPortCallbackAddress();

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback() throws ServiceException;

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback(URL portAddress) throws ServiceException;
}
