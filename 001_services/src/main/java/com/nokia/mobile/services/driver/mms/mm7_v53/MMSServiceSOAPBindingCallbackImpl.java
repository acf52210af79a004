package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.io.Copy;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;
import com.nokia.mobile.services.driver.common.wsi.Service2ObjectBindingRegistry;
import com.nokia.mobile.services.driver.common.wsi.WSIServiceIdentifier;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliverRspType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.DeliveryReportReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.GenericResponseType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServicePortTypeCallback;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ReadReplyReqType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ServiceCodeType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.VersionType;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;

/**
 * Implementation of the handler class for SOAP Binding based MM7 MMSC receiver functionality.
 * The functionality is quite limited - the only purpose is to read the content and other attributes of 
 * incoming MM7 message and store it in the MMSReceiver object.
 * The connection to the relevant MMSReceiver object is 
 * looked-up and established upon first request handling.
 */
public class MMSServiceSOAPBindingCallbackImpl
  implements MMSServicePortTypeCallback
{
  private static Logger m_Logger = null;
  
  private MMSReceiver m_receiver = null;
  // Handler for SOAP Binding related tasks.
  private SOAPBindingHelper m_soapBindingHelper = null;
  
    
  /**
   * The logger exists only when logging is enabled. Every use below checks the same flag first.
   */
  public MMSServiceSOAPBindingCallbackImpl() {
    if (DebugFlags.isLogEnabled) {
      m_Logger = Logger.getLogger(this.getClass().getName());
    }
  }
  
  /**
   * Handles an incoming MM7 deliver request. It maps the request fields onto a new MMSMessageImpl,
   * takes the content from the first SOAP attachment and queues the message on the bound
   * MMSReceiver. The body argument is not read; content comes through the SOAP binding helper
   * instead.
   */
  public DeliverRspType deliver( DeliverReqType req, MimeMultipart body )
    throws RemoteException
  {
    if (DebugFlags.isLogEnabled) m_Logger.debug("entered deliver(...) method");

    // See if we are set-up. If not, try to attach to MMSReceiver object.
    if (!lateSetup()) {
      // No receiver means there is nowhere to queue the message, so the request is answered at
      // once with status 3000. Status 1000 is used on the normal path.
        return createDeliverRspType(MM7Constants.STATUS_CODE_SERVER_ERROR);
    }
    
    // Create MMS Message object.
    MMSMessageImpl mmsMessage = new MMSMessageImpl();
   	
    // Set message attributes (mandatory and optional)...   	
    // ...MMS Relay/Server ID (X-MM7-MMSRelayServerID)
    if (req.getMMSRelayServerID() != null) {
      mmsMessage.addHeader("X-MM7-MMSRelayServerID", req.getMMSRelayServerID().getValue());
    }
    
    // ...The unique identifier which is used to match messages with original MM7 MMSC's Submit.REQ message.
    if (req.getLinkedID() != null) {
      mmsMessage.setID(req.getLinkedID().getValue());
    }
    
    // ...Sender (mandatory)
    MMSAddress sender = ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(req.getSender());
    // Null in gives null out. A sender with neither a number nor an RFC 2822 address throws
    // DriverException, which ends the request before anything is queued.
    mmsMessage.setFROM(sender);
    
    // ...TO and CC
    if (req.getRecipients() != null) {

      // Each recipient entry yields exactly one MMSAddress, built from the first address of the
      // first supported kind inside it.
      MultiAddressType[] TOs = req.getRecipients().getTo();
      if (TOs != null) {
        for (int i=0; i< TOs.length; i++) { 
          mmsMessage.addTO(ObjectConverter.MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(TOs[i])); 
        }
      }
      
      MultiAddressType[] CCs = req.getRecipients().getCc();
      if (CCs != null) {
        for (int i=0; i< CCs.length; i++) {
          mmsMessage.addCC(ObjectConverter.MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(CCs[i]));
        }
      }
    } 
    
    if (req.getTimeStamp() != null) 
      mmsMessage.setSentDate(req.getTimeStamp().getTime());
    
    // ...Reply Charging ID (optional)
    if (req.getReplyChargingID() != null)
      mmsMessage.addHeader("X-MM7-ReplyChargingID", req.getReplyChargingID().getValue());
    
    if (req.getPriority() != null)
    	  mmsMessage.setPriority(req.getPriority().getValue());
    	
    if (req.getSubject() != null) 
    	  mmsMessage.setSubject(req.getSubject());

    // Content is read before the message is queued. A DriverException thrown here ends the request
    // with nothing added to the receiver.
    extractContent(mmsMessage);

    if (DebugFlags.isLogEnabled) m_Logger.debug("Adding new message to incoming queue...");     

    // Pass fully initialized message object to MMSReceive object and create response.
    m_receiver.addDeliveredMessage(mmsMessage);
    DeliverRspType rsp = createDeliverRspType(MM7Constants.STATUS_CODE_SUCCESS);
      
    if (DebugFlags.isLogEnabled) m_Logger.debug("leaving deliver method...");      

    return rsp;    
  }
  
  /**
   * Maps an MM7 delivery report onto an MMSMessageImpl and queues it as a delivery report. The
   * status is narrowed by mapMMSStatusFromMM7ToInternalAPI.
   */
  public GenericResponseType deliveryReport( DeliveryReportReqType delReportReq )
    throws RemoteException
  {
    if (DebugFlags.isLogEnabled) m_Logger.debug("entered deliveryReport(...) method");
    
    // See if we are set-up. If not, try to attach to MMSReceiver object.
    if (!lateSetup()) {
          return createGenericResponseType(MM7Constants.STATUS_CODE_SERVER_ERROR);
      } 

    // Create MMS report message object.
    MMSMessageImpl mmsMessage = new MMSMessageImpl();
    
    // ...MMS Relay/Server ID (X-MM7-MMSRelayServerID)
    if (delReportReq.getMMSRelayServerID() != null) {
      mmsMessage.addHeader("X-MM7-MMSRelayServerID", delReportReq.getMMSRelayServerID().getValue());
    }
    
    // ...The unique message ID referring to deliverable message.  
      mmsMessage.setID(delReportReq.getMessageID().getValue());
    
    // ...Recipient (mandatory)
    MMSAddress recipient = ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(delReportReq.getRecipient());
    mmsMessage.setTO(recipient);
    
    // ...Sender (mandatory)
      MMSAddress sender = ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(delReportReq.getSender());
      mmsMessage.setFROM(sender);

      // ...Reported date of arrival
      mmsMessage.setSentDate(delReportReq.getDate().getTime());
      
        mmsMessage.setStatus(mapMMSStatusFromMM7ToInternalAPI(delReportReq.getMMStatus().getValue()));
        
        if (DebugFlags.isLogEnabled) m_Logger.debug("Moving report to receiver...");     

        // Pass fully initialized message object to MMSReceive object and create response.
        m_receiver.addDeliveryReportMessage(mmsMessage);
        GenericResponseType rsp = createGenericResponseType(MM7Constants.STATUS_CODE_SUCCESS);
          
        if (DebugFlags.isLogEnabled) m_Logger.debug("leaving deliveryReport method...");      

        return rsp;
  }
  
  /**
   * Works like deliveryReport but queues a read report. The MM7 status string is stored exactly as
   * received.
   */
  public GenericResponseType readReply( ReadReplyReqType readReplyReq )
    throws RemoteException
  {
    if (DebugFlags.isLogEnabled) m_Logger.debug("entered readReply(...) method");
    
    // See if we are set-up. If not, try to attach to MMSReceiver object.
    if (!lateSetup()) {
          return createGenericResponseType(MM7Constants.STATUS_CODE_SERVER_ERROR);
      } 

    // Create MMS report message object.
    MMSMessageImpl mmsMessage = new MMSMessageImpl();
    
    // ...MMS Relay/Server ID (X-MM7-MMSRelayServerID)
    if (readReplyReq.getMMSRelayServerID() != null) {
      mmsMessage.addHeader("X-MM7-MMSRelayServerID", readReplyReq.getMMSRelayServerID().getValue());
    }
    
    // ...The unique message ID referring to deliverable message.  
      mmsMessage.setID(readReplyReq.getMessageID().getValue());
    
    // ...Recipient (mandatory)
    MMSAddress recipient = ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(readReplyReq.getRecipient());
    mmsMessage.setTO(recipient);
    
    // ...Sender (mandatory)
      MMSAddress sender = ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(readReplyReq.getSender());
      mmsMessage.setFROM(sender);

      mmsMessage.setSentDate(readReplyReq.getTimeStamp().getTime());
      
        // Unlike deliveryReport, the status is not mapped here.
        mmsMessage.setStatus(readReplyReq.getMMStatus().getValue());
        
        if (DebugFlags.isLogEnabled) m_Logger.debug("Moving report to receiver...");     

        // Pass fully initialized message object to MMSReceive object and create response.
        m_receiver.addReadReportMessage(mmsMessage);
        GenericResponseType rsp = createGenericResponseType(MM7Constants.STATUS_CODE_SUCCESS);
          
        if (DebugFlags.isLogEnabled) m_Logger.debug("leaving deliveryReport method...");      

        return rsp;
  }
  
  /**
   * The service code is added only when the driver template defines
   * mmsc.Message.Header.X-MM7-ServiceCode.
   */
  private DeliverRspType createDeliverRspType(int statusCodeValue) {
    DeliverRspType rsp = new DeliverRspType();
    rsp.setMM7Version(VersionType.value1);
    rsp.setStatus(MM7Utils.prepareResponseStatus(statusCodeValue)); 
  
    String serviceCode = (m_receiver == null) ? null : m_receiver.getMM7DriverFactory().getTemplate().getProperty("mmsc.Message.Header.X-MM7-ServiceCode");
    if (serviceCode != null) { 
      rsp.setServiceCode(new ServiceCodeType(serviceCode));
    }
      
    return rsp;
  }

  /**
   * Same as createDeliverRspType but never adds a service code.
   */
  private GenericResponseType createGenericResponseType(int statusCodeValue) {
    GenericResponseType rsp = new GenericResponseType();
    rsp.setMM7Version(VersionType.value1);
    rsp.setStatus(MM7Utils.prepareResponseStatus(statusCodeValue)); 
      
    return rsp;
  }
  
  /**
   * Fills the message from the first SOAP attachment. With no attachments, the message is left
   * without content and no error is raised. Any read or conversion failure becomes a
   * DriverException.
   */
  private void extractContent(MMSMessageImpl mmsMessage) throws DriverException { 
    // Extract SOAP attachments.
    AttachmentPart[] atts = m_soapBindingHelper.extractAttachments();
    if (atts == null || atts.length == 0) {
      // Log situation as suspicious and return.
      if (DebugFlags.isLogEnabled) m_Logger.debug("received delivery request message without message content (no SOAP attachments)");
      return;
    }
      
    // Take into account first body part only, additional/subsequent ones are ignored.
    AttachmentPart contentAtt = atts[0];
        
    // Copy headers of the attachment to API message object headers first.
    Iterator it = contentAtt.getAllMimeHeaders();
    while (it.hasNext()) {
      MimeHeader header = (MimeHeader) it.next();
      mmsMessage.addHeader(header.getName(), header.getValue());
    }
      
    // Create API content object which will take content (mime body parts) from attachment
    MultipartMimeContent multipart = new MultipartMimeContent();

    String contentType = contentAtt.getContentType();

    // Only the multipart/related prefix is recognised, and the check is case-sensitive. For
    // example, "multipart/related; type=application/smil" becomes the WAP related type. Every
    // other value, including non-multipart types, is labelled as the WAP mixed type.
    if (contentType.startsWith("multipart/related")) {
      contentType = "application/vnd.wap.multipart.related";
    } else {
      contentType = "application/vnd.wap.multipart.mixed";
    }
    // The multipart is attached while still empty. The parts added below go into this same
    // instance.
    mmsMessage.setContent(multipart, contentType);

    Object contentObj = null;
    try { // Reading of message content part of  the attachment, can generate exceptions!        
      // Read explicitly the content as an object (not actual bits and pieces).
      DataHandler dhandler = contentAtt.getDataHandler();
      contentObj = dhandler.getContent();
      if (DebugFlags.isLogEnabled) m_Logger.debug("received message represented by object of class" +  contentObj.getClass().getName());    
      // Below we basically perform conversions between the JavaMail model
      // and the internal MMS Driver API one.
      
      if (contentObj instanceof MimeMultipart) {
        // Decompose JavaMail multipart content to API ones.
        MimeMultipart mailMultipart = (MimeMultipart) contentObj;
        // Parts are converted and added in their original order.
        for (int i = 0; i < mailMultipart.getCount(); i++) {
          // Extract body part.
          MimeBodyPart body = (MimeBodyPart) mailMultipart.getBodyPart(i);
          
          // Convert it to API one using private method.
          ContentPart apiContentPart = convert(body);
          
          // .. and finally add it to API message content.
          multipart.addPart(apiContentPart);
        }        
      } else if (contentObj instanceof MimeBodyPart) {
        // Convert JavaMail body part to corresponding API ones.
        MimeBodyPart bodyPart = (MimeBodyPart) contentObj;
        ContentPart apiContentPart = convert(bodyPart);
        multipart.addPart(apiContentPart);
      } else { // It's not MimeMultipart and not MimeBodyPart
        // So we have really raw, binary content.
        ContentPart apiContentPart = new ContentPart();
        if (contentAtt.getContentId() != null)
          apiContentPart.setContentID(contentAtt.getContentId());
        
        if (contentAtt.getContentLocation() != null)
          apiContentPart.setContentLocation(contentAtt.getContentLocation());
        
        // Raw content is read fully into memory. It keeps the attachment's own content type, not
        // the WAP type set on the message above.
        byte[] buf = Copy.copy2bytes(dhandler.getInputStream());
        apiContentPart.setContent(buf, contentAtt.getContentType());
        multipart.addPart(apiContentPart);
      }       
    } catch (Exception ex) {
        // Need to rethrow exception - in case of any problems can't process message fully.
        String comment = "cannot extract message content: " + ex.getMessage();
        if (DebugFlags.isLogEnabled) m_Logger.error(comment, ex);
        // Only the cause's message text is carried into the DriverException; the cause object
        // itself is logged but not attached.
        throw new DriverException(comment);
      }         
  } 
  
  /**
   * Converts JavaMail (javax.mail.Body) part to Mms Api (ContentPart).
   */
  private ContentPart convert(MimeBodyPart body) throws DriverException {
    ContentPart apiContentPart = new ContentPart();
    try { 
      // Copy headers first.
      Enumeration en = body.getAllHeaders();
      while (en.hasMoreElements()) {
        Header header = (Header) en.nextElement();
        apiContentPart.addHeader(header.getName(), header.getValue());
      }

      // Copy bits and pieces of the part for turn to Api ContentBody.
      byte[] contentBytes = Copy.copy2bytes(body.getInputStream());

      // Assign bits and pieces and content type to API part obejct.
      apiContentPart.setContent(contentBytes, body.getContentType());
    } catch (Exception ex) {
      // Rethrow exception as DriverException
      String comment = "cannot extract MIME body part: " + ex.getMessage();
      if (DebugFlags.isLogEnabled) m_Logger.error(comment, ex);
      throw new DriverException(comment, ex);
    }      
      
    return apiContentPart;
  }
  
  /**
   * Binds to the MMSReceiver on first use and returns true only when both the receiver and a
   * SOAPBindingHelper are available. A failed lookup is only logged, so the next request tries
   * again. The helper is created anew on every call, including after the receiver is already
   * bound.
   */
  private boolean lateSetup() {
    boolean res = false;
        
    if (m_receiver == null) {        
      if (DebugFlags.isLogEnabled) m_Logger.debug("binding to relevant MMSReceiver object..." );

      try {
        WSIServiceIdentifier id = Service2ObjectBindingRegistry.lookupWSIServiceIdentifier();
        if (id != null) {
          m_receiver = (MMSReceiver) Service2ObjectBindingRegistry.findBoundObject(id);
        }
      } catch (DriverException ex) {
        if (DebugFlags.isLogEnabled) m_Logger.error("exception thrown during looking up MMSReceiver object");
      }
    }
      
    if (m_receiver == null) {
      if (DebugFlags.isLogEnabled) m_Logger.error("cannot find MMSReceive object");
    } else {
      if (DebugFlags.isLogEnabled) m_Logger.debug("MMSReceiver object found, checking other stuff...");    
        
      // Create handler for SOAP Binding related tasks.
      try {
        m_soapBindingHelper = m_receiver.getWSIFactory().createSOAPBindingHelper();
        res = true;
      } catch (DriverException ex) {
          if (DebugFlags.isLogEnabled) m_Logger.error("cannot create SOAPBindingHelper object");
          // Dropping the receiver makes the next request repeat the whole lookup, so a receiver is
          // never kept without a helper.
          m_receiver = null;
      }        
    }
    
    if (res) if (DebugFlags.isLogEnabled) m_Logger.debug("lookup process has finished successfuly..."); 
      
    return res;
  }  
    
  /**
   * The four known values pass through unchanged and null stays null. Anything else, including a
   * difference in case, becomes "Unrecognised".
   */
  private String mapMMSStatusFromMM7ToInternalAPI(String anMMSStatusMM7)
  {
      if (anMMSStatusMM7 == null)
          return null;
      else if ("Expired".equals(anMMSStatusMM7))
          return anMMSStatusMM7;
      else if ("Retrieved".equals(anMMSStatusMM7))
          return anMMSStatusMM7;
      else if ("Rejected".equals(anMMSStatusMM7))
          return anMMSStatusMM7;
      else if ("Forwarded".equals(anMMSStatusMM7))
          return anMMSStatusMM7;
      else
          return "Unrecognised";
  }
}
