/*
 * Converts between raw CIMD2 packet bytes and CIMD2PDU objects, and maps a received PDU onto SMS
 * message objects. parse runs parseHeader, parseData and parseTrailer in that order over one
 * shared ParsePosition, so each step starts where the previous one stopped. A failure in any step
 * is tagged with the part it occurred in. getBytes goes the other way, framing the header fields
 * and each parameter's bytes between STX and ETX. createSMSMessage uses isTextPDU and getDCSValue
 * to choose between a text and a binary message, then copies the header, addresses, timestamp and
 * report flag from the parameters; the only shared state is a per-thread date format.
 */
package com.nokia.mobile.services.driver.sms.cimd2.data;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSBinaryMessage;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.api.sms.UserDataHeader;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;
import com.nokia.mobile.services.driver.sms.common.encoding.ArrayUtil;
import com.nokia.mobile.services.driver.sms.common.encoding.HexParser;
import com.nokia.mobile.services.driver.sms.common.encoding.HexUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * A codec used to parse CIMD2PDUs from byte buffers and also to create
 * buffers of bytes from CIMD2PDU. 
 */
public class CIMD2PDUCodec {
    
    /**
     * The Logger object used to log information about this class.
     */
    private static final Logger m_logger = 
        Logger.getLogger(CIMD2PDUCodec.class);
    
    /**
     * Pdu part identifier     
     */
    public static final String PART_HEADER = "HEADER";
    
    /**
     * Pdu part identifier
     */    
    public static final String PART_DATA = "DATA";
    
    /**
     * Pdu part identifier
     */    
    public static final String PART_TRAILER = "TRAILER";

    /** The date format object used during parsing of the SC timestamp 
     */    
    private static ThreadLocal dateFormatLocal = new ThreadLocal();
    		    
   
    public CIMD2PDUCodec()
    {
    }
    
    /**
     * Parses an array of bytes and creates a CIMD2PDU object.
     * 
     * @param bytes an array of bytes to be parsed
     * @return a CIMD2PDU object created from bytes
     * @throws CIMD2ParseException if parsing problems occur
     */
    public static CIMD2PDU parse(byte[] bytes)
                                            throws CIMD2ParseException
    {
        CIMD2PDU pdu = new CIMD2PDU();
        // The same position object is advanced by each step; parseData starts at offset 8, after
        // the fixed header, and parseTrailer starts wherever the parameter loop stopped.
        ParsePosition pp = new ParsePosition();
        
        try
        {
            parseHeader(pdu, bytes, pp);
        }
        catch (CIMD2ParseException pe)
        {
            // Tagging the exception with the part lets a caller tell header errors from parameter
            // or trailer errors; the exception is otherwise rethrown unchanged.
            pe.setPart(PART_HEADER);
            throw pe;
        }
        try
        {
            parseData(pdu, bytes, pp);
        }
        catch (CIMD2ParseException pe)
        {
            pe.setPart(PART_DATA);
            throw pe;
        }
        try
        {
            parseTrailer(pdu, bytes, pp);            
        }
        catch (CIMD2ParseException pe)
        {
            pe.setPart(PART_TRAILER);
            throw pe;
        }
        
        return pdu;
    }
    
    public static void parseHeader(CIMD2PDU aPDU,
                                   byte[] bytes,
                                   ParsePosition aPP)
            throws CIMD2ParseException
    {
        /**
         * 8 is at least the number of bytes required for the header
         */
        if (bytes.length < 8)
        {
            // Fewer than 8 bytes cannot hold STX, two operation code bytes, ':', three packet
            // number bytes and TAB.
            throw new CIMD2ParseException(
                          "" + ArrayUtil.getArrayAsString(bytes)
                        + " are not enough bytes " 
                        + " to construct header ");
        }
        
        // STX
        if (bytes[0] != 2)
        {
            throw new CIMD2ParseException(
                                "Incorrect character "
                                + bytes[aPP.getPosition()] + "", aPP);
        }
        aPP.inc();
        
        // The operation code is the two raw bytes combined, not their decimal value: bytes 0x12
        // and 0x34 give 0x1234.
        int operationCode = bytes[aPP.getPosition()];
        operationCode = (operationCode << 8);
        aPP.inc();
        operationCode |= bytes[aPP.getPosition()];
        aPP.inc();
        
        // ':'
        if(bytes[3] != 58)
        {
            throw new CIMD2ParseException(
                                "Incorrect character "
                                    + bytes[aPP.getPosition()], aPP);
        }        
        
        aPP.inc();
        // The packet number packs bytes 4 to 6 as high, middle and low byte of one int, so 0x01,
        // 0x02, 0x03 give 0x010203.
        int packetNumber = bytes[4];
        packetNumber = packetNumber << 16;
        aPP.inc();
        packetNumber = packetNumber | (bytes[5] << 8);
        aPP.inc();
        packetNumber = packetNumber | bytes[6];
        aPP.inc();
        
        // TAB
        if (bytes[7] != 9)
        {            
            throw new CIMD2ParseException(
                                "Incorrect character "
                                    + bytes[aPP.getPosition()], aPP);
        }
        // After the TAB the position is 8, where parseData expects the first parameter.
        aPP.inc();      
        aPDU.setHeaderData(operationCode, packetNumber);               
    }
    
