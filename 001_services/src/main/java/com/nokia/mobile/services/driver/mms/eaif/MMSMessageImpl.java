package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;

import java.util.Date;
import java.util.Vector;

/**
 * Message on top of ContentPart. ID, status, priority, class and report flags are stored as
 * headers. Addresses, dates, subject and state are plain fields.
 */
public class MMSMessageImpl extends ContentPart implements MMSMessage {

	/** Message recipient addresses. */
	Vector m_to = new Vector();
	/**
	 * Kept in insertion order; duplicates and null addresses are stored as given.
	 */
	Vector m_cc = new Vector();
	Vector m_bcc = new Vector();
	/** Measssage Sender address. */
	MMSAddress m_from = null;
	/** Message sending date. */
	Date m_sentDate = null;
	/** Message expiry date. */
	Date m_expiry = null;
	/** Message delivery date. */
	Date m_delivery = null;
	/** Message received date. */
	Date m_receivedDate = null;
	/** Message state. */
	byte m_state = 0;

	private String m_subject = null;
	private String m_subjectEncoding = null;
    private String m_PresentationId = null;

    public MMSMessageImpl() {
        super();
    }

    /**
     * Adds a BCC address to the message.
     * @param aAddress The address to add.
     */
	public void addBCC(MMSAddress aAddress) {
		m_bcc.add(aAddress);
	}

    /**
     * Adds a CC address to the message.
     * @param aAddress The address to add.
     */
	public void addCC(MMSAddress aAddress) {
		m_cc.add(aAddress);
	}

    /**
     * Adds a TO address to the message.
     * @param aAddress The address to add.
     */
	public void addTO(MMSAddress aAddress) {
		m_to.add(aAddress);
	}

    /**
     * Returns the BCC adresses of the message.
     * @return The BCC adresses of the message.
     */
	public MMSAddress[] getBCC() {
		// Builds a new array on each call. With no addresses it is zero-length, never null.
		return (MMSAddress[]) m_bcc.toArray(new MMSAddress[m_bcc.size()]);
	}

    /**
     * Returns the CC adresses of the message.
     * @return The CC adresses of the message.
     */
	public MMSAddress[] getCC() {
		return (MMSAddress[]) m_cc.toArray(new MMSAddress[m_cc.size()]);
	}

    /**
     * Returns the sender address of the message.
     * @return The sender address.
     */
	public MMSAddress getFROM() {
		return m_from;
	}

    /**
     * Returns the message ID set by the MMSC.
     * @return Message ID set by the MMSC.
     */
	public String getID() {
		// Falls back to the MMSC message ID, which is kept as an HTTP header under the
		// X-HTTPHEADER- prefix.
		String result = getHeader("Message-ID");
		if(result == null){					
			result = getHeader("X-HTTPHEADER-x-nokia-mmsc-message-id");
		}
		return result;
	}

    /**
     * Returns the MMS message received date.
     * @return Message received date.
     */
    public Date getReceivedDate() {
        return m_receivedDate;
    }

    /**
     * Returns the MMS message sent date.
     * @return Message sent date.
     */
    public Date getSentDate() {
        return m_sentDate;
    }
    
    /**
     * Returns the message subject.
     * @return message subject.
     */
   public String getSubject() {
   	return m_subject;
   } 

    /**
     * Returns the message subject encoding.
     * @return message subject encoding.
     */
   public String getSubjectEncoding() {
   	return m_subjectEncoding;
   }
   
    /**
     * Sets the sender address of the message.
     * 
     * @param aAddress The sender address of the message. Null value erases previous from value.
     */
    public void setFROM(MMSAddress aAddress) {
    	m_from = aAddress;
    }

    /**
     * Sets the message ID for the MMS message.
     * @param aID ID of the message.
     */
	public void setID(String aID) {
		// Deleting first makes this replace the header rather than add a second value.
		deleteHeader("Message-ID");
		addHeader("Message-ID", aID);
	}

    /**
     * Sets the received date.
     * @param date The received date.
     */
   public void setReceivedDate(Date date) {
   	m_receivedDate = date;
   }
   
    /**
     * Sets the message sent date.
     * @param date The sent Date.
     */
   public void setSentDate(Date date) {
   	m_sentDate = date;
   }

