package com.nokia.mobile.services.driver.sms.cimd2.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.data.PDU;
import com.nokia.mobile.services.driver.sms.common.encoding.GSMInt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This object represents a Protocol Data Unit of the <code>CIMD2</code>
 * protocol.
 */
public class CIMD2PDU implements PDU, Serializable {

    private static final Logger m_logger = Logger.getLogger(CIMD2PDU.class);

    private static final long serialVersionUID = 1L;

    private static long m_serial = 0;

    // Identifier for each CIMD2PDU
    private String m_id = null;

    // Packet number of the current PDU
    private int m_packetNumber;

    // Operation code of the current PDU
    private int m_operationCode;

    // list of CIMD2PDUParam
    private List m_parameters = new ArrayList();

    // Checksum of the PDU
    private Integer m_checksum;

    /**
     * @return String id
     */
    public String getID() {
        return m_id;
    }

    public void setID(String aID) {
        m_id = aID;
    }

    public void setOperationCode(int anOperationCode) {
        m_operationCode = anOperationCode;
    }

    /**
     * @return int Operation Code.
     */
    public int getOperationCode() {
        return m_operationCode;
    }

    /**
     * @return Integer which represents CheckSum
     */
    public Integer getChecksum() {
        return m_checksum;
    }

    public void setChecksum(Integer aChecksum) {
        m_checksum = aChecksum;
    }

    public void setHeaderData(int aOperationCode, int aPacketNumber) {
        m_operationCode = aOperationCode;
        m_packetNumber = aPacketNumber;
    }

    /**
     * No Args constructor;
     */
    public CIMD2PDU() {
        setID("CIMD2:" + getSerialNo());
    }

    /**
     * Copy constructor
     * 
     * @param aPDU
     */
    public CIMD2PDU(CIMD2PDU aPDU) {
        // The copy keeps the source id instead of drawing a new serial, and it adds the same
        // parameter objects, so changing a parameter's data shows in both PDUs. The checksum is
        // not copied and stays null.
        m_id = aPDU.m_id;
        m_operationCode = aPDU.m_operationCode;
        m_packetNumber = aPDU.m_packetNumber;
        for (Iterator it = aPDU.getParameters().iterator(); it.hasNext();) {
            CIMD2PDUParam param = (CIMD2PDUParam) it.next();
            this.addParameter(param);
        }
    }

    /**
     * Constructor.
     * 
     * @param anOperationCodoe
     */
    public CIMD2PDU(int anOperationCodoe) {
        setID("CIMD2:" + getSerialNo());
        m_operationCode = anOperationCodoe;
    }

    /**
     * Constructor.
     * 
     * @param anOperationCode
     * @param aPacketNumber
     */
    public CIMD2PDU(int anOperationCode, int aPacketNumber) {
        setID("CIMD2:" + getSerialNo());
        m_operationCode = anOperationCode;
        m_packetNumber = aPacketNumber;
    }

    /**
     * This method sets parameter data to the parameter based on the Type Id.
     * 
     * @param aType
     * @param aValue
     */
    public void setParameter(int aType, String aValue) {
        CIMD2PDUParam par = getParameter(aType);
        byte[] btable = null;
        try {
            // ISO-8859-1 gives one byte per character. Characters above U+00FF become '?'.
            btable = aValue.getBytes("ISO-8859-1");
        } catch (Exception ex) {
            throw new RuntimeException("JVM doesn't support ISO-8859-1.");
        }
        // Updating the one existing parameter in place keeps its position in the list, and no
        // duplicate is created. A null value throws NullPointerException.
        if (par == null)
            addParameter(aType, btable);
        else
            par.setData(btable);
    }

    /**
     * This method sets parameter data as a byte array.
     * 
     * @param aType
     * @param aData
     */
    public void setParameter(int aType, byte[] aData) {
        CIMD2PDUParam par = getParameter(aType);
        if (par == null)
            addParameter(aType, aData);
        else
            par.setData(aData);
    }

    /**
     * This method gets Parameter value based on the type Id.
     * 
     * @param aTypeId
     * @return the parameter value, or null if there is no such parameter
     */
    public String getParameterValue(int aTypeId) {
        CIMD2PDUParam result = getParameter(aTypeId);
        if (result == null)
            return null;
        else {
            try {
                return new String(result.getData(), "ISO-8859-1");
            } catch (Exception ex) {
                throw new RuntimeException("JVM doesn't support ISO-8859-1.");
            }
        }
    }

