/*
 * Service contract for the port that takes deliver, delivery-report and read-reply calls: it gives
 * the port's default address and a proxy for it or for a chosen URL.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import java.net.URL;

public interface MMSServiceCallback extends javax.xml.rpc.Service {
    public String getMMSServiceSOAPPortCallbackAddress();

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback() throws javax.xml.rpc.ServiceException;

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback(URL portAddress) throws javax.xml.rpc.ServiceException;
}
