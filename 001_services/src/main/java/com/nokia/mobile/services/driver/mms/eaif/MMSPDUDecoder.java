package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Date;

public class MMSPDUDecoder implements IMMConstants {

   private byte[]  m_In;
   private int     m_pointer = 0;
   private MMSMessage        m_Message;
   private MultipartMimeContent m_MultipartMimeContent;
   private static Logger m_logger = null;
   String           m_charset = null;
   
   private boolean m_bMessageAvailable = false;
   private boolean m_bHeaderDecoded = false;
   
   String DECODE_ERROR_MESSAGE_CORRUPT =
        "Message format corrupt, an element value format is inappriopriate or incorrect";

  
   /** 
    * Creates a new MMSPDUDecoder instance 
    */
   public MMSPDUDecoder() {
       m_logger = Logger.getLogger("com.nokia.mobile.services.driver.mms.eaif.MMSPDUDecoder");
   }
  
	/**
	 * This method sets given byte-array as a message to decode.
	 * @param aBuf the message as byte-array
	 * @param aMMSMessage MMSMessage instance. If null, new MMSMessage 
	 *        instance will be created.
	 */
	public void setMessage(byte[] aBuf, MMSMessage aMMSMessage)
	{
		m_In = aBuf;
		m_pointer = 0;
		m_Message = aMMSMessage;
		if (m_Message == null)
		m_Message = new MMSMessageImpl();
		
		// Set empty MultipartMimeContent
		m_MultipartMimeContent = null;
		try {
			m_MultipartMimeContent = new MultipartMimeContent();
			m_Message.setContent(m_MultipartMimeContent, "application/vnd.wap.multipart.mixed");
		} catch (Exception ex) {
			if (DebugFlags.isLogEnabled)
				m_logger.error("Panic error trying to set MultipartMimeContent as content on empty MMSMessage.");
		}
		m_bMessageAvailable = true;
		m_bHeaderDecoded = false;
	}
	
	/**
	 * This method decodes message completely. It should be called after
	 * setMessage(byte[] buf).
	 */
	public void decodeMessage() throws DriverException {
		// Get set message
		if (m_In == null)
			throw new MMSPDUDecoderException(
					80,
					"Message unavailable. You must call setMessage(byte[] buf) before calling this method."); 
		
		decodeMMSMessage(m_In);
	}
	
	/**
	 * This method returns decoded message.
	 * @return MMSMessage instance 
	 */
   public MMSMessage getMessage()
   {
      return m_Message;
   }
   
   /**
    * This method resets current message data
    */
   public void reset() {
   		m_Message = null;
   		m_bMessageAvailable = false;
   		m_bHeaderDecoded = false;
   		m_MultipartMimeContent = null;
   		m_In = null;   		
   }

	  /**
	   * This method decodes MMS message to MM instance.
	   * @param aBuf MMS message in PDU format
	   * @return MM_MMSMessage MMSMessage instance
	   */
   private MMSMessage decodeMMSMessage(byte[] aBuf) throws MMSPDUDecoderException {

      m_In      = aBuf;
      m_pointer = 0;
      String deFlag = System.getProperty("nmslib.isDumpEnabled", "false");
      String deDir = System.getProperty("nmslib.logdir", ".");
      if (deFlag.equalsIgnoreCase("true") == true) {
         try {
           String     fname = deDir + "/IN"
                        + System.currentTimeMillis() + ".mms";
           java.io.FileOutputStream fos = new java.io.FileOutputStream(
              fname);
           fos.write(m_In);
            fos.close();
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled)
               m_logger.error("error: " + ex.getMessage());
        }
      }

      decodeHeader();
      decodeBody();
            
