package com.nokia.mobile.services.driver.sms.cimd2;

import com.nokia.mobile.services.driver.sms.common.ConfigConstans;

/**
 * Configuration constants used by the cimd2 driver. The constants are used to 
 * get from the configuration the cimd2 specific parameters.
 *  
 */ 
public interface CIMD2ConfigConstants extends ConfigConstans
{
	/**
	 * Interface fields are implicitly public static final. The value under "mode" is compared with
	 * CFG_ENGINE_MODE_SME or CFG_ENGINE_MODE_MC.
	 */
	static final String CFG_ENGINE_MODE = "mode";
	static final String CFG_ENGINE_MODE_SME = "SME";
	static final String CFG_ENGINE_MODE_MC = "MC";
	static final String CFG_ENGINE_ENABLE_NACK = "enable.nack";


}
