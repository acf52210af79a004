/*
 * Implements the three callback operations of MMSServicePortTypeCallback. Each of deliver,
 * deliveryReport and readReply returns null without reading its request or throwing.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MMSServiceSOAPBindingCallbackImpl implements com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback{
    public DeliverRspType deliver(DeliverReqType deliverReq) throws java.rmi.RemoteException, VASPErrorRspType {
        return null;
    }

    public GenericResponseType deliveryReport(DeliveryReportReqType deliveryReportReq) throws java.rmi.RemoteException, VASPErrorRspType {
        return null;
    }

    public GenericResponseType readReply(ReadReplyReqType readReplyReq) throws java.rmi.RemoteException, VASPErrorRspType {
        return null;
    }

}