      return m_Message;
   }

	/** 
	 * This method decodes MMS message headers to MM instance. This 
	 * method should be called after setMessage(byte[] buf, MMSMessage).
	 */
	public void decodeHeader() throws MMSPDUDecoderException {
		if (m_bMessageAvailable) {
			boolean isHeader = true;
			while (m_pointer < m_In.length && isHeader) {
				isHeader = decodeHeaders(m_In[m_pointer]);
				m_pointer++;
			}
			m_bHeaderDecoded = true;
		} else
			throw new MMSPDUDecoderException(
					80,
					"Message unavailable. You must call setMessage(byte[] buf) before calling this method.");
	}
	  	
	/** 
	 * This method decodes MMS message body to MM instance. This 
	 * method should be called after calling decodeHeader();
	 * Like this:
	 * decodeHeader();
	 * decodeBody();
	*/
	public void decodeBody() throws MMSPDUDecoderException {
		if (!m_bHeaderDecoded) {
			throw new MMSPDUDecoderException(
					90,
					"You must call decodeHeader() before calling decodeBody()");
		}

	    try {
	    	if (m_pointer < m_In.length) {
	    		back();
	    		decodeMultipartData(m_MultipartMimeContent);	
	  	    }

	    } catch (Exception ex) {
	    	if (DebugFlags.isLogEnabled)
	          m_logger.error("Multipart decode failed. " + 
	            ex.getMessage());
	    	if (ex instanceof MMSPDUDecoderException)
	    		throw new MMSPDUDecoderException(((MMSPDUDecoderException)ex).getErrorCode(), ex.getMessage(), m_Message);
	    	else
	    		throw new MMSPDUDecoderException(90, ex.getMessage(), m_Message);
	    }		
	}
	
   /**
    * This is a generic method that decodes a header field. If a header
    * is found, it is added to the instance m_Message. Returns false when
    * the Content-Type header, which ends the header part, was decoded.
    */
  protected boolean decodeHeaders(byte headerByte) throws MMSPDUDecoderException {

      int headerName = unsignedByte(decodeByte(headerByte));
      try {
          toString(headerName);
          switch (headerName) {
           
              case 1:
              case 2:
              case 19:
              case 22:
              case 23:
              case 26: {
                      decodeHeader(headerName, getEncodedString());
                      break;
              }

              case 3:
              case 11:
              case 24:
              case 30:
                      decodeHeader(headerName, getTextString());
                      break;
              
              case 4: {
                      decodeHeader(headerName, getContentTypeValue());
                      return false;
              }

              case 5:
              case 14:
              case 31:
              	  decodeHeader(headerName, getLongInteger());
              	  break;
              	    
              case 6:
              case 12:
              case 13:
              case 15:
              case 16:
              case 17:
              case 18:
              case 20:
              case 21:
              case 25:
              case 27:
              case 28:
               	  decodeHeader(headerName, readByte());
              	  break;
              	  
              case 7:
              case 8:
              case 29: {
              	
                      getValueLength();
                      byte token = readByte();
                      decodeHeader(headerName, token, getLongInteger()); 
                      break;
              }
              case 9: {

                      getValueLength();
                      int address_token = unsignedByte(readByte());
                      if (address_token == 128)
                      decodeHeader(headerName, getEncodedString());
          
                      break;
              }
              
                  
              case 10: {
              	      byte messageClass = readByte(); 
              	      if (messageClass >= -128 && messageClass <= -125) {
                        decodeHeader(headerName, messageClass);
              	      } else {
              	    	back();
              	        decodeHeader(headerName, getTokenText()); 
              	      }
                      break;
              }
            
              case 32: {
                      getValueLength();
                      int count = getIntegerValue();
                      String[] sentBy = getEncodedString();
                      sentBy[0] = String.valueOf(count) + "," + sentBy[0];
                      decodeHeader(headerName, sentBy);
                      break;
              }
              
              case 33: {
                      getValueLength();
                      int forwarded_count = getIntegerValue();
                      decodeHeader(headerName, getLongInteger(),
                        forwarded_count);
                      break;
              }
          }
      } catch (Exception ex) {
        if (headerName >= 1 && headerName <=33) {
            if (DebugFlags.isLogEnabled)
              m_logger.error(
                "Format of MMS "
                + WspHeaderTable.m_fieldName[headerName]
                + " header value is inappriopriate or incorrect.", ex);

            if (ex instanceof MMSPDUDecoderException)
            	throw new MMSPDUDecoderException(headerName, ex.getMessage(), m_Message);
            else
            	throw new MMSPDUDecoderException(headerName, 
            			"Format of MMS header value is inappriopriate or incorrect.", m_Message);
        } else {
            if (DebugFlags.isLogEnabled)
                m_logger.debug("MMS headers part decode failed. Invalid header found");
        }
      }

      return true;
   }


   /**
    * Helper function to make "clear text" bytes, i.e. we zero the bit 
    * 8 (=0x80 bitmask).
    */
   private byte decodeByte(byte value) {
      return (byte) ( value & 0x7f );
   }

   /**
    * Message parameter will be logged.
    */
  private void toString(int i) throws MMSPDUDecoderException
  {
      if (i <= 0 || i >= 34)
          throw new MMSPDUDecoderException("MMS Decoder invalid header found.");

      if (DebugFlags.isLogEnabled)
          m_logger.debug("Found " + WspHeaderTable.m_fieldName[i]);
  }

   /**
    * Ok, let's decode basic WAP header to nokia MM instance. This function is 
    * with one-byte headers.
    */
   private void decodeHeader(int headerName, byte headerValue) throws MMSPDUDecoderException
   {
      String strVal = "?";
      switch (headerName) {
          case 6:  
             switch (unsignedByte(headerValue)) {
                 case 128:
                     strVal = "Yes";
                     break;
                 case 129:   
                     strVal = "No";
                     break;
                 default: 
                     strVal = "No";
                     break;
             }
             m_Message.addHeader("X-Mms-Delivery-Report", strVal);
             if ((unsignedByte(headerValue) == 128) || 
                 (unsignedByte(headerValue) == 129)) {
                   if (DebugFlags.isLogEnabled)
                       m_logger.debug("X-Mms-Delivery-Report=" + strVal);
             } else {
                   if (DebugFlags.isLogEnabled)
                       m_logger.debug("X-Mms-Delivery-Report not resolved");
                   throw new MMSPDUDecoderException(
                       6,
                       "[X-Mms-Delivery-Report] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
             }
             break;
             
          case 13:
             int majorVersion = (headerValue >> 4) & 0x7;
             byte mr = (byte) (headerValue  & 0xf);
             String minor = null;
             if (mr < 0xf) {
                 minor = String.valueOf(mr);
             }
             if ( minor != null) {
                 m_Message.addHeader("X-Mms-MMS-Version", 
                    String.valueOf(majorVersion) + "." + minor);
                 if (DebugFlags.isLogEnabled)
                     m_logger.debug("X-Mms-MMS-Version=" + String.valueOf(majorVersion) + "." + minor);
                 
             } else {
                 m_Message.addHeader("X-Mms-MMS-Version", 
                    String.valueOf(majorVersion));
                 if (DebugFlags.isLogEnabled)
                     m_logger.debug("X-Mms-MMS-Version=" + String.valueOf(majorVersion));
             }
             break;

          case 10:
              switch(headerValue) {
              	 case -128:
              	 	strVal = "Personal";
              	 	break;
              	 case -127:
                    strVal = "Advertisement";
                    break;
                 case -126:
                    strVal = "Informational";
                    break;
                 case -125:
                    strVal = "Auto"; 
                    break;
                 default:
                  	break;
              }
              
              if (headerValue >= -128 && headerValue <= -125) {  
              	    m_Message.addHeader("X-Mms-Message-Class", strVal);
  	                if (DebugFlags.isLogEnabled)
  	                	m_logger.debug("X-Mms-Message-Class=" + strVal);
  	     
              } else {
  	                if (DebugFlags.isLogEnabled)
  	                    m_logger.debug("X-Mms-Message-Class not resolved");
  	                throw new MMSPDUDecoderException(
  	                    10,
  	                    "[X-Mms-Message-Class] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }   	    
              break;

          case 12:
              switch(headerValue) {
                 case -128:
                   strVal = "m-send-req";
                   break;
                 case -127:
                   strVal = "m-send-conf";
                   break;
                 case -126:
                   strVal = "m-notification-ind";
                   break;
                 case -125:
                   strVal = "m-notifyresp-ind"; 
                   break;
                 case -124:
                   strVal = "m-retrieve-conf";
                   break;
                 case -123:
                   strVal = "m-acknowledge-ind";
                   break;
                 case -122:
                   strVal = "m-delivery-ind";
                   break;
                 case -121:
                   strVal = "m-read-rec-ind";
                   break;
                 case -120:
                   strVal = "m-read-orig-ind"; 
                   break;
                case -119:
                   strVal = "m-forward-req";
                   break;
                case -118:
                   strVal = "m-forward-conf"; 
                   break;
                 default:
                  	break;
              }
              
              if (headerValue >= -128 && headerValue <= -118) {  
              	    m_Message.addHeader("X-Mms-Message-Type", strVal);
  	                if (DebugFlags.isLogEnabled)
  	                	m_logger.debug("X-Mms-Message-Type=" + strVal);
  	     
              } else {
  	                if (DebugFlags.isLogEnabled)
  	                    m_logger.debug("X-Mms-Message-Type not resolved");
  	                throw new MMSPDUDecoderException(
  	                    12,
  	                    "[X-Mms-Message-Type] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }   	      	    
              break;

          case 15:
              switch(headerValue) {
              	case -128:
              		strVal = "Low";
              		break;
                 case -127:
                   strVal = "Normal";
                   break;
                 case -126:
                   strVal = "High";
                   break;
                 default:
                  	break;
              }
              
              if (headerValue >= -128 && headerValue <= -126) {  
              	    m_Message.addHeader("X-Mms-Priority", strVal);
  	                if (DebugFlags.isLogEnabled)
  	                	m_logger.debug("X-Mms-Priority=" + strVal);
  	     
              } else {
  	                if (DebugFlags.isLogEnabled)
  	                    m_logger.debug("X-Mms-Priority not resolved");
  	                throw new MMSPDUDecoderException(
  	                    15,
  	                    "[X-Mms-Priority] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }   	
              break;

          case 16:  
             switch (unsignedByte(headerValue)) {
                 case 128:
                   strVal = "Yes";
                   m_Message.setReadReportFlag(true);
                   break;
                 case 129:
                   strVal = "No";
                   m_Message.setReadReportFlag(false);
                   break;
                 default:
                   strVal = "No";
                   m_Message.setReadReportFlag(false);
                   break;
             }
             if ((unsignedByte(headerValue) != 128) && 
                 (unsignedByte(headerValue) != 129)) {
	                if (DebugFlags.isLogEnabled)
	                    m_logger.debug("X-Mms-Read-Report not resolved");
	                throw new MMSPDUDecoderException(
	                    16,
	                    "[X-Mms-Read-Report] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
             } 
             
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Read-Report=" + strVal);
             break;
             
         case 17:  
             switch (unsignedByte(headerValue)) {
                 case 128:
                   strVal = "Yes";
                   break;
                 case 129:
                   strVal = "No";
                   break;
                 default:
                   strVal = "No";
                   break;
             }
             m_Message.addHeader("X-Mms-Report-Allowed", strVal);
           
             if ((unsignedByte(headerValue) != 128) && 
                 (unsignedByte(headerValue) != 129)) {
                 if (DebugFlags.isLogEnabled)
                   m_logger.debug("X-Mms-Report-Allowed not resolved");
                 throw new MMSPDUDecoderException(
                     17,
                     "[X-Mms-Report-Allowed] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
             } else {
                 if (DebugFlags.isLogEnabled)
                     m_logger.debug("X-Mms-Report-Allowed=" + strVal);
             }
             break;

          case 18:  
              int resSts = unsignedByte(headerValue);
              switch (resSts) {
                 case 128:
                    strVal = "Ok";
                    break;
                 case 129:
                    strVal = "Error-unspecified";
                    break;
                 case 130:
                    strVal = "Error-service-denied";
                    break;
                 case 131:
                    strVal = "Error-message-format-corrupt"; 
                    break;
                 case 132:
                    strVal = "Error-sending-address-unresolved";
                    break;
                 case 133:
                    strVal = "Error-message-not-found";
                    break;
                 case 134:
                    strVal = "Error-content-not-accepted";
                    break;
                 case 135:
                    strVal = "Error-unsupported-message"; 
                    break;
                 case 192:
                    strVal = "Error-transient-failure";
                    break;
                 case 193:
                    strVal = "Error-transient-sending-address-unresolved";
                    break;
                 case 194:
                    strVal = "Error-transient-message-not-found"; 
                    break;
                 case 195:
                    strVal = "Error-transient-network-problem";
                    break;
                case 224:
                    strVal = "Error-permanent-failure";
                    break;
                case 225:
                    strVal = "Error-permanent-service-denied"; 
                    break;
                 case 226:
                    strVal = "Error-permanent-message-format-corrupt";
                    break;
                 case 227:
                    strVal = "Error-permanent-sending-address-unresolved";
                    break;
                 case 228:
                    strVal = "Error-permanent-message-not-found"; 
                    break;
                 case 229:
                    strVal = "Error-permanent-content-not-accepted";
                    break;
                 case 230:
                    strVal = "Error-permanent-charging-limitations-not-met";
                    break;
                 case 231:
                    strVal = "Error-permanent-charging-request-not-accepted"; 
                    break;
                case 232:
                    strVal = "Error-permanent-charging-forwarding-denied";
                    break;
                 case 233:
                    strVal = "Error-permanent-charging-not-supported"; 
                    break;   
                 default:
                     if (resSts > 195 && 
                         resSts < 224) {
                         m_logger.debug("Found values 196-223 reserved for future use. Default value sets X-Mms-Response-Status=Error-transient-failure");
                         strVal = "Error-transient-failure";
                     } else if (resSts > 233 && 
                                resSts <= 255) {
                         m_logger.debug("Found values 234-255 reserved for future use. Default value sets X-Mms-Response-Status=Error-transient-failure");
                         strVal = "Error-permanent-failure";
                     } else {
                         m_logger.debug("X-Mms-Response-Status field not solved, set default value Error-permanent-failure");
                         strVal = "Error-permanent-failure";
                     }
                     break;
              } 
              
              m_Message.addHeader("X-Mms-Response-Status", strVal);
              if (DebugFlags.isLogEnabled)
                  m_logger.debug("X-Mms-Response-Status=" + strVal);
              break;

          case 20:  
             switch (unsignedByte(headerValue)) {
                 case 128:
                   strVal = "Hide";
                   break;
                 case 129:
                   strVal = "Show";
                   break;
                 default:
                   strVal = "Show";
                   break;
             }
             m_Message.addHeader("X-Mms-Sender-Visibility", strVal);
            
             if ((unsignedByte(headerValue) != 128) && 
         		 (unsignedByte(headerValue) != 129)) {
                   if (DebugFlags.isLogEnabled)
                       m_logger.debug("X-Mms-Sender-Visibility not resolved");
                   throw new MMSPDUDecoderException(
	                    20,
	                    "[X-Mms-Sender-Visibility] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
             } else {
                   if (DebugFlags.isLogEnabled)
                       m_logger.debug("X-Mms-Sender-Visibility=" + strVal);
             }
             break;

          case 21:
              switch(headerValue) {
                 case -128:
                   strVal = "Expired";
                   break;
                 case -127:
                   strVal = "Retrieved";
                   break;
                 case -126:
                   strVal = "Rejected";
                   break;
                 case -125:
                   strVal = "Deferred"; 
                   break;
                 case -124:
                   strVal = "Unrecognised";
                   break;
                 case -123:
                   strVal = "Indeterminate";
                   break;
                 case -122:
                   strVal = "Forwarded"; 
                   break;
                 default:
                  	break;
              }
              
              if (headerValue >= -128 && headerValue <= -122) {  
              	    m_Message.addHeader("X-Mms-Status", strVal);
  	                if (DebugFlags.isLogEnabled)
  	                	m_logger.debug("X-Mms-Status=" + strVal);
  	     
              } else {
  	                if (DebugFlags.isLogEnabled)
  	                    m_logger.debug("X-Mms-Status not resolved");
  	                throw new MMSPDUDecoderException(
  	                    21,
  	                    "[X-Mms-Status] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }       	    
              break;
              
           case 25:
              int intVal = unsignedByte(headerValue);
              switch(intVal) {
                 case 128:
                   strVal = "Ok";
                   break;
                 case 192:
                   strVal = "Error-transient-failure";
                   break;
                 case 193:
                   strVal = "Error-transient-message-not-found"; 
                   break;
                 case 194:
                   strVal = "Error-transient-network-problem";
                   break;
                case 224:
                   strVal = "Error-permanent-failure";
                   break;
                case 225:
                   strVal = "Error-permanent-service-denied"; 
                   break;
                case 226:
                   strVal = "Error-permanent-message-not-found";
                   break;  
                case 227:
                   strVal = "Error-permanent-content-unsupported"; 
                   break;
                default:
                   if (intVal > 194 && 
                   	   intVal < 224) {
                   	   m_logger.debug("Found values 196-223 reserved for future use. Default value sets X-Mms-Retrieve-Status=Error-transient-failure");
                   	   strVal = "Error-transient-failure";
                   } else if (intVal > 227 && 
                   	          intVal <= 255) {
                   	   m_logger.debug("Found values 234-255 reserved for future use. Default value sets X-Mms-Retrieve-Status=Error-transient-failure");
                   	   strVal = "Error-permanent-failure";
                   } else {
                   	   m_logger.debug("X-Mms-Retrieve-Status field not solved, set default value Error-permanent-failure");
                   	   strVal = "Error-permanent-failure";
                   }
            	  break;
              }
              m_Message.addHeader("X-Mms-Retrieve-Status", strVal);
              if (DebugFlags.isLogEnabled)
                m_logger.debug("X-Mms-Retrieve-Status=" + strVal);
              break;      
              
          case 27:
              switch(headerValue) {
                 case -128:
                   strVal = "Read";
                   break;
                 case -127:
                   strVal = "Deleted without being read";
                   break;
                 default:
                  	break;
              }
              
              if (headerValue == -128 || headerValue == -127) {          	    
                   m_Message.addHeader("X-Mms-Read-Status", strVal);
  	               if (DebugFlags.isLogEnabled)
  	               	  m_logger.debug("X-Mms-Read-Status=" + strVal);
              } else {
              	   if (DebugFlags.isLogEnabled)
  	                   m_logger.debug("X-Mms-Read-Status not resolved");
  	               throw new MMSPDUDecoderException(
  	                   27,
  	                   "[X-Mms-Read-Status] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }
              break;
              
          case 28:
              switch(headerValue) {
              	 case -128:
              	 	strVal = "Requested";
              	 	break;
                 case -127:
                 	strVal = "Requested text only";
                 	break;
                 case -126:
                   strVal = "Accepted";
                   break;
                 case -125:
                   strVal = "Accepted text only";
                   break;
                 default:
                  	break;
              }
              
              if (headerValue >= -128 && headerValue <= -125) {
  	                m_Message.addHeader("X-Mms-Reply-Charging", strVal);
  	                if (DebugFlags.isLogEnabled)
  	                	m_logger.debug("X-Mms-Reply-Charging=" + strVal);
  	     
              } else {
  	                if (DebugFlags.isLogEnabled)
  	                    m_logger.debug("X-Mms-Reply-Charging not resolved");
 	                 throw new MMSPDUDecoderException(
	                    28,
	                    "[X-Mms-Reply-Charging] " + DECODE_ERROR_MESSAGE_CORRUPT + ".");
              }   	
              break;   
      }
   }

   /**
    * Ok, let's decode basic WAP header to JVM String. This function is with 
    * string headers.
    */
   private void decodeHeader(int headerName, String headerValue)
   {
      switch (headerName) {
         case 11:
             m_Message.setID(headerValue);
             // fall through: the message id is also stored as a header
         case 3:
         case 24:
         case 30:
             m_Message.addHeader(WspHeaderTable.m_fieldName[headerName], headerValue);
             if (DebugFlags.isLogEnabled)
                 m_logger.debug(WspHeaderTable.m_fieldName[headerName] + "=" + headerValue);
             break;
             
         case 4:
             m_Message.setContentType(headerValue);       
             if (DebugFlags.isLogEnabled)
                 m_logger.debug(WspHeaderTable.m_fieldName[headerName] + "=" + headerValue);
             break;
             
      }
   }

   /**
    * Ok, let's decode basic WAP header to JVM long.  This function is with 
    * byte headers and long values.
    */
   private void decodeHeader(int headerName, byte tokenType, long seconds_value)
   {
      long milli_seconds_value = 1000L * seconds_value;

      // Relative token: the value is an offset from the current time
      if (tokenType == -127) 
      	  milli_seconds_value += System.currentTimeMillis();
      
      switch (headerName) {
         case 7:
             m_Message.setDeliveryDate(new Date(milli_seconds_value));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Delivery-Time=" + 
                     new Date(milli_seconds_value).toString());
             break;
  
         case 8:
             m_Message.setExpiryDate(new Date(milli_seconds_value));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Expiry=" + 
                     new Date(milli_seconds_value).toString());
             break;
         
         case 29:
             seconds_value = milli_seconds_value / 1000L;
             m_Message.addHeader("X-Mms-Reply-Charging-Deadline", Long.toString(seconds_value));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Reply-Charging-Deadline=" + Long.toString(seconds_value));
             break;

      }
      
   }
   
   /**
    * Ok, let's decode basic WAP header to JVM Date.  This function is with 
    * long values.
    */
   private void decodeHeader(int headerName, long longValue)
   {
      switch (headerName) {
      
      	 case 5:
             m_Message.setSentDate(new Date(longValue * 1000));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("Date=" 
                 	+ new Date(longValue * 1000).toString());
             break;
             
      	 case 14:
             m_Message.addHeader("X-Mms-Message-Size", Long.toString(longValue));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Message-Size=" + Long.toString(longValue));
             break;
      	 		
      	 case 31:
             m_Message.addHeader("X-Mms-Reply-Charging-Size", Long.toString(longValue));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Reply-Charging-Size=" + 
                 	Long.toString(longValue));
             break;
      	 case 33:
             m_Message.addHeader("X-Mms-Previously-Sent-Date", 
             	    Long.toString(longValue * 1000));
             if (DebugFlags.isLogEnabled)
                 m_logger.debug("X-Mms-Previously-Sent-Date=" + 
                 	Long.toString(longValue));
             break;
      }
   }


   /**
    * Ok, let's decode WAP header to JVM Date.  This function is with
    * long values and integer foward count values.
    */
   private void decodeHeader(int headerName, long longValue, int aCount) {
       switch (headerName) {


           case 33:
               m_Message.addHeader("X-Mms-Previously-Sent-Date",
                   aCount + "," + Long.toString(longValue * 1000));
               if (DebugFlags.isLogEnabled)
                   m_logger.debug("X-Mms-Previously-Sent-Date=" + aCount + "," + Long.toString(longValue));
               break;
       }
   }


  /**
   * Ok, let's decode basic WAP header to JVM String. This function is with
   * encoded strings.
   */
  private void decodeHeader(int headerName, String[] encodedString)
       throws MMSPDUDecoderException
  {
     try {
          switch (headerName) {
          	 case 1:
             	 m_Message.addBCC(new MMSAddress(encodedString[0]));
                 break;
             case 2:
                 m_Message.addCC(new MMSAddress(encodedString[0]));
                 break;
             case 9:
                 m_Message.setFROM(new MMSAddress(encodedString[0]));
                 break;
             case 19:
                 m_Message.addHeader("X-Mms-Response-Text", encodedString[0]);
                 break;
          	 case 22:
                 m_Message.setSubject(encodedString[0], encodedString[1]);
                 break;
             case 23:
             	 m_Message.addTO(new MMSAddress(encodedString[0]));
                 break;
             case 26:
                 m_Message.addHeader("X-Mms-Retrieve-Text", encodedString[0]);
                 break;
             case 32:
	             m_Message.addHeader("X-Mms-Previously-Sent-By", (new MMSAddress(encodedString[0])).getAddress());
	             break; 
          }
      } catch (DriverException ex) {
           if (DebugFlags.isLogEnabled)
               m_logger.debug("Address error. Not recognized format in field "
                   + WspHeaderTable.m_fieldName[headerName]);

           throw new MMSPDUDecoderException(headerName,
               "Address error - the address in the request was not in a recognized format.");
      }

      m_logger.debug(WspHeaderTable.m_fieldName[headerName] + "=" + encodedString[0]);
      if (encodedString[1] != null)
      	  m_logger.debug("Charset for " + WspHeaderTable.m_fieldName[headerName] + "=" + encodedString[1]);
  }

   /**
    * Reads next byte.
    * @return the next byte in array
    */
   private byte readByte() throws MMSPDUDecoderException
   {
      next();
      return m_In[m_pointer];
   }

   
   /**
    * Converst byte value to integer.
    * @param value the byte value to be converted
    * @return integer, unsigned value
    */
   private int unsignedByte(byte value) { 
      if (value < 0) 
          return ((int)value) + 256;
      else
          return value;
   } 
  
   
   /**
    * Move pointer to the next byte position in array.
    */
   private void next() throws MMSPDUDecoderException
   {
      if (m_pointer < m_In.length - 1 & m_pointer >= - 1) {
            m_pointer++;
      } else {
            throw new MMSPDUDecoderException( "MMS Decoder failed. Index out of range." );
      }
   }
    

   /**
    * Move pointer to the previous byte position in array.
    */
   private void back() throws MMSPDUDecoderException {
   		m_pointer--; 

        if (m_pointer < - 1) {
            throw new MMSPDUDecoderException( "MMS Decoder failed. Index out of range." );
        }
   }
  
     
   /**
    * Get text string from current postion.
    * @return String read from m_In
    */
   private String getTextString() throws MMSPDUDecoderException {

       byte firstByte = readByte();
       back();
       if (firstByte == 0x7F) // Skip leading Quote octet
           next();
       String s = getText();
       next(); // Skip text-string terminator
       
       return s;
   }

 
   /**
     * Gets text (OCTET 32..126, 128..255, not control characters).
     * @return String read from m_In
     */
   private String getText() throws MMSPDUDecoderException {
   		StringBuffer s = new StringBuffer("");

   		while (isText()) {
   			char ch = (char)readByte();   			
   			s.append(ch);
   		}
		
   		return s.toString();
   }
     
         
   /**
    * Is current char or word free text?
    * @return true or false
    */
   private boolean isText() throws MMSPDUDecoderException {
   		char i = (char)readByte(); back();

   		if (i > '\u001F' || i == '\u007F')
   			return true;
   		else {
   			return isLWS();
   		}
   }

   /**
    * Is current char or word text string?
    * @return true or false
    */
   private boolean isTextString() throws MMSPDUDecoderException {
   		// OCTET 32..126, 128..255, not control characters
   		
   		int i = unsignedByte(readByte()); back();
   		if (i == 127) { // QUOTE
   			next();
			int j = unsignedByte(readByte()); back();
			if (j >= 128) {
      			int a_pointer = m_pointer;
      			getText();
      			boolean state = isEndOfString();
      			m_pointer = a_pointer;
      			return state;
      		} 
      		return false;
   		} else if (i > 31) {  
   			if (i < 128) {
   				int a_pointer = m_pointer;
   				getText();
   				boolean state = isEndOfString();
   				m_pointer = a_pointer;
   				return state;
   			}
   			return false;
   		} else {
   			return false;
   		}
   }
    
   /**
    * Is Linear white space characters?
    * @return true or false
    */
   private boolean isLWS() throws MMSPDUDecoderException {
   		byte i = readByte(); back();
   		
   		if (i == '\r') {
   			next(); 
   			char k = (char)readByte();
 			back();
 			if (k == '\n') {
 				next(); next(); 
 				k = (char)readByte();
 				back(); back();
 				if (k == '\u0020' || k == '\u0009') 
 					return true;
 			}
   			return false;
   		} else if (i == '\u0020' || i == '\u0009') { // SPACE || HT
   				return true;
   		}

   		return false;
   }
   
   
   /**
    * Is end of string char (U+0000)?
    * @return true or false
    */
   private boolean isEndOfString() throws MMSPDUDecoderException {
   		char i = (char)readByte(); back();
   		return i == '\0';
   }
   
   
   /**
    * Gets Value length. 
    * @return int length
    */
   private int getValueLength() throws MMSPDUDecoderException {
   		if (isShortLength())
   			return (int) getShortLength();

   		next();
   		return getLength();
   }
         
   /**
    * Current byte is short length?
    * @return true or false
    */
   private boolean isShortLength() throws MMSPDUDecoderException {
   		byte firstByte = readByte(); back();

       	return firstByte < 31;
   }
        
   /**
    * Get Length.
    * @return length
    */
   private int getLength() throws MMSPDUDecoderException {
   		return getUIntVarInteger();
   }
   
   /**
    * Gets Value of Short-length field.
    * @return short length
    */
   private byte getShortLength() throws MMSPDUDecoderException {
   		return readByte();
   }
           
   /**
    * Gets Uintvar-integer (MSB in every octet is continuation flag).
    * @return intval value of Uintvar-integer
    */       
   private int getUIntVarInteger() throws MMSPDUDecoderException {
  		int j = 0, i;

   		do {
   			j = j << 7;
   			i = unsignedByte(readByte());
   			j = j | (i & 0x007F);		
   		} while ((i & 0x0080) == 0x0080 );
      
   		return j;
   }
   
   /**
    * Gets Long-Integer.
    * @return long value of long-integer
    */
   private long getLongInteger() throws MMSPDUDecoderException {

   		long value = 0;
       
   		value += getMultiOctetInteger(getShortLength());
       
   		return value;
   }
    
   /**
    * Gets Multi-octet integer.
    * @return multi-octet integer
    */
   private int getMultiOctetInteger(byte octetCount) throws MMSPDUDecoderException {

   		int i = 0;
   		for (int j = 0; j < octetCount ;j++) {
      			i = i * 256;
      			i = i + unsignedByte(readByte());
   		}

       return i;
   }
   
   /**
    * Gets Token-text.
    * @return String of Text
    */
   private String getTokenText() throws MMSPDUDecoderException {
   		StringBuffer s = new StringBuffer();
   		while (isTokenText()) 
   			s.append((char)readByte());
   		next();

		return s.toString();
   }

   
   /**
    * Gets Encoded-string-value.
    * @return String[] where result[0] is the text an result[1] is charset
    *
    */
   private String[] getEncodedString() throws MMSPDUDecoderException {
        String[] result = new String[2];
		unsignedByte(m_In[m_pointer]);
		if (isTextString()) {
			result[0] = getTextString();
			result[1] = null;
		} else {
			int valueLength = getValueLength();
			int nextHeaderIx = m_pointer + valueLength;
    				
    		String enc = getWellKnownCharset();
    		byte firstByte = readByte(); back();
    		
    		if (firstByte == 0x7F && m_In[m_pointer + 1] < 0)
    			next();
    			
    		try {
		    	next();
				   
		    	result[0] = new String(m_In, m_pointer, nextHeaderIx - m_pointer, enc);
		    	result[1] = enc;
				
    		} catch (Exception ex) {
    			if (DebugFlags.isLogEnabled)
    				m_logger.error("Not supported text encoding : "  + ex);
   	    	}
    		
    		m_pointer = nextHeaderIx;
		}
		
		return result;
   }
   
   /**
    * Depending on the following octets, it reads either the constrained
    * media or the content general form.
    * @return String result
    */
    private String getContentTypeValue() throws MMSPDUDecoderException {
              	
       if (isConstrainedMedia()) {
           return getConstrainedMedia();
       } else {
           return getContentGeneralForm();
       }
   }
    
   /**
    * Is Constrained media?
    * @return true or false
    */
   private boolean isConstrainedMedia() throws MMSPDUDecoderException{
       return isExtensionMedia() || isShortInteger();
   }
       
   /**
    * Is Extension media (first octet 32..126)?
    * @return true or false
    */    
   private boolean isExtensionMedia() throws MMSPDUDecoderException {
   		int firstValue = unsignedByte(readByte()); back();
		return (firstValue > 31 && firstValue < 127);
   }
    
   /**
    * Is Short-Integer (Sets first byte with bitmask 0x80)?
    * @return true or false
    */
   private boolean isShortInteger() throws MMSPDUDecoderException {
		boolean flag = (byte)(readByte() & 0x80) == (byte)0x80; back();
        return flag;
   }
   
   private boolean isIntegerValue() throws MMSPDUDecoderException {
        return isShortInteger() || isLongInteger();
   }
   
   /**
    * Gets constrained media.
    * @return String of constrained media
    */
   private String getConstrainedMedia() throws MMSPDUDecoderException {
       if (isExtensionMedia())
           return getExtensionMedia();
       else 
           return getWellKnownMedia();
   }
   
   /**
    * Is Long-Integer (just first byte value less than 31)?
    * @return true or false
    */
   private boolean isLongInteger() throws MMSPDUDecoderException {
   		int firstValue = unsignedByte(readByte()); back();
   		
   		if (firstValue <= 30) 
   			return true;

   		return false;
   }
    
   
   /**
    * Is Well-known media?
    * @return true or false
    */
   private boolean isWellKnownMedia() throws MMSPDUDecoderException {
   	    return isIntegerValue();
   }
   
   
   /**
    * Gets Content-general-form.
    * @return String of Content-general-form
    */
   private String getContentGeneralForm() throws MMSPDUDecoderException {
	   	int i = getValueLength();
   		return getMediaType(i);	
   }   
   
   /**
    * Gets Media-type:
    * (Constrained-media|Token-text) *(Parameter)).
    * @return String of media type
    */
   private String getMediaType(int aValueLength) throws MMSPDUDecoderException {
   		aValueLength += m_pointer;
    
   		String s; 
   		if (isWellKnownMedia())
       		s = getWellKnownMedia();
       	else
       		s = getExtensionMedia();
    
       MimeContentType mimeContentType = null;
  	   try {
       		mimeContentType = new MimeContentType(s);
       } catch (DriverException ex) {
       	    throw new MMSPDUDecoderException(ex.getMessage());
       }
       
       m_charset = null;
       
       if (m_pointer < aValueLength)
       		while (m_pointer < aValueLength) {
   		 		String[] param = getParameter(); 
   		 		mimeContentType.setParameter(param[0], param[1]);
   		 		
   		 		if (param[0].equalsIgnoreCase("Charset"))
   		 			m_charset = param[1];
   		 		
   		 		if (m_pointer >= aValueLength-1) 
   		 			break;
   		 		back(); next();
      		}

      	return mimeContentType.getHeaderValue();
   }

   
   /**
    * Gets Well-known media.
    * @return String of well-known media
    */
   private String getWellKnownMedia() throws MMSPDUDecoderException {
   	    return WspMimeTypeTable.getNameByWspCode((byte)getIntegerValue());
   }
       
      
   /**
    * Gets Extension-media (parsed as Text).
    * @return extension media as String
    */
   private String getExtensionMedia() throws MMSPDUDecoderException {
   		String s = getText();
        next();
   		return s;
   }
    
   /**
    * Is Token-text (no control characters, separators or DEL)?
    * @return true or false
    */
   private boolean isTokenText() throws MMSPDUDecoderException {
       String separators = "()<>@,;:\\\"/[]?={}";
       char token = (char) readByte(); back();

       return (token > '\u001F' && token < 127 
       	  && separators.indexOf(token) == -1);
   }

       
   /**
    * Gets Parameter.
    * @return Parameter as name-value pair
    */
   private String[] getParameter() throws MMSPDUDecoderException {

       if (isTypedParameter()) 
           return getTypedParameter();
       else 
           return getUntypedParameter(); 
   }
   

   /**
    * Gets Untyped-parameter:  Token-text.
    * @return String of parameter
    */
   private String[] getUntypedParameter() throws MMSPDUDecoderException {

       String[] param = new String[2];
       param[0] = getTokenText();
       param[1] = getUntypedValue();
               
       return param;
   }


    /**
     * Gets Untyped-value: Integer-value | Text-value
     * @return String of parameter
     */
   private String getUntypedValue() throws MMSPDUDecoderException {

       if (isTextValue()) 
            return getTextValue();
       else 
            return new String(new Integer(getIntegerValue()).toString());
   }


   /**
    * Gets Integer-value: Short-integer | Long-integer
    * @return int
    */
   private int getIntegerValue() throws MMSPDUDecoderException {

       if (isShortInteger()) 
            return getShortInteger();
       else 
            return (new Long(getLongInteger())).intValue();
   }

    
   /**
    * Gets Short-Integer.
    * @return int
    */
   private int getShortInteger() throws MMSPDUDecoderException {
   		return (unsignedByte(readByte()) & 0x7F); // Always bit 8 (0x80) 
   		                                                 // is NOT set
   }

    
   /**
    * Is Typed-parameter?
    * @return true or false
    */
   private boolean isTypedParameter() throws MMSPDUDecoderException {

       return this.isWellKnownParameterToken(); 
   }


   /**
    * Is Well-known-parameter-token (Integer-value)?
    * @return true or false
    */
   private boolean isWellKnownParameterToken() throws MMSPDUDecoderException {

       return isIntegerValue();
   }


   /**
    * Gets Text-value: No-valur | Token-text | Quoted-string
    * @return String of parameter
    */
   private String getTextValue() throws MMSPDUDecoderException {

       String s = "";
       if(isNoValue())
            next();
       else if (isTokenText()) 
            s = getTokenText();
       else if (isQuotedString()) 
            s = getQuotedString();
       
       return s;
   }

    
   /**
    * Is Text-value: No-value | Token-text | Quoted-string
    * @return true or false
    */
   private boolean isTextValue() throws MMSPDUDecoderException {

       return isNoValue() || isTokenText() || isQuotedString();
   }
    

    /**
     * Is No-value?
     * @return true or false
     */
   private boolean isNoValue() throws MMSPDUDecoderException {

       byte firstByte = readByte(); back();
       return firstByte == 0x00; // NUL
   }

    
   /**
    * Is Quoted-string?
    * @return true or false
    */
   private boolean isQuotedString() throws MMSPDUDecoderException {

       byte firstByte = readByte(); back();
       return firstByte == 0x22; // Quoted-string = <"> <Text>
   }
    
   /**
    * Gets Quoted-string.
    * @return String no quotes
    */
   private String getQuotedString() throws MMSPDUDecoderException {

       next();
       String s = getText();
       next(); // Skip terminal quote
       
       return s;
   }

   /**
    * Gets Well-Known CHaracter Set.
    * @return String well known charset 
    */
   private String getWellKnownCharset() throws MMSPDUDecoderException {
   		return WspCharsetTable.getJVMCharsetNameByWspCode(getIntegerValue());
   }
   
   /**
    * Gets Parameter value - well-known value:
    * (WSP Assign Number [2..16] :            | WSP encoding - Short-integer |
    *  Q-token Q-value | Charset | Version-value | Integer-value | Constrained-encoding). 
    * @return String of parameter or null 
    */
   private String[] getTypedParameter() throws MMSPDUDecoderException {

       String[] param = new String[2];
       
       int i = getIntegerValue();
       switch (i) {
           case 0:
               param[0] = "Q";
               param[1] = getQValue();
               break;
           case 1:
               param[0] = "Charset";
               param[1] = getWellKnownCharset();
               break;
           case 2:
               param[0] = "Level";
               param[1] = getVersionValue();
               break;
           case 3:
               param[0] = "Type";
               param[1] = String.valueOf(getIntegerValue());
               break;
           case 5:
               param[0] = "Name";
               param[1] = getTextString();
               break;
            case 6:
                param[0] = "Filename";
                param[1] = getTextString();
                break;
            case 7:
                param[0] = "Differences";
                param[1] = getFieldName();
                break;
            case 8:
                param[0] = "Padding";
                param[1] = String.valueOf(getShortInteger());
                break;
            case 9:
                param[0] = "Type";
                param[1] = getConstrainedEncoding();
                break;
            case 10:
                param[0] = "Start";
                param[1] = getTextString();
                break;
            case 11:
                param[0] = "Start-info";
                param[1] = getTextString();
                break;
            case 12:
                param[0] = "Comment";
                param[1] = getTextString();
                break;
            case 13:
                param[0] = "Domain";
                param[1] = getTextString();
                break;
            case 14:
                param[0] = "Max-Age";
                param[1] = String.valueOf(getIntegerValue());
                break;
            case 15:
                param[0] = "Path";
                param[1] = getTextString();
                break;
            case 16:
                param[0] = "Secure";
                param[1] = "";
                next();
                break;
            case 17:
                param[0] = "SEC";
                param[1] = String.valueOf(getShortInteger());
                break;
            case 18:
                param[0] = "MAC";
                param[1] = getTextValue();
                break;
            case 19:
                param[0] = "Creation-date";
                param[1] = (new Date(getLongInteger()*1000)).toString();
                break;
            case 20:
                param[0] = "Modification-date";
                param[1] = (new Date(getLongInteger()*1000)).toString();
                break;
            case 21:
                param[0] = "Read-date";
                param[1] = (new Date(getLongInteger()*1000)).toString();
                break;
            case 22:
                param[0] = "Size";
                param[1] = String.valueOf(getIntegerValue());
                break;
            case 23:
                param[0] = "Name";
                param[1] = getTextValue();
                break;
            case 24:
                param[0] = "Filename";
                param[1] = getTextValue();
                break;
            case 25:
                param[0] = "Start";
                param[1] = getTextValue();
                break;
            case 26:
                param[0] = "Start-info";
                param[1] = getTextValue();
                break;
            case 27:
                param[0] = "Comment";
                param[1] = getTextValue();
                break;
            case 28:
                param[0] = "Domain";
                param[1] = getTextValue();
                break;
            case 29:
                param[0] = "Path";
                param[1] = getTextValue();
                break;
               
       }

       return param;
   }


    /**
     * Gets Version-value:: Short-integer | Text-string
     * @return String version value.
     */
    private String getVersionValue() throws MMSPDUDecoderException {

        if (isShortInteger()) {
            int number = getShortInteger();
            if ((number & 0xF) == 0xF)  {
               number &= 0x70;
               number = number >>> 4;
               return String.valueOf(number);
            } else {
               int major = (number & 0x70) >>> 4;
               int minor = (number & 0xF);
               return String.valueOf(major) + "." + String.valueOf(minor);
            }
        } else {
            return getTextString();
        }
    }
    

    /** Gets Constrained-encoding. */
    private String getConstrainedEncoding() throws MMSPDUDecoderException {

        if (isExtensionMedia())
            return getExtensionMedia();
        else 
            return String.valueOf(getShortInteger());
    }
    

    /** Gets qvalue
     * @return the qvalue as String
     */
    private String getQValue() throws MMSPDUDecoderException {

        int i = 0;
        int j = unsignedByte(readByte()); back();
        int count = (j & 0x80) == 0x80 ? 2 : 1;
        for (int k = 0; k < count; k++) {
            i <<= 7;
            i |= unsignedByte(readByte()) & 0x7F;
        }
        if (i <= 100)
        	return String.valueOf((float)(i - 1)/100);
        else 
        	return String.valueOf((float)(i - 100)/1000);
    }


   /**
    * Field-name = Token-text | Well-known-field-name.
    */
   private String getFieldName() throws MMSPDUDecoderException {
        if (isTokenText()) 
            return getTokenText();
        else 
            return String.valueOf(getShortInteger());
   }

   /**
    * This method decodes mulipart part to MultipartMimeContent instance.
    * @return MultipartMimeContent MultipartMimeContent instance
    */
	public MultipartMimeContent decodeMultipartData(MultipartMimeContent multipartContent)
			throws MMSPDUDecoderException {
		if (DebugFlags.isLogEnabled)
			m_logger.debug("Decode MultipartData ...");
		int nEntries = getUIntVarInteger();
		if (DebugFlags.isLogEnabled)
			m_logger.debug("Entries=" + String.valueOf(nEntries));
		for (int i = 0; i < nEntries; i++) {
			MimePart mp = new ContentPart();
			mp.setContentID("cid" + i);
			int headersLen = getUIntVarInteger();
			int dataLen = getUIntVarInteger();
			if (DebugFlags.isLogEnabled) {
				m_logger.debug("Entry=" + String.valueOf(i));
				m_logger.debug("HeadersLen=" + String.valueOf(headersLen));
				m_logger.debug("DataLen=" + String.valueOf(dataLen));
			}
			if (headersLen != 0) {
				int available = m_In.length - m_pointer - 1;
				if (headersLen < 0 || dataLen < 0 || headersLen > available
						|| dataLen > available - headersLen) {
					if (DebugFlags.isLogEnabled)
						m_logger.error("MMS multipart entry " + i + " length exceeds message size");
					throw new MMSPDUDecoderException(
							90,
							"Format of MMS multipart headers value is inappriopriate or incorrect in entry "
									+ i);
				}
				byte[] arrayHeader = new byte[headersLen];
				next();
				System.arraycopy(m_In, m_pointer, arrayHeader, 0, headersLen);
				back();
				m_pointer += headersLen;
				if (dataLen != 0) {
					next();
					byte[] arrayData = new byte[dataLen];
					System.arraycopy(m_In, m_pointer, arrayData, 0, dataLen);
					back();

					byte[] a_In = m_In;
					m_In = arrayHeader;
					int a_pointer = m_pointer;
					m_pointer = -1;

					try {
						String c_type = getContentTypeValue();
						if (DebugFlags.isLogEnabled)
							m_logger.debug("Content-Type=" + c_type);
						mp.setContent(arrayData, c_type);
						// decode multipart headers
						while (m_pointer < headersLen - 1) {
							String[] s = decodeMulipartHeaders();
							if (s[0] != null && s[1] != null) {
								if (DebugFlags.isLogEnabled)
									m_logger.debug(s[0] + "=" + s[1]);
								mp.deleteHeader(s[0]);
								mp.addHeader(s[0], s[1]);
							}
						}

					} catch (Exception ex) {
						m_logger
								.error("Format of MMS multipart headers value is inappriopriate or incorrect in entry "
										+ i);
						throw new MMSPDUDecoderException(
								90,
								"Format of MMS multipart headers value is inappriopriate or incorrect in entry "
										+ i);
					}
					m_pointer = a_pointer;

					m_In = a_In;
					if (i < nEntries)
						m_pointer += dataLen;
					try {
						if (m_charset != null) {
							mp.setCharEncoding(m_charset);
							m_charset = null;
						}
					} catch (com.nokia.mobile.services.api.DriverException e) {
						m_logger
								.error("Unsupported charset of MMS multipart headers value is inappriopriate or incorrect in entry "
										+ i);
						throw new MMSPDUDecoderException(
								90,
								"Unsupported charset of MMS multipart headers value is inappriopriate or incorrect in entry "
										+ i);
					}
					multipartContent.addPart(mp);
				}
			}
		}

		return multipartContent;
	}
	  
   /**
     * This method decodes multipart header field that can be as Short-Integer (Well-known-header),
     * Shift-sequence or messageHeader.
     * @return String[] Decoded header as field name-value; elements are null if nothing was decoded
     */
   private String[] decodeMulipartHeaders() throws MMSPDUDecoderException {
   	
   		String[] s = new String[2];
   		if (isMessageHeader())
   		    s = getMessageHeader();
   		else if (isShiftSequence())
   		    getShiftSequence();
   		else
   		    next();

   		return s;
   }
  
     
   /**
    * Is Shift code?
    * @return true or false
    */
   private boolean isShiftSequence() throws MMSPDUDecoderException {
   		boolean status = false;
   		int i = unsignedByte(readByte());
   		
   		if (i == 0x7F) {
   			int j = unsignedByte(readByte()); 
    		if (j >= 1 && j <= 255)
    			status = true;
    		back();
   		} else if (i >= 1 && i <= 31) {
    		status = true;
   		}
   		back();
   		return status;
   } 
   
   /**
    * Gets Shift-sequence.
    */
   private void getShiftSequence() throws MMSPDUDecoderException {
   		int i = unsignedByte(readByte());
   		if (i == 0x7F) 
   			next();
   }
     
   /**
    * Is Message-header (Well-known-header|Application-header)?
    * @return true or false
    */
   private boolean isMessageHeader() throws MMSPDUDecoderException {
   		return isWellKnownHeader() || isApplicationHeader();
   }
    
   /**
    * Is Well-known-header (Bit 8 is set)?
    * @return true or false
    */
   private boolean isWellKnownHeader() throws MMSPDUDecoderException {
   		return isShortInteger();
   }
       
   /**
    * Is Application-header (Token-text)?
    * @return true or false
    */
   private boolean isApplicationHeader() throws MMSPDUDecoderException {
       return isTokenText();
   }
       
   /**
    * Gets Message-header (Well-known-header|Application-header).
    * @return String[] of 'header' where header[0]=header_name and header[1]=header_value
    */
   private String[] getMessageHeader() throws MMSPDUDecoderException {
   		if (isWellKnownHeader())
   			return getWellKnownHeader();
   		
   		return getApplicationHeader();
   }
   

   /**
    * Get Application-header field name and field value sequentially
    * encoded (OCTET 32..126, 128..255, not control characters).
    * @return String[] of application header stream
    */
   private String[] getApplicationHeader() throws MMSPDUDecoderException {
   
       String[] s = new String[2];
       s[0] = getTokenText();
       s[1] = getTextString();
      
       return s;
   }
          
     
   /**
    * Gets Well-known-header.
    * @return  String[] of well-known-header
    */
   private String[] getWellKnownHeader() throws MMSPDUDecoderException {
      	String[] s = new String[2];
      	int headerCode = unsignedByte(decodeByte(readByte()));
      	switch (headerCode) {
      		case 17:
      		    s[0] = "Content-Type";
      		    s[1] = getContentTypeValue();
      		    break;
      		  
      		case 18:
      		    s[0] = "Date";
      		    s[1] = String.valueOf(getLongInteger());
      		    break;

      		case 13:
      		    s[0] = "Content Length";
      		    s[1] = String.valueOf(getIntegerValue());
      		    break;
      		    
      		case 14:
      		    s[0] = "Content-Location";
      		    s[1] = getTextString();
      		    break;
      			    		
      		case 1:
      		case 59:
      		    s[0] = "Accept-Charset";
      		    s[1] = getAcceptCharsetValue();
      		    break;
      		    
      		case 46:
      		case 69:
      		    s[0] = "Content-Disposition";
      		    s[1] = getContentDispositionValue();
      		    break;
      		    
      		case 64:
      		    s[0] = "Content-ID";
      		    s[1] = getQuotedString();
      		    break;

      		case 48:
      		    s[0] = "X-Wap-Content-URI";
      		    s[1] = getTextString();
      		    break;
      	} 
      	
      	return s;
   }

    
   /**
    * Gets Content-disposition-value.
    * @return String of content disposition - value
    */
   private String getContentDispositionValue() throws MMSPDUDecoderException {

       String s = "";

       int aValueLength = getValueLength()+m_pointer;
    
       int i = unsignedByte(readByte());
       if (i == 128) 
           s = "Form-data";
       else if (i == 129)
           s = "Attachment";
       else if (i == 130)
           s = "Inline";
       else {
           back();
           s = getTokenText();
       }
       
       if (m_pointer < aValueLength)
       	   while (m_pointer < aValueLength) {
       	       String[] param = getParameter();
       	       s += ";" + param[0] + "=" + param[1];
       	       if (m_pointer >= aValueLength-1) 
       	           break;
       	       back(); next();
       	   }
    
       return s;
   }

   /**
    * Gets Accept-charset value [Charset (*(q, Charset)) | (Token (*(q, Charset)))].
    * @return String of accept-charset-value
    */
   private String getAcceptCharsetValue() throws MMSPDUDecoderException {
   	if (isConstrainedCharset())
   		return getConstrainedCharset();

   	return getAcceptCharsetGeneralForm();
   } 
   
   /**
    * Gets Accept-charset - constrained-charset.
    * @return String of constrained-charset value
    */
   private String getConstrainedCharset() throws MMSPDUDecoderException {
   	return (isExtensionMedia()) ? getExtensionMedia() : getWellKnownCharset();
   }
   
   /**
    * Gets Accept-charset - general-form
    * @return String of general-form
    */
   private String getAcceptCharsetGeneralForm() throws MMSPDUDecoderException {
   	int i = getValueLength() + m_pointer;
   	
   	String s; 
   	if (isWellKnownCharset())
   		s = getWellKnownCharset();
   	else 
   		s = getTokenText(); 
   	
   	if (m_pointer < i)
   		s += ";q=" + getQValue(); 
   	
   	return s;
   } 
    
         
   /**
    * Is Constrained charset (Extension-media | Short-integer)?
    * @return true or false
    */
   private boolean isConstrainedCharset() throws MMSPDUDecoderException {
       return this.isExtensionMedia() || this.isShortInteger();
   }
       
   /**
    * Is Well-known charset (Integer-value)?
    * @return true or false
    */
   private boolean isWellKnownCharset() throws MMSPDUDecoderException {
       return isIntegerValue();
   } 
}
