/*
 * Remote contract for the callback port: deliver, deliveryReport and readReply each take one
 * request object and may fail with RemoteException or the VASPErrorRspType fault.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public interface MMSServicePortTypeCallback extends java.rmi.Remote {
    public DeliverRspType deliver(DeliverReqType deliverReq) throws java.rmi.RemoteException, VASPErrorRspType;
    public GenericResponseType deliveryReport(DeliveryReportReqType deliveryReportReq) throws java.rmi.RemoteException, VASPErrorRspType;
    public GenericResponseType readReply(ReadReplyReqType readReplyReq) throws java.rmi.RemoteException, VASPErrorRspType;
}
