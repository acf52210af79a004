/*
 * Remote port interface for the three requests sent to the service: submit, cancel and replace.
 * Each one takes its request type and may fail with a remote exception or the RS error response
 * type.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MMSServicePortType extends Remote {
    public SubmitRspType submit(SubmitReqType MM7Submit)
        throws RemoteException, RSErrorRspType;
    public GenericResponseType cancel(CancelReqType MM7Cancel)
        throws RemoteException, RSErrorRspType;
    public GenericResponseType replace(ReplaceReqType MM7Replace)
        throws RemoteException, RSErrorRspType;
}
