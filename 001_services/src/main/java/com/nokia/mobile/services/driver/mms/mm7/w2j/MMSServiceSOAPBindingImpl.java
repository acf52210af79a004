/*
 * Implements MMSServicePortType's submit, replace and cancel operations. Each returns null without
 * looking at its request object or throwing either declared exception.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

public class MMSServiceSOAPBindingImpl implements com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortType{
    public SubmitRspType submit(SubmitReqType submitReq) throws java.rmi.RemoteException, RSErrorRspType {
        return null;
    }

    public GenericResponseType replace(ReplaceReqType replaceReq) throws java.rmi.RemoteException, RSErrorRspType {
        return null;
    }

    public GenericResponseType cancel(CancelReqType cancelReq) throws java.rmi.RemoteException, RSErrorRspType {
        return null;
    }

}
