package com.nokia.mobile.services.driver.sms.ucp.data.basic;

public class Octet
{
	/**
	 * The value of the octet
	 */
	private byte m_value;

	/**
	 * Constructs an octet knowing its integer value.
	 * @param aValue The value.
	 * @exception IllegalArgumentException Octet value not within range [0,255]
	 */
	public Octet(int aValue)
	{
		if (aValue < 0 || aValue > 255)
		{
			throw new IllegalArgumentException("Octet value do not belong to range [0,255]");
		}
		
		m_value = (byte)aValue;
	}

	/**
	 * Constructs an octet knowing its byte value.
	 * @param aValue The value.
	 */
	public Octet(byte aValue)
	{
		m_value = aValue;
	}

	/**
	* Constructs an octet from hexadecimal text.
	*/
	public Octet(String aText)
		throws NumberFormatException
	{
		this(Integer.parseInt(aText, 16));
	}

	public byte getValue()
	{
		return m_value;
	}
	
	public String getText()
	{
		return getOctetText(m_value);
	}

	public static String getOctetText(byte aValue)
	{
		String result = Integer.toHexString(aValue & 0xFF);
		result = result.toUpperCase();
		if (result.length()<2)
		{
			result = ("0" + result);
		}
		
		return result;
	}
	public static String getOctetText(int aValue)
	{
		return getOctetText((byte)aValue);
	}

	public static String getOctetText(String aText)
	{
		String result = null;
		
		if (aText != null)
		{
			result = aText;

			if (result.length()<2)
			{
				result = ("0" + aText);
			}
		}
		else
		{
			result = "00";
		}
		
		return result;
	}

	public String toString()
	{
		return getText();
	}

}
