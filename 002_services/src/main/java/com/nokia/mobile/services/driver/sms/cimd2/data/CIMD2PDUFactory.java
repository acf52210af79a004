package com.nokia.mobile.services.driver.sms.cimd2.data;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverNotSupportedException;
import com.nokia.mobile.services.api.sms.InformationElement;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;
import com.nokia.mobile.services.driver.sms.common.encoding.HexParser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A factory class used to create CIMD2PDU instances. 
 * 
 */
public class CIMD2PDUFactory  {
    /**
     * The Logger object used to log information about this class.
     */
    private static final Logger m_logger = 
        Logger.getLogger(CIMD2PDUFactory.class);
    
    /**
     * The singleton instance of this factory.
     */
    private static CIMD2PDUFactory m_instance;
    
    /** If true than do charset conversion else leave charset 
     * conversion to CIMD2 server
     */
    private boolean m_convert = true;
    
    /**
     * An internal reference number used for concatenated SMSs.
     */
    private volatile byte m_concatenatedSMSReferenceNumber = 0;   
       
    /**
     * Returns the current value and then advances it within a byte, so 127 is followed by -128 and
     * -1 by 0. 256 values pass before one repeats.
     */
    public synchronized byte nextConcatenatedSMSRefNumber()
    {
    	byte result = m_concatenatedSMSReferenceNumber;
    	m_concatenatedSMSReferenceNumber = (byte) 
            ((m_concatenatedSMSReferenceNumber + 1) & 0xFF);
    	return result;
    }   
    
    /**
     * Set the charset convert flag
     * @param aValue if true then do charset conversion before send
     */
    public void setConvert(boolean aValue)
    {
    	m_convert = aValue;
    }
    
