package com.nokia.mobile.services.driver.sms.cimd2.emu;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverRemoteException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulator;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorException;
import com.nokia.mobile.services.driver.sms.common.emu.SMSEmulatorWorker;
import com.nokia.mobile.services.driver.sms.common.net.Connection;

import java.io.IOException;
import java.util.Collection;

/**
 * CIMD2Emulator class.
 */
public class CIMD2Emulator extends SMSEmulator
{
    /** Logger instance */
    private static final Logger m_logger = Logger.getLogger(CIMD2Emulator.class);
    
    /** SMSC pdu factory */
    private SMSCPDUFactory m_smscPDUFactory;
    
    /**
     * Creates a new CIMD2Emulator instance.
     * @param aName    emualtor name
     * @param aConf    emulator configuration 
     */
    public CIMD2Emulator(String aName, Configuration aConf)
    {
        // m_smscPDUFactory is still null while the superclass constructor runs.
        super(aName, aConf);
        
        // create smsc pdu factory
        
        m_smscPDUFactory = new SMSCPDUFactory();
    }
    
    /**
     * Creates CIMD2 worker.
     * @param aConnection  connection
     * @return worker.
     */
    public SMSEmulatorWorker createWorker(Connection aConnection) 
    {
        // The worker name includes the connection port, so each worker can be told apart in logs.
        SMSEmulatorWorker serverWorker =
            new CIMD2EmulatorWorker("CIMD2EmulatorWorker " 
                                    + aConnection.getPort(), aConnection);
        
        // The worker reaches configuration, logged-in workers and message routing through this
        // back-reference, so it must be set before the worker runs.
        serverWorker.setEmulator(this);
        
        return serverWorker;
    }
    
    /**
     * Sends <code>aSMSMessage</code> to <code>aClientName</code> client.
     * @param aClientName    the name of connected client
     * @param aSMSMessage    the message to be sent to client
     * @throws DriverException if client is not connected
     */
    public void send(String aClientName, SMSMessage aSMSMessage) 
                     throws DriverException
    {
        try
        {
        	sendMessage(aClientName, aSMSMessage);
        }
        catch (SMSEmulatorException sme)
        {
            // client not logged in
            if (sme.getCode() == 1)
            {
                // Code 1 means the client is not logged in. It is reported as a remote error with
                // code 9 instead of a generic failure.
                throw new DriverRemoteException(sme.getMessage(), 9);            
            }
            else
            {
		        // Any other emulator failure is wrapped with the client name and message, keeping
		        // the original as the cause.
		        throw new DriverException(
		                        "send to client " 
		                     	+ aClientName + " message " 
		                     	+ aSMSMessage + " exception", sme);
            }
        }
    }
    
    /**
     * Routes <code>aPDU</code> to connected client <code>aClientName</code>.
     * @param aClientName the name of connected client
     * @param aPDU the PDU to be processed
     * @throws DriverException if the pdu can not be routed
     */
    public void send(String aClientName, CIMD2PDU aPDU) 
                    throws DriverException
    {
        // Unlike send(String, SMSMessage), the PDU is routed as it is, with no conversion.
        getSMSRouter().routePDUToClient(aClientName, aPDU);
    }

    /**
     * Creates collection of CIMD2PDU.
     * @return the collection of CIMD2PDU.
     * @param aSMSMessage the message to be sent
     * @throws DriverException if the pdus can not be created
     */
    public Collection createPDUnits(SMSMessage aSMSMessage) 
                                    throws DriverException
    {
        // The factory returns a collection, so one message may yield more than one deliver PDU.
        Collection pduUnits =
        	m_smscPDUFactory.createDeliverMessagePDU(aSMSMessage);
        
        return pduUnits;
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
        startEmulator(new CIMD2Emulator("CIMD2Emulator", conf));
    }
}
