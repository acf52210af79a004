package com.nokia.mobile.services.driver.sms.ucp.data.basic;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.HexUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TTLLDD provides symbolic definitions and functions for
 * TTLLDD types
 */
public class TTLLDD
{
	private final static Logger m_logger = Logger.getLogger(TTLLDD.class);
	
	/**
	 * The type
	 */
	private byte m_type;
	
	/**
	 * The value
	 */
	private byte[] m_data;

	/**
	 * Creates a new TTLLDD from its integer representation
	 * (type at index 0, length at index 1, data from index 2)
	 * @param aData - the TTLLDD values
	 */
	public TTLLDD(int[] aData)
	{
		m_type = (byte) aData[0];
		m_data = new byte[aData.length - 2];
		for (int i = 0; i < m_data.length; i++)
		{
			m_data[i] = (byte) aData[i + 2];
		}
	}
			
	/**
	 * creates a new TTLLDD
	 * @param aType - the type of TTLLDD to create
	 */
	public TTLLDD(byte aType) 
	{
		m_type = aType;
	}

	/**
	 * Get the type of this TTLLDD
	 */
	public byte getType()
	{
		return m_type;
	}
	
	/**
	 * Creates a new TTLLDD with the given data
	 * @param aType - the type of TTLLDD to create
	 * @param aData - the data to add for the TTLLDD
	 */
	public TTLLDD(byte aType, byte[] aData) 
	{
		m_type = aType;
		m_data = aData;
	}
	
	/**
	 * Set the data for this TTLLDD
	 * @param aData - the data to set for this TTLLDD
	 */
	public void setData(byte[] aData) 
	{
		m_data = aData;
	}
	
	/**
	 * Get the data for this TTLLDD
	 */
	public byte[] getData()
	{
		return m_data; 
	}
	
	/**
	 * Get the octet text for this TTLLDD
	 */
	public String getText() 
	{
		StringBuffer ttlldd = new StringBuffer();
		byte[] bytes = getBytes();
		for (int i = 0; i < bytes.length; i++)
		{
			ttlldd.append(Octet.getOctetText(bytes[i]));
		}
		
		return ttlldd.toString();
	}
	
	/**
	 * Get the octet bytes for this TTLLDD
	 */
	public byte[] getBytes() 
	{
		int bufferSize = 2 + (m_data != null ? m_data.length : 0);
		byte buffer[] = new byte[bufferSize];
		buffer[0] = m_type;
		if (m_data != null) 
		{
			buffer [1] = (byte) m_data.length;
			for (int i = 0; i < m_data.length; i++)
			{
				buffer[2 + i] = m_data[i];
			}
		}
		
		return buffer;
	}
	
	/**
	 * Get the size (in octets) of this TTLLDD
	 */
	public byte getBytesSize()
	{
		byte size =  getDataSize();
		int bufferSize = 2 + size;
				
		return (byte) bufferSize;
	}
	
	/**
	 * Get the length of data (octets) of this TTLLDD
	 */
	public byte getDataSize() 
	{
		return (m_data != null ? (byte) m_data.length : 0);
	}
	
	public static List getTTLLDDList(String aText)
	{
		List result = new ArrayList();

		int[] textData = HexUtil.decodeHexBytes(aText);
		
		int index = 0;
		int type, size;
		while (index < textData.length)
		{
			type = textData[index++];
			size = 0;
			if (index<textData.length)
				size = textData[index];
			index++;
				
			if (size>0)
			{
				TTLLDD element = new TTLLDD((byte)type);
				
				byte[] data = new byte[size];
				for (int i=0; i<data.length; ++i)
				{
					data[i] = (byte)textData[index+i];
				}
				
				element.setData(data);
				result.add(element);
				
				index+=size;
			}
		}

		return result;
	}

	public String toString()
	{
		return getText();
	}

}
