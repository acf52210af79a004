/*
 * Stands in for the MM7 REL-5 port of the MMSC's relay (see MM7Relay): takes SubmitReq, answers
 * with a new message id and status 1000, then delivers the content to the VASP as a DeliverReq and
 * sends the DeliveryReportReq and ReadReplyReq the submission asked for. The TransactionID header
 * of each request and response is the work of the driver's TransactionIDHandler, which the relay's
 * deployment (relay-rel5.wsdd) and the driver's client deployment put in their flows.
 */
package mm7relay;

import com.nokia.mobile.services.driver.common.io.Copy;
import com.nokia.mobile.services.driver.mms.mm7_v53.MM7Constants;
import com.nokia.mobile.services.driver.mms.mm7_v53.MM7Utils;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.CancelReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ContentReferenceType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverRspType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliveryReportReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.GenericResponseType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServiceCallbackLocator;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServicePortType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServicePortTypeCallback;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageIDType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MmDeliveryStatusType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MmReadStatusType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ReadReplyReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ReplaceReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SubmitReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SubmitRspType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.VersionType;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Properties;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.client.Stub;
import org.apache.axis.types.URI;

public class Rel5RelayService implements MMSServicePortType {

    public SubmitRspType submit(SubmitReqType req) throws RemoteException {
        try {
            final MM7Relay relay = MM7Relay.current();
            final String messageID = relay.newMessageID();
            final SubmitReqType submitted = req;
            AttachmentPart att = relay.referredAttachment(req.getContent() == null ? null : req.getContent().getHref());
            final String contentType = att == null ? null : att.getContentType();
            final byte[] content = att == null ? null : Copy.copy2bytes(att.getDataHandler().getInputStream());

            final Properties seen = new Properties();
            seen.setProperty("MessageID", messageID);
            put(seen, "Subject", req.getSubject());
            put(seen, "Sender", text(req.getSenderIdentification().getSenderAddress()));
            put(seen, "To", text(req.getRecipients().getTo()));
            put(seen, "Cc", text(req.getRecipients().getCc()));
            put(seen, "Bcc", text(req.getRecipients().getBcc()));
            put(seen, "ContentType", contentType);
            put(seen, "Content", content == null ? null : new String(content, "ISO-8859-1"));
            relay.submitted(seen, new MM7Relay.Work() {
                public void run() throws Exception {
                    deliverAndReport(relay, messageID, submitted, contentType, content, seen);
                }
            });

            SubmitRspType rsp = new SubmitRspType();
            rsp.setMM7Version(VersionType.value1);
            rsp.setStatus(MM7Utils.prepareResponseStatus(MM7Constants.STATUS_CODE_SUCCESS));
            rsp.setMessageID(new MessageIDType(messageID));
            return rsp;
        }
        catch (Exception ex) {
            throw new RemoteException("relay cannot take the submission", ex);
        }
    }

    public GenericResponseType cancel(CancelReqType cancelReq) throws RemoteException {
        return unsupported();
    }

    public GenericResponseType replace(ReplaceReqType replaceReq) throws RemoteException {
        return unsupported();
    }

    private GenericResponseType unsupported() throws RemoteException {
        try {
            GenericResponseType rsp = new GenericResponseType();
            rsp.setMM7Version(VersionType.value1);
            rsp.setStatus(MM7Utils.prepareResponseStatus(MM7Constants.STATUS_CODE_UNSUPPORTED_OPERATION));
            return rsp;
        }
        catch (Exception ex) {
            throw new RemoteException("relay cannot answer", ex);
        }
    }

