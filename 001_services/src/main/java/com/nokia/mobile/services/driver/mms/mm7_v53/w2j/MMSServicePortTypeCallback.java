/*
 * Remote port interface for the callback direction, covering deliver, delivery report and read
 * reply, each of which may fail with a remote exception or the VASP error response type.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.mail.internet.MimeMultipart;

public interface MMSServicePortTypeCallback extends Remote {
    /**
     * Only deliver also receives a MimeMultipart alongside its request.
     */
    public DeliverRspType deliver(DeliverReqType MM7Deliver, MimeMultipart attachment)
        throws RemoteException, VASPErrorRspType;
    public GenericResponseType deliveryReport(DeliveryReportReqType MM7DeliveryReport)
        throws RemoteException, VASPErrorRspType;
    public GenericResponseType readReply(ReadReplyReqType MM7ReadReply)
        throws RemoteException, VASPErrorRspType;
}
