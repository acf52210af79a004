/*
 * Turns an MMSMessage into the binary octet stream of an MMS protocol data unit for a multimedia
 * messaging server. setMessage stores the message, encodeMessage builds the octets in an in-memory
 * buffer, and getMessage hands back a copy of them. encodeMessage picks a layout from the
 * message-type header: for send requests it writes the header set, the content type and every body
 * part through EncodePart; for delivery or read reports it writes only headers. The writer helpers
 * all append to the shared buffer m_Out, so they only work while encodeMessage runs and in the
 * order it calls them. Any exception during encodeMessage reaches the caller as a DriverException.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.api.mms.util.Utility;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Class to encode multimedia messages as raw data. The raw data will be sent
 * to a multimedia messaging server
 */
public class MMSEncoder implements IMMConstants
{
	/**
	 * Content-type parameter names. NAME_PARAM and FILENAME_PARAM are read in encodeContentType,
	 * while TYPE_PARAM appears only in a log message text.
	 */
	private static final String TYPE_PARAM = "type";
	private static final String NAME_PARAM = "name";
	private static final String FILENAME_PARAM = "filename";	
	private static final String MULTIPART_RELATED_CT = "multipart/related";
	/**
	 * These are matched as substrings, not as full types. EncodePart adds a charset parameter to
	 * any part whose content type contains "text" or "smil" anywhere, for example "text/plain" or
	 * "application/smil".
	 */
	private static final String TEXT_CT = "text";
	private static final String PARAM_CT = "smil";

    /**
     * This Java charset name is used for every text-string field (addresses, IDs, parameters). It
     * is also the subject and part charset when none is set, and in that case it is the name
     * looked up in WspCharsetTable.
     */
    private static final String ENCODING_OPTION = "UTF8";
    /**
     * The field is static, so one logger is shared by all instances, and each constructor call
     * assigns it again.
     */
    private static Logger m_logger = null;

    private MMSMessage m_Message = null;
    private boolean m_bMessageAvailable = false;
    /**
     * encodeMessage recomputes this when it writes the top-level Content-Type, and EncodePart then
     * reads it. While it is true, every part must carry a Content-ID and gets a Content-ID header.
     * The initial true is overwritten by reset in the constructor.
     */
    private boolean m_bMultipartRelated = true;
    /**
     * True only after encodeMessage has written every field. getMessage returns null while it is
     * false.
     */
    private boolean m_bMessageEcoded = false;
    /**
     * This is the buffer every writer helper appends to. encodeMessage makes a fresh one at the
     * start of each call. It is null after construction or reset, so the helpers must not be
     * called outside encodeMessage.
     */
    private ByteArrayOutputStream m_Out = null;

    /**
     * Constructor.
     */
    public MMSEncoder()
    {
        m_logger = Logger.getLogger("com.nokia.mobile.services.driver.mms.eaif.MMSEncoder");
        // reset leaves the encoder with no message and no output, so getMessage returns null until
        // a message is set and encoded.
        reset();
    }

    /**
     * Drops the message and the encoded output. After this, encodeMessage throws until setMessage
     * is called again.
     */
    public void reset()
    {
        m_Message = null;
        m_bMultipartRelated = false;
        m_bMessageAvailable = false;        
        m_bMessageEcoded = false;
        m_Out = null;
    }

    /**
     * Sets a multimedia message to be encoded.
     * @param aMsg a multimedia message whose raw data are encoded and
     * returned by getMessage.
     */
    public void setMessage(MMSMessage aMsg)
    {
        m_Message = aMsg;
        // The encoded flag is left as it was, so until encodeMessage runs again, getMessage still
        // returns the bytes built for the previous message.
        m_bMessageAvailable = true;
    }

