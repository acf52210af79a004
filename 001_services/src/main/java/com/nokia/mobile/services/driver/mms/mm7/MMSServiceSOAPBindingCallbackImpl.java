/*
 * Receives MM7 SOAP callbacks (deliver, delivery report, read reply), turns each request into an
 * MMSMessageImpl and hands it to a bound MMSReceiver queue, then answers with an MM7 response
 * carrying a status code. Each callback first calls lateSetup, which finds the MMSReceiver through
 * Service2ObjectBindingRegistry and creates a SOAPBindingHelper. If that fails, the callback
 * returns a server-error response without building a message. The receiver reference is kept
 * across calls once found, while the helper is created again on every successful lateSetup.
 * deliver also reads the message body from the first SOAP attachment via extractContent and
 * convert, which turn MIME parts into ContentPart objects inside a MultipartMimeContent.
 */
package com.nokia.mobile.services.driver.mms.mm7;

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
import com.nokia.mobile.services.driver.mms.mm7.w2j.DeliverReqType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.DeliverRspType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.DeliveryReportReqType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.GenericResponseType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ReadReplyReqType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ServiceCodeType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.UserAgentDateTimeType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.UserAgentInfoType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.VersionType;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;

public class MMSServiceSOAPBindingCallbackImpl implements
		MMSServicePortTypeCallback {
	/**
	 * Set by lateSetup on the first successful lookup and reused by later calls. It is reset to
	 * null when creating the SOAP binding helper fails, so the next call looks it up again.
	 * createDeliverRspType also reads it and treats null as having no service code.
	 */
	private MMSReceiver m_receiver = null;
	/**
	 * Replaced on each successful lateSetup. extractContent reads the current request's
	 * attachments through it, so lateSetup must have succeeded before extractContent runs.
	 */
	private SOAPBindingHelper m_soapBindingHelper = null;
	/**
	 * Static, so every instance shares it, and it is assigned only when logging is enabled. Every
	 * use is guarded by the same DebugFlags check, so with logging off it is never dereferenced
	 * while null.
	 */
	private static Logger m_Logger = null;
	
	public MMSServiceSOAPBindingCallbackImpl() {
		//all high level administrative tasks are handled in factory object
		// binding to other relevant components will be done on demand for performing
		// of specific request
		if (DebugFlags.isLogEnabled) {
			m_Logger = Logger.getLogger(getClass().getName());
		}
	}

	/**
	 * @see com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback#deliver(com.nokia.mobile.services.driver.mms.mm7.w2j.DeliverReqType)
	 */
	public DeliverRspType deliver(DeliverReqType deliverreqtype)
		throws RemoteException {
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("entered deliver(...) method");
		}
		//get relevant MMSReceiver object if needed
		if (!lateSetup()) {
			// Returned before any field of the request is read, so nothing is queued. Because a
			// failed lateSetup always leaves m_receiver null, this error response never carries a
			// service code.
			return createDeliverRspType(MM7Constants.STATUS_CODE_SERVER_ERROR);
		}
		//in case of success...
		//at first prepare delivered MMS message for moving to queue
		MMSMessageImpl mmsMessage = new MMSMessageImpl();
		//MMS message headers first...
		if (deliverreqtype.getMMSRelayServerID() != null) {
			// The relay server ID has no dedicated setter on the message, so it is carried as an
			// X-MM7 header.
			mmsMessage.addHeader("X-MM7-MMSRelayServerID", deliverreqtype.getMMSRelayServerID().getValue());
		}
		if (deliverreqtype.getLinkedID() != null) {
			// The LinkedID becomes the message ID. When it is absent the ID is left unset.
			mmsMessage.setID(deliverreqtype.getLinkedID().getValue());
		}
		MMSAddress sender = 
			ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress((deliverreqtype.getSender()));
		mmsMessage.setFROM(sender);
		// The recipients element is optional, and so are its To and Cc lists. Each entry is
		// converted and added in array order.
		if (deliverreqtype.getRecipients() != null) {
			MultiAddressType[] TOs = deliverreqtype.getRecipients().getTo();
			if (TOs != null) {
				for (int i=0; i<TOs.length; i++) {
					mmsMessage.addTO(ObjectConverter.MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(TOs[i]));
				}
			}
			MultiAddressType[] CCs = deliverreqtype.getRecipients().getCc();
			if (CCs != null) {
				for (int i=0; i<CCs.length; i++) {
					mmsMessage.addCC(ObjectConverter.MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(CCs[i]));
				}
			}
		}
//		TODO what to do with BCCs?
		
		if (deliverreqtype.getSenderSPI() != null) {
			mmsMessage.addHeader("X-MM7-SenderSPI", deliverreqtype.getSenderSPI().getValue());
		}
		if (deliverreqtype.getRecipientSPI() != null) {
			mmsMessage.addHeader("X-MM7-RecipientSPI", deliverreqtype.getRecipientSPI().getValue());
		}
		if (deliverreqtype.getTimeStamp() != null) {
			// The request timestamp is a Calendar, and getTime gives the Date that setSentDate
			// takes.
			mmsMessage.setSentDate(deliverreqtype.getTimeStamp().getTime());
		}
		if (deliverreqtype.getReplyChargingID () != null) {
			// The same reply-charging ID is stored under both the MM7-prefixed header name and the
			// X-Mms header name.
			mmsMessage.addHeader("X-MM7-ReplyChargingID", deliverreqtype.getReplyChargingID().getValue());
			mmsMessage.addHeader("X-Mms-Reply-Charging-ID", deliverreqtype.getReplyChargingID().getValue());
		}
		if (deliverreqtype.getPriority() != null) {
			mmsMessage.setPriority(deliverreqtype.getPriority().getValue());
		}
		if (deliverreqtype.getSubject() != null) {
			mmsMessage.setSubject(deliverreqtype.getSubject());
		}
		if (deliverreqtype.getPreviouslysentby() != null) {
			// For every non-null user agent entry, addHeader is called once under each of the two
			// Previously-Sent-By names with that agent's address. Null entries are skipped.
			UserAgentInfoType[] userAgentInfos = deliverreqtype.getPreviouslysentby().getUserAgent();
			if (userAgentInfos != null) {
				for (int i=0; i<userAgentInfos.length; i++) {
					if (userAgentInfos[i] != null) {
						MMSAddress userAgentAddress = 
							ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(userAgentInfos[i]);
						//please note that we don't know required header name, thus we use exported one...
						mmsMessage.addHeader("X-MM7-Previously-Sent-By", userAgentAddress.getAddress());
						mmsMessage.addHeader("X-Mms-Previously-Sent-By", userAgentAddress.getAddress());
					}
				}
			}
		}
		if (deliverreqtype.getPreviouslysentdateandtime() != null) {
			UserAgentDateTimeType[] userAgentDateTimes = 
				deliverreqtype.getPreviouslysentdateandtime().getDateTime();
			if (userAgentDateTimes != null) {
				for (int i=0; i<userAgentDateTimes.length; i++) {
					if (userAgentDateTimes[i] != null) {
						//taking into account that in MM7 each date is both XSD and SOAP datatype
						//we are using VALUE not the SOAPDTV.
						mmsMessage.addHeader("X-MM7-Previously-Sent-Date", userAgentDateTimes[i].getValue().getValue());
						//please note that we don't know required header name, thus we use exported one...
						mmsMessage.addHeader("X-Mms-Previously-Sent-Date", userAgentDateTimes[i].getValue().getValue());
					}
				}
			}
		}
		//::TODO: what to do with hints?
		
//		and last but not least...MESSAGE BODY!
		//extract attachments
		extractContent(mmsMessage);

		// extractContent has already run at this point, so an exception thrown there leaves
		// deliver before the message reaches the receiver's queue.
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Adding new message to incoming queue...");
		}
		//::CHECKME: supposing enqueued message is correct...
		m_receiver.addDeliveredMessage(mmsMessage);
		
		//create response message
		DeliverRspType rsp = createDeliverRspType(MM7Constants.STATUS_CODE_SUCCESS);
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("leaving deliver method...");
		}
		return rsp;
	}

	/**
	 * @see com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback#deliveryReport(com.nokia.mobile.services.driver.mms.mm7.w2j.DeliveryReportReqType)
	 */
	public GenericResponseType deliveryReport(
		DeliveryReportReqType deliveryreportreqtype)
		throws RemoteException {
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("entered deliveryReport(...) method");
		}
		//get relevant MMSReceiver object if needed
		if (!lateSetup()) {
			// Same early exit as in deliver: a server-error response is returned and no report is
			// queued.
			return createGenericResponseType(MM7Constants.STATUS_CODE_SERVER_ERROR);
		}
		//in case of success...
		MMSMessageImpl mmsMessage = new MMSMessageImpl();
		if (deliveryreportreqtype.getMMSRelayServerID() != null) {
			mmsMessage.addHeader("X-MM7-MMSRelayServerID", deliveryreportreqtype.getMMSRelayServerID().getValue());
		}
		// Unlike the optional fields, MessageID, recipient, sender, timestamp and MMStatus are
		// read here without null checks, so the code requires them in every delivery report
		// request.
		mmsMessage.setID(deliveryreportreqtype.getMessageID().getValue());
		MMSAddress recipient = 
			ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(deliveryreportreqtype.getRecipient());
		mmsMessage.setTO(recipient);
		MMSAddress sender = 
			ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(deliveryreportreqtype.getSender());
		mmsMessage.setFROM(sender);
		mmsMessage.setSentDate(deliveryreportreqtype.getTimeStamp().getTime());
		
		if (deliveryreportreqtype.getMMStatusExtension() != null) {
			mmsMessage.addHeader("X-MM7-MMStatusExtension", deliveryreportreqtype.getMMStatusExtension().getValue());
		}
		// The MM7 status passes through mapMMSStatusFromMM7ToInternalAPI. For example, "Retrieved"
		// is kept as it is, while "Deferred" becomes "Unrecognised".
		mmsMessage.setStatus(mapMMSStatusFromMM7ToInternalAPI(
				deliveryreportreqtype.getMMStatus().getValue()));
		if (deliveryreportreqtype.getStatusText() != null) {
			mmsMessage.addHeader("X-MM7-MMStatusText", deliveryreportreqtype.getStatusText());
		}
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Moving report to receiver...");
		}
		// Delivery reports go to their own receiver queue, separate from delivered messages and
		// read reports.
		m_receiver.addDeliveryReportMessage(mmsMessage);
		
		GenericResponseType rsp = createGenericResponseType(MM7Constants.STATUS_CODE_SUCCESS);
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("leaving deliveryReport method...");
		}
		return rsp;
	}

	/**
	 * @see com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortTypeCallback#readReply(com.nokia.mobile.services.driver.mms.mm7.w2j.ReadReplyReqType)
	 */
	public GenericResponseType readReply(ReadReplyReqType readReplyReq)
		throws RemoteException {
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("entered readReply(...) method");
		}
		//get relevant MMSReceiver object if needed
		if (!lateSetup()) {
			return createGenericResponseType(MM7Constants.STATUS_CODE_SERVER_ERROR);
		}

		//in case of success...
		MMSMessageImpl mmsMessage = new MMSMessageImpl();
		if (readReplyReq.getMMSRelayServerID() != null) {
			mmsMessage.addHeader("X-MM7-MMSRelayServerID", readReplyReq.getMMSRelayServerID().getValue());
		}
		mmsMessage.setID(readReplyReq.getMessageID().getValue());
		MMSAddress recipient = 
			ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(readReplyReq.getRecipient());
		mmsMessage.setTO(recipient);
		MMSAddress sender = 
			ObjectConverter.MM7ToMMSApiConverter.AddressTypeToMMSAddress(readReplyReq.getSender());
		mmsMessage.setFROM(sender);
		mmsMessage.setSentDate(readReplyReq.getTimeStamp().getTime());
		
		// Unlike deliveryReport, the read status string is copied unchanged, with no mapping.
		mmsMessage.setStatus(readReplyReq.getMMStatus().getValue());
		if (readReplyReq.getStatusText() != null) {
			// The status text uses a header name different from the delivery report's
			// X-MM7-MMStatusText, so consumers can tell the two apart by name.
			mmsMessage.addHeader("X-MM7-ReadStatusText", readReplyReq.getStatusText());
		}
		//add to MMSReceiver queue
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Moving report to receiver...");
		}
		// Read replies go to the receiver's read-report queue.
		m_receiver.addReadReportMessage(mmsMessage);
		
		//inform caller about successfull processing of it's request
		GenericResponseType rsp = createGenericResponseType(MM7Constants.STATUS_CODE_SUCCESS);
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("leaving deliveryReport method...");
		}
		return rsp;
	}

	/**
	 * Creates response to be sent back to origin. By MM7 specification 
	 * deliver(...) is coming with deliver(...) response. 
	 * @param statusCodeValue
	 */
	private DeliverRspType createDeliverRspType(int statusCodeValue) 
		throws DriverException {
		// The MM7 version is fixed to VersionType.value1, and the status element is built by
		// MM7Utils from the numeric code.
		DeliverRspType rsp = new DeliverRspType();
		rsp.setMM7Version(VersionType.value1);
		rsp.setStatus(MM7Utils.prepareResponseStatus(statusCodeValue));

		//setup correct ServiceCode on our side
		String serviceCode = (m_receiver == null) ? null :
			m_receiver.getMM7DriverFactory().getTemplate().getProperty(
					"mmsc.Message.Header.X-MM7-ServiceCode");
		// The service code is taken from the receiver factory's template property, and it is set
		// only when a receiver is bound and the property exists. Otherwise the element is left out
		// of the response.
		if (serviceCode != null) {
			rsp.setServiceCode(new ServiceCodeType(serviceCode));
		}

		return rsp;
	}

	/**
	 * Builds the same version and status pair as createDeliverRspType but never adds a service
	 * code. deliveryReport and readReply use it for both success and error responses.
	 */
	private GenericResponseType createGenericResponseType(int statusCodeValue)
		throws DriverException {
		GenericResponseType rsp = new GenericResponseType();
		rsp.setMM7Version(VersionType.value1);
		rsp.setStatus(MM7Utils.prepareResponseStatus(statusCodeValue));
		return rsp;
	}

	/**
	 *  It is extracting only attachment #0 content!
	 */
	private void extractContent(MMSMessageImpl mmsMessage) throws DriverException {
		// A null or empty array means the request carried no SOAP attachments; the message is then
		// queued with headers only.
		AttachmentPart[] atts = m_soapBindingHelper.extractAttachments();
		if (atts == null || atts.length == 0) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("received delivery request message without message content (no SOAP attachments)");
			}
			return ;
		}
		// I am assuming in MMS, there is always single Attachment
		AttachmentPart contentAtt = atts[0];
		//hopefully this shall cover necessary headers
		Iterator it = contentAtt.getAllMimeHeaders();
		// Every MIME header of the first attachment is copied onto the message headers, for
		// example Content-Type and Content-ID when present. Any attachments after index 0 are
		// ignored.
		while (it.hasNext()) {
			MimeHeader header = (MimeHeader) it.next();
			mmsMessage.addHeader(header.getName(), header.getValue());
		}
		MultipartMimeContent multipart = new MultipartMimeContent();
		String contentType= contentAtt.getContentType();
		// Any attachment type starting with multipart/related maps to the WAP related type, and
		// every other type maps to the WAP mixed type. For example, "multipart/related;
		// type=application/smil" becomes application/vnd.wap.multipart.related, while "image/jpeg"
		// becomes application/vnd.wap.multipart.mixed.
		if (contentType.startsWith("multipart/related")) {
			contentType = "application/vnd.wap.multipart.related";
		} else {
			contentType = "application/vnd.wap.multipart.mixed";
		}
		mmsMessage.setContent(multipart, contentType);
		Object contentObj = null;
		try {
			// The class of the object that DataHandler.getContent returns depends on the
			// attachment's content type, which is why the three branches below handle a multipart,
			// a single body part and any other object.
			DataHandler dhandler = contentAtt.getDataHandler();
			contentObj = dhandler.getContent();
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("received message represented by object of class" + contentObj.getClass().getName());
			}
			if (contentObj instanceof MimeMultipart) {
				MimeMultipart mailMultipart = (MimeMultipart) contentObj;
				// Each body part becomes one ContentPart, added in its original order. convert
				// copies that part's headers and bytes.
				for (int i=0; i<mailMultipart.getCount(); i++) {
					MimeBodyPart body = (MimeBodyPart) mailMultipart.getBodyPart(i);
					ContentPart apiContentPart = convert(body);
					//add subpart to multipart content
	            	multipart.addPart(apiContentPart);
				}
			} else if (contentObj instanceof MimeBodyPart) {
				MimeBodyPart bodyPart = (MimeBodyPart) contentObj;
				ContentPart apiContentPart = convert(bodyPart);
				multipart.addPart(apiContentPart);
			} else {
				//assuming object is of String type and is the final part...
				ContentPart apiContentPart = new ContentPart();
				if (contentAtt.getContentId() != null) {
					apiContentPart.setContentID(contentAtt.getContentId());
				}
				if (contentAtt.getContentLocation() != null) {
					apiContentPart.setContentLocation(contentAtt.getContentLocation());
				}
				byte[] buf = Copy.copy2bytes(dhandler.getInputStream());
				apiContentPart.setContent(buf, 
						contentAtt.getContentType());
            	multipart.addPart(apiContentPart);
			}
		} catch (Exception ex) {
			// Any failure, including a DriverException thrown by convert, is rethrown as a new
			// DriverException that carries only the message text. The original exception is logged
			// when logging is on but not attached as a cause.
			String comment = "cannot extract message content: " + ex.getMessage();
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment, ex);
			}
			throw new DriverException(comment);
		}
	}

	/**
	 * Copies every header of the body part, then reads its whole content into a byte array.
	 * MimeBodyPart.getInputStream returns the data with its transfer encoding already decoded.
	 */
	private ContentPart convert(MimeBodyPart body) throws DriverException {
		ContentPart apiContentPart = new ContentPart();
		try {
			// Header copying runs before the content is read, so a failure during either step
			// discards the partly built ContentPart and throws a DriverException that keeps the
			// cause.
			for (Enumeration en=body.getAllHeaders(); en.hasMoreElements(); ) {
				Header header = (Header) en.nextElement();
				apiContentPart.addHeader(header.getName(), header.getValue());
			}
			byte[] contentBytes = Copy.copy2bytes(body.getInputStream());
			apiContentPart.setContent(contentBytes, body.getContentType());
			return apiContentPart;
		} catch (Exception ex) {
			String comment = "cannot extract MIME body part: " + ex.getMessage();
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment, ex); 
			}
			throw new DriverException(comment, ex);
		}
	}

	/**
	 * Binds to the MMSReceiver object and creates the SOAP binding helper if needed.
	 */
	private boolean lateSetup() {
		// The result becomes true only when a receiver is bound and a helper was created during
		// this same call.
		boolean res = false;
		if (m_receiver == null) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("binding to relevant MMSReceiver object...");
			}
			try {
				// A null identifier or a DriverException from the lookup leaves m_receiver null,
				// which the following check reports as failure.
				WSIServiceIdentifier id = Service2ObjectBindingRegistry.lookupWSIServiceIdentifier();
				if (id != null) {
				m_receiver = 
					(MMSReceiver) Service2ObjectBindingRegistry.findBoundObject(id);
				}
			} catch (DriverException ex) {
				if (DebugFlags.isLogEnabled) {
					m_Logger.error("exception thrown during looking up MMSReceiver object");
				}
			}
		}
			
		if (m_receiver == null) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.error("cannot find MMSReceive object");
			}
		} else {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("MMSReceiver object found, checking other stuff...");
			}
			//for the moment, it seems everything is right, needs few checks
			try {
				// This step runs on every call where a receiver is available, not only on the
				// first binding, so each request gets a newly created helper.
				m_soapBindingHelper = m_receiver.getWSIFactory().createSOAPBindingHelper();
				res = true;
			} catch (DriverException ex) {
				if (DebugFlags.isLogEnabled) {
					m_Logger.error("cannot create SOAPBindingHelper object");
				}
				// Clearing the receiver forces a new registry lookup on the next call. It also
				// makes createDeliverRspType leave out the service code in the error response.
				m_receiver = null;
			}
		}

		if (res) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("lookup process has finished successfuly...");
			}
		}
		return res;
	}

	private String mapMMSStatusFromMM7ToInternalAPI(String anMMSStatusMM7) {
		//(no status) ..., (MM status) Expired, Retrieved, Rejected, Deferred, Indeterminate, Forwarded or Unreachable.
		if (anMMSStatusMM7 == null)
			return null;
		// Only these five values pass through unchanged, and null gives null. The comparison is
		// case-sensitive, so "retrieved", "Deferred", "Unreachable" and any other string all map
		// to "Unrecognised".
		if (	"Expired".equals(anMMSStatusMM7)
			|| 	"Retrieved".equals(anMMSStatusMM7)
			||	"Rejected".equals(anMMSStatusMM7)
			||	"Forwarded".equals(anMMSStatusMM7)
			||	"Indeterminate".equals(anMMSStatusMM7)
			)
			return anMMSStatusMM7;
		else
			return "Unrecognised";
	}
	
}
