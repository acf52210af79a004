/*
 * Server-side implementation class for the callback port type, with one method for each of the
 * three interface operations, each taking the matching request type and declared to throw the VASP
 * error response type.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.rmi.RemoteException;

import javax.mail.internet.MimeMultipart;

public class MMSServiceSOAPBindingCallbackImpl implements MMSServicePortTypeCallback {
    public DeliverRspType deliver(DeliverReqType MM7Deliver, MimeMultipart attachment) throws RemoteException, VASPErrorRspType {
        return null;
    }

    public GenericResponseType deliveryReport(DeliveryReportReqType MM7DeliveryReport) throws RemoteException, VASPErrorRspType {
        return null;
    }

    public GenericResponseType readReply(ReadReplyReqType MM7ReadReply) throws RemoteException, VASPErrorRspType {
        return null;
    }

}