    /**
     * Sets the subject of the message.
     * @param aSubject The subject.
     */
   public void setSubject(String aSubject) {
   	m_subject = aSubject;
   } 
      
    /**
     * Sets the subject of the message.
     * @param aSubject The subject.
     * @param encoding The encoding of id (e.g. &quot;UTF-8&quot). Can be null. 
     * Should be set to null only if only ASCII
     * characters are used in the subject.
     */
   public void setSubject(String aSubject,String encoding) {
   	m_subject = aSubject;
   	m_subjectEncoding = encoding;
   }    

    /**
     * Returns the TO address of the message.
     * @return The TO address of the message.
     */
    public MMSAddress[] getTO() {
        return (MMSAddress[]) m_to.toArray(new MMSAddress[m_to.size()]);
    }

    /**
     * Returns the message expiry date.
     * @return The expiry date.
     */
    public Date getExpiryDate(){
    	return m_expiry;
    }

    /**
     * Sets the message expiry date.
     * @param aDate The expiry date.
     */
    public void setExpiryDate(Date aDate){
    	m_expiry = aDate;
    }

    /**
     * Returns the message delivery date.
     * @return The delivery date.
     */
    public Date getDeliveryDate(){
    	return m_delivery;
    }
    
    /**
     * Sets the message delivery date.
     * @param aDate The delivery date.
     */
    public void setDeliveryDate(Date aDate){
    	m_delivery = aDate;
    }
    
    /**
     * Returns the workflow state of the message.
     * @return The workflow state of the message.
     */
    public byte getState(){
    	return m_state;
    }
    
    /**
     * Sets the workflow state of the message.
     */
    public void setState(byte aState){
    	m_state = aState;
    }
    
    /**
     * Returns the status of the message. If this MMS Message
     * was received, this returns the status code of the 
     * received message.
     * @return status code of the message according to the MMS
     * encapsulation specification.
     */
    public String getStatus(){
    	return this.getHeader("X-Mms-Status");
    }
    
    /**
     * Sets the status of the message. 
     * @param aStatus status according to the MMS encapsulation spec.
     */
    public void setStatus(String aStatus) {
    	this.deleteHeader("X-Mms-Status");
    	this.addHeader("X-Mms-Status", aStatus);
	}
    
    /**
     * Returns the size of the message.
     * Always -1, the size is not known.
     * @return -1.
     */
    public int getSize() {
    	return -1;
    }
    
    /**
     * set the BCC address of the message (one address)
     * @param address address to be set.
     */
	public void setBCC(MMSAddress address) {
		// Replaces every BCC address with the one given. A null argument is stored as a single
		// entry.
		m_bcc.removeAllElements();
		m_bcc.add(address);
	}
	
    /**
     * set the CC address of the message.
     * @param address address to be set.
     */
	public void setCC(MMSAddress address) {
		m_cc.removeAllElements();
		m_cc.add(address);
	}

	 /**
     * Sets the TO address of the message.
     * @param address The TO address.
     */
    public void setTO(MMSAddress address) {
    	m_to.removeAllElements();
		m_to.add(address);
    }	    

    /**
     * used by Encoder to put attachments, by MMSPDUDecoder to get 
     * attachments in the message 
     * Not intended for driver client's use. 
     * 
     */
    public void setContent(Object obj, String type) throws DriverException{
    	MimeContentType ctype = null;
		ctype = new MimeContentType(type);
    	// Accepts only multipart content whose base type is WAP multipart related or mixed,
    	// compared case-insensitively, or a null object together with a null type. Everything else
    	// throws.
    	if((obj instanceof MultipartMimeContent) &&
    	   (("application/vnd.wap.multipart.related".equalsIgnoreCase(
    	   		ctype.getBaseType())) ||
    	   ("application/vnd.wap.multipart.mixed".equalsIgnoreCase(
    	   		ctype.getBaseType()))) 
    	   ||
    	   (obj == null && type==null)
    	   ){
    		super.setContent(obj,type);
            // The presentation ID comes from the type's "Start" parameter. When it is null,
            // setPresentationId changes nothing.
            this.setPresentationId(ctype.getParameter("Start"));
            MultipartMimeContent contentParts = (MultipartMimeContent)obj;
            if(contentParts != null){
                for(int i = 0; i < contentParts.getSize(); i++){
                    // Every body part gets this message as its parent.
                    contentParts.getBodyPart(i).setParent(this);
                }
            }
    	}else{
    		throw new DriverException("Incompatible content.");
    	}
    }
    