    /**
     * Lazily created under the class lock, so all callers share one factory and one reference
     * counter.
     */
    public static synchronized CIMD2PDUFactory getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new CIMD2PDUFactory();
        }
        
        return m_instance; 
    }
    
    /**
     * Creates a PDU for a login operation.
     * 
     * @param aUsername the user identity
     * @param aPassword the password
     * @return the login PDU
     */
    public CIMD2PDU createLoginPDU(String aUsername, String aPassword)
    {
        // Login always uses packet number 0.
        CIMD2PDU mesg = new CIMD2PDU(12337, 0);
        mesg.addParameter(3158320, aUsername);
        mesg.addParameter(3158321, aPassword);
        return mesg;
    }
    
    public Collection createSubmitPDU(SMSMessage aMsg)
    				throws DriverException {
    	// The template collects the address parameters, and every part is then copied from it.
    	CIMD2PDU templatePDU = new CIMD2PDU(12339);
    	return createMessagePDU(templatePDU, aMsg);
    }
    
    public Collection createMessagePDU(CIMD2PDU aTemplatePDU, 
                                    SMSMessage aMsg)
                throws DriverException
    {
        Collection pdus;
        
        // A null message fails both checks and is reported as "null".
        if ((aMsg instanceof SMSTextMessage) == false
            && (aMsg instanceof SMSBinaryMessage) == false)
        {
            throw new DriverNotSupportedException(
                aMsg != null ? aMsg.getClass().getName() : aMsg + "");
        }  
        
        // Each recipient gets its own destination parameter, in array order.
        String []data = aMsg.getTO();
        if (data != null)
        {
            for(int i = 0; i < data.length; i++)
            {
                // Destination address
                aTemplatePDU.addParameter(3158577, data[i]);
            }
        }
       
        
        String from = aMsg.getFROM();
        if (from != null)
        {
            // Originator address
            aTemplatePDU.addParameter(3158579, from);
        }
        
         
        // The parameter is added only when the flag is set; otherwise it is left out.
        if (aMsg.getDRFlag() == true)
        {
            int flagValue = 62;
            int flagValueAscii = ASCIIUtil.getASCIIInt(flagValue);
            // Status report request
            aTemplatePDU.addParameter(3159350, 
                            ASCIIUtil.getASCIIIntBytes(flagValueAscii));
        }
                        
        if (aMsg instanceof SMSTextMessage)
        {
            pdus = createMessageTextPDU(aTemplatePDU, 
                    (SMSTextMessage) aMsg);
        }
        else
        {
            pdus = createMessageBinaryPDU(aTemplatePDU, 
                    (SMSBinaryMessage) aMsg);
            
        }        
        return pdus;
    }
       
    
    
    /** Calculates how many user data characters the UDH takes
     * in a text SMS
     * 
     * @param udh the user data header, may be null
     * @param anEncoding the text encoding
     * @return the UDH size in user data characters
     */
    private int getUdhSizeForText(UserDataHeader udh, String anEncoding)
    {
    	/* For GSM default alphabet encoding the UDH bytes take
    	 * udhSize*8/7 septets, rounded up.
    	 * For UCS2 the UDH size is rounded up to an even number of bytes
    	 * and counted in hex characters.
    	 */   	 
    	int result = 0;
    	// A UDH without IEs counts as 0.
    	if (udh != null && udh.getIECount() != 0)
    	{
    		result = udh.getBytes().length;
    	}
		
	   	// UCS2 example: 5 UDH bytes round to 6 and take 12 hex characters.
	   	if ("UCS2".equals(anEncoding))
	   	{
	   		if(result%2 != 0) {
	   			result++;
	   		}
	   		result *= 2;
	   	}
	   	else
	   	{
	   		// GSM example: 6 UDH bytes are 48 bits, so 48/7 = 6 with 6 left over, giving 7
	   		// septets.
	   		result = (result*8/7) + ((result*8)%7 == 0 ? 0 : 1);
	   	}
	   	return result;
    }
    
    
    
    /**
     * Splits the text into PDUs that fit beside the UDH. This adds a UDH and a concatenation IE to
     * aTextMsg when needed. Null text throws, and empty text gives an empty collection.
     */
    public Collection createMessageTextPDU(CIMD2PDU aTemplatePDU, 
                                SMSTextMessage aTextMsg)
                                            throws DriverException
    {
    	Collection result = new ArrayList();
    	
        String toBeSentText = aTextMsg.getText();
        if (toBeSentText == null)
        {
            throw new DriverException("Empty content exception");
        }
        
        byte concatenatedSMSReferenceNumber = 0;
        int totalParts = 0;        
        int currentPart = 1;
        String userData = null;
        int concatenatedIndex = getConcatenatedIEIndex(aTextMsg);
        UserDataHeader udh= aTextMsg.getUserDataHeader();
        String dataCodingScheme = null;    
        // Any value other than "UCS2", null included, selects the GSM path.
        String encoding = (String) aTextMsg.getParam("SMS_TEXT_ENC");
       
        // How many characters are going to be densed into SMS        
        int maxUserDataSize;
        int userDataParamType;

        if("UCS2".equals(encoding))
        {	
        	dataCodingScheme = "8";
        	// User data binary
        	userDataParamType = 3158836;
        	// 280 hex characters carry 140 bytes.
        	maxUserDataSize = 280;
        	// By default toBeSentText is unicode string
        	try
        	{
        		// Three steps: 
        		// 1) Convert to bytes 
        		// 2) Make a hex
        		// 3) Store the result in UD_BIN
        		byte []bytes = null;
                bytes = toBeSentText.getBytes("UTF-16BE");
                toBeSentText = HexParser.bytes2hex(
                        bytes, 0, bytes.length);
        	}
        	catch(Exception ex)
        	{
        		throw new DriverException("could convert message "
                    + "to UTF-16BE bytes");
        	}
        }
        else
        {
            // GSM charset is the default coding scheme
            userDataParamType = 3158835;
        	// When conversion is off the text is sent unchanged.
        	if(m_convert)
        	{
        		CIMD2CharsetConverter cconverter =
        			CIMD2CharsetConverter.getInstance();
        		toBeSentText = cconverter.unicodeTogsm(
        				toBeSentText.toCharArray());
        	}
        	maxUserDataSize = 160;
        }
        
        // The GSM path sets no DCS parameter.
        if (dataCodingScheme != null) {
        	aTemplatePDU.setParameter(3158832, 
        			dataCodingScheme);
        }
        
        int maxUserDataSizeWithoutUDH = maxUserDataSize;
        int udhSize = getUdhSizeForText(udh, encoding);
        if (m_logger.isDebugEnabled())
        {
            m_logger.debug("udh " + udh);
            m_logger.debug("udhSize " + udhSize);
        }
        maxUserDataSize -= udhSize;

        if(udh != null && udh.getIECount() != 0)
        {        	
        	udh.getBytes();
        }

        boolean udhSizeChanged = false;
        if(toBeSentText.length() > maxUserDataSize)
        {        	
	        // A reference number is drawn only for multipart text.
	        concatenatedSMSReferenceNumber = 
	            (byte) nextConcatenatedSMSRefNumber();      

	        // We have concatenated SMS if we get that far
	        if (udh == null)
	        {
	       			udh = new UserDataHeader();
	       			aTextMsg.setUserDataHeader(udh);
	       			udhSizeChanged = true;
	        }                    
	        // An existing concatenation IE is reused. A new one is added with totalParts 0 only so
	        // the UDH size is right; the real counts are written per part by updateConcatenatedIE.
	        if(concatenatedIndex == -1)
	        {
	        	UserDataHeader.ConcatenatedSMS ie = 
                    new UserDataHeader.ConcatenatedSMS(
                            concatenatedSMSReferenceNumber,
                            totalParts,
                            currentPart);
	            concatenatedIndex = udh.addIE(ie);
	            udhSizeChanged = true;
	        }	        
	    }
        
        // If UDH has changed recalculate the udhSize        
        if(udhSizeChanged) {
    		// The limit is recomputed from the original size so the old UDH is not subtracted
    		// twice.
    		udhSize = getUdhSizeForText(udh, encoding);
            m_logger.debug("udh " + udh);
            m_logger.debug("udhSize " + udhSize);        			    			
			maxUserDataSize = maxUserDataSizeWithoutUDH - udhSize;
        }	    
		       
		// UCS2 example: 280 - 14 = 266 becomes 264, so no part splits a 4-character group. A UDH
		// filling the whole limit leaves 0, and the modulo below then throws ArithmeticException.
		if ("UCS2".equals(encoding))
		{
			// Each UCS2 char is written as 4 hex chars
			maxUserDataSize = (maxUserDataSize / 4)*4;
		}
		
		// Count a last part holding the remainder
		if(toBeSentText.length()%maxUserDataSize > 0) 
		{
			// Example: 200 characters with a limit of 153 give 1 for the remainder of 47, plus
			// 200/153 = 1, so 2 parts.
			totalParts = 1;
		}		

		if(m_logger.isDebugEnabled())
		{
			m_logger.debug("maxUserDataSize " + maxUserDataSize);
		}
		// Add the full parts
		totalParts += toBeSentText.length()/maxUserDataSize;
       
        while (toBeSentText != null && toBeSentText.length() > 0)
        {
            CIMD2PDU pdu = new CIMD2PDU(aTemplatePDU);
            
            // Every part but the last is exactly maxUserDataSize long.
            if (toBeSentText.length() > maxUserDataSize)
            {
                userData = toBeSentText.substring(0, maxUserDataSize);
                toBeSentText = toBeSentText.substring(maxUserDataSize);
            }
            else
            {
                userData = toBeSentText;
                toBeSentText = null;
            }
            
            // The IE is updated in the message's own UDH before it is serialised below, so each
            // part carries its own part number.
            if (totalParts > 1)
            {
            	// Set the current part number into the concatenation IE
                updateConcatenatedIE(concatenatedIndex, aTextMsg, 
                    concatenatedSMSReferenceNumber,
                    totalParts, currentPart);
            }
        	// The UDH, including any concatenation IE, is copied into every part.
        	if (udh != null)
	        {
	        	// Make a hex out of binary udh
	        	byte [] bytes = udh.getBytes();
	        	String udhText = HexParser.bytes2hex(
	        			bytes, 0, bytes.length);
	            pdu.addParameter(new CIMD2PDUParam(3158834, 
	            		udhText));
	        }
	        pdu.setParameter(userDataParamType, userData);
	        
	        result.add(pdu);
	        currentPart++;
        }
        
        return result;
    }

    
    
    /**
     * Returns the index of the first IE with id 0, or -1 when there is no UDH or no such IE.
     */
    private int getConcatenatedIEIndex(SMSMessage aSMSMessage) 
    {
    	int result = -1;
        if (aSMSMessage.getUserDataHeader() != null)
        {
        	UserDataHeader udh = aSMSMessage.getUserDataHeader();
        	for (int i = 0; i < udh.getIECount(); i += 1) {
        		InformationElement ie = udh.getIE(i);         
        		// 0 is the concatenated SMS IE id
        		if (ie.getId() == 0) {
        			result = i;
        			break;
        		}
        	} 
        }
        return result;
    }
    
    /**
     * Up to 140 bytes, UDH included, go in one PDU without a concatenation IE; longer data is
     * split. This may add a UDH and an IE to aBinaryMsg.
     */
    public Collection createMessageBinaryPDU(CIMD2PDU aTemplatePDU, 
                                            	SMSBinaryMessage aBinaryMsg)
                throws DriverException
    {
    	// Data coding scheme
    	aTemplatePDU.addParameter(3158832, "245");
    	    	
    	Collection result = new ArrayList();
    	int currentPart = 1;
      
    	UserDataHeader udh= aBinaryMsg.getUserDataHeader();
    	byte [] udhBytes = null;
    	
    	byte[] binaryData = aBinaryMsg.getBytes();
    	
        if (binaryData != null)
        {               
            if (binaryData.length
                + (udh != null ? udh.getBytes().length : 0) > 140)
            {
            	// How many bytes are going to be densed into SMS         	
                int maxUserDataSize2 = 140;
            	byte concatenatedSMSReferenceNumber = 
                    (byte) nextConcatenatedSMSRefNumber();
            	
            	int concatenatedIndex = 0; 
            	int totalParts = 0;
            	// Generate a partial IE just to calculate udhSize
            	if (udh == null)
        	    {
        	    	udh = new UserDataHeader();
        	    	aBinaryMsg.setUserDataHeader(udh);        	    	
        	    }

            	// After this block the index is never -1, so every part updates the IE.
            	concatenatedIndex = getConcatenatedIEIndex(aBinaryMsg);
	            
	            if (concatenatedIndex == -1)
	            {
	                // We have concatenated SMS if we get that far
	            	UserDataHeader.ConcatenatedSMS ie = 
                        new UserDataHeader.ConcatenatedSMS(
                                concatenatedSMSReferenceNumber,
                                totalParts, currentPart);                    
	                new InformationElement((byte) 0);
	                concatenatedIndex = udh.addIE(ie);
	            }
            	       	
            	udhBytes = udh.getBytes();
            	// Example: with a 6-byte UDH, 134 bytes fit per part; 300 bytes give 2 full parts
            	// plus 1 for the remainder of 32, so 3 parts.
            	maxUserDataSize2 -= udhBytes.length;            
                totalParts = binaryData.length/maxUserDataSize2;
                
                if(binaryData.length%maxUserDataSize2 > 0)
                {
                	totalParts++;
                }                
	            int binaryDataLength = binaryData.length;                                   
	            int index = 0;
	            while (index < binaryData.length)
	            {            	
	            	CIMD2PDU pdu = new CIMD2PDU(aTemplatePDU);	            	 	            	
                    if (concatenatedIndex != -1)
                    {
                        updateConcatenatedIE(concatenatedIndex,                            
                            aBinaryMsg, 
                            concatenatedSMSReferenceNumber, totalParts, 
                            currentPart);
                    }
		        	if (udh != null)
			        {
			        	// Make a hex out of binary udh
			        	byte [] bytes = udh.getBytes();
			        	String udhText = HexParser.bytes2hex(
			        			bytes, 0, bytes.length);
			            pdu.addParameter(new CIMD2PDUParam(3158834, 
			            		udhText));
			        }
	                
		        	// The last part takes whatever remains.
		        	int partLength = Math.min(binaryDataLength, 
	                    maxUserDataSize2);

		        	String textData = HexParser.bytes2hex(
	                    binaryData, index, index
	                    + partLength);
		        	
		        	pdu.addParameter(3158836, textData);
		        	binaryDataLength -= partLength;
		        	index += partLength;
		        	
		        	result.add(pdu);
		        	currentPart++;
	            }	            
            }
            else
            {
            	// An empty array still yields one PDU with empty user data.
            	String textData = HexParser.bytes2hex(
                        binaryData, 0, binaryData.length);
            	CIMD2PDU pdu = new CIMD2PDU(aTemplatePDU);

                if (udh != null)
		        {
		        	// Make a hex out of binary udh
		        	byte [] bytes = udh.getBytes();
		        	String udhText = HexParser.bytes2hex(
		        			bytes, 0, bytes.length);
		            pdu.addParameter(new CIMD2PDUParam(3158834, 
		            		udhText));
		        }
        	
	        	pdu.addParameter(3158836, textData);
	        	result.add(pdu);	        	
            }            
        }
        else
        {
            // Null binary content is rejected.
            throw new DriverException("Empty content exception");
        }
        
        return result;
    }

    /**
     *  
     * @param anIndex In-the-message index of the concatenated IE
     * @param aSMSMessage The message to be updated
     * @param aRefNo 1 byte reference number of concatenated SMSs
     * @param aTotalParts
     * @param aCurrentPart
     */
    public void updateConcatenatedIE(
    		int anIndex,
            SMSMessage aSMSMessage, 
            int aRefNo,
            int aTotalParts,
            int aCurrentPart)
    {
    	// -1 means no concatenation IE and is ignored. Otherwise the message must have a UDH.
    	if(anIndex != -1)
    	{
            UserDataHeader udh = aSMSMessage.getUserDataHeader();        	
            UserDataHeader.ConcatenatedSMS iel = 
                new UserDataHeader.ConcatenatedSMS(
                    aRefNo,
                    aTotalParts,
                    aCurrentPart);
            udh.setIE(anIndex, iel);
    	}
    }    
    
}