    /**
     * Returns a byte array containing raw data of a multimedia message appropriate
     * for system handling mechanisms.
     * @return raw data of a multimedia message in a byte array
     */
    public byte[] getMessage()
    {
        if (m_bMessageEcoded)
        {
            // toByteArray returns a fresh copy on each call, so callers may change the array
            // without touching the buffer.
            return (m_Out.toByteArray());
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Encodes the content type field from the string.
     * 
     * @param aContentType the content type of the part to be encoded
     * @return a field with encoded the content type of the part
     */
    private byte[] encodeContentType(String aContentType) throws DriverException
    {
        // Builds the Content-type-value octets. The base is either a one-octet well-known code or
        // a null-terminated text type. It is optionally wrapped in a value-length form that adds
        // the name and filename parameters. Only the base type and those two parameters are read
        // here; EncodePart adds the charset for text-like parts.
        String aBaseType = null;
        MimeContentType aMimeContentType = null;

        try 
        {
            aMimeContentType = new MimeContentType(aContentType);
        	aBaseType = aMimeContentType.getBaseType();        	
        } 
        catch (DriverException e)
        {
            // A parse failure leaves this method as a RuntimeException, which the catch-all in
            // encodeMessage turns back into a DriverException with the same message.
            throw new RuntimeException(e.getMessage());
        }

        byte result[] = null;
        
        if (aBaseType == null)
        {
            aBaseType = "*/*" ;
        }

        // A negative result means the table has no entry for the name, and the type is then
        // written as text.
        int wspCode = WspMimeTypeTable.getWspByName(aBaseType);
        
        if (wspCode < 0)
        {
            byte tmp[] = null;
            try
            {
                tmp = aBaseType.getBytes("ASCII");
            } 
            catch (Exception ex)
            {
                m_logger.error("Panic error :" + ex);
            } 
            
            // In the text form, the ASCII bytes are followed by a 0 terminator, so "x/y" gives
            // four octets.
            result = new byte[tmp.length+1];
            System.arraycopy(tmp, 0, result, 0, tmp.length);
            result[tmp.length] = 0;
        }
    
        // A known code below 0x80 becomes one octet with the high bit set. For example, code 0x33
        // gives 0xB3, which is the value encodeMessage tests for multipart/related.
        if (wspCode >= 0 && wspCode < 0x80)
        {
            result = new byte[1];
            result[0] = (byte) (wspCode | 0x80);
        }
        
        // With a non-empty name parameter, the result is rewrapped as: value-length, the type
        // octets, token 0x85 and the null-terminated UTF-8 name. Example: a one-octet type and the
        // name "a.jpg" (5 octets) give 1 + 1 + 5 + 1 = 8, written as the single octet 0x08 in
        // front.
        String aNameParameter = aMimeContentType.getParameter(NAME_PARAM);
        if (aNameParameter != null && aNameParameter.length() > 0)
        {
        	try
        	{
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int valueLength = result.length;
                valueLength += 1 + aNameParameter.getBytes(ENCODING_OPTION).length + 1;
                writeValueLength(valueLength, buffer);
                buffer.write(result);
        		buffer.write(0x85);
                buffer.write(aNameParameter.getBytes(ENCODING_OPTION));
                buffer.write(0);
                result = buffer.toByteArray();
        	}
        	catch (java.io.IOException e)
        	{
        		throw new DriverException(e.getMessage() + " Problem during encoding '" + NAME_PARAM + "' parameter.");
        	}
        }

        // The filename is wrapped the same way with token 0x86. When a name was also present, this
        // step wraps the already wrapped octets, so result.length includes the earlier length
        // prefix.
        String aFilenameParameter = aMimeContentType.getParameter(FILENAME_PARAM);
        if (aFilenameParameter != null && aFilenameParameter.length() > 0)
        {
        	try
        	{
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int valueLength = result.length;
                valueLength += 1 + aFilenameParameter.getBytes(ENCODING_OPTION).length + 1;
                writeValueLength(valueLength, buffer);
                buffer.write(result);
        		buffer.write(0x86);
                buffer.write(aFilenameParameter.getBytes(ENCODING_OPTION));
                buffer.write(0);
                result = buffer.toByteArray();
        	}
        	catch (java.io.IOException e)
        	{
        		throw new DriverException(e.getMessage() + " Problem during encoding '" + FILENAME_PARAM + "' parameter.");
        	}
        }
        
        return result;
    }
    
    /**
     * Returns the Message-Type field value (binary form) of a multimedia
     * message.
     * @param aVal the string representation of the multimedia message's message type
     * @return the binary representation of the multimedia message's message type
     */
    private byte getMessageTypeCode(String aVal)
    {
    	// Maps each known message-type name to its code, from 0x80 for m-send-req up to 0x8A for
    	// m-forward-conf; null and unknown names give 0. encodeMessage only has layouts for 0x80,
    	// 0x86, 0x87 and 0x88, so 0 and every other code end in its default branch.
    	byte result;
    	
    	if (aVal == null)
    	{
    		result = 0;
    	}
    	else if ("m-send-req".equals(aVal))
    	{
    		result = (byte)0x80; 
    	}
     	else if ("m-send-conf".equals(aVal))
    	{
     		result = (byte)0x81;
    	}
       	else if ("m-notification-ind".equals(aVal))
    	{
       		result = (byte)0x82;
    	}
       	else if ("m-notifyresp-ind".equals(aVal))
    	{
       		result = (byte)0x83;
    	}
       	else if ("m-retrieve-conf".equals(aVal))
    	{
       		result = (byte)0x84;
    	}
       	else if ("m-acknowledge-ind".equals(aVal))
    	{
       		result = (byte)0x85;
    	}
       	else if ("m-delivery-ind".equals(aVal))
    	{
       		result = (byte)0x86;
    	}
       	else if ("m-read-rec-ind".equals(aVal))
    	{
       		result = (byte)0x87;
    	}
       	else if ("m-read-orig-ind".equals(aVal))
    	{
       		result = (byte)0x88;
    	}
       	else if ("m-forward-req".equals(aVal))
    	{
       		result = (byte)0x89;
    	}
       	else if ("m-forward-conf".equals(aVal))
    	{
       		result = (byte)0x8A;
    	}
    	else
    	{
    		result = 0;
    	}
    	
    	return result;
    }
    
    /**
     * Returns the Status value (binary form) of a multimedia message
     * @param aStatus the string representation of the multimedia message's status
     * @return the binary representation of the multimedia message's status
     */
    private byte getMessageStatusCode(String aStatus)
    {
    	// Exact, case-sensitive match on the five status names, coded 0x80 to 0x84 in order; null
    	// or any other string gives 0. encodeMessage calls this only after checking the status is
    	// non-null, so an unknown name is written as the octet 0.
    	byte result;
    	 	
    	if (aStatus == null)
    	{
    		result = 0;
    	}
    	else if ("Expired".equals(aStatus))
    	{
    		result = (byte)0x80; 
    	}
    	else if ("Retrieved".equals(aStatus))
    	{
    		result = (byte)0x81; 
    	}
     	else if ("Rejected".equals(aStatus))
    	{
     		result = (byte)0x82;
    	}
       	else if ("Deferred".equals(aStatus))
    	{
       		result = (byte)0x83;
    	}
       	else if ("Unrecognised".equals(aStatus))
    	{
       		result = (byte)0x84;
    	}
    	else
    	{
    		result = 0;
    	}

        return result;
    }
    
    /**
     * Returns a value (in binary encoding) of the X_Mms_Message_Class header.
     * @param aClass the string representation of the multimedia message's class
     * @return the encoded value of the 'Message-Class' header.
     */
    byte getMessageClassCode(String aClass)
    {
    	// This lookup is package-private, unlike the others. Personal, Advertisement,
    	// Informational and Auto map to 0x80 to 0x83. encodeMessage compares the result with 0x83
    	// to force the read-report value, and writes the 0 of an unknown class as it is.
    	byte result;
    	
    	if (aClass == null)
    	{
    		result = 0;
    	}
    	else if ("Personal".equals(aClass))
    	{
    		result = (byte)0x80;
    	}
    	else if ("Advertisement".equals(aClass))
    	{
    		result = (byte)0x81;
    	}
    	else if ("Informational".equals(aClass))
    	{
    		result = (byte)0x82;
    	}
    	else if ("Auto".equals(aClass))
    	{
    		result = (byte)0x83;
    	}
    	else 
    	{
    		result = 0;
    	}

    	return result;
    }
    
    /**
     * Returns a value (in binary encoding) of the X_Mms_Priority header.
     * @param aPriority the string representation of the multimedia message's priority
     * @return the encoded value of the 'X-Mms-Priority' header.
     */
    private byte getPriorityCode(String aPriority)
    {
    	// Low, Normal and High map to 0x80, 0x81 and 0x82 by exact match. Anything else becomes 0
    	// and is still written after the 0x8F header.
    	byte result;
       	
    	if (aPriority == null)
    	{
    		result = 0;
    	}
    	else if ("Low".equals(aPriority))
    	{
    		result = (byte)0x80; 
    	}
    	else if ("Normal".equals(aPriority))
    	{
    		result = (byte)0x81; 
    	}
     	else if ("High".equals(aPriority))
    	{
     		result = (byte)0x82;
    	}
    	else
    	{
    		result = 0;
    	} 
    	
        return result;
    }
    
    /**
     * Returns a value (in binary encoding) of the X_Mms_Reply_Charging header.
     * @param aReplyCharging the string representation of the multimedia message's reply charging attribute. 
     * @return the encoded value of the 'X-Mms-Reply-Charging' header.
     */
    private byte getReplyChargingCode(String aReplyCharging)
    {
    	// The four reply-charging names, including the two "text only" variants with their spaces,
    	// map to 0x80 to 0x83; other strings and null give 0.
    	byte result;

    	if (aReplyCharging == null)
    	{
    		result = 0;
    	}
    	else if ("Requested".equals(aReplyCharging))
    	{
    		result = (byte)0x80; 
    	}
    	else if ("Requested text only".equals(aReplyCharging))
    	{
    		result = (byte)0x81; 
    	}
     	else if ("Accepted".equals(aReplyCharging))
    	{
     		result = (byte)0x82;
    	}
       	else if ("Accepted text only".equals(aReplyCharging))
    	{
       		result = (byte)0x83;
    	}
       	else
    	{
       		result = 0;
    	}
        
        return result;
    }

    /**
     * Returns positive values of a byte.
     * @param value a byte whose value is converted to a positive one
     * @return the result of the conversion
     */
    private int unsignedByte(byte value)
    {
        // Adds 256 to negative bytes so the result lies in 0 to 255. For example, (byte)0xB3,
        // which is -77 in Java, becomes 179.
        if (value < 0)
        {
            return (value + 256);
        }
        else
        {
            return (value);
        }
    }

    /**
     * Value-length ::=
     * Value-length ::= Short-length | (Length-quote Length)
     * Short-length = <Any octet 0-30>
     * Length-quote = <Octet 31>
     * Length = Uintvar-integer
     * @param aValue the value to be set
     */
    private void writeValueLength(long aValue)
    {
    	// Lengths 0 to 30 fit in one Short-length octet; 31 and above need the 0x1F quote plus a
    	// uintvar. Example: 24 is written as 0x18, while 200 becomes 0x1F 0x81 0x48. It writes to
    	// m_Out, so it only works during encodeMessage.
    	if (aValue > 30)
        {
            m_Out.write(0x1F);
            int[] data = EncodeUintvarNumber(aValue);
            // data[0] holds the octet count, so the octets are data[1] to data[data[0]].
            for (int i=1; i<=data[0]; i++)
            {
                int numValue = data[i];
                m_Out.write(numValue);            	
            }
        }
        else
        {
            m_Out.write((int)aValue);
        }    	
    }
    
    /**
     * Value-length ::=
     * Value-length ::= Short-length | (Length-quote Length)
     * Short-length = <Any octet 0-30>
     * Length-quote = <Octet 31>
     * Length = Uintvar-integer
     *
     * @param aValue is a value to be set
     */
    private void writeValueLength(long aValue, ByteArrayOutputStream buffer)
    {
    	// Same rule as the one-argument form, but it writes into the given buffer. This lets
    	// encodeContentType build a parameter-wrapped value apart from m_Out, and encodeMessage
    	// copies it in later.
    	if (aValue > 30)
        {
    		buffer.write(0x1F);
            int[] data = EncodeUintvarNumber(aValue);
            for (int i=1; i<=data[0]; i++)
            {
                int numValue = data[i];
                buffer.write(numValue);            	
            }
        }
        else
        {
        	buffer.write((int)aValue);
        }    	
    }

    /**
     * Uintvar-integer ::=
     * Uintvar-integer = 1*5 OCTET
     * The maximum size of a uintvar is 32 bits.
     * So it will be encoded in no more than 5 octets.
     * The number of octets is defined by the position of the nonzero 7-bits blocks in the 32-bit word.
     * The bits in the representation are zero-filled on the left to complete the 7-bit multiple,
     * thereby defining how many uintvar-integer octets will be needed.
     * For each octet, bit 7 (the most significant bit) is set to one
     * (1) if the octet is not the final octet; otherwise it is set to zero (0).
     * Bits 0-6 contain the value of that 7-bit block of the encoded number.
     * The last block is encoded to the last octet, and the first (most significant) 7-bit block
     * is encoded to the first octet.
     *
     * @param aValue is a uintvar to be written
     */
    private int writeUintvar(long aValue)
    {
        // Writes the uintvar octets of aValue to m_Out and returns how many there were, between 1
        // and 5. A value of 0 still takes one octet.
        int[] data = EncodeUintvarNumber(aValue);
        for (int i=1; i<=data[0]; i++)
        {
        	int numValue = data[i];
        	m_Out.write(numValue);            	
        }
        return data[0];
    }

    /**
     * Encodes the multimedia message to raw data (stored internally).
     * The raw data are returned by getMessage.
     */
    public void encodeMessage() throws DriverException
    {
        String strValue = null;
        // Cleared first, so a failure part way through leaves getMessage returning null rather
        // than partial bytes.
        m_bMessageEcoded = false;
        // Reset so that an earlier multipart/related message does not make EncodePart demand
        // Content-IDs. It is set again only when the top-level type octet is 0xB3.
        m_bMultipartRelated = false;
        boolean isReciepentSpecified = false;

        if (!m_bMessageAvailable)
        {
            throw new DriverException("No multimedia message set in the encoder");
        }   
        
        try
        {
            // A new buffer per call, so re-encoding never appends to earlier output. Every helper
            // below writes into this buffer in the order the fields are emitted.
            m_Out = new ByteArrayOutputStream();
            // A null or unrecognised message-type header gives 0, which ends in the default
            // branch.
            byte nMessageType = getMessageTypeCode(m_Message.getHeader("X-Mms-Message-Type"));
            String mmsVer;

            switch (nMessageType)
            {
                case (byte)0x80:
                {
                	// 0x8C is the message-type header field. ByteArrayOutputStream.write keeps
                	// only the low eight bits, so the sign-extended byte nMessageType is written
                	// as the octet 0x80.
                	m_Out.write(0x8C);
                	m_Out.write(nMessageType);
                    String transId = m_Message.getHeader("X-Mms-Transaction-ID");
                    // For a send request, the transaction ID and the MMS version are mandatory and
                    // follow the type in this order. A missing one ends in the else branches below
                    // with a DriverException.
                    if (transId != null)
                    {
                    	// The transaction ID is written as header 0x98, then the UTF-8 text and a
                    	// 0 terminator.
                    	m_Out.write(0x98);
                    	m_Out.write(transId.getBytes(ENCODING_OPTION));
                    	m_Out.write(0x0);
                    	mmsVer = m_Message.getHeader("X-Mms-MMS-Version");
                        if (mmsVer != null)
                        {
                        	// encodeMMSVersion writes the 0x8D header octet itself and returns the
                        	// value octet, so this one call emits both, in order.
                        	m_Out.write(encodeMMSVersion(mmsVer));
                            // Sent date
                            if (m_Message.getSentDate() != null)
                            {
	                             // The date is seconds since the epoch as a Long-integer: header
	                             // 0x85, one count octet, then the octets, most significant first.
	                             // Example: 1000000000 seconds gives 0x85 0x04 0x3B 0x9A 0xCA
	                             // 0x00.
	                             long secs = m_Message.getSentDate().getTime()/1000;
	                             int[] data = EncodeMultiByteNumber(secs);
	                             if (data == null)
	                             {
	                                 m_Out.close();
	                                 throw new DriverException("An error occurred encoding the sent date of the Multimedia Message.");
	                             }
	                             // Date
	                             m_Out.write(0x85);
	                             int nCount = data[0];
	                             m_Out.write(nCount);
	                             for (int i=1; i<=nCount; i++)
	                             {
	                                 m_Out.write(data[i]);
	                             }
                            } 

                            // From
                            if (m_Message.getFROM() != null)
                            {
                            	// From is a value-length form holding the address-present token
                            	// 0x80, the UTF-8 address and a 0 terminator, so the length is the
                            	// address bytes plus 2. For example, "123" gives 0x89 0x05 0x80
                            	// '1' '2' '3' 0x00.
                            	m_Out.write(0x89);
                             	strValue = m_Message.getFROM().toString();
                             	if (strValue == null)
                                {
                                    m_Out.close();
                                    throw new DriverException("No sender (the 'From' field) specified in the Multimedia Message.");
                                }
                             	writeValueLength(strValue.getBytes(ENCODING_OPTION).length+2);
                               	m_Out.write(0x80);
                               	m_Out.write(strValue.getBytes(ENCODING_OPTION));
                                m_Out.write(0x0);
                            }
                            else
                            {
                            	// With no sender the field still appears, as length 1 and token
                            	// 0x81 alone.
                            	m_Out.write(0x89);
                            	m_Out.write(0x1);
                             	m_Out.write(0x81);                            	
                            }
                            // To
                            if (m_Message.getTO().length > 0) 
                            {
                                // Each recipient is its own 0x97 field with a null-terminated
                                // address. Cc (0x82) and Bcc (0x81) below follow the same pattern.
                                MMSAddress toAddress[] = m_Message.getTO();
                                for (int i=0; i< toAddress.length; i++)
                                {
                                	strValue = toAddress[i].toString();
                                	// An address whose toString is null adds no field.
                                	// isReciepentSpecified depends only on the array being
                                	// non-empty.
                                	if (strValue != null)
                                    {
                                		m_Out.write(0x97);
                                    	m_Out.write(strValue.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);
                                    }
                                }
                                isReciepentSpecified = true;
                            }                            
                            // Cc
                            if (m_Message.getCC().length > 0) 
                            {
								MMSAddress ccAddress[] = m_Message.getCC();
                                for (int i=0; i< ccAddress.length; i++)
                                {
                                	strValue = ccAddress[i].toString();
                                	if (strValue != null)
	                                {
                                		m_Out.write(0x82);
	                                	m_Out.write(strValue.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);
	                                }
                                }
                                isReciepentSpecified = true;
                            }                            
                            // Bcc
                            if (m_Message.getBCC().length > 0) 
                            {
								MMSAddress bccAddress[] = m_Message.getBCC();
                                for (int i=0; i< bccAddress.length; i++)
                                {
                                	strValue = bccAddress[i].toString();
                                	if (strValue != null)
                                	{
                                		m_Out.write(0x81);
                                 		m_Out.write(strValue.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);
                                	}
                                }
                                isReciepentSpecified = true;
                            }                        
                            // At least one of To, Cc and Bcc must be non-empty, otherwise the send
                            // request is rejected.
                            if (!isReciepentSpecified)
                            {
                                m_Out.close();
                                throw new DriverException("No recipient(s) specified in the fields 'To','Cc' "
                                		+ "or 'Bcc' of the Multimedia Message.");
                            }                            
                            // Subject
                            if (m_Message.getSubject() != null && m_Message.getSubject().length() > 0)
                            {
                                // Subject encoding defaults to UTF-8 when not set
                                String aSubjectEncoding = ((MMSMessageImpl)m_Message).getSubjectEncoding();

                                if (aSubjectEncoding == null)
                                {
                                    aSubjectEncoding = ENCODING_OPTION;
                                }
                                // The subject charset comes from MMSMessageImpl, so a message of
                                // another class fails at the cast above with a ClassCastException,
                                // reported as a DriverException. writeEncodedStringValue reads the
                                // first encoded byte, which the non-empty check above guarantees
                                // exists.
                                m_Out.write(0x96);
                                writeEncodedStringValue(m_Message.getSubject(),aSubjectEncoding);
                            }
                            
                            // Sender Visibility
                            String senderVisib = m_Message.getHeader("X-Mms-Sender-Visibility");
                            // Only the exact string "Hide" gives 0x80; any other value, "hide"
                            // included, gives 0x81.
                            if (senderVisib != null)
                            {
                            	m_Out.write(0x94);
                            	m_Out.write(senderVisib.equals("Hide")?0x80:0x81);
                            }

                            // Delivery-report
                            String deliveryRap = m_Message.getHeader("X-Mms-Delivery-Report");
                            if (deliveryRap != null)
                            {
                            	m_Out.write(0x86);
                             	// Delivery report: exactly "Yes" gives 0x80, and any other value
                             	// gives 0x81.
                             	if (deliveryRap.equals("Yes")) m_Out.write(0x80); else m_Out.write(0x81);                 	
                            }
                            
                            String messageClass = m_Message.getHeader("X-Mms-Message-Class");
                            if (messageClass != null)
                            {
                            	// An unknown class name is written as a 0 value octet.
                            	m_Out.write(0x8a);
                            	m_Out.write(getMessageClassCode(messageClass));                        	
                            }
                            
                            boolean readReport = m_Message.getReadReportFlag();  
                            // The 0x90 read-report field is always written for send requests. The
                            // Auto class (code 0x83) forces 0x81 whatever the read-report flag
                            // says; otherwise the flag picks 0x80 or 0x81.
                            if (messageClass != null && getMessageClassCode(messageClass) == (byte)0x83)
                            {
                            	m_Out.write(0x90);
                            	// no read-report when the message class is 'auto'
                            	m_Out.write(0x81);                        	
                            }
                            else
                            {
                            	m_Out.write(0x90);
                            	if (readReport) m_Out.write(0x80); else m_Out.write(0x81);                         	
                            }
                            
                            //reply charging
                            String replyCharging = m_Message.getHeader("X-Mms-Reply-Charging");
                            if (replyCharging != null)
                            {
                            	m_Out.write(0x9c);
                            	m_Out.write(getReplyChargingCode(replyCharging));                        	
                            }

                            // Reply-charging-deadline
                            String replyChargingDeadline = m_Message.getHeader("X-Mms-Reply-Charging-Deadline");
                            if (replyChargingDeadline != null)
                            {
                            	// The deadline header must be a decimal number of seconds. It is
                            	// written as value-length, token 0x80 and a Long-integer.
                            	long secs = 0;
                                try
                                {
                                    secs = (new Long(replyChargingDeadline)).longValue();
                                }
                                catch (NumberFormatException e)
                                {
                                	m_Out.close();
                                    throw new DriverException("Invalid format of " +
                                    		"X-Mms-Reply-Charging-Deadline" + 
                                    		" field. " + e.getMessage());
                                }
                             	int[] data = EncodeMultiByteNumber(secs);
                             	if (data == null)
	                            {
	                                m_Out.close();
	                                throw new DriverException("An error occurred encoding the " + 
	                                		"X-Mms-Reply-Charging-Deadline" + 
	                                		" field of the Multimedia Message. The field is set to null");
	                            }
                             	int nCount = data[0];
                            	m_Out.write(0x9d);
                            	// The value holds the 0x80 token, the count octet and the nCount
                            	// octets, hence nCount + 2.
                            	writeValueLength(nCount+2);  
                            	m_Out.write(0x80);

                            	// Starting at 0 writes data[0], the count, before the octets,
                            	// which together form the Long-integer. Example: 3600 gives data =
                            	// [2, 0x0E, 0x10], so the field is 0x9D 0x04 0x80 0x02 0x0E 0x10.
                            	for (int i=0; i<=nCount; i++)
                            	{        
                            		m_Out.write(data[i]);
                            	}
                            }
                            
                            //Reply charging size
                            String replyChargingSize = m_Message.getHeader("X-Mms-Reply-Charging-Size");
                            if (replyChargingSize != null)
                            {
                            	// Reply-charging size is a plain Long-integer under header 0x9F
                            	// with no value-length. For example, 500 gives 0x9F 0x02 0x01
                            	// 0xF4.
                            	long size = 0;
                                try
                                {
                                	size = (new Long(replyChargingSize)).longValue();                                	
                                }
                                catch (NumberFormatException e)
                                {
                                	m_Out.close();
                                    throw new DriverException("Invalid format of " +
                                    		"X-Mms-Reply-Charging-Size" + 
                                    		" field. " + e.getMessage());
                                }
                            	int[] data = EncodeMultiByteNumber(size);
                            	if (data == null)
                                {
                                    m_Out.close();
                                    throw new DriverException("An error occurred encoding the " +
                                    		"X-Mms-Reply-Charging-Size" + 
                                    		" field of the Multimedia Message.");
                                }
                                m_Out.write(0x9f);
                                int nCount = data[0];
                                m_Out.write(nCount);
                                for (int i=1; i<=nCount; i++)
                                {
                                    m_Out.write(data[i]);
                                }
                            }
                            
                            //reply charging ID
                            String replyChargingId = m_Message.getHeader("X-Mms-Reply-Charging-ID");
                            if (replyChargingId != null)
                            {
                            	// The reply-charging ID is written as header 0x9E, then UTF-8 text
                            	// and a 0 terminator.
                            	m_Out.write(0x9e);
                            	m_Out.write(replyChargingId.getBytes(ENCODING_OPTION));
                            	m_Out.write(0x0);
                            }
                                                        
                        	// Expiry
                            if (m_Message.getExpiryDate() != null)
                            {
                        		// Expiry has the same shape as the deadline (value-length, token
                        		// 0x80, Long-integer) under header 0x88, with the seconds taken
                        		// from the expiry Date.
                        		long secs = m_Message.getExpiryDate().getTime()/1000;
                        		int[] data = EncodeMultiByteNumber(secs);
                        		if (data == null)
		                        {
		                            m_Out.close();
		                            throw new DriverException("An error occurred encoding the " +
		                            		"X-Mms-Expiry" + 
		                            		" field of the Multimedia Message. The field is set to null");
		                        }
                            	int nCount = data[0];
                            	m_Out.write(0x88);
                            	writeValueLength(nCount+2);     
                            	m_Out.write(0x80);
                            	
                            	for (int i=0; i<=nCount; i++)
                            	{        
                            		m_Out.write(data[i]);
                            	}
                            }
                            
                            // Delivery-time
                            if (m_Message.getDeliveryDate() != null)
                            {
                        		// Delivery time uses the same shape again, under header 0x87.
                        		long secs = m_Message.getDeliveryDate().getTime()/1000;
                        		int[] data = EncodeMultiByteNumber(secs);
                        		if (data == null)
		                        {
		                            m_Out.close();
		                            throw new DriverException("An error occurred encoding the " + 
		                            		"X-Mms-Delivery-Time" + 
		                            		" field of the Multimedia Message is set to null.");
		                        }
                            	int nCount = data[0];
                            	m_Out.write(0x87);
                            	writeValueLength(nCount+2);     
                            	m_Out.write(0x80);

                            	for (int i=0; i<=nCount; i++)
                            	{        
                            		m_Out.write(data[i]);
                            	}
                            }
                            
                        	String priority = m_Message.getHeader("X-Mms-Priority");
                        	if (priority != null)
                            {
                        		// The priority is written under header 0x8F with the code from
                        		// getPriorityCode.
                        		m_Out.write(0x8f);
                        		m_Out.write(getPriorityCode(priority));                        	
                            }
                            
                            // Content-Type is written after every other header, just before the
                            // body. A send request without one is rejected.
                            if (m_Message.getContentType() != null)
                            {
                            	m_bMultipartRelated = false;                              
                            	m_Out.write(0x84);                                
                                // cTypeBytes[0] is 0xB3 only when the type maps to that
                                // single-octet code with no name or filename parameter. With one
                                // of those parameters the first octet is a length instead, and the
                                // plain branch writes the octets as built.
                                byte[] cTypeBytes = encodeContentType(m_Message.getContentType());
                                byte ctype = cTypeBytes[0];
                                if (ctype == (byte)0xB3) //multipart related
                            	{
                                	// Recorded for EncodePart, which then requires and writes a
                                	// Content-ID for every part.
                                	m_bMultipartRelated = true;
                                	MultipartMimeContent mprtmc = (MultipartMimeContent)m_Message.getContent();
                                	int valueLength = 1;
                                	String paramTypeVal = null;
                                	// The start parameter names the root part. When the
                                	// presentation ID is set and a part carries that ID, that
                                	// part's content type becomes the type parameter.
                                	String paramStartVal = m_Message.getPresentationId();    
                                	MimePart mp = null;
                                		
                                	if (paramStartVal != null && paramStartVal.length() != 0)
                                	{ 
                                    	mp = mprtmc.getBodyPart(paramStartVal);                                    
                                    	if (mp != null)
                                    	{
                                    		paramTypeVal = mp.getContentType();
                                    	}
                                	}                              	
                                	// Otherwise part 0 is the root. A presentation ID that is set
                                	// but empty or unmatched is given to part 0 as its Content-ID.
                                	// With no presentation ID, part 0's own Content-ID is used. In
                                	// both cases the type parameter is part 0's content type.
                                	if (paramStartVal == null || paramStartVal.length() == 0 || mp == null)
                                	{
                                		if (paramStartVal != null)
                                		{
                                			mprtmc.getBodyPart(0).setContentID(paramStartVal);
                                		}
                                		else
                                		{
                                			paramStartVal = mprtmc.getBodyPart(0).getContentID();
                                		}
                                		paramTypeVal = mprtmc.getBodyPart(0).getContentType();
                                	}	
                                	boolean isParamStartValPresent = (paramStartVal != null && paramStartVal.length() > 0);
                                	boolean isParamTypeValPresent = (paramTypeVal != null && paramTypeVal.length() > 0);
                                	
                                	// valueLength starts at 1 for the 0xB3 octet, and each present
                                	// parameter adds its token, UTF-8 text and terminator.
                                	// Example: start "<s>" (3 octets) and type "application/smil"
                                	// (16 octets) give 1 + 5 + 18 = 24, written as 0x18.
                                	if (isParamStartValPresent)
                                	{
                                		valueLength += 1 + paramStartVal.getBytes(ENCODING_OPTION).length + 1; 
                                	}
                                	if (isParamTypeValPresent)
                                	{
                                		valueLength += 1 + paramTypeVal.getBytes(ENCODING_OPTION).length + 1;
                                	}
                                	else
                                	{
                                		m_logger.info("The '" + TYPE_PARAM 
                                				+ "' parameter, specifying the MIME media type of the 'root' body part, "
                                				+ "of Content-Type header is missing. ");
                                	}
                                    writeValueLength(valueLength);
                                    
                                    // The order is fixed: the length, then 0xB3, then start under
                                    // token 0x8A and type under token 0x89, each null-terminated.
                                    m_Out.write(0xB3);                        	
                                    if (isParamStartValPresent)
                                    {
                                    	m_Out.write(0x8a);
                                    	m_Out.write(paramStartVal.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);                            	
                                    }
                                    if (isParamTypeValPresent)
                                    {
                                    	m_Out.write(0x89);                        	
                                    	m_Out.write(paramTypeVal.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);                            	
                                    }
                            	}
                            	else
                            	{
                                    // Any other type goes out exactly as encodeContentType built
                                    // it.
                                    m_Out.write(cTypeBytes);                            		
                            	}
                                // The body is a part count followed by each part in index order,
                                // and the count is written as one octet.
                                MultipartMimeContent mprtmc = m_Message.getMultipart();
                                if (mprtmc != null)
                                {
                                    int nPartsCount = mprtmc.getSize();                                    
                                    m_Out.write(nPartsCount);
                                    MimePart part = null;
                                    boolean bRetVal = true;					
                                    for(int i = 0; i < nPartsCount; i++)
                                    {
                                        part = mprtmc.getBodyPart(i);
                                        // EncodePart returns false only for a null part; it throws
                                        // for other problems.
                                        bRetVal = EncodePart(part);
                                        if (bRetVal == false)
                                        {
                                            m_Out.close();
                                            throw new DriverException("The entry having " +
                                            		"Content-id" + " = " + part.getContentID() + 
                                            		" cannot be encoded.");
                                        }
                                    }
                                }   
                            }
                            else
                            {
                                m_Out.close();
                                throw new DriverException("The field " + 
                                		"Content-Type" + 
                                		" of the Multimedia Message is not specified.");
                            }                            
                        }
                        else 
                        {
                            m_Out.close();
                            throw new DriverException("The field " + 
                            		"X-Mms-MMS-Version" + 
                            		" of the Multimedia Message is null.");
                        }
                    }
                    else 
                    {
                        m_Out.close();
                        throw new DriverException("The field " + 
                        		"X-Mms-Transaction-ID" + 
                        		" of the Multimedia Message is null.");
                    }	                            	
                    break;
            	}            	
            	// The delivery report (0x86) and the read reports (0x87, 0x88) share one layout:
            	// type, Message-ID, version, optional date, required To, then From for read
            	// reports only, then Status or Read-Status.
            	case (byte)0x86:
            	case (byte)0x87:
            	case (byte)0x88:
            	{
                	m_Out.write(0x8C);
                	m_Out.write(nMessageType);
                    // Message-ID
                    String msgId = m_Message.getHeader("Message-ID");
                    if (msgId != null) 
                    {
                    	// Message-ID is header 0x8B with null-terminated UTF-8 text, and it is
                    	// mandatory for these types.
                    	m_Out.write(0x8B);
                    	m_Out.write(msgId.getBytes(ENCODING_OPTION));
                    	m_Out.write(0x0);
                    	mmsVer = m_Message.getHeader("X-Mms-MMS-Version");
                        if (mmsVer != null)
                        {
                        	m_Out.write(encodeMMSVersion(mmsVer));
                        	// Date
                        	Date sentDate = m_Message.getSentDate();
                            if (sentDate != null)
                            { 
                            	// This is the same Long-integer date field as in the send request.
                            	long secs = sentDate.getTime()/1000;
                        		int[] data = EncodeMultiByteNumber(secs);
                        		if (data == null)
                                {
                                    m_Out.close();
                                    throw new DriverException("An error occurred encoding the sent date of the " + 
                                    		"Multimedia Message.");
                                }
                                m_Out.write(0x85);
                                int nCount = data[0];
                                m_Out.write(nCount);
                                for (int i=1; i<=nCount; i++)
                                {
                                    m_Out.write(data[i]);
                                }
                            }
                            // TO
                            if (m_Message.getTO().length > 0) 
                            {
                                // At least one To address is required. Cc and Bcc are not written
                                // for these types.
                                MMSAddress toAdr[] = m_Message.getTO();
                                for (int i=0; i< toAdr.length; i++)
                                {
                                	strValue = toAdr[i].toString();
                                	if (strValue != null)
                                    {
                                		m_Out.write(0x97);
                                    	m_Out.write(strValue.getBytes(ENCODING_OPTION));
                                        m_Out.write(0x0);
                                    }
                                }
                            }                            
                            else
                            {
                                m_Out.close();
                                throw new DriverException("No recipient(s) specified in the Multimedia Message.");
                            }
                            // From
                            switch (nMessageType)
                            {                              
	                            // Only the read-report types carry From, encoded as in the send
	                            // request. For 0x86 this switch writes nothing.
	                            case (byte)0x87:
	                            case (byte)0x88:
	                            {
	                                if (m_Message.getFROM() != null)
	                                {
	                                	m_Out.write(0x89);
	                                 	strValue = m_Message.getFROM().toString();
	                                 	if (strValue == null)
	                                    {
	                                        m_Out.close();
	                                        throw new DriverException("No sender (the 'From' field) specified " +
	                                        		"in the Multimedia Message.");
	                                    }
	                                 	writeValueLength(strValue.getBytes(ENCODING_OPTION).length+2);
	                                   	m_Out.write(0x80);
	                                   	m_Out.write(strValue.getBytes(ENCODING_OPTION));
	                                    m_Out.write(0x0);                                	
	                                }
	                                else
	                                {
	                                	m_Out.write(0x89);
	                                	m_Out.write(0x1);
	                                 	m_Out.write(0x81);
	                                }                            	
	                            	break;
	                            }
                            }
                            // Status / Read-Status
                            switch (nMessageType)
                            {
                                case (byte)0x86:
                                {
                                    // Status
                                    if (m_Message.getStatus() != null) 
                                    {
                                    	// Status is mandatory for the delivery report. An unknown
                                    	// status name is written as 0.
                                    	m_Out.write(0x95);
                                     	m_Out.write(getMessageStatusCode(m_Message.getStatus()));
                                    }
                                    else
                                    {
                                        m_Out.close();
                                        throw new DriverException("The mandatory header " + 
                                        		"X-Mms-Status" + " not set.");
                                    }                                    
                                    break;
                                }
                                case (byte)0x87:
                                case (byte)0x88:
                                {
                                	// Read-Status is mandatory for read reports. "Read" in any
                                	// case gives 0x80, and every other value gives 0x81.
                                	String hVal = m_Message.getHeader("X-Mms-Read-Status");
                                	if (hVal != null)
                                	{  
	                                	m_Out.write(0x9b);
	                                	if (hVal.equalsIgnoreCase("Read"))
	                                	{
	                                		m_Out.write(0x80);                                
	                                	}
	                                	else
	                                	{
	                                		m_Out.write(0x81);                                		
	                                	}
                                	}
                                	else
                                	{
                                        m_Out.close();
                                        throw new DriverException("The mandatory header " + 
                                        		"X-Mms-Read-Status" + " not set.");                                		
                                	}                               	
                                    break;
                                }                              
                            }
                        }
                        else 
                        {
                            m_Out.close();
                            throw new DriverException("The field " + 
                            		"X-Mms-MMS-Version" + " of the Multimedia Message is null.");
                        }
                    }
                    else 
                    {
                        m_Out.close();
                        throw new DriverException("The field " + 
                        		"Message-ID" + " of the Multimedia Message is null.");
                    }	 
                    
                    break;
            	}
            	default:
            	{
            		m_Out.close();
                    throw new DriverException("Unknow multimedia message format.");
            	}
            }

            // Closing a ByteArrayOutputStream keeps its bytes, so getMessage can still read them.
            // The flag is set only after every field was written.
            m_Out.close();
            m_bMessageEcoded = true;

            // When the system property nmslib.isDumpEnabled is "true" in any case, a copy of the
            // bytes goes to OUT plus the current milliseconds plus ".mms" under nmslib.logdir,
            // which defaults to the working directory. A failure here comes after the flag is set,
            // so getMessage still returns the bytes although encodeMessage throws.
            String deFlag = System.getProperty("nmslib.isDumpEnabled", "false");
            String deDir = System.getProperty("nmslib.logdir", ".");
            
            if (deFlag.equalsIgnoreCase("true"))
            {
            	byte[] result = getMessage();
            	String fname = deDir + "/OUT" + System.currentTimeMillis() + ".mms";
            	FileOutputStream fos = new FileOutputStream(fname);
            	fos.write(result);
            	fos.close();
            }
        }
        catch (Exception e)
        {
            // Every exception, including the DriverExceptions thrown above, is rethrown as a new
            // DriverException carrying only the message text.
            throw new DriverException(e.getMessage());
        }
    }


    /**
     * Converts a number into the octets of a Long-integer (base 256, most
     * significant first).
     * @param lData the number to convert
     * @return array whose element 0 is the number of octets, followed by the octets
     */
    private int[] EncodeMultiByteNumber( long lData )
    {
        // Fills data[1..] with base-256 digits from 256^4 down, skipping leading zeros, and stores
        // the digit count in data[0]. Example: 1000 gives [2, 3, 232], since 3 * 256 + 232 = 1000.
        // A value of 0 gives a count of 0 and no octets.
        int[] data = new int[32];
        long lDivider = 1, lNumber = lData;
        int nSize = 0, q, r;
        final int BYTE_SIZE = 256;

        for (int i=0; i<32; i++)
        {
            data[i] = 0;
        }

        for (int i=4; i>=0; i--)
        {
            lDivider = 1;

            // lDivider becomes 256^i, so q is the digit for that position.
            for (int j=0; j<i; j++)
            {
                lDivider *= BYTE_SIZE;
            }
            q = (int)(lNumber / lDivider);
            // Leading zero digits are dropped until the first non-zero one; after that every
            // position, zero or not, is kept.
            if (q != 0 || nSize != 0)
            {
                r = (int)(lNumber % lDivider);
                data[nSize+1] = q;
                lNumber = r;
                nSize++;
            }
        }
        data[0] = nSize;
        return(data);
    }


    /**
     * Converts a number into the octets of a Uintvar-integer (7-bit blocks,
     * continuation bit set on all but the last octet).
     * @param lData the number to convert
     * @return array whose element 0 is the number of octets, followed by the octets
     */
    private int[] EncodeUintvarNumber(long lData)
    {
        // Same scheme in base 128: digits from 128^4 down, leading zeros dropped, and 0x80 added
        // to every digit except the last. Example: 200 gives [2, 0x81, 0x48], since 1 * 128 + 72 =
        // 200.
        int[] data = new int[32];
        long lDivider = 1, lNumber = lData;
        int nSize = 0, q, r;
        final int BYTE_SIZE = 128;

        for (int i=0; i<32; i++)
        {
            data[i] = 0;
        }

        for (int i=4; i>=0; i--)
        {
            lDivider = 1;

            for (int j=0; j<i; j++)
            {
                lDivider *= BYTE_SIZE;
            }
            q = (int)(lNumber / lDivider);
            // i == 0 forces the last digit in, so 0 encodes as the single octet 0x00 instead of
            // nothing.
            if (q != 0 || nSize != 0 || i == 0)
            {
                r = (int)(lNumber % lDivider);
                data[nSize+1] = q;
                if (i != 0) data[nSize+1] += 128;
                lNumber = r;
                nSize++;
            }
        }

        data[0] = nSize;
        return(data);
    }

    /**
     * Writes the MIME part as a sequence of octet into the message buffer.
     * A part consists of the headers (e.g. Content-Type, Content-ID, Content-Location etc.) and
     * raw data.
     * @param part is a part of the message to be coded. The part as a sequence of octets
     * will be written into the message buffer (m_Out).
     * @return true if the part was successfully coded and written into buffer.
     */
    private boolean EncodePart(MimePart part) throws IOException, DriverException
    {
        // Each part is written as a uintvar headers length, a uintvar data length, the content
        // type, the optional headers and then the raw body. Because the headers length comes
        // first, a first pass counts the size of every optional header and a second pass writes
        // the same octets. The two passes must stay in step.
        long lDataLen;
        
        // A null part returns false, which encodeMessage turns into an error.
        if (part == null)
        {
            return false;
        }

        int nHeadersLen = 0;
        byte[] nContentType = null;
        int nLengthOfHeaders = 0;
        int nLengthOfContentType = 0;
        
        boolean isContentIdPresent = true;
        boolean isContentLocationPresent = true;
        boolean isDatePresent = true;
        boolean isXWapContentUriPresent = true;
        
        // Empty strings count as absent for Content-ID, Content-Location, Date and
        // X-Wap-Content-URI alike.
        String cid = part.getContentID();
        
        if (cid == null || cid.length() == 0)
        {
        	isContentIdPresent = false;
        }
        
        String clocation = part.getContentLocation();
        
        if (clocation == null || clocation.length() == 0)
        {
        	isContentLocationPresent = false;
        }
        
        String cdate = part.getHeader("Date");

        if (cdate == null || cdate.length() == 0)
        {
        	isDatePresent = false;
        }
        
        String curi = part.getHeader("X-Wap-Content-URI");

        if (curi == null || curi.length() == 0)
        {
        	isXWapContentUriPresent = false;
        }

        // Content-ID is counted as 2 octets (0xC0 and the 0x22 quote) plus the UTF-8 ID and its
        // terminator. In a multipart/related message, a missing ID is an error.
        if (m_bMultipartRelated && isContentIdPresent)
        {
            byte cidBytes[] = cid.getBytes(ENCODING_OPTION);
            nLengthOfHeaders +=2;
            nLengthOfHeaders +=cidBytes.length + 1;
        }
        else if (m_bMultipartRelated && (cid == null || cid.length() == 0))
        {
            throw new DriverException("Missing " + "Content-ID" +
            		" value of a content part of a message of type " + MULTIPART_RELATED_CT + ".");                    
        }

        if (isContentLocationPresent)
        {
        	byte clocationBytes[] = clocation.getBytes(ENCODING_OPTION);
        	
        	// A first octet of 0x80 or more (negative as a Java byte) needs the 0x7F quote after
        	// the 0x8E header, so 2 octets instead of 1 are counted before the text and its
        	// terminator.
        	if (clocationBytes[0] < 0)
        	{
        		nLengthOfHeaders +=2;
        	}
        	else
        	{
        		nLengthOfHeaders +=1;
        	}
        	nLengthOfHeaders +=clocationBytes.length + 1;
        }
 
        if (isDatePresent)
        {
        	long msecs;
        	try
        	{
        		// The Date header must be a decimal number. It is counted as the 0x92 header, a
        		// count octet and the Long-integer octets, so 1000 gives 2 + 2 = 4.
        		msecs = Long.parseLong(cdate);
        	}
        	catch (NumberFormatException e)
        	{
                throw new DriverException("An error occurred encoding the " + 
            			"Date" + " header in a content type");
        	}
			int[] data = EncodeMultiByteNumber(msecs);
            if (data == null)
            {
                m_Out.close();
                throw new DriverException("An error occurred encoding the " + 
                		"Date" + " header in a content type");
            }	                                	
        	nLengthOfHeaders += 2 + data[0];   
        }
        
        if (isXWapContentUriPresent)
        {
	  		byte curiBytes[] = curi.getBytes(ENCODING_OPTION);
			// X-Wap-Content-URI is counted as header 0xB0, the text and a terminator.
			nLengthOfHeaders += 1 + curiBytes.length + 1;        	
        }
        
        // The data length written as the second uintvar comes from getSize, not from the bytes the
        // content handler produces at the end.
        lDataLen = part.getSize();
        String ctName = part.getContentType();

        nContentType = encodeContentType(ctName);
        
        // Text-like parts get a charset parameter, so their content type is rewritten in
        // value-length form: length, type octets, the 0x81 charset token and the charset code.
        if (ctName != null && (ctName.indexOf(TEXT_CT) != -1 || ctName.indexOf(PARAM_CT) != -1))
        {
        	String charsetName = part.getCharEncoding();
        	
        	if(charsetName == null) 
        	{
        		charsetName = ENCODING_OPTION;
        	}
        	// The charset name, UTF8 by default, must map to a WSP code; otherwise the part cannot
        	// be encoded.
        	int code = WspCharsetTable.getWspCodeByAnyName(charsetName);
        	if (code < 0)
        	{
        		String errMsg="Unsupported charset encoding [" + charsetName + "] or not JVM charset encoding name.";
            	throw new DriverException(errMsg);
        	}
        	// Codes of 0x80 and above take three octets (0x02 followed by two value octets); others
        	// take one.
        	int nEncOctets = (code > 0x7f)? 3 : 1;
            // This counts the type octets, the 0x81 token and the charset octets.
            nLengthOfContentType = nContentType.length + 1;
            nLengthOfContentType += nEncOctets;
            // The value-length prefix is the one-octet Short-length for lengths up to 30, and
            // 0x1F followed by a uintvar above that. With a one-octet type
            // and a one-octet charset the value is 1 + 1 + 1 = 3 octets, plus 1 for the prefix,
            // making 4.
            int ctValueLengthSize = (nLengthOfContentType > 30) ? 1 + EncodeUintvarNumber(nLengthOfContentType)[0] : 1;
            nLengthOfContentType += ctValueLengthSize;
            nHeadersLen = nLengthOfContentType + nLengthOfHeaders;
            
            // The headers length covers the content type with its length prefix plus the optional
            // headers, but not the two uintvars themselves.
            writeUintvar(nHeadersLen);
            writeUintvar(lDataLen);                    
            // The written length leaves out its own prefix octets.
            int valueLength = nLengthOfContentType - ctValueLengthSize;
            writeValueLength(valueLength);
            
            m_Out.write(nContentType);
            
            m_Out.write(0x81);
            if (nEncOctets == 1)
            {
            	// A code below 0x80 is one Short-integer octet, so code 0x03 gives 0x83. Larger
            	// codes use a two-octet Long-integer: 0x02, then the high byte and the low byte.
            	m_Out.write(0x80+code);
            }
            else
            {
            	m_Out.write(0x02);
            	m_Out.write(code>>8); 
            	m_Out.write(code&0xFF);
            }
        }
        else
        {
        	// Other parts write the output of encodeContentType unchanged, with no charset.
        	nLengthOfContentType = nContentType.length;
            nHeadersLen = nLengthOfContentType + nLengthOfHeaders;
            
            writeUintvar(nHeadersLen);
            writeUintvar(lDataLen);                    
            m_Out.write(nContentType);
        }

        if (m_bMultipartRelated && isContentIdPresent)
        {
            byte cidBytes[] = cid.getBytes(ENCODING_OPTION);
            
            // 0xC0 starts the Content-ID header, and 0x22, the double-quote character, opens the
            // quoted string.
            m_Out.write(0xc0);
            m_Out.write(0x22);
            m_Out.write(cidBytes);
            m_Out.write(0x0);
        }

        if (isContentLocationPresent)
        {
        	byte clocationBytes[] = clocation.getBytes(ENCODING_OPTION);
            m_Out.write(0x8e);
            // This quote matches the extra octet counted for Content-Location in the first pass.
            if (clocationBytes[0] < 0)
            {
            	m_Out.write(0x7f); 
            }
            m_Out.write(clocationBytes);
            m_Out.write(0x0);            
        }

        if (isDatePresent)
        {
        	long msecs;
        	try
        	{
        		msecs = Long.parseLong(cdate);
        	}
        	catch (NumberFormatException e)
        	{
                throw new DriverException("An error occurred encoding the " +
            			"Date" + " header in a content type");          		
        	}

        	int[] longInteger = EncodeMultiByteNumber(msecs);
            if (longInteger == null)
            {
                m_Out.close();
                throw new DriverException("An error occurred encoding the " +
        			"Date" + " header in a content type");
            }
            m_Out.write(0x92);
        	// Looping from 0 writes the count octet and then the octets, which matches the 2 +
        	// data[0] counted earlier.
        	for (int i=0; i<=longInteger[0]; i++)
        	{        
        		m_Out.write(longInteger[i]);
        	}	 	
        }
        
        if (isXWapContentUriPresent)
        {
        	byte curiBytes[] = curi.getBytes(ENCODING_OPTION);
            m_Out.write(0xb0);
            m_Out.write(curiBytes);
            m_Out.write(0x0);            
        }
        // Writing data (body of a part)
        byte[] data = null;
        // The handler chosen for the content type turns the part's content object into raw bytes,
        // which are written after the headers with no terminator. Any handler failure becomes a
        // DriverException, logged first when debug logging is on.
        ContentHandler handler = Utility.getContentHandler(part.getContentType());
          
        try
        {
        	data = (byte[])handler.getRawContent(part.getContent(), part.getContentType());
        }
        catch (Exception e)
        {
            if (DebugFlags.isLogEnabled)
            {
                m_logger.error(e.getMessage(), e);
            }
            throw new DriverException(e.getMessage());
        }

        m_Out.write(data);
        handler = null;
        
        return true;
    }

    /**
     * Returns field MMS-Version value.
     * @param aHeaderVal MMS-Version field value
     * @return binary value of MMS-Version
     */
    private byte encodeMMSVersion(String aHeaderVal) throws DriverException
    {
    	// Packs the major number into the upper nibble and the minor into the lower, with the high
    	// bit set. Example: "1.2" gives (1 << 4 | 2) | 0x80 = 0x92, and "1" alone gets minor 15,
    	// giving 0x9F. Majors 1 to 7 and minors 0 to 15 pass the check.
    	byte mmsVerVal = 0;
    	int dotIndex = -1;
    	byte major = 0;
    	byte minor = 0;
    	
    	String minorStr = null;
    	String majorStr = null;
    	
    	// Parse string and get major and minor numbers 
    	try 
    	{
    		if ((dotIndex = aHeaderVal.indexOf('.')) > -1)
    		{
    			majorStr = aHeaderVal.substring(0, dotIndex);
    			major = Byte.parseByte(majorStr);
                minorStr = aHeaderVal.substring(dotIndex+1, aHeaderVal.length());
                minor = Byte.parseByte(minorStr);
    		}
    		else
    		{
        		major = Byte.parseByte(aHeaderVal);
        		minor = 15;
    		}
    	}
       	catch (Exception e)
    	{
        	// Non-numeric parts, or numbers outside the byte range, become a DriverException.
        	throw new DriverException("Exception parsing MMS-Version value. " + e.getMessage());
    	}
    	
    	if (major < 1 || major > 7 || minor < 0 || minor > 0x0F)
    	{
    		throw new DriverException("Invalid version numbers. Major ver. num = [" + major + "] " + "(1-7" +" expected)." +
    			" Minor ver. num = [" + minor + "] " + "(0-14" +" expected).");
    	}
    	// As a side effect, the 0x8D header octet is written here, before the caller writes the
    	// returned value octet.
    	m_Out.write(0x8D);
		
		mmsVerVal |= major;
		mmsVerVal <<= 4;
		mmsVerVal |= minor; 
    	mmsVerVal |= 0x80;
    	
    	return mmsVerVal;
    }
    
    /**
     * Appends an encoded string value into <code>m_Out</code> buffer.
     * 
     * aStr is a string to be encoded appended to the buffer
     * aCharset is a string providing a name of a charset
     */
    private void writeEncodedStringValue(String aStr, String aCharset) throws IOException
    {
        // Writes value-length, the charset code, an optional 0x7F quote, the encoded text and a 0
        // terminator. Example: "Hi" with a charset code below 0x80 gives a length of 2 + 1 + 1 =
        // 4.
        int code, codeLength, encodedStringLength;
        byte[] strToBeSent;
        
    	// aStr must be non-empty, because the first encoded byte decides whether a quote is
    	// needed; the subject caller checks this.
    	strToBeSent = aStr.getBytes(aCharset);
    	code = WspCharsetTable.getWspCodeByAnyName(aCharset);
    	codeLength = (code >= 0x80) ? 3 : 1;
    	
    	encodedStringLength = strToBeSent.length + codeLength + 1; // The extra 1 is for 0
    	
    	// A leading octet of 0x80 or above is preceded by a 0x7F quote, and the quote is counted
    	// in the length here.
    	if (strToBeSent[0] < 0)
    	{ 
    		encodedStringLength++;
    	}
    	
    	writeValueLength(encodedStringLength);
    	
    	// Codes below 0x80 are one octet with the high bit set; others are written as 0x02
    	// followed by two octets, high byte first.
    	if (code < 0x80)
    	{
        	m_Out.write(0x80 | code);
    	} 
    	else	
    	{
    		m_Out.write(0x2);
    		m_Out.write((code >> 8) & 0xff);
    		m_Out.write(code & 0xff);
    	}
    	// Quote text if needed
    	if (strToBeSent[0] < 0)
    	{
    		m_Out.write(0x7f); // Quote character
    	}
    	
    	m_Out.write(strToBeSent);
    	m_Out.write(0x0);    	
    }   
}
