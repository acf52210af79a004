package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.sms.ucp.data.basic.TTLLDD;

public class XSer
{
    /* UDH for GSM Concatenated message. */
    public static final byte XSER_TYPE_GSM_UDH = 1;
    
    /* Data coding scheme. */
    public static final byte XSER_TYPE_GSM_DCS = 2;
	
	/**
	 * Information element identifier of a concatenated short message.
	 */
	public static final byte IEI_CONCATENATED_SHORT_MESSAGE = 0;
	
	/**
	 * The DSC values used by UCP
	 */
	//GSM 7 bit encoding:
	public static final byte DSC_ENCODING_GSM7 = 0;
	
	//8 bit data:
	public static final byte DSC_ENCODING_8_BIT_DATA = 4;
	         
	//Unicode:
	public static final byte DSC_ENCODING_UCS2 = 8;
    
    public static TTLLDD createGSMUDH(byte aReferenceNo, byte aMaxNo, byte aSeqNo) 
    {
    	TTLLDD csm = new TTLLDD(IEI_CONCATENATED_SHORT_MESSAGE);
  		byte[] csmData = new byte[3];
  		csmData[0] = aReferenceNo;
  		csmData[1] = aMaxNo;
  		csmData[2] = aSeqNo;
  		csm.setData(csmData);
  		
  		byte[] csmBytes = csm.getBytes();
  		
  		int udhl = csmBytes.length;
  		byte[] result = new byte[1+csmBytes.length];
  		result[0] = (byte) udhl;
  		System.arraycopy(csmBytes, 0, result, 1, csmBytes.length);
  		
        return new TTLLDD(XSER_TYPE_GSM_UDH, result);
    }
    
    public static TTLLDD createGSMDCS(byte encoding) 
    {
        TTLLDD result = new TTLLDD(XSER_TYPE_GSM_DCS);
        byte[] data = new byte[] { encoding };
        result.setData(data);
        return result;
    }

}