    public MultipartMimeContent getMultipart(){
    	return (MultipartMimeContent)super.getContent();
    }
    

    /**
     * set the PresentationId, 
     * This will update the header of MMS messages as well as
     * the Multipart's PresentationId.
     * 
     */
    public void setPresentationId(String aPresentationId) {
        // A null ID leaves both the header and the multipart unchanged.
        if(aPresentationId == null)
            return;
        String msgContentType = this.getContentType();
        MimeContentType ct = null;
        // A DriverException from parsing or rewriting the content type ends the method silently,
        // possibly after some changes have already been made.
        try {
            ct = new MimeContentType(msgContentType);
            // Rewrites Start in the Content-Type header and copies it to the multipart, so both
            // carry the same ID.
            ct.setParameter("Start", aPresentationId);
            this.setContentType(ct.getHeaderValue());
            MultipartMimeContent mmc = this.getMultipart(); 
            if(mmc != null){
                mmc.setPresentationId(aPresentationId);
            }
        } catch (DriverException e) {
        }
    }
    
    public String getPresentationId(){
        MimeContentType ct = null;
        String startParamVal = null; 
        try {
            // Returns null if the content type cannot be parsed.
            ct = new MimeContentType(this.getContentType());
            startParamVal = ct.getParameter("Start");            
        } catch (DriverException e) {
        }
        return startParamVal;
    }
    
	/**
     * Return the 'set delivery report request' flag set in the Message.
     */
	public boolean getDeliveryReportFlag() {
    	// Only "Yes", in any letter case, counts as requested. A missing header or any other value
    	// gives false.
    	return "Yes".equalsIgnoreCase(getHeader("X-Mms-Delivery-Report"));
    }

    /**
     * Returns the priority of the message set in the Message.
     */
	public String getPriority() {
		return getHeader("X-Mms-Priority");
    } 

    /**
     * Returns the class of the message set in the Message.
     */
	public String getMessageClass() {
		return getHeader("X-Mms-Message-Class");
    }   
	
    /**
     * Return the 'read report request' flag set in the Message.
     */
	public boolean getReadReportFlag() {
		// X-Mms-Read-Report takes precedence. X-Mms-Read-Reply is consulted only when it is
		// absent.
		String headerVal = getHeader("X-Mms-Read-Report");
		if(headerVal == null){ 
			headerVal = getHeader("X-Mms-Read-Reply");
		}
    	return "Yes".equalsIgnoreCase(headerVal);
    }

    /**
     * Sets the 'set delivery report request' flag in the Message.
     * If flag is true sets 'set delivery report request' flag in the Message.
     * If flag is false sets no 'set delivery report request' flag in the Message.
     */
	public void setDeliveryReportFlag(boolean aFlag) {
		// False is stored as an explicit "No", not as a missing header.
		deleteHeader("X-Mms-Delivery-Report");
		if(aFlag) {
	    	addHeader("X-Mms-Delivery-Report", "Yes");
		} else {
			addHeader("X-Mms-Delivery-Report", "No");
		}
    }

    /**
     * Sets the priority in the Message.
     */
	public void setPriority(String aPriority) {
		deleteHeader("X-Mms-Priority");
		addHeader("X-Mms-Priority", aPriority);
	}

    /**
     * Sets the class of the message in the Message.
     */
	public void setMessageClass(String aMsgClass) {
		deleteHeader("X-Mms-Message-Class");
		addHeader("X-Mms-Message-Class", aMsgClass);
	}
	    
    /**
     * Sets the 'read report request' flag in the Message.
     * If flag is true sets 'read report request' flag in the Message.
     * If flag is false not set 'read report request' flag in the Message.
     */
	public void setReadReportFlag(boolean aFlag) {
		// Removes both header spellings, so only X-Mms-Read-Report remains afterwards.
		deleteHeader("X-Mms-Read-Reply");
		deleteHeader("X-Mms-Read-Report");
		if(aFlag) {
			addHeader("X-Mms-Read-Report", "Yes");
		} else {
			addHeader("X-Mms-Read-Report", "No");
		}
	}

}
