/*
 * Keeps an MMS message's envelope fields (addresses, dates, flags, priority, class, ID, status and
 * state) in plain fields, while headers and body come from the ContentPart base class. setContent
 * accepts only a MultipartMimeContent, or null, with a multipart mixed or related type, and links
 * each body part back to this message as its parent; getMultipart casts the stored content back.
 * The presentation ID is not a field: it lives as the "start" parameter of the message's own
 * content type and is read and written through MimeContentType. toString dumps the fields, the
 * headers and each part's headers and size for logging.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * MMS message.
 */
public class MMSMessageImpl extends ContentPart implements MMSMessage {
    
    /**
     * Static, so shared by every instance; it is assigned only when DebugFlags.isLogEnabled is
     * set, and every use below is guarded by the same flag.
     */
    private static Logger m_Logger = null;
    
    /**
     * Recipient's addresses.
     */
    Vector m_to = new Vector();

    /**
     * Recipient's addresses in carbon copy.
     */
    Vector m_cc = new Vector();
    
    /**
     * Recipient's addresses in blind carbon copy.
     */
    Vector m_bcc = new Vector();
    
    /**
     * Sender's address.
     */
    MMSAddress m_from = null;
    
    /**
     * Sent date
     */
    Date m_sentDate = null;
    
    /**
     * Expiry date
     */
    Date m_expiry = null;
    
    /**
     * Delivery date/time
     */
    Date m_delivery = null;
    
    /**
     * Received date
     */
    Date m_receivedDate = null;
    
    /**
     * State of the MMS message.
     */
    byte m_state = 0;
    
    /**
     * Subject of the MMS message.
     */
    String m_subject;

    /**
     * Flag which is true if delivery reporting is requested
     */
    boolean m_deliveryReport = false;
    
    /**
     * Flag which is true if read-report reporting is requested
     */
    boolean m_readReport = false;
    
    /**
     * Priority of the message
     */
    String m_priority = null;

    /**
     * Classification of a message
     */
    String m_msgClass = null;

    /**
     * Message Id of a message
     */
    String m_msgID = null;
    
    /**
     * Message Status
     */
    String m_status = null;    