    public static void parseData(CIMD2PDU aPDU,
                                   byte[] bytes,
                                   ParsePosition aPP)
            throws CIMD2ParseException
    {
        // Input shorter than 5 bytes adds no parameters, and the position is left as it is for
        // parseTrailer.
        if (bytes.length < 5)
        {
            return;
        }
            
        boolean   end           = false;
        while ((end == false) 
                && (aPP.getPosition() < bytes.length))
        {
            /**
            * Check if we reach the end of message (ETX).
            */
            int index = aPP.getPosition();
            // An ETX where a parameter would begin ends the data part; the position stays on the
            // ETX so parseTrailer finds it.
            if (bytes[index] == 3) 
            {
                return;
            }            
            
            // All three type bytes must exist before the type can be read; the third one is
            // checked for ETX below.
            if (index + 2 >= bytes.length)
            {
                throw new CIMD2ParseException("Parameter starting at "
                        + index + " is truncated", aPP);
            }
            
            // The parameter type is its three bytes packed high to low into one int, the same way
            // as the packet number.
            int parameterType = bytes[index];
            parameterType = parameterType << 16;
            parameterType |= bytes[index + 1] << 8;
            // An ETX in the third slot means the two bytes before it are not a parameter;
            // returning with the position still at index lets parseTrailer read them as the
            // two-character checksum, as in 'A', '7', ETX.
            if (bytes[index + 2] == 3) 
            {
                return;
            }            
            parameterType |= bytes[index + 2];
            if (index + 3 >= bytes.length)
            {
                throw new CIMD2ParseException("Parameter starting at "
                        + index + " is truncated", aPP);
            }
            // The three type bytes are consumed, and a ':' must follow them.
            aPP.inc(3);
            // ':'
            if (bytes[aPP.getPosition()] != 58)
            {
                throw new CIMD2ParseException(
                        "Incorrect character "
                            + bytes[aPP.getPosition()], aPP);
            }
                        
            aPP.inc();
            // The value runs from just after ':' up to, but not including, the next TAB; a TAB
            // right after ':' gives an empty value.
            int dataStart = aPP.getPosition();
            index = dataStart; 
            boolean terminated = false;
            
            /**
             * Look for the TAB terminating the parameter value
             */
            while (index < bytes.length)
            {
                if (bytes[index] == 9)
                {
                    terminated = true;
                    break;
                }
                index++;
            }
        
            // Without a closing TAB the end of the value is unknown, so parsing stops instead of
            // taking the rest of the buffer.
            if (terminated == false)
            {
                throw new CIMD2ParseException("Parameter staring at "
                        + aPP.getPosition() + " is not terminated", aPP);
            } 
            /**
             * We move position to next parameter
             */
            byte[] value = new byte[index - dataStart];
            System.arraycopy(bytes, dataStart, value, 0, value.length);
            aPDU.addParameter(new CIMD2PDUParam(parameterType, 
                    value));
            // Skipping the TAB puts the position on the next parameter's first byte or on the ETX.
            index++;
            aPP.setPosition(index);
        }
    }
    
    public static void parseTrailer(CIMD2PDU aPDU,
                                    byte[] bytes,
                                    ParsePosition aPP)
            throws CIMD2ParseException
    {
        int index = aPP.getPosition();
        
        Integer cc = null;
        // The parameters consumed the whole buffer, leaving no room for the ETX.
        if (index >= bytes.length)
        {
            throw new CIMD2ParseException(
                    "ETX not found at " + aPP.getPosition(), aPP);
        }
        // ETX
        if (bytes[aPP.getPosition()] != 3)
        {
            // A byte other than ETX starts an optional checksum; two characters followed by ETX
            // need index+2 to be inside the buffer.
            if (index + 2 >= bytes.length)
            {
                throw new CIMD2ParseException(
                        "ETX not found at " + aPP.getPosition(), aPP);
            }
            // The checksum is kept as an Integer so that null can mark its absence; it is stored
            // here, not compared against the packet.
            cc = new Integer(HexUtil.getValue((char) bytes[index], 
                    (char) bytes[index + 1]));
            aPP.inc(2);
        }
        
        // With or without a checksum, the next byte must be the ETX.
        if (bytes[aPP.getPosition()] != 3)
        {
            throw new CIMD2ParseException(
                    "ETX not found at " + aPP.getPosition(), aPP);
        }
        
        // The ETX is consumed; any bytes after it are ignored.
        aPP.inc();
        
        aPDU.setChecksum(cc);
    }
    
