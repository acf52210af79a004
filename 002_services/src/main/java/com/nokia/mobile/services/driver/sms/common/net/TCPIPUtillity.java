/*
 * Closes an input or output stream, skipping null and logging rather than rethrowing any
 * IOException, so cleanup code can release streams without its own try/catch.
 */
package com.nokia.mobile.services.driver.sms.common.net;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description:	Utillity class
 *
 */
public class TCPIPUtillity {

	private static Logger m_logger = Logger.getLogger(TCPIPUtillity.class.getName());
	
	/**
	 * Close input stream
	 * 
	 * @param aIS	InputStream
	 */
	public static void close(InputStream aIS) {
		// A null argument does nothing, so a stream that was never created can be passed.
		if (aIS != null) {
			try {
				aIS.close();
			} catch (IOException ioe) {
				m_logger.error("close exception", ioe);
			}
		}
	}
	
	/**
	 * Close output stream
	 * 
	 * @param aOS OutputStream
	 */
	public static void close(OutputStream aOS) {
		if (aOS != null) {
			try {
				aOS.close();
			} catch (IOException ioe) {
				m_logger.error("close exception", ioe);
			}
		}
	}
	
	
}
