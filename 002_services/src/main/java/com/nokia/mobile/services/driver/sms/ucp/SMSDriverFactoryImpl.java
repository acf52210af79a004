/*
 * Builds the UCP SMS engine for the driver: it takes the "sms.engine" sub-configuration of the
 * factory's inherited configuration and configures a new SMSUCPEngine with it before handing the
 * engine out.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSEngine;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.SMSDriverFactoryAbstract;

public class SMSDriverFactoryImpl extends SMSDriverFactoryAbstract {

	private static Logger m_logger = Logger.getLogger(SMSDriverFactoryImpl.class);
	public SMSEngine createEngine() throws DriverException {
        // configure runs before the engine is returned, so callers get an engine that is ready for
        // connect.
        Configuration engineConf = m_conf.getSubConfiguration("sms.engine");
		SMSUCPEngine result = new SMSUCPEngine();
        result.configure(engineConf);
        return result;
	}

}
