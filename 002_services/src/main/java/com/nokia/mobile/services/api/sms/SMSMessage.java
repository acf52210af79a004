package com.nokia.mobile.services.api.sms;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Short Messaging Service message.
 *
 */
public class SMSMessage implements Serializable {

    /**
     * State values are not enforced; setState accepts any byte.
     */
    public static final byte CREATED_STATE = 0x00;
    public static final byte SUBMITED_STATE = 0x01;
    public static final byte SENT_STATE = 0x02;
    public static final byte DELIVERED_STATE = 0x03;
    public static final byte RECEIVED_STATE = 0x04;
    public static final byte ERROR_STATE = 0x05;

    private String m_id;
    /**
     * Addressees in insertion order; duplicates are kept.
     */
    private Vector m_to = new Vector();

    private String m_from = null;
    private Date m_edate = null;
    private Date m_ddate = null;
    private Date m_rdate = null;

    private boolean m_drFlag = false;
    /**
     * A Hashtable, so a null name or content throws NullPointerException in setParam.
     */
    private Hashtable m_params = new Hashtable();

    /**
     * New messages start in CREATED_STATE.
     */
    private byte m_state = CREATED_STATE;
    protected UserDataHeader m_userDataHeader;

    /**
     * Sets a new addressee.
     *
     * @param address the address.
     */
    public void addTO(String address) {
        // Null addresses are ignored here.
        if ( address != null ) {
            m_to.add(address);
        }
    }

    /**
     * Gets the addresses.
     *
     * @return addresses.
     */
    public String[] getTO() {
        // Returns a new array, so changing it does not change the message.
        return (String[]) m_to.toArray(new String[m_to.size()]);
    }


    /**
     * Gets the sender address.
     *
     * @return sender address.
     */
    public String getFROM() {
        return m_from;
    }

    /**
     * Sets the sender address.
     *
     * @param address the sender address to set.
     */
    public void setFROM(String address) {
        m_from = address;
    }

    /**
     * Sets the addressee.
     *
     * @param address  the addressee's address.
     */
    public void setTO(String address) {
        // Replaces all addressees with one. Unlike addTO, a null address is stored.
        m_to.removeAllElements();
        m_to.add(address);
    }

    /**
     * Gets the message received date.
     *
     * @return the date.
     */
    public Date getReceivedDate(){
        return m_rdate;
    }

    /**
     * Sets the message received date.
     *
     * @param aDate the message received date to set.
     */
    public void setReceivedDate(Date aDate) {
        m_rdate = aDate;
    }

    /**
     * Gets the message ID.
     *
     * @return the message ID.
     */
    public String getID() {
        return m_id;
    }

    /**
     * Sets the message ID.
     *
     * @param aID the message ID to set.
     */
    public void setID(String aID) {
        m_id = aID;
    }

    /**
     * Gets the message expiry date.
     *
     * @return the message expiry date.
     */
    public Date getExpiryDate() {
        return m_edate;
    }

    /**
     * Sets the message expiry date.
     *
     * @param aDate the message expiry date to set.
     */
    public void setExpiryDate(Date aDate) {
        m_edate = aDate;
    }

    /**
     * Gets the message deliver date.
     *
     * @return the message deliver date.
     */
    public Date getDeliveryDate() {
        return m_ddate;
    }

    /**
     * Sets the message delivery date.
     *
     * @param aDate the message delivery date to set.
     */
    public void setDeliveryDate(Date aDate) {
        m_ddate = aDate;
    }

    /**
     * Gets the message state.
     *
     * @return the message state.
     */
    public byte getState() {
        return m_state;
    }

    /**
     * Sets the message state.
     *
     * @param aState the message state.
     */
    public void setState(byte aState) {
        m_state = aState;
    }

    /**
     * Gets the message delivery report flag.
     *
     * @return the delivery report flag.
     */
    public boolean getDRFlag() {
        return m_drFlag;
    }

    /**
     * Sets the message delivery report flag.
     *
     * @param aState the delivery report flag to set.
     */
    public void setDRFlag(boolean aState) {
        m_drFlag = aState;
    }

    /**
     * Gets the message type.
     *
     * @return the message type.
     */
    public String getType() {
        String result = getClass().getName();
        int ix = result.lastIndexOf('.');
        // Keeps the leading dot, e.g. "com.nokia.mobile.services.api.sms.SMSTextMessage" gives
        // ".SMSTextMessage".
        result = result.substring(ix);
        return result;
    }

    /**
     * Sets the message user data header.
     *
     * @param aUserDataHeader the user data header to set.
     */
    public void setUserDataHeader(UserDataHeader aUserDataHeader) {
        m_userDataHeader = aUserDataHeader;
    }

    /**
     * Gets the message user data header.
     *
     * @return the user data header.
     */
    public UserDataHeader getUserDataHeader() {
        return m_userDataHeader;
    }

    /**
     * Gets a specific parameter.
     *
     * @param aName the parameter name.
     * @return the parameter content.
     */
    public Object getParam(String aName) {
        return m_params.get(aName);
    }

    /**
     * Sets a specific parameter.
     *
     * @param aName the parameter name.
     * @param aContent the parameter content.
     */
    public void setParam(String aName, Object aContent) {
        m_params.put(aName, aContent);
    }

    /**
     * The string representation of this object.
     *
     * @return the string representation of this object.
     */
    public String toString() {

        StringBuffer result = new StringBuffer();

        result.append("Id=").append(m_id);
        result.append(",To=");
        Enumeration enumTo = m_to.elements();
        while (enumTo.hasMoreElements()) {
            // Each addressee is quoted and comma-separated, e.g. '123','456'.
            result.append("'").append(enumTo.nextElement()).append("'");
            if (enumTo.hasMoreElements()) {
                result.append(",");
            }
        }
        result.append(",From='").append(m_from).append("'");
        result.append(",ExpiryDate=").append(m_edate);
        result.append(",DeliveryDate=").append(m_ddate);
        result.append(",ReceivedData=").append(m_rdate);
        result.append(",DRFlag=").append(m_drFlag);
        result.append(",State=").append(m_state);

        // The header part appears only when a header is set.
        if (m_userDataHeader != null) {
            result.append(",UserDataHeader=[").append(m_userDataHeader).append("]");
        }

        result.append(",Params=[");
        // Only values are printed, not names, in Hashtable order.
        Enumeration enumParams = m_params.elements();
        while (enumParams.hasMoreElements()) {
            result.append(enumParams.nextElement());
            if (enumParams.hasMoreElements()) {
                result.append(",");
            }
        }
        result.append("]");

        return result.toString();

    }  // toString

} // SMSMessage
