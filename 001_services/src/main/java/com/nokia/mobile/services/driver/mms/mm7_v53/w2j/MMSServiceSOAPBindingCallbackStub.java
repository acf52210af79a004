/*
 * Sends the relay's three calls to a VASP endpoint. Each public method picks its OperationDesc
 * from a fixed table and casts what invoke returns to the response bean declared for that
 * operation. Only deliver can also attach a MIME multipart before invoking.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import org.apache.axis.description.OperationDesc;

/**
 * Client stub of the VASP's callback port, with which the relay sends deliveries and reports as
 * document/literal SOAP calls.
 */
public class MMSServiceSOAPBindingCallbackStub extends MM7Stub implements MMSServicePortTypeCallback {

    /**
     * Order matters: deliver uses index 0, deliveryReport 1 and readReply 2. Inserting or
     * reordering entries sends requests under the wrong operation and breaks the casts.
     */
    private static final OperationDesc[] _operations = {
        operation("deliver", "DeliverReq", DeliverReqType.class, "DeliverRsp", DeliverRspType.class),
        operation("deliveryReport", "DeliveryReportReq", DeliveryReportReqType.class, "DeliveryReportRsp", GenericResponseType.class),
        operation("readReply", "ReadReplyReq", ReadReplyReqType.class, "ReadReplyRsp", GenericResponseType.class),
    };

    public MMSServiceSOAPBindingCallbackStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    /**
     * A multipart given here goes along as one more SOAP attachment of the request.
     */
    public DeliverRspType deliver(DeliverReqType deliverReq, javax.mail.internet.MimeMultipart attachment) throws java.rmi.RemoteException, VASPErrorRspType {
        // With a null attachment nothing is added. Otherwise the multipart is wrapped in a
        // DataHandler so it can go along as a SOAP attachment.
        if (attachment != null) {
            addAttachment(new javax.activation.DataHandler(
                new com.nokia.mobile.services.driver.common.mime.MimeMultipartDataSource(null, attachment)));
        }
        return (DeliverRspType) invoke(_operations[0], deliverReq);
    }

    public GenericResponseType deliveryReport(DeliveryReportReqType deliveryReportReq) throws java.rmi.RemoteException, VASPErrorRspType {
        return (GenericResponseType) invoke(_operations[1], deliveryReportReq);
    }

    public GenericResponseType readReply(ReadReplyReqType readReplyReq) throws java.rmi.RemoteException, VASPErrorRspType {
        return (GenericResponseType) invoke(_operations[2], readReplyReq);
    }
}
