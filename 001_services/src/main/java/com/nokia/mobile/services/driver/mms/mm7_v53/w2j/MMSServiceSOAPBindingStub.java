/*
 * Sends a VASP's submit, cancel and replace requests to the relay. Each method invokes the
 * matching entry of a fixed operation table and casts the result to that entry's response class;
 * relay errors are declared as RSErrorRspType.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import org.apache.axis.description.OperationDesc;

/**
 * Client stub of the relay's port: submit, cancel and replace as document/literal SOAP calls.
 */
public class MMSServiceSOAPBindingStub extends MM7Stub implements MMSServicePortType {

    /**
     * The methods below use these entries by position: 0 is submit, 1 cancel and 2 replace. Any
     * change to the order or to the response classes must be matched in the indexes and casts.
     */
    private static final OperationDesc[] _operations = {
        operation("submit", "SubmitReq", SubmitReqType.class, "SubmitRsp", SubmitRspType.class),
        operation("cancel", "CancelReq", CancelReqType.class, "CancelRsp", GenericResponseType.class),
        operation("replace", "ReplaceReq", ReplaceReqType.class, "ReplaceRsp", GenericResponseType.class),
    };

    public MMSServiceSOAPBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    public SubmitRspType submit(SubmitReqType submitReq) throws java.rmi.RemoteException, RSErrorRspType {
        return (SubmitRspType) invoke(_operations[0], submitReq);
    }

    public GenericResponseType cancel(CancelReqType cancelReq) throws java.rmi.RemoteException, RSErrorRspType {
        return (GenericResponseType) invoke(_operations[1], cancelReq);
    }

    public GenericResponseType replace(ReplaceReqType replaceReq) throws java.rmi.RemoteException, RSErrorRspType {
        return (GenericResponseType) invoke(_operations[2], replaceReq);
    }
}
