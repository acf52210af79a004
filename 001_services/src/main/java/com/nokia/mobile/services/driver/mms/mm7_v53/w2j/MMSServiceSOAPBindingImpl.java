/*
 * Server-side implementation class for the MMS port type, with one method per operation (submit,
 * replace and cancel), each declared to throw the RS error response type.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.rmi.RemoteException;

public class MMSServiceSOAPBindingImpl implements MMSServicePortType{
    public SubmitRspType submit(SubmitReqType MM7Submit) throws RemoteException, RSErrorRspType {
        return null;
    }

    public GenericResponseType replace(ReplaceReqType MM7Replace) throws RemoteException, RSErrorRspType {
        return null;
    }

    public GenericResponseType cancel(CancelReqType MM7Cancel) throws RemoteException, RSErrorRspType {
        return null;
    }
}
