/*
 * Turns an MMSMessage into an MM7 submit request, sends it through the given SOAP client stub and
 * returns the message id the server reports. send first calls addAttachments, which puts the
 * message body on the stub as one SOAP attachment and returns that attachment's content id; send
 * then refers to it through a cid href in the request. The attachment is either the raw bytes of a
 * single part, or a javax.mail multipart built part by part through addMultipartAttachments and
 * convert. Message headers and flags fill the optional request fields. A failed remote call or a
 * non-success status ends in an exception. The logger and the content-id counter are static, so
 * all instances share them.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.mms.ContentHandler;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.api.mms.util.Utility;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.mime.MimeMultipartDataSource;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ContentReferenceType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.EntityIDType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServiceSOAPBindingStub;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MessageIDType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.PriorityType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.RecipientsType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.RelativeOrAbsoluteDateType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.SenderIDType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ServiceCodeType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.SubmitReqType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.SubmitReqType_ReplyCharging;
import com.nokia.mobile.services.driver.mms.mm7.w2j.SubmitRspType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.VersionType;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.GregorianCalendar;

import javax.mail.MessagingException;
import javax.xml.soap.AttachmentPart;

import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.URI;

public class MMSSender {
    /**
     * logging related field
     */
    private static com.nokia.mobile.services.driver.common.log.Logger m_Logger = null;
    
    
	/**
	 * A one-element array that serves both as the lock and as the value, so every instance draws
	 * generated Content-Id numbers from one sequence.
	 */
	private static int [] m_Counter = { 0 };
    
    
    /**
     * a reference to an instance of the abstract factory
     */
    private WSIFactory m_wsiFactory = null;
    
    /**
     * a reference to an instance of SOAP binding helper
     */
    private SOAPBindingHelper m_soapBindingHelper = null;
    

    
    /**
     * Source of the VASP and VAS identifiers placed in the sender identification of each request.
     */
    private MM7Engine m_engine = null;
    
    /**
     * When true, a message with at most one part is attached as that part's raw bytes instead of
     * being wrapped in a MIME multipart.
     */
    private boolean m_dropMultipart = false;
    
    
    
    /**
     * Each construction with logging enabled assigns the shared static logger again. The binding
     * helper is created once here from the factory and used for every later attachment.
     */
    public MMSSender(WSIFactory wsiFactory, MM7Engine anEngine, boolean dropMultipart) throws DriverException {
        if (DebugFlags.isLogEnabled) {
            
            m_Logger = com.nokia.mobile.services.driver.common.log.Logger.
                getLogger(getClass().getName());

        } //if
        
        
        m_wsiFactory = wsiFactory;
        m_engine = anEngine;
        m_soapBindingHelper = m_wsiFactory.createSOAPBindingHelper();
        
        m_dropMultipart = dropMultipart;
    }
    
    /**
     * The attachment must be added to the stub before submit is called, because the request only
     * carries a cid reference to it. The returned id is the server's message id, which may be null
     * even when the status is a success.
     */
    public String send(MMSServiceSOAPBindingStub clientStubRef, MMSMessage msg) throws DriverException {
    	//create/add attachment
        String contentID  = addAttachments(clientStubRef, msg);
        //create w2j request object
        SubmitReqType req = new SubmitReqType();
        
        
        ContentReferenceType crt=new ContentReferenceType();
        try {
        	// If building the URI throws, the exception is dropped and the href stays unset; the
        	// request is still built and sent.
        	crt.setHref(new URI("cid", contentID));
        }
        catch (Exception ex) { }
        req.setContent(crt);
        
        req.setMM7Version(VersionType.value1);
        
        //set sender
        SenderIDType sender=new SenderIDType();
        // Each sender identifier is set only when the engine returns a non-null value, so a
        // missing VASP or VAS id simply leaves that element out.
        String svas=m_engine.getVASPID();
        if (svas!=null) sender.setVASPID(new EntityIDType(svas));
        svas=m_engine.getVASID();
        if (svas!=null) sender.setVASID(new EntityIDType(svas));
        
        if (msg.getFROM()!=null)
        	sender.setSenderAddress(ObjectConverter.MMSApiToMM7Converter.MMSAddressToAddressType(msg.getFROM()));
        
        req.setSenderIdentification(sender);

        //add recipients
        RecipientsType recipients = new RecipientsType();
        MultiAddressType []to=ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getTO());
        MultiAddressType []cc=ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getCC());
        MultiAddressType []bcc=ObjectConverter.MMSApiToMM7Converter.MMSAddressesToMultiAddressType(msg.getBCC());
        recipients.setTo(to);
        recipients.setCc(cc);
        recipients.setBcc(bcc);
        req.setRecipients(recipients);

        //add message class
        String messageClass=msg.getMessageClass();
        if (messageClass!=null) {
            MessageClassType mct=ObjectConverter.MMSApiToMM7Converter.StringToMessageClassType(messageClass);
            req.setMessageClass(mct);
        }

        //set timestamp 
        if (msg.getSentDate()!=null) {
        	GregorianCalendar calendar=new GregorianCalendar();
        	calendar.setTime(msg.getSentDate());
        	req.setTimeStamp(calendar);
        }

        //set expiry date
        if (msg.getExpiryDate()!=null) {
        	String exp=MM7Constants.formatDate(msg.getExpiryDate());
            req.setExpiryDate(new RelativeOrAbsoluteDateType(exp));
        }

        //set earliest delivery time
        if (msg.getDeliveryDate()!=null) {
        	String dd=MM7Constants.formatDate(msg.getDeliveryDate());
            req.setEarliestDeliveryTime(new RelativeOrAbsoluteDateType(dd));
        }

        //set delivery report
        req.setDeliveryReport(new Boolean(msg.getDeliveryReportFlag()));
        
        //set read reply
        req.setReadReply(new Boolean(msg.getReadReportFlag()));
        
        //set priority
        String sval=msg.getPriority();
        if (sval!=null) {
            PriorityType pt=ObjectConverter.MMSApiToMM7Converter.StringToPriorityType(sval);
            req.setPriority(pt);
        }
        
        //set subject
        req.setSubject(msg.getSubject());
        
        //set service code
        String serviceCode = msg.getHeader("X-MM7-ServiceCode");
        if (serviceCode!=null) req.setServiceCode(new ServiceCodeType(serviceCode));
        
        //set linked id
        String linkedId = msg.getHeader("X-MM7-LinkedID");
        if (linkedId!=null) req.setLinkedID(new MessageIDType(linkedId));
        
        //set reply
        sval=msg.getHeader("X-Mms-Reply-Charging");
        // The X-Mms header name takes precedence over the X-MM7 name when both are present. Reply
        // charging is enabled only for a case-insensitive "true", so "TRUE" enables it but "yes"
        // does not.
        if (sval==null) sval=msg.getHeader("X-MM7-ReplyCharging");
        if (sval!=null&&sval.compareToIgnoreCase("true")==0) {
        	SubmitReqType_ReplyCharging rc=new SubmitReqType_ReplyCharging();
        
        	sval=msg.getHeader("X-Mms-Reply-Charging-Size");
        	if (sval==null) sval=msg.getHeader("X-MM7-ReplyChargingSize");
        	if (sval!=null) {
        		// The header string is passed unchanged to PositiveInteger. Any parsing exception
        		// it throws is not caught here and leaves send.
        		PositiveInteger ival=new PositiveInteger(sval);
            	rc.setReplyChargingSize(ival);
        	}
        
        	sval=msg.getHeader("X-Mms-Reply-Charging-Deadline");
        	if (sval==null) sval=msg.getHeader("X-MM7-ReplyDeadline");
        	// The deadline text is used as given, unlike the expiry and delivery dates above,
        	// which are formatted through MM7Constants.formatDate.
        	if (sval!=null)
        		rc.setReplyDeadline(new RelativeOrAbsoluteDateType(sval));
        
        	req.setReplyCharging(rc);
        }

        //set allow adaptations
        sval = msg.getHeader("X-MM7-AllowAdaptations");
        // Adaptations default to allowed when the header is absent. Any value other than a
        // case-insensitive "true", for example "no", disables them. The flag goes on the content
        // reference, not on the request itself.
        crt.setAllowAdaptations(sval==null||sval.equalsIgnoreCase("true"));
        

        //set charged party
        sval=msg.getHeader("X-MM7-ChargedParty");
        if (sval!=null) {
            ChargedPartyType cpt=ObjectConverter.MMSApiToMM7Converter.StringToChargedPartyType(sval);
            req.setChargedParty(cpt);
        }

        //set distribution indicator
        sval=msg.getHeader("X-MM7-DistributionIndicator");
        // Boolean.valueOf yields true only for a case-insensitive "true"; "yes" or "1" give false.
        if (sval!=null) req.setDistributionIndicator(Boolean.valueOf(sval));

        
       
        SubmitRspType response = null;
        
            try {
                // The stub sends the request together with the attachment that addAttachments
                // registered on it.
                response = clientStubRef.submit(req);
            } //try
            catch (RemoteException ex) {
                String comment = "remote call failed";


                if (DebugFlags.isLogEnabled) {

                    m_Logger.error(comment, ex);

                } //if

                // Only the fixed text reaches the caller; the RemoteException itself is logged
                // when logging is enabled.
                throw new DriverException(comment);
            } //catch
        
        String msgID = (response.getMessageID() == null?null: response.getMessageID().getValue());
        // The status code is unwrapped through nested value holders and cast to BigInteger before
        // narrowing to int.
        int statusCode = ((BigInteger) response.getStatus().getStatusCode().getValue().getValue()).intValue();
        String statusText = response.getStatus().getStatusText().getValue();
        String statusDetails = null;
        
        // Details are optional in the response and stay null when absent.
        if (response.getStatus().getDetails() != null) {
            statusDetails = response.getStatus().getDetails().toString();
        } //if
        
        
        if (DebugFlags.isLogEnabled) {

            m_Logger.info(
                    "response status [message id=" + msgID + "]: {" +
                    "status code=" + statusCode +
                    ",status text=" + statusText +
                    ",details=" + statusDetails +
                    "}"
            );

        } //if

        // On a non-success code the message id is discarded and the server's status text and code
        // are passed to the caller in a DriverRemoteException.
        if (MM7Constants.isSuccess(statusCode) == false) {
            String comment = "submit request has not finished successfuly [message id=" + msgID + "]: {" +
                    "status code=" + statusCode +
                    ",status text=" + statusText +
                    ",details=" + statusDetails +
                    "}";

            if (DebugFlags.isLogEnabled) {

                m_Logger.error(comment);

            } //if

            throw new DriverRemoteException(statusText, statusCode);
        } //if
            
        
        return msgID;
    }
    
    
    /**
     * adds attachments to the stub
     * @param clientStubRef  a reference to a client-side stub
     * @param msg            an mms message
     * @throws DriverException  if an error occurs
     */
    private String addAttachments(MMSServiceSOAPBindingStub clientStubRef, MMSMessage msg) throws DriverException {
        AttachmentPart att = null;
        
        // The single-part path sends the bytes with the part's content type as the attachment
        // type. Other part headers such as Content-Id are not carried over.
        if (m_dropMultipart&&msg.getMultipart().getSize()<=1) {
            ContentPart contentPart=(ContentPart)msg.getMultipart().getBodyPart(0);
            att = m_soapBindingHelper.createAttachmentPart();
            byte[] bodyBytes = null;
            
            ContentHandler handler=Utility.getContentHandler(contentPart.getContentType());
            try {
            	// The content handler is chosen by the part's content type and turns the part's
            	// content object into bytes, which are then cast to byte[].
            	bodyBytes = (byte[])handler.getRawContent(contentPart.getContent(), contentPart.getContentType());
            } //try
            catch (Exception e) {
                if (DebugFlags.isLogEnabled) {
                    m_Logger.error(e.getMessage(), e);
                }
                
          	
            	// Only the message of the original exception is kept in the DriverException.
            	throw new DriverException(e.getMessage());
            } //catch
            
        	
        	att.setContent(new ByteArrayInputStream(bodyBytes),contentPart.getContentType());
        	m_soapBindingHelper.addAttachmentPart(clientStubRef,att);
        	// The content id is whatever the attachment part reports after being added to the
        	// stub; send uses it as the cid target.
        	return att.getContentId();
        }
        else  return addMultipartAttachments(clientStubRef, msg);
    }
    
    
    /**
     * adds attachments to the stub
     * @param clientStubRef  a reference to a client-side stub
     * @param msg            an mms message
     * @throws DriverException  if an error occurs
     */
    private String addMultipartAttachments(MMSServiceSOAPBindingStub clientStubRef, MMSMessage msg) throws DriverException {
        AttachmentPart att = null;
    	javax.mail.internet.MimeMultipart mimeMultipart = null;
    	
    	// For WAP mixed content the parameters after the first semicolon are kept. For example,
    	// "application/vnd.wap.multipart.mixed; boundary=abc" gives ctParams " boundary=abc", and
    	// the multipart is created with subtype "mixed; boundary=abc".
    	if (msg.getContentType().startsWith("application/vnd.wap.multipart.mixed")) {
    	    int spos=msg.getContentType().indexOf(';');
    	    String ctParams=spos==-1?"":msg.getContentType().substring(spos+1);
    	    if (ctParams.trim().length()==0)
    	    	mimeMultipart = new javax.mail.internet.MimeMultipart("mixed");
    	    else
    	    	mimeMultipart = new javax.mail.internet.MimeMultipart("mixed;"+ctParams);
    	}
    	else {
    	    ContentPart root=null;
    	    // The root is the part whose content id equals the presentation id, bare or quoted and
    	    // bracketed. If none matches, root stays null and the message content type is used
    	    // without a type parameter.
    	    if (msg.getPresentationId()!=null) {
    	        String pid=msg.getPresentationId();
    	        MultipartMimeContent mp=msg.getMultipart();
    	        for (int i=0;i<mp.getSize();i++)
    	            if (pid.equals(mp.getBodyPart(i).getContentID())
    	                    || pid.equals("\"<"+mp.getBodyPart(i).getContentID()+">\"")) {
    	                root=(ContentPart)mp.getBodyPart(i);
    	                break;
    	            }
    	    }
    	    else {
    	        // With no presentation id, the first part becomes the root. It gets a generated
    	        // "root-cid_" id if it has none, and the message itself is changed: a content id
    	        // of img1 sets the presentation id to "<img1>" wrapped in double quotes.
    	        root=(ContentPart)msg.getMultipart().getBodyPart(0);
    	        if (root.getContentID()==null)
    	            root.setContentID("root-cid_"+System.currentTimeMillis());
    	        msg.setPresentationId("\"<"+root.getContentID()+">\"");
    	    }
    	    
    	    String ctype=null;
    	    if(root!=null)
    	    {
	    	    // The type parameter is set to the root's content type. For a root of
	    	    // application/smil, the message type gains type=application/smil.
	    	    MimeContentType ct=new MimeContentType(msg.getContentType());
	    	    ct.setParameter("type", root.getContentType());
	    	    ctype=ct.getHeaderValue();
    	    }
    	    else
    	    {
    	    	ctype = msg.getContentType();
    	    }
    	    
    	    // Only the parameters are kept; the main type is always replaced by multipart/related
    	    // below.
    	    int spos=ctype.indexOf(';');
    	    String ctParams=spos==-1?"":ctype.substring(spos+1);
    	    
    	    mimeMultipart = new javax.mail.internet.MimeMultipart("related;" + ctParams);
    	    
    	}
    	MultipartMimeContent mmsMultipart = msg.getMultipart();
    	javax.mail.internet.MimeBodyPart body;
    	
    	
        // Parts are converted and added in their original order; the first failure aborts the
        // whole attachment.
        for (int i = 0; i < mmsMultipart.getSize(); i++) {
            ContentPart contentPart = (ContentPart) mmsMultipart.getBodyPart(i);
            
            body = convert(contentPart);
            try {
                mimeMultipart.addBodyPart(body);
            } //try
            catch (MessagingException ex) {
                String comment = "cannot add body part to MIME multipart object";

                if (DebugFlags.isLogEnabled) {

                    m_Logger.error(comment, ex);

                } //if

                throw new DriverException(comment);
            }
        }
        
        // The whole multipart travels as one SOAP attachment whose data source is named "MMS: "
        // followed by the subject.
        att = m_soapBindingHelper.createAttachmentPart();
        att.setDataHandler(new javax.activation.DataHandler(
                new MimeMultipartDataSource("MMS: " + msg.getSubject(), mimeMultipart))
        );
        
        m_soapBindingHelper.addAttachmentPart(clientStubRef,att);
        return att.getContentId();
    }
    
    
    /**
     * creates a mime body part object from ContentPart implementation
     * @param contentPart   an implementation of the ContentPart interface
     * @return  an instance of MimeBodyPart object
     * @throws DriverException   if no body part has been created
     */
    private javax.mail.internet.MimeBodyPart convert(ContentPart contentPart) throws DriverException {
        javax.mail.internet.MimeBodyPart body;
        // All part headers are copied first. The Content-Id and Content-Transfer-Encoding lines
        // below use setHeader and so replace any copied value, while Content-Type is added with
        // addHeader.
        javax.mail.internet.InternetHeaders iheaders = new javax.mail.internet.InternetHeaders();
        for (
                java.util.Enumeration en = contentPart.getAllHeaderNames();
                en.hasMoreElements(); ) {

            String hname = (String) en.nextElement();
            String hvalue = contentPart.getHeader(hname);
            iheaders.addHeader(hname, hvalue);
        }
        
        
        //Content-Type
        String contentType=contentPart.getContentType();
        if (contentType==null) {
        	//set default
            if (DebugFlags.isLogEnabled) {
                m_Logger.info("missing Content-Type attribute, setting default");
            }

            contentType="application/octet-stream";
        } 
        else { // append the charset parameter if it is missing
        	// A charset is appended only when the part has a character encoding and the type has
        	// no charset parameter yet. For example, "text/plain" with utf-8 becomes "text/plain;
        	// charset=utf-8".
        	String charset=contentPart.getCharEncoding();
            
	        if (charset!=null) {
	        	MimeContentType ct=new MimeContentType(contentType);
	        	if (ct.getParameter("charset")==null)
	        		contentType+="; charset="+charset;
	        }
        }
        
        iheaders.addHeader("Content-Type", contentType);

        
        //Content-Id

        String id = contentPart.getContentID();
        if (id == null) {
            // synchronized to protect the shared counter
            synchronized (m_Counter) {
                // The increment and the read happen under the lock, so two threads never get the
                // same number. The first generated id is "id_1".
                m_Counter[0]++;
                id = "id_" + m_Counter[0];
            }
            if (DebugFlags.isLogEnabled) {
                m_Logger.info("missing Content-Id attribute, setting it to " + id);
            } //if 
        }

        iheaders.setHeader("Content-Id", id);                                                                                                                                                              
        
        
        //Content-Transfer-Encoding
        String transferEncoding=contentPart.getEncoding();
        if (transferEncoding==null) {
            if (DebugFlags.isLogEnabled) {
                m_Logger.info("missing Content-Transfer-Encoding attribute, setting it to binary");
            }

            // Without an encoding, the body bytes are declared binary, so they are sent as they
            // are.
            transferEncoding="binary";
        } 
        iheaders.setHeader("Content-Transfer-Encoding", transferEncoding);                                                                                                                                                            

        byte[] bodyBytes = null;
        
        // The handler is looked up by the part's own content type, not by the defaulted or
        // charset-extended value built above.
        ContentHandler handler=Utility.getContentHandler(contentPart.getContentType());
        try {
        	bodyBytes = (byte[])handler.getRawContent(contentPart.getContent(), contentPart.getContentType());
        } //try
        catch (Exception e) {
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(e.getMessage(), e);
            }
            
          	
        	throw new DriverException(e.getMessage());
        } //catch


        try {

            // The body part is built from the assembled headers and the raw bytes, so the declared
            // transfer encoding describes the content as given.
            body = new javax.mail.internet.MimeBodyPart(
                iheaders,
                bodyBytes
            );

        }
        catch (MessagingException ex) {
            String comment = "cannot create javax.mail.internet.MimeBodyPart object";

            if (DebugFlags.isLogEnabled) {

                m_Logger.error(comment, ex);

            } //if

            throw new DriverException(comment);
            
            
        } //catch
        
        return body;
    }
}
