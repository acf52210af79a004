package com.nokia.mobile.services.driver.sms.cimd2.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;
import com.nokia.mobile.services.driver.sms.common.encoding.GSMInt;

import java.io.Serializable;

/**
 * Representation of one CIMD2PDU parameter.
 * 
 */
public class CIMD2PDUParam implements Serializable
{
	/** Logger instance */
	private static final Logger m_logger =
		Logger.getLogger(CIMD2PDUParam.class);
	
	/** Serial verison ID */
	private static final long serialVersionUID = 1L;

	 /** The CIMD2 parameter id. */
    private int m_typeId;
        
    /** Data stored in format of byte arrray. */
    private byte[] m_data;

	/**
	 * Sets data as array of bytes.
	 * 
	 * @param aData -data
	 */
	public void setData(byte[] aData)
	{
		// Stores the caller's array without copying it, so later changes to that array show up in
		// this param.
		m_data = aData;
	}
	
	/**
	 * Returns data as array of bytes.
	 * 
	 * @return data
	 */
	public byte[] getData()
	{
		return m_data;
	}
	
	/**
	 * Returns parameter data as String.
	 * 
	 * @return parameter data as String or null, if data was not set or set to null
	 */
	public String getDataAsString()
	{
		String result = null;
		
		if (m_data != null)
		{
			// Decodes with the platform default charset, so bytes outside ASCII may read
			// differently on other JVMs.
			result = new String(m_data);
		}
		
		return result;
	}

    /**
	 * Returns the CIMD2 parameter id.
	 * 
	 * @return id
	 */
    public int getId()
    {
        return m_typeId;
    }

    /**
     * Creates param instance with specified type id.
     * 
     * @param aTypeId - parameter type id
     * @param aData -data to store in param
     */
    public CIMD2PDUParam(int aTypeId, byte[] aData)
    {
        m_typeId = aTypeId;
        m_data = aData;         
    }

    /**
	 * Creates param instance with specified type id.
	 * 
	 * @param aTypeId - parameter type id
	 * @param aData -data to store in param
	 */
	public CIMD2PDUParam(int aTypeId, String aData)
	{
        m_typeId = aTypeId;
        if (aData != null)
        {
        	// Encodes with the platform default charset. A null string leaves m_data null, which
        	// getBytes writes as an empty value.
        	m_data = aData.getBytes();
        }
    }

    /**
	 * Creates param instance as deep-copy of other param.
	 * 
	 * @param aParam -source of param to be copied
	 */
	public CIMD2PDUParam(CIMD2PDUParam aParam)
	{
    	m_typeId = aParam.m_typeId;
    	if (aParam.m_data != null)
    	{
	    	// Copying the array keeps the two params independent. A null source array stays null.
	    	m_data = new byte[aParam.m_data.length];
	    	System.arraycopy(aParam.m_data, 0, m_data, 0, aParam.m_data.length);
    	}
	}
      
    /**
     * Returns param as array of bytes.
     * 
     * @return param as binary format
     */
    public byte[] getBytes()
    {
        byte[] result = new byte[getBytesSize()];
        
        int position = 0;
        
        // write id
        ASCIIUtil.writeASCII3Int(result, m_typeId, position);
        // The id always takes exactly three bytes, which matches the 3 assumed in getBytesSize.
        position += 3;
        
        // write separator :
        result[position] = 58;
        position++;

        // write value
        if (m_data != null)
        {
            System.arraycopy(m_data, 0, result, position, m_data.length);
        }
        
        // write separator TAB
        result[result.length - 1] = 9;
                
        // return
        return result;
    }
   
    /**
     * Returns size of binary representation of parameter.
     * 
     * @return size in bytes
     */
    public int getBytesSize()
    {
        int dataSize = m_data != null 
        	? m_data.length : 0; 
        
        // id,':','data',tabulator
        return 3 + 1 + dataSize + 1;
    }
    
    /**
     * Returns param as string.
     * 
     * @return param as text format
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        
        result
        	.append("paramType=")
        	.append(GSMInt.gsmInt2int(m_typeId, 3))
        	.append(",data='")
        	.append(m_data != null ? new String(m_data) : "")
        	.append("'");
        
        return result.toString();
    }
}
