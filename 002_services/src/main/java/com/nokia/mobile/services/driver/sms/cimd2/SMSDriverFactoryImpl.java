package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.SMSDriverFactoryAbstract;

/**
 * Factory creating CIMD2 SMS engines.
 */
public class SMSDriverFactoryImpl extends SMSDriverFactoryAbstract {

	private static Logger m_logger = Logger.getLogger(SMSDriverFactoryImpl.class);

	/**
	 * 
	 * Constructor of the class
	 * 
	 */
	public SMSDriverFactoryImpl() {
	}

	/**
	 * Creates an SMS engine from the "sms.engine" sub-configuration.
	 * 
	 * @return Returns SMSCIMDEngine instance
	 * @throws DriverException
	 *             if there is a problem when creating the engine
	 */
	@Override
	public SMSEngine createEngine() throws DriverException {
		// The engine receives only the "sms.engine" sub-configuration. The keys it reads, such as
		// smsc.username or KeepAliveDelay, come from there.
		Configuration engineConf = m_conf.getSubConfiguration("sms.engine");
		SMSCIMDEngine result = new SMSCIMDEngine();
		// configure() only stores the configuration. Nothing connects until connect() is called.
		result.configure(engineConf);
		return result;
	}

}
