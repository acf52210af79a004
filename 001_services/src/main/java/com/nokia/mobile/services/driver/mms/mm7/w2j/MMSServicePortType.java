/*
 * Remote port contract for submit, cancel and replace. Each takes one request object, returns a
 * response object, and may fail with RemoteException or the RSErrorRspType fault.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public interface MMSServicePortType extends java.rmi.Remote {
    public SubmitRspType submit(SubmitReqType submitReq) throws java.rmi.RemoteException, RSErrorRspType;
    public GenericResponseType cancel(CancelReqType cancelReq) throws java.rmi.RemoteException, RSErrorRspType;
    public GenericResponseType replace(ReplaceReqType replaceReq) throws java.rmi.RemoteException, RSErrorRspType;
}
