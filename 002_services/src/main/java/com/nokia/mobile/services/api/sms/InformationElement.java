package com.nokia.mobile.services.api.sms;

import java.io.Serializable;

/**
 * The base class for information element definition in UDH.
 */
public class InformationElement implements Serializable {
    /**
     * Identifier values written as the first byte of an element.
     */
    public static final byte CONCATENATED_SMS = 0x00;
    public static final byte SPECIAL_SMS_MESSAGE_INDICATION = 0x01;
    public static final byte APPLICATION_PORT_ADDRESSING_8_SCHEME = 0x04;
    public static final byte APPLICATION_PORT_ADDRESSING_16_SCHEME = 0x05;
    public static final byte SMSC_CONTROL_PARAMETERS = 0x06;
    public static final byte UDH_SOURCE_INDICATOR = 0x07;

    /**
     * Indication type values for special SMS message indication data.
     */
    public static final byte MI_VOICE_MESSAGE_WAITING = 0x00;
    public static final byte MI_FAX_MESSAGE_WAITING = 0x01;
    public static final byte MI_EMAIL_MESSAGE_WAITING = 0x02;
    public static final byte MI_OTHER_MESSAGE_WAITING = 0x03;

    /**
     * Held as int because 0x80 does not fit a signed byte without a cast.
     */
    public static final int MI_DISCARD_MESSAGE = 0x00;
    public static final int MI_STORE_MESSAGE = 0x80;


    protected byte[] m_data;
    /**
     * Kept as an int but written as a single byte by toBytes.
     */
    protected int m_id;

    /**
     * Accesses the information id.
     *
     */
    public int getId() {
        return m_id;
    }

    /**
     * Accesses the data.
     *
     */
    public byte[] getData() {
        return m_data;
    }

    /**
     * Sets the data.
     *
     * @param aData the data to set
     */
    public void setData(byte[] aData) {
        m_data = aData;
    }

    /**
     * Creates an instance with defined id.
     *
     * @param aId the id to use.
     */
    public InformationElement( byte aId ) {
        // Data stays null, which toBytes and size treat as an empty element.
        m_id = aId;
    }

    /**
     * Creates an instance from a specific offset in a byte table.
     *
     * @param aByteTable the byte table to read from.
     * @param anOffset the offset to use.
     */
    public InformationElement( byte [] aByteTable, int anOffset ){
        // Layout is id byte, length byte, then that many data bytes. Ids above 0x7F become
        // negative through sign extension, and a length byte above 127 is negative, so allocation
        // throws NegativeArraySizeException.
        m_id = aByteTable[anOffset++];
        byte[] data = new byte[aByteTable[anOffset++]];
        // Throws ArrayIndexOutOfBoundsException if the table holds fewer bytes than the length
        // byte declares.
        System.arraycopy( aByteTable, anOffset, data, 0, data.length );
        m_data = data;
    } // InformationElement

    /**
     * Converts this object to a table of bytes.
     *
     * @return a table of bytes
     */
    public byte[] toBytes() {
        // E.g. id 0 with data {1,2,3} gives the 5 bytes {0,3,1,2,3}.
        byte[] result = new byte[2 + ( m_data != null ? m_data.length : 0 )];
        result[0] = (byte) m_id;
        if ( m_data != null ){
            result[1] = (byte) m_data.length;
            System.arraycopy( m_data, 0, result, 2, m_data.length );
        } else {
            // Null data is written as an element of length 0.
            result[1] = 0;
        }
        return result;
    }  // toBytes

    /**
     * Returns the size of this object as a table of bytes
     *
     * @return the size of this object as a table of bytes
     */
    public byte size() {
        // Two header bytes plus the data length; e.g. 3 data bytes give 5, null data gives 2.
        return (byte) ( 2  + ( m_data != null ? m_data.length : 0 ) );
    }

    /**
     * Dumps as string.
     *
     * @return information as string.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append( "id=" ).append( m_id ).append( ",data=[" );
        if ( m_data != null ) {
            for ( int i = 0; i < m_data.length; i++ ) {
                // Masked so bytes print unsigned, e.g. 0xFF as 255, not -1.
                result.append("" + (m_data[i] & 0xFF));
                if  ( i < m_data.length-1 ){
                    result.append(",");
                }
            }
        }
        result.append("]");
        return result.toString();
    }

} // InformationElement