    public static byte[] getBytes(CIMD2PDU aPDU)
    {
        int size;
        
        // The 9 bytes are the 8 fixed header bytes plus the trailing ETX; each parameter then adds
        // its own getBytesSize.
        size = 9;
                      
        Iterator it = aPDU.getParameters().iterator();
        
        while (it.hasNext())
        {
            CIMD2PDUParam param = (CIMD2PDUParam) it.next();
            size += param.getBytesSize();
        }
        
        byte[] data = new byte[size];
                
        data[0] = 2; // STX
        // The operation code goes into bytes 1-2 and the packet number into bytes 4-6 through
        // ASCIIUtil, with the separators at fixed offsets 0, 3 and 7.
        ASCIIUtil.writeASCII2Int(data, aPDU.getOperationCode(), 1);     
        data[3] = 58; // ':'
        ASCIIUtil.writeASCII3Int(data, aPDU.getPacketNumber(), 4);     
        data[7] = 9; // TAB
        
        it = aPDU.getParameters().iterator();
        // Parameters are copied in collection order right after the header TAB, so index ends on
        // the last slot of the array.
        int index = 8;        
                
        while (it.hasNext())
        {
            CIMD2PDUParam param = (CIMD2PDUParam) it.next();
            int paramDataSize = param.getBytesSize();
            System.arraycopy(param.getBytes(), 0, data, index, paramDataSize);
            index += paramDataSize;
        }
        
        // No checksum is written; the frame ends directly with ETX in the slot that the size
        // computed above reserves.
        data[index] = 3; // ETX
        
        return data;
    }
    
    /**
     * Create text data for text message object from given pdu
     * 
     * @param aTextMsg the text message to be filled with the text
     * @param aPDU the pdu holding the text content for the msg
     * @throws DriverException if the data coding scheme is not supported
     */
    public static void setTextFromPDU(SMSTextMessage aTextMsg, 
    		CIMD2PDU aPDU) throws DriverException {
        String encoding = "GSM";        
        
        // User data header parameter
        aPDU.getParameterValue(3158834);
  
        String text = null;
        // A missing DCS counts as 0, so the GSM branch is taken.
        int dcs = getDCSValue(aPDU);
       
        // Character set bits of the DCS: 8 = UCS2, 0 = GSM default alphabet
        if ( (dcs & 0xc) == 8)
        {
            // Masking with 0xc keeps bits 2 and 3: DCS 8 gives 8 and selects UCS2, DCS 0 gives 0
            // and selects GSM, while DCS 245 gives 4 and is rejected below.
            encoding = "UCS2";
            
            // UCS2 text arrives as hex in the binary user data parameter; it is turned into bytes
            // and decoded as big-endian UTF-16.
            String binText = aPDU.getParameterValue(3158836);
            if (binText != null)
            {
                byte[] data = HexParser.hex2bytes(binText);
                try {
                    text = new String(data, "UTF-16BE");
                }
                catch (Exception ex)
                {
                    throw new RuntimeException("JVM doesn't support UTF-16BE");
                }
            }
            
        }
        else
        {
            if ((dcs & 0xc) == 0)
            {
                encoding = "GSM";
                
                // GSM text is taken from the raw parameter bytes, not from a hex string, and
                // converted to Unicode.
                CIMD2PDUParam txtpar = aPDU.getParameter(3158835); 
                if (txtpar != null)
                {
                	
                    CIMD2CharsetConverter cconverter = 
                    	CIMD2CharsetConverter.getInstance();
                    text = cconverter.gsmUserdata2UnicodeString(
                            txtpar.getData());
                }
            }
            else
            {
                throw new DriverException("Unsupported dcs " + dcs); 
            }
        }
    
        // If the user data parameter is absent, text stays null and is passed on with the chosen
        // encoding.
        aTextMsg.setText(text, encoding);
    }
    
