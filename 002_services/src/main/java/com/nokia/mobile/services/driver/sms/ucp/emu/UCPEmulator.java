package com.nokia.mobile.services.driver.sms.ucp.emu;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorException;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorWorker;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;
import com.nokia.mobile.services.driver.sms.common.net.Connection;

import java.io.IOException;
import java.util.Collection;

/**
 * The emulator is an agent which handles the communication between the UCP
 * clients and the mobility driver.
 */
public class UCPEmulator extends SMSEmulator
{
	private static Logger m_logger = Logger.getLogger(UCPEmulator.class);

	private UCPSMSCPDUFactory m_serverPDUFactory = UCPSMSCPDUFactory.createInstance();

	/**
	 * Constructs a driver emulator.
	 * @param aName The emulator name.
	 * @param aConf The emulator configuration
	 */
	public UCPEmulator(String aName, Configuration aConf)
	{
		super(aName, aConf);
	}

	public SMSEmulatorWorker createWorker(Connection aConnection)
	{
		m_logger.info("starting emulator worker");
		
		SMSEmulatorWorker serverWorker = new UCPEmulatorWorker("UCPEmulatorWorker" + aConnection.getPort(), aConnection);
		serverWorker.setEmulator(this);
		
		return serverWorker;
	}
		
	public Collection createPDUnits(SMSMessage aSMSMessage) throws DriverException
	{
		return m_serverPDUFactory.createDeliverMessagePDU(aSMSMessage);
	}
	
	public void send(String aName, SMSMessage aSMSMessage) throws DriverException
	{
		try
		{
			sendMessage(aName, aSMSMessage);
		}
		catch (SMSEmulatorException sme)
		{
			// code 1: the client is not connected
			if (sme.getCode() == 1)
	    	{
				throw new DriverRemoteException(sme.getMessage(), 9);
	    	}

			throw new DriverException("send to client " + aName + " message " + aSMSMessage + " exception", sme);
		}
	}

	/**
	 * Starts the emulator with the settings of a properties file.
	 * @param args the name of the properties file
	 * @throws IOException if the file cannot be read
	 */
	public static void main(String[] args) throws IOException
	{
		Configuration conf = new Configuration();
		conf.load(args[0]);
		// the workers parse GSM text with the character mapper, as the driver engine does
		CharacterMapper.initialize();
		startEmulator(new UCPEmulator("UCPEmulator", conf));
	}
		
}