    /**
     * This method gets Parameter based on the type Id.
     * 
     * @param aTypeId
     * @return CIMD2PDUParam
     */
    public CIMD2PDUParam getParameter(int aTypeId) {
        // More than one parameter with this type id throws IllegalArgumentException, so every
        // single-value getter and setter fails on a PDU holding duplicates.
        List params = getMultiParameter(aTypeId);
        if (params.size() == 0)
            return null;
        else if (params.size() == 1)
            return (CIMD2PDUParam) params.get(0);
        else
            throw new IllegalArgumentException("Multiple parameters " + params
                    + "found for this type id=" + aTypeId);

    }

    /**
     * This method gets List of parameters based on the type Id.
     * 
     * @param aTypeId
     * @return list of matching CIMD2PDUParam
     */
    public List getMultiParameter(int aTypeId) {
        // Returns a new list in insertion order, empty when nothing matches, so callers may change
        // it freely.
        List result = new ArrayList();
        for (Iterator it = m_parameters.iterator(); it.hasNext();) {
            CIMD2PDUParam param = (CIMD2PDUParam) it.next();
            if (param.getId() == aTypeId)
                result.add(param);
        }
        return result;
    }

    /**
     * This method increments and returns the serial number.
     * 
     * @return long m_serial
     */
    private static final synchronized long getSerialNo() {
        // Synchronized, so concurrent constructors never share a number. The first PDU gets id
        // "CIMD2:1". The counter is static and is not serialized.
        return ++m_serial;
    }

    public int getPacketNumber() {
        return m_packetNumber;
    }

    public void setPacketNumberIntValue(int aNumberIntValue) {
        // Stores the value in its three-digit GSM integer encoding. setPacketNumber stores its
        // argument unconverted, and getPacketNumber returns the encoded form.
        m_packetNumber = GSMInt.int2gsmInt(aNumberIntValue, 3);
    }

    /**
     * This method sets packet number of the PDU.
     * 
     * @param aValue
     */
    public void setPacketNumber(int aValue) {
        // The value is taken as already encoded. Plain ints go through setPacketNumberIntValue.
        m_packetNumber = aValue;
    }

    public int getPacketNumberIntValue() {
        return GSMInt.gsmInt2int(m_packetNumber, 3);
    }

    public void addParameter(int aTypeId, byte[] aContent) {
        CIMD2PDUParam p = new CIMD2PDUParam(aTypeId, aContent);
        addParameter(p);
    }

    public void addParameter(int aTypeId, String aData) {
        CIMD2PDUParam p = new CIMD2PDUParam(aTypeId, aData);
        addParameter(p);
    }

    public void addParameter(CIMD2PDUParam aParam) {

        // Appends without checking for an existing id. A second parameter with the same id makes
        // getParameter and setParameter throw for that id.
        m_parameters.add(aParam);
    }

    /**
     * @return Collection
     */
    public Collection getParameters() {
        // This is the live list, and changes to it change the PDU.
        return m_parameters;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("id=");
        result.append(m_id);

        result.append(",operationCode=");
        // Operation code is decoded as two digits here. getPDUInfo prints the stored value
        // unconverted.
        result.append(GSMInt.gsmInt2int(m_operationCode, 2));

        // Packet number 0 means unset and is left out of the text.
        if (m_packetNumber != 0) {
            result.append(",packetNumber=");
            result.append(GSMInt.gsmInt2int(m_packetNumber, 3));
        }
        result.append(",params=[");
        for (Iterator it = m_parameters.iterator(); it.hasNext();) {
            CIMD2PDUParam param = (CIMD2PDUParam) it.next();
            result.append(param);
            if (it.hasNext())
                result.append(",");

        }
        result.append("],checksum=" + m_checksum);
        return result.toString();
    }

    /**
     * @return byte[]
     */
    public byte[] toBytes() {
        return CIMD2PDUCodec.getBytes(this);
    }

    public String getPDUInfo() {
        return "operationType=" + m_operationCode;
    }

}
