package com.nokia.mobile.services.driver.sms.ucp.emu;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.DateCodec;
import com.nokia.mobile.services.driver.sms.ucp.data.Data52;
import com.nokia.mobile.services.driver.sms.ucp.data.ParamConstraintsException;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseData;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseDataPositive;
import com.nokia.mobile.services.driver.sms.ucp.data.ResponseDataPositive50;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUFactory;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpFormatException;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;

import java.util.Collection;
import java.util.Date;

/**
 *<code>UCPSMSCPDUFactory</code> aids the mobile driver emulator in creating
 * specific <code>UcpPdu</code> objects upon demand.
 */
public class UCPSMSCPDUFactory extends UCPPDUFactory
{
	private final static Logger m_logger = Logger.getLogger(UCPSMSCPDUFactory.class);
	
	UCPPDUFactory m_pduFactory;

	/**
	 * Holds the value of the next outbound
	 * transaction reference number.
	 */
	private int m_serverTRN = 0;

	/**
	 * Default constructor used by the factory method.
	 * @see #createInstance()
	 */
	protected UCPSMSCPDUFactory()
	{
		m_pduFactory = new UCPPDUFactory();
	}

	/**
	 * Creates an instance of the <code>UCPSMSCPDUFactory</code>
	 * class.
	 * @return the <code>UCPSMSCPDUFactory</code> newly created instance.
	 */
	public static UCPSMSCPDUFactory createInstance()
	{
		return new UCPSMSCPDUFactory();
	}

	public int getServerTRN()
	{
	    int trn = m_serverTRN;
	    m_serverTRN = (m_serverTRN + 2) % 99;
	    
		return trn;
	}

	/**
	 * Builds the deliver PDUs (operation 52) for the provided message.
	 */
	public Collection createDeliverMessagePDU(SMSMessage aMsg)
		throws DriverException
	{
		return m_pduFactory.createMessagePDU(aMsg, new Data52());
	}
		
	/**
	 * Creates a new instance of the operation 60 response PDU.
	 * @param aRequest the operation 60 request, whose TRN the response carries.
	 * @return the newly created operation 60 response PDU.
	 * @exception UcpFormatException Logical format error encountered
	 *  when building the specified PDU.
	 */
	public UcpPdu createResponse60(UcpPdu aRequest)
		throws UcpFormatException
	{
		UcpPdu response = new UcpPdu(aRequest.getHeader().getTRN(), 60, false);

		ResponseData responseData = new ResponseDataPositive();
		responseData.setOperationType(response.getOperationTypeId());
	    response.setData(responseData);
	    
	    return response;
	}
	
	public UcpPdu createSubmitResponse(UcpPdu aRequest)
		throws UcpFormatException
	{
		UcpPdu response = new UcpPdu(aRequest.getHeader().getTRN(), 51, false);

		ResponseData responseData = new ResponseDataPositive50();
		responseData.setOperationType(response.getOperationTypeId());
	    response.setData(responseData);
	    
		String AdC = "012234";
  		String sm = AdC + ":" + DateCodec.getDateAsString("ddMMyyHHmmss", new Date());

	    try
	    {
	    	responseData.setSystemMessage(sm);
	    }
	    catch (ParamConstraintsException pce)
	    {
	    	m_logger.error("param constraint exception", pce);
	    }
	    
	    return response;
	}
	
}