    public MMSMessageImpl() {
        // Each construction reassigns the shared logger, always with the same class name.
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(this.getClass().getName());
        }
    }

    /**************
     * Interface: MMSMessage
     **************/
    
        /**
         * {@inheritDoc}
         */
        public MMSAddress[] getTO() {
            // Copies into a new typed array sized to the list, so an empty list gives a
            // zero-length array, not null, and callers cannot change the list through it.
            return (MMSAddress[])m_to.toArray(new MMSAddress[m_to.size()]);       
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void addTO(MMSAddress aAddress) {
            // Appends as given; duplicates and null entries are kept and show up in getTO.
            m_to.add(aAddress);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public MMSAddress[] getCC() {
            // Same copying as getTO, over the carbon-copy list.
            return (MMSAddress[]) m_cc.toArray(new MMSAddress[m_cc.size()]);       
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void addCC(MMSAddress aAddress) {
            m_cc.add(aAddress);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public MMSAddress[] getBCC() {
            // Same copying as getTO, over the blind carbon-copy list.
            return (MMSAddress[]) m_bcc.toArray(new MMSAddress[m_bcc.size()]);       
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void addBCC(MMSAddress aAddress) {
            m_bcc.add(aAddress);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public MMSAddress getFROM() {
            return m_from;        
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public String getID() {
            return m_msgID;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public Date getReceivedDate() {
            return m_receivedDate;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public Date getSentDate() {
            return m_sentDate;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public String getSubject() {
            return m_subject;
        };
    
    /**************
     * Interface: MMSMessage - Setters
     **************/
       
        /**
         * {@inheritDoc}
         *
         */
        public void setFROM(MMSAddress aAddress) {
            m_from = aAddress;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setID(String anID) {
            m_msgID = anID;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setReceivedDate(Date date) {
            m_receivedDate = date;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setSentDate(Date date) {
            m_sentDate = date;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setSubject(String aSubject) {
            m_subject = aSubject;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setSubject(String aSubject, String encoding){
            // The encoding argument is not stored; only the text is kept, exactly as in the
            // one-argument form.
            m_subject = aSubject;
        };
        
        /**
         * {@inheritDoc}
         *
         */
        public Date getExpiryDate() {
            
            return m_expiry;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setExpiryDate(Date aDate) {
            
            m_expiry = aDate;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public Date getDeliveryDate() {
            
            return m_delivery;
            
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setDeliveryDate(Date aDate) {
            m_delivery = aDate;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public byte getState() {
            
            return m_state;

        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setState(byte aState) {
            m_state = aState;
        };
    

    
        /**
         * {@inheritDoc}
         *
         */
        public String getStatus() {
            return m_status;
        }
    
        /**
         * {@inheritDoc}
         *
         */
        public void setStatus(String aStatus) {
            m_status = aStatus;
        }
    
        /**
         * {@inheritDoc}
         */
        public int getSize(){

            // Always reports -1 instead of adding up the content parts.
            return -1;
        }
    
        /**
         * {@inheritDoc}
         *
         */
        public void setBCC(MMSAddress address){
            // Clears the list first, so the given address becomes the only BCC entry; passing null
            // leaves a one-element list holding null.
            m_bcc.removeAllElements();
            m_bcc.add(address);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setCC(MMSAddress address){
            // Replaces all CC entries with the single given address, as setBCC does.
            m_cc.removeAllElements();
            m_cc.add(address);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setTO(MMSAddress address){
            // Replaces all TO entries with the single given address, as setBCC does.
            m_to.removeAllElements();
            m_to.add(address);
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setContent(Object obj, String type) throws DriverException {
            
            // A null object passes this check, so content can be cleared; any other object that is
            // not a MultipartMimeContent is rejected with a DriverException.
            if(obj != null && !(obj instanceof MultipartMimeContent)) {
                String comment = "expected content object of type ";
                // Resolves the Class of MultipartMimeContent by name the first time this message
                // is built and caches it in the static field, only to put its name in the error
                // text.
                comment += (multipartMimeContentClass == null ? 
                        (multipartMimeContentClass=classForName("com.nokia.mobile.services.api.mms.MultipartMimeContent")) : multipartMimeContentClass).getName();
            
                if(DebugFlags.isLogEnabled)
                    m_Logger.error(comment);
                
                DriverException ex = new DriverException(comment);
                throw ex;
            }
            
            // check the content type:
            if(type != null && 
               !(type.startsWith("application/vnd.wap.multipart.mixed") || type.startsWith("application/vnd.wap.multipart.related"))) {
                // A null type is accepted; otherwise only the prefix is checked, so
                // "application/vnd.wap.multipart.related; start=<p1>" passes while "text/plain" is
                // rejected.
                String comment = "MMS message content type must be application/vnd.wap.multipart.mixed " +
                                   "or application/vnd.wap.multipart.related";
            
                if(DebugFlags.isLogEnabled)
                    m_Logger.error(comment);
                
                DriverException ex = new DriverException(comment);
                throw ex;
            }
            
            // Content is stored only after both checks pass, so a rejected call leaves the
            // previous content and type unchanged.
            super.setContent(obj, type);
            
            MultipartMimeContent contentParts = (MultipartMimeContent)obj;
            // The null test in the loop condition covers cleared content; every body part gets
            // this message as parent, so each part can reach its enclosing message.
            for(int i=0; contentParts != null && i<contentParts.getSize(); i++) {
                contentParts.getBodyPart(i).setParent(this);
            }
            
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public MultipartMimeContent getMultipart(){
            // The cast holds as long as content is set through this setContent, which stores only
            // a MultipartMimeContent or null.
            return (MultipartMimeContent)super.getContent();
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public boolean getDeliveryReportFlag(){
            return m_deliveryReport;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public String getPriority(){
            return m_priority;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public String getMessageClass(){
            return m_msgClass;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public boolean getReadReportFlag() {
            
            return m_readReport ;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setDeliveryReportFlag(boolean aFlag){
            m_deliveryReport = aFlag;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setPriority(String aPriority){
            m_priority = aPriority;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setMessageClass(String aMsgClass){
            m_msgClass = aMsgClass;
        };
    
        /**
         * {@inheritDoc}
         *
         */
        public void setReadReportFlag(boolean aFlag) {

            m_readReport = aFlag;
        }


 
    /**
     * Builds a multi-line dump in three blocks (fields, message headers, content parts), each
     * closed by a brace line.
     */
    public String toString() {
        
        StringBuffer sbuf = new StringBuffer("{ Fields {\n");
        // Each address list goes through mmsAddress2String, so two recipients "111" and "222"
        // print as "To=[111, 222]".
        sbuf.append("    To=" + mmsAddress2String(getTO()) + "\n");
        sbuf.append("    Cc=" + mmsAddress2String(getCC()) + "\n");
        sbuf.append("    Bcc=" + mmsAddress2String(getBCC()) + "\n");
        sbuf.append("    Subject=" + getSubject() + "\n");
        sbuf.append("    Received date=" + getReceivedDate() + "\n");
        sbuf.append("    Sent date=" + getSentDate() + "\n");
        sbuf.append("    Delivery date=" + getDeliveryDate() + "\n");
        sbuf.append("    Expiry date=" + getExpiryDate() + "\n");
        sbuf.append("    State=" + getState() + "\n");
        sbuf.append("    Status=" + getStatus() + "\n");
        sbuf.append("    Priority=" + getPriority() + "\n");
        sbuf.append("    MessageClass=" + getMessageClass() + "\n");
        sbuf.append("    DR=" + getDeliveryReportFlag() + "\n");
        sbuf.append("    RR=" + getReadReportFlag() + "\n" );
        sbuf.append("  }\n");
        sbuf.append("  Headers {\n");
        // Header names come from the ContentPart base class, and each value is fetched again by
        // name.
        Enumeration en = getAllHeaderNames();
        while(en.hasMoreElements()) {
            String hname = (String)en.nextElement();
            String value = getHeader(hname);
            sbuf.append("    " + hname + "=" + value + ",\n");
        }
        sbuf.append("  }\n");
        
        sbuf.append("  Multipart MIME content {\n");
        MultipartMimeContent mc = getMultipart();
        if(mc != null) {
            for(int i=0; i<mc.getSize(); i++) {
                // Cast to ContentPart to reach header enumeration and getSize on each body part.
                ContentPart part = (ContentPart)mc.getBodyPart(i);
                sbuf.append("    ContentPart {\n");
                sbuf.append("      Headers {\n");
                Enumeration en1 = part.getAllHeaderNames();
                while(en1.hasMoreElements()) {
                    String hname = (String)en1.nextElement();
                    String value = part.getHeader(hname);
                    sbuf.append("        " + hname + "=" + value + ",\n");
                }
                sbuf.append("      Content {\n");
                if(part.getContent() != null) {
                    // Stays -1 when getSize throws, so the dump still completes and shows
                    // "byte[-1]" after logging the error.
                    int size = -1;
                    try {
                        size = part.getSize();
                    } catch(DriverException ex) {
                        String comment = "Unknown size of content.";
                        if(DebugFlags.isLogEnabled)
                            m_Logger.error(comment);
                    }
                    sbuf.append("        byte[" + size + "]\n");
                } else {
                    // Unlike the size line, this text has no newline, so the closing brace of the
                    // content block follows on the same line.
                    sbuf.append("        no content");
                }
                sbuf.append("      }\n");
                sbuf.append("    }\n");
            }
        }
        sbuf.append("  }\n");
        
        return sbuf.toString();
    }
    
    /**
     * Returns null for a null array, which the caller prints as "null"; a null element prints as
     * "null" inside the brackets, and an empty array gives "[]".
     */
    private String mmsAddress2String(MMSAddress[] a) {
        
        if(a == null)
            return null;
        
        StringBuffer sbuf = new StringBuffer("[");
        for(int i=0; i<a.length; i++) {
            if(i>0)
                sbuf.append(", ");
            sbuf.append(a[i] == null ? null : a[i].getAddress());
        }
        
        sbuf.append("]");
        return sbuf.toString();    
    }
    
    /**
     * {@inheritDoc}
     */
    public void setPresentationId(String aPresentationId) { 
        // A null ID leaves both the content type and the multipart untouched.
        if(aPresentationId == null)
            return;
        
        String msgContentType = getContentType();
        MimeContentType ct = null;
        try {
            // Parses the current content type, sets its "start" parameter and writes the rebuilt
            // header back, then passes the same ID to the multipart. A DriverException at any step
            // skips the remaining steps and is dropped, so the caller gets no sign that the ID was
            // not set.
            ct = new MimeContentType(msgContentType);
            ct.setParameter("start", aPresentationId);
            setContentType(ct.getHeaderValue());
            
            // Read after the header update, so the multipart is changed only when the header
            // change has succeeded.
            MultipartMimeContent mmc = this.getMultipart();
            if(mmc != null) {
                mmc.setPresentationId(aPresentationId);
            }
        } catch(DriverException ex) {}   
    }

    /**
     * {@inheritDoc}
     */
    public String getPresentationId(){ 
        MimeContentType ct = null;
        String startParamVal = null;
        try {
            // Returns null when the content type has no "start" parameter or cannot be parsed,
            // because the DriverException is dropped and startParamVal keeps its initial null.
            ct = new MimeContentType(getContentType());
            startParamVal = ct.getParameter("start");
        } catch(DriverException ex) {}
        
        return startParamVal;
    }
    
    /**
     * Filled lazily by setContent's error path and reused afterwards.
     */
    static Class multipartMimeContentClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }    
}
