package com.nokia.mobile.services.driver.sms.common.net;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP/IP Connection
 */
public class TCPIPConnection implements Connection {

	private static final Logger m_logger = Logger.getLogger(TCPIPConnection.class.getName());

	// Connection modes
	public final static int MODE_SERVER = 1;
	public final static int MODE_CLIENT = 2;

	// Default sizes
	public static final int MAX_PACKET_SIZE = 1024;
	public static final int DEFAULT_BUFFER_SIZE = 10000;
	
	// Socket timeout 10 s
	private static int DEFAULT_SO_TIMEOUT = 10 * 1000;

	/**
	 * Read only when a socket is set up, so set it before open() or before an accepted socket is
	 * wrapped. Later changes do not reach an existing socket.
	 */
	private int m_socketTimeout = DEFAULT_SO_TIMEOUT;

	private String m_address;
	private int m_port;
	private int m_localPort;
	/**
	 * Set only after the sockets and streams exist. setPort and setAddress are refused while it is
	 * true.
	 */
	boolean m_isOpen = false;

	private Socket m_clientSocket;
	private ServerSocket m_serverSocket;
	private InputStream m_inputStream;
	private OutputStream m_outputStream;
	
	private int m_mode;
	private int m_bufferSize = DEFAULT_BUFFER_SIZE;

	protected Object m_readLock = new Object();
	protected Object m_writeLock = new Object();


	/**
	 * Set socket timeout for read and write
	 * @param aValue value in milliseconds
	 */
	public void setSocketTimeout(int aValue) {
		m_socketTimeout = aValue;
	}
	
	/**
	 * Set buffer size
	 * @param aValue	buffer size
	 */
	public void setBufferSize(int aValue) {
		m_bufferSize = aValue;
	}
	
	/**
	 * Get buffer size
	 * @return buffer size
	 */
	public int getBufferSize() {
		return m_bufferSize;
	}
	
	/**
	 * Get port number
	 * @return port number
	 */
	public int getPort() {
		return m_port;
	}

	/**
	 * Set port number
	 * @param aPort
	 */
	public void setPort(int aPort) {
		// Port and address are used only by open(), so changing them on an open connection is
		// refused.
		if (!m_isOpen) {
			m_port = aPort;
		} else {
			throw new IllegalStateException(
					"Connection " + toString() + " is open");
		}
	}

	/**
	 * Get Address
	 * @return
	 */
	public String getAddress() {
		return m_address;
	}

	/**
	 * Set address
	 * @param aAddress
	 */
	public void setAddress(String aAddress) {
		if (!m_isOpen) {
			m_address = aAddress;
		} else {
			throw new IllegalStateException(
					"Connection " + toString() + " is open");
		}
	}

	/**
	 * Get client mode socket
	 *
	 */
	public Socket getClientSocket() {
		return m_clientSocket;
	}

	/**
	 * Get server mode socket
	 *
	 */
	public ServerSocket getServerSocket() {
		return m_serverSocket;
	}
	
	/**
	 * Server mode constructor
	 *
	 * @param port
	 */
	public TCPIPConnection(int port) {
		//set port
		m_port = port;
		m_mode = MODE_SERVER;
	}

	/**
	 * Client mode constructor
	 *
	 * @param address
	 * @param port
	 *
	 */
	public TCPIPConnection(String address, int port) {
		m_address = address;
		m_port = port;
		m_mode = MODE_CLIENT;
	}

	/**
	 * Client mode constructor
	 *
	 * @param address
	 * @param port
	 *
	 */
	public TCPIPConnection(String address, int port, int aLocalPort) {
		m_address = address;
		m_port = port;
		m_mode = MODE_CLIENT;
		m_localPort = aLocalPort;
	}

	/**
	 * Server mode constructor
	 *
	 * @param aSocket
	 * @throws IOException
	 */
	public TCPIPConnection(Socket aSocket) throws IOException {
		// The socket is already connected, so the object starts open and open() would throw. The
		// timeout applied here is always the default, since no setter can run first.
		m_clientSocket = aSocket;
		m_address = m_clientSocket.getInetAddress().getHostAddress();
		m_port = m_clientSocket.getPort();
		// accepted socket is handled like a client connection
		m_mode = MODE_CLIENT;
		m_clientSocket.setTcpNoDelay(true);
		m_clientSocket.setSoTimeout(m_socketTimeout);
		createStreams();
		m_isOpen = true;
	}

	/**
	 * Both streams are buffered, so send() has to flush for data to leave.
	 */
	private void createStreams() throws IOException {
		m_inputStream = new BufferedInputStream(m_clientSocket.getInputStream());
		m_outputStream = new BufferedOutputStream(m_clientSocket.getOutputStream());
	}
	
	/**
	 * Open connection. If socket is accepted then connection is allready open
	 * @throws IOException
	 */
	public void open() throws IOException {
		if (!m_isOpen) {
			//create socket
			if (m_mode == MODE_CLIENT) {
				// Local port 0 lets the system choose one. Otherwise the socket binds to the local
				// host address with that port.
				if (m_localPort == 0) {
					m_clientSocket = new Socket(InetAddress
						.getByName(m_address), m_port);
				} else {
					m_clientSocket = new Socket(InetAddress
							.getByName(m_address), m_port,
							InetAddress.getLocalHost(), m_localPort);				
				}
				m_clientSocket.setTcpNoDelay(true);
				m_clientSocket.setSoTimeout(m_socketTimeout);
				createStreams();
			} else if (m_mode == MODE_SERVER) {
				m_serverSocket = new ServerSocket(m_port);
			} else {
				// An unknown mode leaves the connection closed and raises no error.
				return;
			}
			m_isOpen = true;
		} else {
			throw new IllegalStateException("Connection " + toString()
					+ " has been allready opened");
		}
	}

