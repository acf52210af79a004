package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.api.sms.SMSTextMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.HexUtil;

/**
 * Encoder/Decoder of UCPPDUs to SMSMessage(s).
 * 
 *
 */
public class UCPPDUCodec {
    /** Logger. */
	private static final Logger m_logger = Logger.getLogger( UCPPDUCodec.class );
	
    /**
     * Builder for SMSMessage from a UcpPdu. 
     * @param aPDU UcpPdu containing the message.
     * @return SMSMessage created from ucp pdu.
     */
    public static SMSMessage createMessage(UcpPdu aPDU) {
    	SMSTextMessage msg = new SMSTextMessage();
        // obtain message from the PDU
    	if (aPDU.getOperationTypeId() == 1) {
    		Data01 data = (Data01) aPDU.getData();
    		msg.setText(data.getMessage(), null);
    		msg.setFROM(data.getOriginAddress());
    		msg.setTO(data.getDestinationAddress());
    	} else if (aPDU.getOperationTypeId() == 51 || aPDU.getOperationTypeId() == 52) {
    		AbstractData50 data = (AbstractData50) aPDU.getData();
    		msg.setFROM(data.getOriginAddress());
    		msg.setTO(data.getDestinationAddress());
    		msg.setExpiryDate(data.getValidityPeriod());
    		String text = data.getTextMessage();
    		if (data.isUnicode()) {
    			msg.setText(text, "UCS2");
    		} else {
    			msg.setText(text, "GSM");
    		}//endif
    		//extract delivery date in msg for '52' message.
    		if (aPDU.getOperationTypeId() == 52) {
    			msg.setDeliveryDate(data.getDeliveryTime());
    		}//end if
    	} else {
    		throw new IllegalArgumentException("Unrecognized message pdu " + aPDU);
    	}//endif
    	if (m_logger.isDebugEnabled()) m_logger.debug("created message " + msg);
        return msg;
    }

    /**
     * Checksumm computation method
	 * @param aPdu the char array containing the pdu.
	 * @return the checksum as hexadecimal string.
     */
    public static String computeChecksum (final char[] aPdu) {
        int checksumInt = 0;
        for (int i=0; i<aPdu.length; i++) {
    	    checksumInt += aPdu[i];
        }//endfor
    	final int msb = (checksumInt & 240) >>> 4;
	    final int lsb = (checksumInt & 15);
		return HexUtil.getHexValue(msb, lsb);
    }
    
}
