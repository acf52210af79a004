package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.api.mms.util.Utility;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.mime.MimeMultipartDataSource;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ContentReferenceType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.EntityIDType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServiceSOAPBindingStub;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageIDType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.PriorityType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.RecipientsType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.RelativeOrAbsoluteDateType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SenderIDType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ServiceCodeType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SubmitReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SubmitReqType_ReplyCharging;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.SubmitRspType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.VersionType;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.mail.internet.MimeMultipart;
import javax.xml.soap.AttachmentPart;

import org.apache.axis.types.URI;

/**
 * Supports Java API MMSService MMS messages send methods. <br>
 * This class is used by MM7 driver to handle calls to send() and
 * sendMMS() methods.
 */
public class MMSSender {

    /* Driver logger */
    private static Logger m_Logger = null;

    /* WSI factory */
    private WSIFactory m_wsiFactory = null;

    /* MM7 engine handling all sessions (VASP, VAS ID) and URLs */
    private MM7Engine m_engine = null;

    /* SOAP binding helper - helps on Axis implementation specific actions */
    private SOAPBindingHelper m_soapBindingHelper = null;

    /* Private static integer counter */
    private static int[] m_Counter = { 0 };

    /* Flag enabling multipart drop */
    private boolean m_dropMultipart = false;

    /**
     * Constructor
     *
     * @param   wsiFactory  WSI factory
     * @param   anEngine    Engine to use
     * @param   dropMultipart   Drop multipart body patrs
     * @exception DriverException Thrown in case of an error.
     */
    public MMSSender(WSIFactory wsiFactory, MM7Engine anEngine, boolean dropMultipart)
												throws DriverException {
        // The logger is created only when logging is enabled, and every use below checks that
        // flag. The field is static and shared by all senders.
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }

        m_wsiFactory = wsiFactory;
        m_engine = anEngine;

        // Each sender gets its own helper, created from the factory passed in.
        m_soapBindingHelper = m_wsiFactory.createSOAPBindingHelper();

