package com.nokia.mobile.services.driver.sms.common.net;

import java.io.IOException;

/**
 * Interface for TCPIP connection hierarchy
 *
 */
public interface Connection {
	
	/**
	 * Open connection. If socket is accepted then connection is allready open
	 * @throws IOException
	 */
	public void open() throws IOException;
	
	/**
	 * Close connection
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * Wait client return device socket (if its used)
	 * @return device socket
	 * 
	 * @throws IOException
	 */
	public Connection accept() throws IOException;

	/**
	 * Send data
	 * 
	 * @param aData
	 * @throws IOException
	 */
	public void send(byte[] aData) throws IOException;

	/**
	 * Receive data
	 * 
	 * @return received data
	 * @throws IOException
	 */
	public byte[] receive() throws IOException;
	
	/**
	 * Is connection open
	 * 
	 * @return is connection open
	 */
	public boolean isOpen();

	/**
	 * Return port number of local Socket
	 *
	 */
	public int getLocalPort();
	
	/**
	 * Return remote port
	 * @return port
	 */
	public int getPort();
}
