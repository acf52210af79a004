package com.nokia.mobile.services.api.sms;

/**
 * An SMS Binary message.
 *
 */
public class SMSBinaryMessage extends SMSMessage {

    // the binary content.
    private byte[] m_bytes = null;

    /**
     * Gets the binary content.
     *
     * @return the binary content.
     */
    public byte[] getBytes() {
        // Returns the stored array itself, so changes by the caller show in this message.
        return m_bytes;
    }

    /**
     * Sets the binary content.
     *
     * @param bytes the binary content to set.
     */
    public void setBytes(byte[] bytes) {
        m_bytes = bytes;
    }


    /**
     * The string representation of this object.
     *
     * @return the string representation of this object.
     */
    public String toString() {
        StringBuffer result = new StringBuffer(super.toString());

        result.append(",Bytes='");
        // Null content prints as Bytes=''.
        if (m_bytes != null) {
            for (int i = 0; i < m_bytes.length; i++) {
                // Masked so bytes print as unsigned decimals, 0 to 255.
                result.append("" + (m_bytes[i] & 0xFF));
                if (i != m_bytes.length-1) {
                    result.append(",");
                }
            }
        }
        result.append("'");
        return result.toString();
    }

} // SMSBinaryMessage