        m_dropMultipart = dropMultipart;
    }

    /**
     * Sends MMS.
     *
     * @param   clientStubRef   Client stub reference
     * @param   msg MMS message sent
     * @return  Message ID of the sent MM7 message created by MMSC
     * @exception DriverException Thrown in case of an error.
     */
    public String send(MMSServiceSOAPBindingStub clientStubRef, MMSMessage msg)
													throws DriverException {
        //send attachments - get ID to be used in the MIME
        String contentID = this.addAttachments(clientStubRef, msg);

        //create submit request
        SubmitReqType req = new SubmitReqType();

        //set reference to attachments
        ContentReferenceType crt = new ContentReferenceType();
        // Attachments are added first because their content ID forms this "cid" reference in the
        // submit request.
        try { crt.setHref(new URI("cid", contentID)); } catch (Exception ex) { }
        req.setContent(crt);

        //set MMS version
        req.setMM7Version(VersionType.value1);

        //set sender
        SenderIDType sender = new SenderIDType();
        // VASPID and VASID come from the engine, not from the message. Each is set only when the
        // engine returns a value.
        String svas = m_engine.getVASPID();

        //set VASPID, cannot be null!
        if (svas != null) {
            sender.setVASPID(new EntityIDType(svas));
        }

        //set VASID if set
        svas = m_engine.getVASID();
        if (svas != null) {
            sender.setVASID(new EntityIDType(svas));
        }

        //set sender address
        if (msg.getFROM() != null) {
            sender.setSenderAddress(ObjectConverter.MMSApiToMM7Converter.MMSAddressToAddressType(msg.getFROM()));
        }

        //set sender
        req.setSenderIdentification(sender);

        //set recipients
        RecipientsType recipients = new RecipientsType();
        MultiAddressType[] to = ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getTO());
        MultiAddressType[] cc = ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getCC());
        MultiAddressType[] bcc = ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getBCC());
        recipients.setTo(to);
        recipients.setCc(cc);
        recipients.setBcc(bcc);
        req.setRecipients(recipients);

        //set message class
        String messageClass = msg.getMessageClass();
        if (messageClass != null) {
            MessageClassType mct = ObjectConverter.MMSApiToMM7Converter.StringToMessageClassType(messageClass);
            req.setMessageClass(mct);
        }

        //set time stamp (MMS sending date + time)
        if (msg.getSentDate() != null) {
            // The sent date becomes the request time stamp as a calendar. Expiry and earliest
            // delivery dates are formatted by MM7Constants.formatDate instead.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(msg.getSentDate());
            req.setTimeStamp(calendar);
        }

        //set expiry date
        if (msg.getExpiryDate() != null) {
            String exp = MM7Constants.formatDate(msg.getExpiryDate());
            req.setExpiryDate(new RelativeOrAbsoluteDateType(exp));
        }

        //set (earliest) delivery time
        if (msg.getDeliveryDate() != null) {
            String dd = MM7Constants.formatDate(msg.getDeliveryDate());
            req.setEarliestDeliveryTime(new RelativeOrAbsoluteDateType(dd));
        }

        //set delivery report flag (MMS delivery)
        req.setDeliveryReport(new Boolean(msg.getDeliveryReportFlag()));

        //set read reply flag (MMS reading)
        req.setReadReply(new Boolean(msg.getReadReportFlag()));

        //set priority
        String sval = msg.getPriority();
        if (sval != null) {
            PriorityType pt = ObjectConverter.MMSApiToMM7Converter.StringToPriorityType(sval);
            req.setPriority(pt);
        }

        //set subject
        req.setSubject(msg.getSubject());

        //set service code if defined
        String serviceCode = msg.getHeader("X-MM7-ServiceCode");
        if (serviceCode != null) {
            req.setServiceCode(new ServiceCodeType(serviceCode));
        }

        //set linked ID if defined
        String linkedId = msg.getHeader("X-MM7-LinkedID");
        if (linkedId != null) {
            req.setLinkedID(new MessageIDType(linkedId));
        }

        //set reply charging
        sval = msg.getHeader("X-MM7-ReplyCharging");
        // Reply charging is added only when the header equals "true", ignoring case. Any other
        // value, such as "yes", leaves it out together with its size and deadline headers.
        if ((sval != null) && (sval.compareToIgnoreCase("true") == 0)) {
            SubmitReqType_ReplyCharging rc = new SubmitReqType_ReplyCharging();
            //set reply charging size
            sval = msg.getHeader("X-MM7-ReplyChargingSize");
            if (sval != null) {
                try {
                    // A size that is not an integer, such as "10k", aborts the whole send before
                    // anything is submitted.
                    int ival = Integer.parseInt(sval);
                    rc.setReplyChargingSize(ival);
                } catch (NumberFormatException ex) {
                    String comment = "value " + sval +
                                     " of the parameter " + "X-MM7-ReplyChargingSize" +
                                     " is not valid integer number";
                    if (DebugFlags.isLogEnabled) { m_Logger.error(comment, ex); }
                    throw new DriverException(comment);
                }
            }

            //set reply deadline
            sval = msg.getHeader("X-MM7-ReplyDeadline");
            if (sval != null) {
                // The deadline header is passed through unformatted, unlike the message's expiry
                // and delivery dates.
                rc.setReplyDeadline(new RelativeOrAbsoluteDateType(sval));
            }

            //set this reply charging object into the request
            req.setReplyCharging(rc);
        }

        //set allow adaptations
        sval = msg.getHeader("X-MM7-AllowAdaptations");
        // Adaptations default to allowed: a missing header gives true and "TRUE" gives true, while
        // any other value, such as "no", gives false.
        crt.setAllowAdaptations(
			(sval == null) ||
			(sval.equalsIgnoreCase("true")));

        //set charged party
        sval = msg.getHeader("X-MM7-ChargedParty");
        if (sval != null) {
            ChargedPartyType cpt = ObjectConverter.MMSApiToMM7Converter.StringToChargedPartyType(sval);
            req.setChargedParty(cpt);
        }

        sval = msg.getHeader("X-MM7-DistributionIndicator");
        if (sval != null) {
            // Boolean.valueOf yields true only for "true", ignoring case; any other value that is
            // present sends false.
            req.setDistributionIndicator(Boolean.valueOf(sval));
        }

        //send request to server to be delivered via MMSC to its destination
        SubmitRspType response = null;
        try {
            // A RemoteException is reported as a DriverException carrying only a fixed message.
            response = clientStubRef.submit(req);
        }
        catch(RemoteException ex) {
            String comment = "remote call failed";
            if (DebugFlags.isLogEnabled) { m_Logger.error(comment, ex); }
            throw new DriverException(comment);
        }

        //grab received information from response
        String msgID = (response.getMessageID() == null) ?
						null : response.getMessageID().getValue();
        // The message ID may be null, and it is still returned when the status is a success.
        // Status code and text are read without null checks, so the response must carry both.
        int statusCode = response.getStatus().getStatusCode().getValue().getValue();
        String statusText = response.getStatus().getStatusText().getValue();
		String statusDetails = null;
		if (response.getStatus().getDetails() != null) {
			statusDetails = response.getStatus().getDetails().toString();
		}

        //log the response status from MMSC
        if (DebugFlags.isLogEnabled) {
            m_Logger.info("response status [message id=" + msgID + "]: "
									+ "{status code=" + statusCode + ","
									+ "status text=" + statusText + ","
									+ "details=" + statusDetails + "}");
        }

        //check status of the operation
        if (!MM7Constants.isSuccess(statusCode)) {
            //not successful status code
            String comment = "submit request has not finished successfuly [message id="
								+ msgID + "]: "
							+ "{status code=" + statusCode + ","
							+ "status text=" + statusText + ","
							+ "details=" + statusDetails + "}";

            // Any non-success code fails the send even though the MMSC answered. The message ID,
            // if any, appears only in the exception text.
            if (DebugFlags.isLogEnabled) { m_Logger.error(comment); }

            throw new DriverException(comment);
        }

        //return message id generated by MMSC
        return msgID;
    }

    /**
     * Adds the MMS content to the stub as SOAP attachment.
     *
     * @param clientStubRef Client stub reference
     * @param msg MMS (MIME) message to be added as SOAP attachemnts
     * @return Content ID of newly created attachment
     * @throws DriverException In case of an error
     */
    private String addAttachments(MMSServiceSOAPBindingStub clientStubRef,
									MMSMessage msg)
										throws DriverException {
        //add attachments
        if (m_dropMultipart && msg.getMultipart().getSize() <= 1) {
            // With multipart dropping on and at most one part, the first part is sent as a bare
            // attachment with its own content type instead of a MIME multipart.
            ContentPart contentPart = (ContentPart)msg.getMultipart().getBodyPart(0);

            AttachmentPart att = m_soapBindingHelper.createAttachmentPart();
            byte[] bodyBytes = null;
            ContentHandler handler =
                Utility.getContentHandler(contentPart.getContentType());

            try {
                bodyBytes = (byte[])handler.getRawContent(
                                        contentPart.getContent(),
                                        contentPart.getContentType());
            } catch (Exception e) {
                if (DebugFlags.isLogEnabled) {
                    m_Logger.error(e.getMessage(), e);
                }

                throw new DriverException(e.getMessage());
            }

            att.setContent(new java.io.ByteArrayInputStream(bodyBytes), contentPart.getContentType());
            m_soapBindingHelper.addAttachmentPart(clientStubRef, att);

            return att.getContentId();
        } else {
            //add attachments with MIME multipart
            return addMultipartAttachments(clientStubRef, msg);
        }
    }

    /**
     * Adds the MMS content to the stub as a single MIME multipart SOAP attachment.
     *
     * @param clientStubRef Client stub reference
     * @param msg MMS message whose parts are attached
     * @return Content ID of newly created attachment
     * @throws com.nokia.mobile.services.api.DriverException In case of an error
     */
    private String addMultipartAttachments(MMSServiceSOAPBindingStub clientStubRef,
											MMSMessage msg)
												throws DriverException {
        AttachmentPart att = null;
        //create multipart object (body for SOAP attachment part)
        MimeMultipart mimeMultipart = null;
        // A WAP mixed content type becomes multipart/mixed and keeps the parameters after the
        // first ';'. For example, "application/vnd.wap.multipart.mixed; boundary=b1" yields
        // "mixed; boundary=b1".
        if (msg.getContentType().startsWith("application/vnd.wap.multipart.mixed")) {
            int spos = msg.getContentType().indexOf(';');
            String ctParams =
                    (spos == -1) ? "" : msg.getContentType().substring(spos + 1);

            // No parameters, or only blanks after ';', gives plain "mixed".
            if (ctParams.trim().length() == 0) {
                mimeMultipart = new MimeMultipart("mixed");
            } else {
                mimeMultipart = new MimeMultipart("mixed;" + ctParams);
            }
        } else {
            ContentPart root = null;

            // Select root before parsing MIME multipart body
            // so that required attribute information can be
            // added to the list of part headers later
            if (msg.getPresentationId() != null) {
                String pid = msg.getPresentationId();
                MultipartMimeContent mp = msg.getMultipart();

                // The first part whose Content-ID equals the presentation ID, bare or quoted and
                // bracketed, becomes the root. If none matches, root stays null and the message's
                // content type is used unchanged.
                for (int i=0; i<mp.getSize(); i++) {
                    if (pid.equals(mp.getBodyPart(i).getContentID())
                            || pid.equals("\"<" + mp.getBodyPart(i).getContentID() + ">\"")) {
                        root = (ContentPart)mp.getBodyPart(i);
                        break;
                    }
                }
            } else {
                // Use the first one if no root has been selected
                root = (ContentPart)msg.getMultipart().getBodyPart(0);
                // Ensure that we have the content-id for the root
                if (root.getContentID() == null) {
                    // A root without a Content-ID gets one built from the current time in
                    // milliseconds, so two messages in the same millisecond get the same ID.
                    root.setContentID("root-cid_" + System.currentTimeMillis());
                }
                // Set the presentation id to the root content
                msg.setPresentationId("\"<" + root.getContentID() + ">\"");
            }

            String ctype = null;
            if (root != null) {
                // Add the content-type attribute
                MimeContentType ct = new MimeContentType(msg.getContentType());
                // The type parameter names the root part's content type.
                ct.setParameter("type", root.getContentType());
                ctype = ct.getHeaderValue();
            } else {
                ctype = msg.getContentType();
            }

            int spos = ctype.indexOf(';');
            String ctParams = (spos == -1) ? "" : ctype.substring(spos + 1);

            // Every message that is not WAP mixed is sent as related, whatever its own subtype,
            // keeping the parameters after the first ';'.
            mimeMultipart = new MimeMultipart("related;" + ctParams);
        }

        // Fill the multipart with the MMS content
        MultipartMimeContent mmsMultipart = msg.getMultipart();

        // Parts are added in message order, and a part that fails to convert or add aborts the
        // send.
        for (int i = 0; i < mmsMultipart.getSize(); i++) {
            ContentPart contentPart = (ContentPart)mmsMultipart.getBodyPart(i);
            javax.mail.internet.MimeBodyPart body = convert(contentPart);
            try {
                mimeMultipart.addBodyPart(body);
            } catch (javax.mail.MessagingException ex) {
                String comment = "cannot add body part to MIME multipart object";
                if (DebugFlags.isLogEnabled) { m_Logger.error(comment, ex); }
                throw new DriverException(comment);
            }
        }

        //create MMS attachment part (SOAP attachment part)
        att = m_soapBindingHelper.createAttachmentPart();

        //set data handler to be able to set up specific content type
        att.setDataHandler(new javax.activation.DataHandler(
							new MimeMultipartDataSource(
								"MMS: " + msg.getSubject(), mimeMultipart)));

        //add attachment to the stub
        m_soapBindingHelper.addAttachmentPart(clientStubRef, att);

        //return content id identifying this attachment
        return att.getContentId();
    }


    /**
     *  Convert MMS body part to MIME body part.
     *
     * @param contentPart MMS Content Part
     * @return Mime Body Part
     * @throws com.nokia.mobile.services.api.DriverException When something is wrong
     */
    private javax.mail.internet.MimeBodyPart convert(ContentPart contentPart)
													throws DriverException {
        //create MIME header attributes
        javax.mail.internet.InternetHeaders iheaders = new javax.mail.internet.InternetHeaders();

        //fill the part headers
        Enumeration en = contentPart.getAllHeaderNames();
        while (en.hasMoreElements()) {
            String hname = (String)en.nextElement();
            String hvalue = contentPart.getHeader(hname);
            iheaders.addHeader(hname,hvalue);
        }

        //fill part MIME headers with default values
        String contentType = contentPart.getContentType();
        if (contentType == null) {
            if (DebugFlags.isLogEnabled) { m_Logger.info("missing Content-Type attribute, setting default"); }
            // A part without a content type is sent as generic binary data, and no charset is
            // added.
            contentType = "application/octet-stream";
        } else {
            String charset = contentPart.getCharEncoding();
            if (charset != null) {
                MimeContentType ct = new MimeContentType(contentType);

                if (ct.getParameter("charset") == null) {
                    // A charset is appended only when the type has none; an existing charset
                    // parameter wins. For example, "text/plain" with UTF-8 becomes "text/plain;
                    // charset=UTF-8".
                    contentType += "; charset=" + charset;
                }
            }
        }
        // This header is added, not set. Content-Id and Content-Transfer-Encoding below use
        // setHeader and so replace any copied value.
        iheaders.addHeader("Content-Type", contentType);

        String id = contentPart.getContentID();
        if (id == null) {
            // m_Counter is static and its array serves as the lock, so all senders draw from one
            // sequence: id_1, id_2, and so on within the running JVM.
            synchronized(m_Counter) {
                m_Counter[0]++;
                id = "id_" + m_Counter[0];
            }

            if (DebugFlags.isLogEnabled) { m_Logger.info("missing Content-Id attribute, setting it to " + id); }
        }
        iheaders.setHeader("Content-Id",id);

        String transferEncoding = contentPart.getEncoding();
        if (transferEncoding == null) {
            if (DebugFlags.isLogEnabled) { m_Logger.info("missing Content-Transfer-Encoding attribute, setting it to binary"); }
            // The binary default means the bytes are carried without transfer encoding.
            transferEncoding = "binary";
        }
        iheaders.setHeader("Content-Transfer-Encoding",transferEncoding);

        //set body part raw bytes
        byte[] bodyBytes = null;
        ContentHandler handler =
            Utility.getContentHandler(contentPart.getContentType());
        try {
            bodyBytes = (byte[])handler.getRawContent(
                                contentPart.getContent(),
                                contentPart.getContentType());
        } catch (Exception e) {
            if (DebugFlags.isLogEnabled) m_Logger.error(e.getMessage(), e);
            throw new DriverException(e.getMessage());
        }

        try {
            //create resulting MIME body part
            return new javax.mail.internet.MimeBodyPart(iheaders, bodyBytes);
        } catch (javax.mail.MessagingException ex) {
            String comment = "cannot create javax.mail.internet.MimeBodyPart object";
            if (DebugFlags.isLogEnabled) { m_Logger.error(comment, ex); }
            throw new DriverException(comment);
        }
    }
}