    /**
     * The relay's work after a submission: the content goes to the VASP's receiver as a DeliverReq
     * linked to the message id, then each To recipient's delivery report and read reply follow if
     * the submission asked for them.
     */
    private static void deliverAndReport(MM7Relay relay, String messageID, SubmitReqType req,
                                         String contentType, byte[] content, Properties seen) throws Exception {
        if (relay.getVASPURL() == null) {
            return;
        }
        MMSServiceCallbackLocator locator = new MMSServiceCallbackLocator();
        locator.setEngine(relay.createClientEngine());
        URL vaspURL = new URL(relay.getVASPURL());
        AddressType sender = req.getSenderIdentification().getSenderAddress();

        DeliverReqType deliver = new DeliverReqType();
        deliver.setMM7Version(VersionType.value1);
        deliver.setLinkedID(new MessageIDType(messageID));
        deliver.setSender(sender);
        deliver.setRecipients(req.getRecipients());
        deliver.setTimeStamp(Calendar.getInstance());
        deliver.setPriority(req.getPriority());
        deliver.setSubject(req.getSubject());
        MMSServicePortTypeCallback vasp = port(relay, locator, vaspURL);
        if (content != null) {
            ContentReferenceType ref = new ContentReferenceType();
            ref.setHref(new URI(relay.attach((Stub) vasp, contentType, content)));
            ref.setAllowAdaptations(req.getContent() == null || req.getContent().isAllowAdaptations());
            deliver.setContent(ref);
        }
        // The content goes back to the VASP's own receiver as a DeliverReq, whereas a real MM7
        // relay delivers a submitted message to the recipients' handsets.
        DeliverRspType rsp = vasp.deliver(deliver, null);
        seen.setProperty("DeliverRsp.StatusCode", rsp.getStatus().getStatusCode().toString());
        put(seen, "DeliverRsp.ServiceCode", rsp.getServiceCode() == null ? null : rsp.getServiceCode().getValue());

        MultiAddressType[] to = req.getRecipients().getTo();
        for (int i = 0; to != null && i < to.length; i++) {
            AddressType recipient = address(to[i]);
            if (Boolean.TRUE.equals(req.getDeliveryReport())) {
                DeliveryReportReqType report = new DeliveryReportReqType();
                report.setMM7Version(VersionType.value1);
                report.setMessageID(new MessageIDType(messageID));
                report.setRecipient(recipient);
                report.setSender(sender);
                report.setDate(Calendar.getInstance());
                // Every delivery report says Retrieved and is sent right after the DeliverRsp; a
                // real relay reports the status the recipient's retrieval actually reached.
                report.setMMStatus(MmDeliveryStatusType.Retrieved);
                port(relay, locator, vaspURL).deliveryReport(report);
            }
            if (Boolean.TRUE.equals(req.getReadReply())) {
                ReadReplyReqType reply = new ReadReplyReqType();
                reply.setMM7Version(VersionType.value1);
                reply.setMessageID(new MessageIDType(messageID));
                reply.setRecipient(recipient);
                reply.setSender(sender);
                reply.setTimeStamp(Calendar.getInstance());
                // The read reply is likewise fixed at Read, where a real relay passes on what the
                // recipient reports.
                reply.setMMStatus(MmReadStatusType.Read);
                port(relay, locator, vaspURL).readReply(reply);
            }
        }
    }

    /**
     * A callback stub of its own for each request, so that attachments never carry over.
     */
    private static MMSServicePortTypeCallback port(MM7Relay relay, MMSServiceCallbackLocator locator, URL url)
        throws Exception {
        MMSServicePortTypeCallback port = locator.getMMSServiceSOAPPortCallback(url);
        ((Stub) port)._setProperty("http.layer.factory", relay.createHTTPLayerFactory());
        return port;
    }

    /**
     * The first address of a recipient, as a single address.
     */
    private static AddressType address(MultiAddressType multi) {
        AddressType address = new AddressType();
        if (multi.getNumber() != null) {
            address.setNumber(new AddressType_Number(multi.getNumber(0).getValue()));
        }
        else if (multi.getRFC2822Address() != null) {
            address.setRFC2822Address(new AddressType_RFC2822Address(multi.getRFC2822Address(0).getValue()));
        }
        return address;
    }

    private static String text(AddressType address) {
        if (address == null) {
            return null;
        }
        return address.getNumber() != null ? address.getNumber().getValue() : address.getRFC2822Address().getValue();
    }

    private static String text(MultiAddressType[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < addresses.length; i++) {
            sb.append(i == 0 ? "" : ",").append(text(address(addresses[i])));
        }
        return sb.toString();
    }

    private static void put(Properties seen, String key, String value) {
        if (value != null) {
            seen.setProperty(key, value);
        }
    }
}
