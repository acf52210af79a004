package com.nokia.mobile.services.driver.mms.mm7_v53;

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

public class MMSMessageImpl extends ContentPart implements MMSMessage
    {
    // Logger for this class, initialized using name of the class as
    // argument
    private static Logger m_Logger = null;

    /**
     * Recipient lists keep insertion order and allow duplicates. The add methods append, and the
     * set methods replace the whole list with one address.
     */
    Vector m_to = new Vector();

    Vector m_cc = new Vector();

    Vector m_bcc = new Vector();

    MMSAddress m_from = null;

    Date m_sentDate = null;

    Date m_expiry = null;

    Date m_delivery = null;

    Date m_receivedDate = null;

    /**
     * Raw state byte, 0 until setState is called. This class gives the value no meaning.
     */
    byte m_state = 0;

    String m_subject;

    boolean m_deliveryReport = false, m_readReport = false;

    String m_priority = null;

    String m_msgClass = null;

    String m_msgID = null;

    String m_status = null;

    public MMSMessageImpl()
        {
        if (DebugFlags.isLogEnabled)
            {
            // The logger is static but is reassigned by every instance when logging is enabled.
            m_Logger = Logger.getLogger(getClass().getName());
            }
        }

    /**
     *
     * @param aAddress com.nokia.mobile.services.api.mms.MMSAddress
     */
    public void addBCC(MMSAddress aAddress)
        {
        m_bcc.add(aAddress);
        }

    /**
     *
     * @param aAddress com.nokia.mobile.services.api.mms.MMSAddress
     */
    public void addCC(MMSAddress aAddress)
        {
        m_cc.add(aAddress);
        }

    /**
     *
     * @param aAddress com.nokia.mobile.services.api.mms.MMSAddress
     */
    public void addTO(MMSAddress aAddress)
        {
        m_to.add(aAddress);
        }

    /**
     * Returns the BCC addresses of the message.
     *
     * @return com.nokia.mobile.services.api.mms.MMSAddress[]
     */
    public MMSAddress[] getBCC()
        {
        // Returns a new array on each call, and an empty array rather than null when there are no
        // addresses. The array is sized to the vector, so toArray fills it exactly.
        return (MMSAddress[]) m_bcc.toArray(new MMSAddress[m_bcc.size()]);
        }

    /**
     * Returns the CC addresses of the message.
     *
     * @return com.nokia.mobile.services.api.mms.MMSAddress[]
     */
    public MMSAddress[] getCC()
        {
        return (MMSAddress[]) m_cc.toArray(new MMSAddress[m_cc.size()]);
        }

    /**
     * Returns the FROM address of the message.
     *
     * @return com.nokia.mobile.services.api.mms.MMSAddress
     */
    public MMSAddress getFROM()
        {
        return m_from;
        }

    /**
     * Returns an identifier for an MMS message.
     *
     * @return java.lang.String
     */
    public String getID()
        {
        return m_msgID;
        }

    /**
     * Returns the received date of the message or null if it was not set.
     *
     * @return java.util.Date
     */
    public Date getReceivedDate()
        {
        return m_receivedDate;
        }

    /**
     * Returns the sent date of the message or null if it was not set.
     *
     * @return java.util.Date
     */
    public Date getSentDate()
        {
        return m_sentDate;
        }

    /**
     * Returns the subject of the message or null if no subject is specified.
     *
     * @return java.lang.String
     */
    public String getSubject()
        {
        return m_subject;
        }

    /**
     * Sets the FROM address of the message.
     *
     * @param aAddress com.nokia.mobile.services.api.mms.MMSAddress
     */
    public void setFROM(MMSAddress aAddress)
        {
        m_from = aAddress;
        }

    /**
     * Sets an identifier to the MMS message.
     *
     * @param anID java.lang.String
     */
    public void setID(String anID)
        {
        m_msgID = anID;
        }

    public void setReceivedDate(Date date)
        {
        m_receivedDate = date;
        }

    public void setSentDate(Date date)
        {
        m_sentDate = date;
        }

    /**
     * Sets the subject for the message. Any of the characters listed in RFC
     * 822: {@literal "(" ")" "<" ">" "@" "," ";" ":" "\" """ "." "[" "]"}
     * should be either used with caution, or avoided.
     *
     * @param aSubject java.lang.String
     */
    public void setSubject(String aSubject)
        {
        m_subject = aSubject;
        }

    public void setSubject(String aSubject, String encoding)
        {
        // encoding is currently ignored
        m_subject = aSubject;
        }

    /**
     * Return the TO addresses of the message. If no recipient TO addresses were
     * set for the message the returned array is of size 0.
     *
     * @return com.nokia.mobile.services.api.mms.MMSAddress[]
     */
    public MMSAddress[] getTO()
        {
        return (MMSAddress[]) m_to.toArray(new MMSAddress[m_to.size()]);
        }

    /**
     * Returns the time at which the message will expire. If no expiry date
     * was set, null will be returned.
     *
     * @return java.util.Date
     */
    public Date getExpiryDate()
        {
        return m_expiry;
        }

    /**
     * Sets the time at which the message will expire.
     *
     * @param aDate java.util.Date
     */
    public void setExpiryDate(Date aDate)
        {
        m_expiry = aDate;
        }

    /**
     * Returns the time when the sending of a message should start.
     *
     * @return java.util.Date
     */
    public Date getDeliveryDate()
        {
        return m_delivery;
        }

    /**
     * Sets the time when the sending of an outgoing message should start.
     *
     * @param aDate java.util.Date
     */
    public void setDeliveryDate(Date aDate)
        {
        m_delivery = aDate;
        }

    public byte getState()
        {
        return m_state;
        }

    public void setState(byte aState)
        {
        m_state = aState;
        }

    public String getStatus()
        {
        return m_status;
        }

    public void setStatus(String aStatus)
        {
        m_status = aStatus;
        }

    public int getSize()
        {
        // XXX not implemented
        return -1;
        }

    public void setBCC(MMSAddress address)
        {
        // Replaces every BCC address with the single given one. A null address is stored as an
        // element.
        m_bcc.removeAllElements();
        m_bcc.add(address);
        }

    public void setCC(MMSAddress address)
        {
        m_cc.removeAllElements();
        m_cc.add(address);
        }

    public void setTO(MMSAddress address)
        {
        m_to.removeAllElements();
        m_to.add(address);
        }

    public void setContent(Object obj, String type) throws DriverException
        {
        // Check that the parameter has correct class.
        if (obj != null && !(obj instanceof MultipartMimeContent))
            {
            String comment = "expected content object of type "
                    + MultipartMimeContent.class.getName();

            if (DebugFlags.isLogEnabled)
                {
                m_Logger.error(comment);
                }

            throw new DriverException(comment);
            }

        // Only accept types
        // "application/vnd.wap.multipart.mixed" and
        // "application/vnd.wap.multipart.related"
        if (type != null
                && !type.startsWith("application/vnd.wap.multipart.mixed")
                && !type.startsWith("application/vnd.wap.multipart.related"))
            {
            String comment = "MMS message content type must be application/vnd.wap.multipart.mixed or application/vnd.wap.multipart.related";

            if (DebugFlags.isLogEnabled)
                {
                m_Logger.error(comment);
                }

            throw new DriverException(comment);
            }

        // Set content and type to the content part containing common
        // methods for setting content to any MIME-part (this class is also one
        // of them).
        super.setContent(obj, type);

        // The passed in object is null or an instance of MultipartMimeContent.
        MultipartMimeContent contentParts = (MultipartMimeContent) obj;

        if (contentParts != null)
            {
            for (int i = 0; i < contentParts.getSize(); i++)
                {
                // this message becomes the parent of every body part
                contentParts.getBodyPart(i).setParent(this);
                }
            }
        }

    /**
     * The cast holds as long as content is only set through setContent here, which admits only
     * MultipartMimeContent or null.
     */
    public MultipartMimeContent getMultipart()
        {
        return (MultipartMimeContent) super.getContent();
        }

    public boolean getDeliveryReportFlag()
        {
        return m_deliveryReport;
        }

    public String getPriority()
        {
        return m_priority;
        }

    public String getMessageClass()
        {
        return m_msgClass;
        }

    public boolean getReadReportFlag()
        {
        return m_readReport;
        }

    public void setDeliveryReportFlag(boolean aFlag)
        {
        m_deliveryReport = aFlag;
        }

    public void setPriority(String aPriority)
        {
        m_priority = aPriority;
        }

    public void setMessageClass(String aMsgClass)
        {
        m_msgClass = aMsgClass;
        }

    public void setReadReportFlag(boolean aFlag)
        {
        m_readReport = aFlag;
        }

    /*
     * returns string representation of the message
     */
    public String toString()
        {
        // Text dump for debugging. Body parts appear only with their headers and a byte count, not
        // their content.
        StringBuffer sbuf = new StringBuffer("{ Fields {\n");

        // add fields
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
        sbuf.append("    RR=" + getReadReportFlag() + "\n");

        sbuf.append("  }\n");

        // add headers
        sbuf.append("  Headers {\n");

        Enumeration en = getAllHeaderNames();
        while (en.hasMoreElements())
            {
            String hname = (String) en.nextElement();
            String value = getHeader(hname);
            sbuf.append("    " + hname + "=" + value + ",\n");
            }

        sbuf.append("  }\n");

        // add MIME content parts

        sbuf.append("  Multipart MIME content {\n");

        MultipartMimeContent multipart = getMultipart();

        if (multipart != null)
            {
            for (int i = 0; i < multipart.getSize(); i++)
                {
                ContentPart contentPart = (ContentPart) multipart.getBodyPart(i);

                sbuf.append("    ContentPart {\n");
                sbuf.append("      Headers {\n");

                Enumeration en1 = contentPart.getAllHeaderNames();
                while (en1.hasMoreElements())
                    {
                    String hname = (String) en1.nextElement();
                    String value = contentPart.getHeader(hname);
                    sbuf.append("        " + hname + "=" + value + ",\n");
                    }

                sbuf.append("      Content {\n");

                if (contentPart.getContent() != null)
                    {
                    int size = -1;

                    try
                        {
                        size = contentPart.getSize();
                        }
                    catch (DriverException ex)
                        {
                        String comment = "Unknown size of content.";

                        if (DebugFlags.isLogEnabled)
                            {
                            m_Logger.error(comment);
                            }
                        }

                    // A size of -1 means getSize threw and the size is unknown.
                    sbuf.append("        byte[" + size + "]\n");
                    }
                else
                    sbuf.append("        no content");

                sbuf.append("      }\n");
                sbuf.append("    }\n");

                }
            }

        sbuf.append("  }\n");

        return sbuf.toString();
        }

    // private methods

    private String mmsAddress2String(MMSAddress[] addresses)
        {
        // A null array is returned as null, which then shows as "null" once concatenated in
        // toString.
        if (addresses == null)
            return null;

        StringBuffer sbuf = new StringBuffer("[");

        for (int i = 0; i < addresses.length; i++)
            {
            if (i > 0)
                sbuf.append(", ");

            // Addresses are separated by ", " inside brackets, for example two recipients give
            // "[a, b]" and none give "[]".
            sbuf.append(addresses[i] == null ? null : addresses[i].getAddress());
            }

        sbuf.append("]");

        return sbuf.toString();
        }

    /**
     * Writes the presentation ID as the "start" parameter of the message Content-Type and also
     * into the multipart content. A null ID is ignored. A DriverException at any step silently
     * skips the remaining steps, and steps already done stay applied.
     */
    public void setPresentationId(String aPresentationId)
        {
        if (aPresentationId == null )
            return;
        
        MimeContentType ct = null;
        String msgContentType = this.getContentType ();
        
        try
            {
            ct = new MimeContentType(msgContentType);
            ct.setParameter ("start", aPresentationId);
            
            this.setContentType (ct.getHeaderValue ());
            
            MultipartMimeContent mmc = this.getMultipart ();
            
            if (mmc != null)
               mmc.setPresentationId (aPresentationId);
            }
        catch (DriverException ex)
            {
            // dropping out
            }        
        }

    /**
     * Reads back the "start" parameter of the message Content-Type. Returns null when the content
     * type cannot be parsed.
     */
    public String getPresentationId()
        {
        MimeContentType ct = null;
        String msgContentType = this.getContentType ();
        String startParamVal = null;
        
        try
            {
            ct = new MimeContentType(msgContentType);
            startParamVal = ct.getParameter ("start");
            }
        catch (DriverException ex)
            {
            // dropping out
            }
        
        return startParamVal;
        }
    }
