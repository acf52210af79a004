/*
 * Holds the data of one operation as 33 named parameters, kept in m_Parameters at fixed indexes
 * that every getter and setter relies on. Slot 20 holds the message, and set...Message picks one
 * of four Parameter objects for it. The same setter also writes the message type into slot 18 and,
 * for transparent data, the bit count into slot 19. m_encoding records GSM 7-bit or UCS2.
 * setUnicodeMessage stores the encoding in an XSer entry, and parseXSer reads it back to convert a
 * parsed TMsg into text.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;
import com.nokia.mobile.services.driver.sms.ucp.data.basic.TTLLDD;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AbstractData50 extends OperationData implements Serializable { //NOPMD

    private static Logger m_logger = Logger.getLogger(AbstractData50.class);

    private static final long serialVersionUID = 1L;

    /**
     * Used by setNumericMessage with message type 2; values up to 160 digits.
     */
    Parameter m_NMsg = new Parameter("NMsg", ParamType.NUMSTR, 160,
            "numeric message");

    /**
     * Used by setAlphanumericMessage with message type 3 and read back by getTextMessage when the
     * encoding is 0.
     */
    Parameter m_AMsg = new Parameter("AMsg", ParamType.CHARSTR_GSM7, 160,
            "alphanumeric message");

    /**
     * Used by setBinaryMessage; parseXSer also reads its parsed value as the UCS2 source text.
     */
    Parameter m_TMsg = new Parameter("TMsg", ParamType.CHARSTR, 140,
            "TD message encoded into IRA characters");

    /**
     * Shares the name "TMsg" with m_TMsg, so whichever one sits in slot 20 appears under that
     * name.
     */
    Parameter m_TMsgUCS2 = new Parameter("TMsg", ParamType.CHARSTR_USC2, 140,
            "UCS2 message encoded into IRA characters");

    /** Message encoding: 0 = GSM 7-bit, 8 = UCS2. */
    protected int m_encoding = 0;

    /**
     * Slot order is fixed: 0 recipient, 1 originator, 18 message type, 19 bit count, 20 message,
     * 30 XSer. The integer arguments are each parameter's maximum length, and slots 31 and 32 have
     * length 0.
     */
    public AbstractData50(int anOperationId) {
        super(33, anOperationId);

        m_Parameters[0] = new Parameter("AdC", ParamType.NUMSTR, 16,
                "Address code recipient for the SM");
        m_Parameters[1] = new Parameter("OAdC", ParamType.NUMSTR, 22,
                "Address code originator");
        m_Parameters[2] = new Parameter("AC", ParamType.NUMSTR, 16,
                "Authentication code orginator");
        m_Parameters[3] = new Parameter("NRq", ParamType.NUMCHAR, 1,
                "Notification Request");
        m_Parameters[4] = new Parameter("NAdC", ParamType.NUMSTR, 16,
                "Notification Address");
        m_Parameters[5] = new Parameter("NT", ParamType.NUMCHAR, 1,
                "Notification Type");
        m_Parameters[6] = new Parameter("NPID", ParamType.NUMCHAR, 4,
                "Notification PID value");
        m_Parameters[7] = new Parameter("LRq", ParamType.NUMCHAR, 1,
                "Last Resort Address request");
        m_Parameters[8] = new Parameter("LRAd", ParamType.NUMSTR, 16,
                "Last Resort Address");
        m_Parameters[9] = new Parameter("LPID", ParamType.NUMCHAR, 4,
                "Last Resort Address PID value");
        m_Parameters[10] = new Parameter("DD", ParamType.NUMCHAR, 1,
                "Deferred Delivery request");
        m_Parameters[11] = new Parameter("DDT", ParamType.NUMCHAR, 10,
                "Deferred Delivery time in DDMMYYHHmm");
        m_Parameters[12] = new Parameter("VP", ParamType.NUMCHAR, 10,
                "Validity period in DDMMYYHHmm");
        m_Parameters[13] = new Parameter("RPID", ParamType.NUMSTR, 4,
                "Replace PID value");
        m_Parameters[14] = new Parameter("SCTS", ParamType.NUMSTR, 12,
                "Service Centre Time Stamp in DDMMYYHHmm");
        m_Parameters[15] = new Parameter("Dst", ParamType.NUMCHAR, 1,
                "Delivery status");
        m_Parameters[16] = new Parameter("Rsn", ParamType.NUMCHAR, 3,
                "Reason code");
        m_Parameters[17] = new Parameter("DSCTS", ParamType.NUMSTR, 12,
                "Delivery time stamp in DDMMYYHHmm");
        m_Parameters[18] = new Parameter("MT", ParamType.NUMCHAR, 1,
                "Message Type");
        m_Parameters[19] = new Parameter("NB", ParamType.NUMCHAR, 4,
                "No. of bits in Transparent Data (TD) message");
        // the message parameter is set by the set...Message methods
        m_Parameters[20] = null;
        m_Parameters[21] = new Parameter("MMS", ParamType.NUMCHAR, 1,
                "More Message to Send (to the same SME)");
        m_Parameters[22] = new Parameter("PR", ParamType.CHAR, 1,
                "Priority Request");
        m_Parameters[23] = new Parameter("DCs", ParamType.NUMCHAR, 1,
                "Deprecated. Data Coding scheme");
        m_Parameters[24] = new Parameter("MCLs", ParamType.NUMCHAR, 1,
                "Message Class");
        m_Parameters[25] = new Parameter("RPI", ParamType.NUMCHAR, 1,
                "Reply Path");
        m_Parameters[26] = new Parameter("CPg", ParamType.NUMSTR, 1,
                "(reserved for Code Page)");
        m_Parameters[27] = new Parameter("RPLy", ParamType.NUMCHAR, 1,
                "(reserved for Reply type)");
        m_Parameters[28] = new Parameter("OTOA", ParamType.NUMCHAR, 4,
                "Originator Type of Address");
        m_Parameters[29] = new Parameter("HPLMN", ParamType.NUMSTR, 16,
                "Home PLMN Address");
        m_Parameters[30] = new Parameter("XSer", ParamType.NUMSTR, 400,
                "Extra Services");
        m_Parameters[31] = new Parameter("RES4", ParamType.NUMSTR, 0,
                "(reserved for future use)");
        m_Parameters[32] = new Parameter("RES5", ParamType.NUMSTR, 0,
                "(reserved for future use)");
    }

    /* Copying constructor */
    protected AbstractData50(AbstractData50 anInstance) {
        // Gives each non-null slot and each message parameter its own new Parameter built from the
        // source, and copies the encoding; slot count and operation type come from the source.
        super(anInstance.m_Parameters.length, anInstance.getOperationType());
        for (int i = 0; i < anInstance.m_Parameters.length; i++) {
            if (anInstance.m_Parameters[i] != null) {
                m_Parameters[i] =
                        new Parameter(anInstance.m_Parameters[i]);
            }
        }
        if (anInstance.m_NMsg != null) {
            m_NMsg = new Parameter(anInstance.m_NMsg);
        }
        if (anInstance.m_AMsg != null) {
            m_AMsg = new Parameter(anInstance.m_AMsg);
        }
        if (anInstance.m_TMsg != null) {
            m_TMsg = new Parameter(anInstance.m_TMsg);
        }
        if (anInstance.m_TMsgUCS2 != null) {
            m_TMsgUCS2 = new Parameter(anInstance.m_TMsgUCS2);
        }
        m_encoding = anInstance.m_encoding;
    }

    /**
     * Slot 0; any ParamConstraintsException comes from Parameter.setValue.
     */
    public void setDestinationAddress(String aAddress) throws ParamConstraintsException {
        m_Parameters[0].setValue(aAddress);
    }

    public String getDestinationAddress() {
        return m_Parameters[0].getValue();
    }

    public void setOriginAddress(String aAddress) throws ParamConstraintsException {
        m_Parameters[1].setValue(aAddress);
    }

    public String getOriginAddress() {
        return m_Parameters[1].getValue();
    }

    /**
     * Parses VP with the pattern ddMMyyHHmm; returns null, after logging, when VP is absent or
     * does not parse.
     */
    public Date getValidityPeriod() {
        String value = getParameter("VP");
        Date result = null;
        if (value != null) {
            try {
                result = new SimpleDateFormat("ddMMyyHHmm").parse(value);
            } catch (ParseException pe) {
                m_logger.error("parse exception '" + value + "'", pe);
            }
        }
        return result;
    }

    /**
     * SCTS is parsed with seconds, 12 digits, which matches the slot's length of 12; null when
     * absent or unparsable.
     */
    public Date getDeliveryTime() {
        String value = getParameter("SCTS");
        Date result = null;
        if (value != null) {
            try {
                result = new SimpleDateFormat("ddMMyyHHmmss").parse(value);
            } catch (ParseException pe) {
                m_logger.error("parse exception '" + value + "'", pe);
            }
        }
        return result;
    }

    public void setXSer(String aValue) throws ParamConstraintsException {
        setParameter("XSer", aValue);
    }

    /**
     * Returns XSer parameter
     *
     * @return XSer
     */
    public String getXSer() {
        return getParameter("XSer");
    }

    /**
     * Only the type, the value and slot 20 change; NB and m_encoding stay as they were.
     */
    public void setNumericMessage(String aMessage) throws ParamConstraintsException {
        setParameter("MT", "2");
        m_NMsg.setValue(aMessage);
        m_Parameters[20] = m_NMsg;
    }

    /**
     * Message type 3 puts the GSM 7-bit parameter into slot 20.
     */
    public void setAlphanumericMessage(String aMessage) throws ParamConstraintsException, DriverException {
        setParameter("MT", "3");
        m_AMsg.setValue(aMessage);
        m_Parameters[20] = m_AMsg;
    }

    /**
     * Chooses by m_encoding, not by what slot 20 holds: 0 gives the alphanumeric value, 8 the UCS2
     * value, and any other encoding null.
     */
    public String getTextMessage() {
        if(m_encoding == 0) {
            if (m_AMsg != null) {
                return m_AMsg.getValue();
            }
        } else if (m_encoding == 8) {
            if (m_TMsgUCS2 != null) {
                return m_TMsgUCS2.getValue();
            }
        }
        return null;
    }

    public void setUnicodeMessage(String aMessage) throws ParamConstraintsException, DriverException {
        setParameter("MT", "4");
        // NB counts 16 bits per character, so an 8-character string gives "128".
        setParameter("NB", Integer.toString(aMessage.length() * 16));
        m_TMsgUCS2.setValue(aMessage);
        m_Parameters[20] = m_TMsgUCS2;
        m_encoding = 8;
        // With no XSer yet the result is only the new data coding entry; otherwise type 2 entries
        // are removed before it is appended.
        String xser = getXSer();
        if(null == xser) {
            xser = "";
        } else {
            StringBuffer kept = new StringBuffer();
            // Kept entries are rejoined through getText in their original order.
            Iterator it = TTLLDD.getTTLLDDList(xser).iterator();
            while (it.hasNext()) {
                TTLLDD tld = (TTLLDD) it.next();
                if (tld.getType() != 2) {
                    kept.append(tld.getText());
                }
            }
            xser = kept.toString();
        }
        // Appends a data coding entry built with 8 to the existing XSer, after dropping any earlier
        // data coding entry.
        TTLLDD gsmDCS = XSer.createGSMDCS((byte) 8);
        xser = xser + gsmDCS.getText();
        setXSer(xser);
    }

    /**
     * NB counts 4 bits per character, so "0A1B" gives "16"; m_encoding is left unchanged.
     */
    public void setBinaryMessage(String aMessage) throws ParamConstraintsException {
        setParameter("MT", "4");
        setParameter("NB", Integer.toString(aMessage.length() * 4));
        m_TMsg.setValue(aMessage);
        m_Parameters[20] = m_TMsg;
    }

    /**
     * Returns slot 20 only when the message type in slot 18 is "3" or "4"; type "2", numeric,
     * gives null.
     */
    public String getAlphanumericMessage() {
        if (m_Parameters[18].getValue().equals("3")) {
            return m_Parameters[20].getValue();
        } else if (m_Parameters[18].getValue().equals("4")) {
            return m_Parameters[20].getValue();
        } else {
            return null;
        }
    }

    /**
     * Slot 30 holds TTLLDD entries. An entry of type 2 carries the encoding in its first data
     * byte. If no UCS2 entry is found, false lets the raw token be stored by the default handling.
     */
    protected boolean parseXSer(int aIndex, String aToken) throws ParamConstraintsException {
        if (aIndex == 30) {
            List list = TTLLDD.getTTLLDDList(aToken);
            m_logger.debug("" + list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                TTLLDD tld = (TTLLDD) it.next();
                if (tld.getType() == 2 && tld.getData() != null) {
                    // The first data byte becomes the encoding even when it is not 8; a later type
                    // 2 entry overwrites it, and only 8 ends the loop with true.
                    m_encoding = tld.getData()[0];
                    // UCS2 encoded transparent message. This reuses the TMsg value already parsed
                    // into slot 20, so it only works because slot 20 comes before slot 30.
                    if (m_encoding == 8) {
                        m_TMsgUCS2.setValue(CharacterMapper.convertUCS2ToString(m_TMsg.getValue()));
                        m_Parameters[20] = m_TMsgUCS2;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only after setUnicodeMessage or after parseXSer read encoding 8.
     */
    public boolean isUnicode() {
        if (8 == m_encoding) {
            return true;
        }
        return false;
    }
}
