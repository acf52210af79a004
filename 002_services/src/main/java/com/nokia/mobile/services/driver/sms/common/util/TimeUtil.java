package com.nokia.mobile.services.driver.sms.common.util;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * Timing utility methods
 *
 */
public class TimeUtil {

	/*
	 * Logger
	 */
	private static final Logger m_logger = Logger.getLogger(TimeUtil.class);
	
	/**
	 * Sleep method. 
	 * This method catches possible InterruptedException
	 * 
	 * @param seconds	seconds to sleep.
	 */
	public static void sleep(int seconds) {
		try {
			// The int product overflows above 2147483 seconds. A negative result makes sleep
			// throw, which the catch logs like an interruption.
			Thread.sleep( seconds * 1000 );
		} catch ( Exception ex ) {
			m_logger.error("sleep interrupted", ex );
			if ( ex instanceof InterruptedException ) {
				Thread.currentThread().interrupt();
			}
		}
	}	
}