	/**
	 * Return port number of local Socket
	 *
	 */
	public int getLocalPort() {
		if (m_isOpen) {
			// Server mode has no client socket, so it reads the listening socket.
			if (m_mode == MODE_SERVER) {
				return m_serverSocket.getLocalPort();
			}
			return m_clientSocket.getLocalPort();
		}
		throw new IllegalStateException("Connection " + toString()
				+ " has not been opened");
	}

	/**
	 * Is connection open
	 *
	 * @return
	 */
	public boolean isOpen() {
		return m_isOpen;
	}

	/**
	 * Close connection
	 *
	 */
	public void close() {
		
		if (m_isOpen) {

			m_logger.debug("close");

			if (m_mode == MODE_CLIENT) {
				
				// Each resource is closed in its own try so one failure does not skip the rest.
				// Fields are cleared even when close fails.
				try {
					if (m_inputStream != null) {
						m_inputStream.close();
					}
				} catch (IOException ioe) {
					m_logger.error("input stream close exception", ioe);
				} finally {
					m_inputStream = null;
				}
				
				try {
					if (m_outputStream != null) {
						m_outputStream.close();
					}
				} catch (IOException ioe) {
					m_logger.error("output stream close exception", ioe);
				} finally {
					m_outputStream = null;
				}

				try {
					if (m_clientSocket != null) {
						m_clientSocket.close();
					}
				} catch (IOException ioe) {
					m_logger.error("socket close exception", ioe);
				} finally {
					m_clientSocket = null;
				}
				m_isOpen = false;
				
			} else if (m_mode == MODE_SERVER) {
				
				try {
					m_serverSocket.close();
				} catch (IOException ioe) {
					m_logger.error("server socket close exception", ioe);
				} finally {
					m_serverSocket = null;
				}
				m_isOpen = false;
				
			}

			if (m_logger.isDebugEnabled()) {
				m_logger.debug("connection " + toString() + " closed");
			}
		} else {
			throw new IllegalStateException("Connection " + toString()
					+ " has not been opened");
		}
	}

	/**
	 * Accept socket
	 *
	 * @return accepted socket
	 */
	public Connection accept() throws IOException {
		m_logger.debug("acception socket");
		if (m_mode == MODE_SERVER) {
			Socket acceptSocket;
			// A closed server connection returns null instead of throwing. Client mode throws.
			if (m_isOpen) {
				acceptSocket = m_serverSocket.accept();
				if (acceptSocket != null) {
					TCPIPConnection connection = new TCPIPConnection(acceptSocket);
					connection.setSocketTimeout(m_socketTimeout);
					// setSocketTimeout only stores the value, and the constructor already gave the
					// socket the default. So the socket has to be updated directly.
					acceptSocket.setSoTimeout(m_socketTimeout);
					return connection;
				}
			}
		} else {
			throw new IllegalStateException("Connection " + toString()
					+ " has not been opened");
		}
		return null;
	}

	/**
	 * Send data
	 *
	 * @param aData
	 */
	public void send(byte[] aData) throws IOException {
		// Locks on the stream itself, so the connection must be open in client mode; locking a
		// null stream throws NullPointerException. Server mode sends nothing.
		synchronized (m_outputStream) {
			if (m_mode == MODE_CLIENT) {
		    	m_outputStream.write(aData);
		    	m_outputStream.flush();
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("sent " + aData.length);
				}
			}
		}
	}

	/**
	 * Receive data
	 *
	 * @return recieved data, null if connection has been closed
	 */
	public byte[] receive() throws IOException {
		synchronized (m_inputStream) {
			if (m_mode == MODE_CLIENT) {
				int totalRead = 0;
				int read = 0;
				
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(MAX_PACKET_SIZE);
				try {
					// The loop repeats only while a read returns 0 bytes. The first read that
					// yields data ends it, so one call returns at most one packet.
					do {
						// buffer for packet
			            byte b[] = new byte[MAX_PACKET_SIZE];  
						// Each read asks for at most MAX_PACKET_SIZE bytes and never past
						// m_bufferSize. With 10000, the first read asks for 1024.
						int size = Math.min(m_bufferSize - totalRead, MAX_PACKET_SIZE);
				    	read = m_inputStream.read(b, 0, size);
				    	if (read > 0) {
				    		buffer.write(b, 0, read);
				    		totalRead += read;
				    	}
			        } while (read == 0 && totalRead < getBufferSize());
                    
                    // End of stream with no data closes this connection and returns null.
                    if (totalRead == 0) {
                    	if (read == -1) {
                    		close();
                    	}
                    	return null;
                    }
                    
					if (m_logger.isDebugEnabled() && totalRead > 0) {
						m_logger.debug("total read " + totalRead + " read " + read);
					}
				} catch (InterruptedIOException ire) {
					//ignore
				}
				// A read timeout jumps here and returns whatever was collected. That is an empty
				// array when nothing arrived, so null alone means end of stream.
				return buffer.toByteArray();
			} else {
				return null;
			}
		}
	}

	/**
	 * Get string representation
	 * 
	 * @return string
	 * 
	 */
	public String toString() {
		// Used in every IllegalStateException message, and it only concatenates fields.
		return "address='" + m_address + "'," + "port=" + m_port
				+ ",socket=" + m_clientSocket + ",connected=" + m_isOpen;
	}
}