    public static SMSMessage createSMSMessage(CIMD2PDU aPDU)
            throws DriverException
    {
        if (m_logger.isLogEnabled())
        {
            m_logger.debug("pdu " + aPDU);
        }      
        try
        {
	        SMSMessage result = null;
	        // This branch only decides which message subclass is built; everything after it
	        // applies to both kinds.
	        if (isTextPDU(aPDU))
	        {
	            SMSTextMessage textMsg = new SMSTextMessage();
	            setTextFromPDU(textMsg, aPDU); 
	            result = textMsg;
	        }
	        else
	        {
	            SMSBinaryMessage binaryMsg = new SMSBinaryMessage();
	            String hexText = 
	            	aPDU.getParameterValue(3158836);
	            
	            // A binary PDU without binary user data yields a message with no bytes set.
	            if (hexText != null)
	            {
	            	byte[] data = HexParser.hex2bytes(hexText);
	            	binaryMsg.setBytes(data);
	            }
	            result = binaryMsg;
	        }
	        
	        String udhText = null;
	        if ((udhText = aPDU.getParameterValue(3158834)) != null)
	        {
	            // The header parameter is hex text for both message kinds and is decoded into
	            // bytes before the UserDataHeader is built.
	            byte[] udhData = HexParser.hex2bytes(udhText);
	            UserDataHeader udh = new UserDataHeader(udhData);
	            result.setUserDataHeader(udh);
	        }
            
	        // Destination addresses
	        Collection destAddresses = 
                aPDU.getMultiParameter(3158577);
                
	        Iterator itDA = destAddresses.iterator();
	        while (itDA.hasNext())
	        {
                CIMD2PDUParam param = (CIMD2PDUParam) itDA.next();
                // Each destination parameter's raw bytes become one recipient string, decoded with
                // the platform default charset.
                result.addTO(new String(param.getData()));
	        }	                
	        
	        // Originator address
	        result.setFROM(aPDU.getParameterValue(3158579));
	        result.setID(aPDU.getID());	        
            // Service centre timestamp
            String scTimestampText = 
                aPDU.getParameterValue(3159600);
	        
            if (scTimestampText != null)
	        {
	            try
	            {
		            if (m_logger.isLogEnabled())
		            {
		                m_logger.debug("scTimestampText='" 
		                        + scTimestampText + "'");
		            }
		            /* SimpleDateFormat is not thread safe 
                       * so ThreadLocal is used here
                       */
                    DateFormat df = (DateFormat) dateFormatLocal.get();
                    // Each thread builds its own formatter on first use and then reuses it; the
                    // pattern expects twelve digits, two each for year, month, day, hour, minute
                    // and second.
                    if (df == null) {
                        df = new SimpleDateFormat(
                            "yyMMddHHmmss"); 
                        dateFormatLocal.set(df);
                    }
		            
		            Date timestamp = df.parse(scTimestampText);
		            result.setDeliveryDate(timestamp);
	            }
	            catch (ParseException pe)
	            {
	                // A bad timestamp is only logged; the message is still returned, without a
	                // delivery date.
	                m_logger.error(
	                        "Parsing server timestamp problem for pdu " + aPDU, pe); 
	            }
	        }	        
	        // Status report request
	        String drFlagText = aPDU.getParameterValue(3159350);
	        
	        if (drFlagText != null)
	        {
	            // Only the presence of the report parameter is checked; its value is not read.
	            result.setDRFlag(true);
	        }
	        return result;
        }
        catch (Exception ex)
        {
            // Every failure in the body, including a DriverException from setTextFromPDU and a
            // NumberFormatException from getDCSValue, is wrapped in a new DriverException that
            // carries the PDU text.
            throw new DriverException("create SMS message from pdu " + aPDU
                    + " failed", ex);
        }
    }
    
    public static boolean isTextPDU(CIMD2PDU aPDU)
    {
        // A text user data parameter makes the PDU text whatever the DCS says.
        String userData = aPDU.getParameterValue(3158835);
        aPDU.getParameterValue(3158836);
        if (userData != null)
        {
            return true;
        }
        
        int dcs = getDCSValue(aPDU);
        
        // Otherwise the DCS decides; with no DCS the value is 0, so a PDU with only binary user
        // data and no DCS is still treated as text.
        if (((dcs & 0xc) == 0)
            ||
            ((dcs & 0xc) == 8))
        {
            return true;
        }
        return false;
    }
    
    public static int getDCSValue(CIMD2PDU aPDU)
    {
    	// Data coding scheme parameter
    	String dcs_str = aPDU.getParameterValue(3158832);
    	// A missing DCS counts as 0, while a non-numeric value makes Integer.parseInt throw
    	// NumberFormatException.
    	if (dcs_str == null)
    		return 0;

        return Integer.parseInt(dcs_str);
    }
    
}
