package com.nokia.mobile.services.driver.mms.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;

import java.util.Enumeration;

public class MMSCopyUtils {

	/**
	 * Returns deep copy of MMSAddress object 
	 * @param from - source MMSAddress object
	 * @return copy of @param from
	 */
	public static MMSAddress copyMMSAddress(MMSAddress from) throws DriverException {
		
		// Only the address type and the address text are carried over.
		MMSAddress to = new MMSAddress(from.getType(), from.getAddress());
		
		return to;
	}

	public static void copyMimeHeaders(MimePart from, MimePart to, boolean standardOnly) throws DriverException {
	    // The four standard fields below are copied in both modes. The flag only controls whether
	    // every other named header is copied too.
	    if(!standardOnly) {	
			Enumeration en = from.getAllHeaderNames();
			while(en.hasMoreElements()) {
				String hname = (String) en.nextElement();
				String[] values = from.getHeaders(hname);
				for(int i=0; i<values.length; i++) {
					to.addHeader(hname, values[i]);
				}
			}
	    }
	    
		// A null field on the source leaves the target's value unchanged.
		if(from.getContentType() != null) {
			to.setContentType(from.getContentType());
		}
		if(from.getContentID() != null) {
			to.setContentID(from.getContentID());
		}
		if(from.getCharEncoding() != null) {
			to.setCharEncoding(from.getCharEncoding());
		}
		if(from.getContentLocation() != null) {
			to.setContentLocation(from.getContentLocation());
		}
	}
		
	/**
	 * Creates new object of ContentPart and returns deep copy of
	 * argument's, ContentPart object, properties and its attached data ( image etc. )
	 * @param from - source ContentPart object
	 * @return copy of @param from
	 */
	public static ContentPart copyContentPart(ContentPart from) throws DriverException {
		
		ContentPart to = new ContentPart();
		
		//copy headers
		copyMimeHeaders(from, to, false);
		
		//copy body
		Object fromBody = from.getContent();
		if(fromBody != null) {
			Object toBody = null;
			// Byte array bodies are cloned. Any other body object is shared by reference between
			// source and copy.
			if(fromBody instanceof byte[]) {
				int size = ((byte[]) fromBody).length;
				toBody = new byte[size];
				System.arraycopy(fromBody, 0, toBody, 0, size);
			}
			else {
				toBody = fromBody;
			}
			
			to.setContent(toBody, from.getContentType());
		}
		
		return to;
	}
	
	/**
	 * Creates deep copy of MultipartMimeContent object content
	 * @param mmcFrom - source object
	 * @return copy of @param mmcFrom
	 */
	public static MultipartMimeContent copyMultipartMimeContent(MultipartMimeContent mmcFrom) throws DriverException {
	    
		ContentPart partFrom;
		ContentPart partTo;
		
		MultipartMimeContent mmcTo = new MultipartMimeContent();
		
		// Every body part is expected to be a ContentPart, because of the cast.
		for(int i=0; i<mmcFrom.getSize(); i++) {
	        partFrom = (ContentPart) mmcFrom.getBodyPart(i);
	        partTo = copyContentPart(partFrom);
	       	mmcTo.addPart(partTo);
	    }
		
		return mmcTo;

	}
	
	/**
	 * Deep copies the properties and content of one MMSMessage into another
	 * @param from - source object
	 * @param to - target object
	 */
	public static void copy(MMSMessage from, MMSMessage to) throws DriverException {
		
	    MMSAddress[] addresses = null;
	    
		if(from.getFROM() != null) {
		    to.setFROM(copyMMSAddress(from.getFROM()));
		}
		// Recipients are appended, so addresses already present on the target are kept.
		if(from.getTO() != null) {
		    addresses = from.getTO();
		    for(int i=0; i< addresses.length; i++) {
		        to.addTO(copyMMSAddress(addresses[i]));
		    }
		}
		if(from.getCC() != null) {
		    addresses = from.getCC();
		    for(int i=0; i< addresses.length; i++) {
		        to.addCC(copyMMSAddress(addresses[i]));
		    }
		}
		if(from.getBCC() != null) {
		    addresses = from.getBCC();
		    for(int i=0; i< addresses.length; i++) {
		        to.addBCC(copyMMSAddress(addresses[i]));
		    }
		}
		if(from.getSubject() != null) {
			to.setSubject(from.getSubject());
		}
		if(from.getSentDate() != null){
			to.setSentDate(from.getSentDate());
		}
		if(from.getExpiryDate() != null){
			to.setExpiryDate(from.getExpiryDate());
		}
		if(from.getDeliveryDate() != null){
			to.setDeliveryDate(from.getDeliveryDate());
		}
		// The report flags are copied even when false, overwriting the target's values.
		to.setDeliveryReportFlag(from.getDeliveryReportFlag());
		to.setReadReportFlag(from.getReadReportFlag());
		
		if(from.getPriority() != null) {
			to.setPriority(from.getPriority());
		}
		if(from.getMessageClass() != null) {
			to.setMessageClass(from.getMessageClass());
		}
		if(from.getStatus() != null) {
			to.setStatus(from.getStatus());
		}
		if(from.getPresentationId() != null) {
			to.setPresentationId(from.getPresentationId());
		}
		
		
		// Only the standard MIME fields are copied here. Custom message headers, such as the
		// prefixed HTTP headers, are not carried over.
		copyMimeHeaders(from, to, true);
		
		//copy message content
		Object fromContent = from.getContent();
		if(fromContent != null) {
		    // Message content must be a MultipartMimeContent, otherwise the cast throws.
		    MultipartMimeContent mmcTo = copyMultipartMimeContent((MultipartMimeContent) fromContent);
		    to.setContent(mmcTo, from.getContentType());
		}
	}
}
