package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.common.wsi.axis.AxisResourceConsumerRegistry;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServiceSOAPBindingStub;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;

/**
 * Class that represents MMS Engine that sends/receives SOAP messages
 * to/from MMSC server. 
 * <p>
 * In <code>originating</code> mode the engine submits MM7 messages to the
 * MM7 service endpoint. In <code>terminating</code> mode it receives MM7
 * messages. The <code>originating_terminating</code> mode supports both.
 * <br>
 * An operation mode of the engine is set by the "mode" parameter configured in properties:<br>
 * <code><strong>mode=mode_string</strong></code><br>
 * In <code>originating</code> mode the receive method throws an exception. <br>
 * In <code>terminating</code> mode the send method throws an exception.
 */
public class MM7Engine implements MMSEngine {

	/**
	 * Assigned by each constructor call, and only when logging is enabled. Every use checks the
	 * same flag.
	 */
	private static Logger m_Logger = null;

	/**
	 * Configuration properties used by the class.
	 */
	private Configuration m_Configs = null;

	/**
	 * EngineMode contains the operation mode of this MM7Engine.
	 * Operatin modes are described in class definition.
	 */
	private String m_mode = null;

	/**
	 * Reference to the factory that has created this instance of the engine.
	 */
	private MM7DriverFactory m_mm7Factory = null;

	/**
	 * HTTP layer factory handed to the stubs that send MM7 service SOAP messages.
	 */
	private HTTPLayerFactory m_httpLayerFactory = null;

	/**
	 * The end-point URL of the MM7 service implementation.
	 * Required in the originating modes; if missing or invalid, configuration
	 * fails with a DriverException.
	 */
	private URL m_MM7ServiceEndpointURL = null;

	/**
	 * The VASPID value configured for the engine.
	 */
	private String m_VASPID = null;

	/**
	 * The VASID value configured for the engine.
	 */
	private String m_VASID = null;

	/**
	 * Receiver used in the terminating modes.
	 */
	private MMSReceiver m_receiver = null;

	/**
	 * Factory wrapping the Web service (Apache Axis) implementation.
	 */
	private WSIFactory m_wsiFactory = null;

	/**
	 * Member which holds WSI service object. Is necessary for stub objects
	 * to operate properly i.e. send SOAP massages. 
	 */
	private Service m_mm7Service = null;

	/**
	 * Passed to the sender; taken from the dropMultipart property.
	 */
	private boolean m_dropMultipart = false;

	/**
	 * Builds a MMS Engine.
	 */
	public MM7Engine(
		MM7DriverFactory factory,
		HTTPLayerFactory httpLayerFactory) {

		if (DebugFlags.isLogEnabled) {
			m_Logger = Logger.getLogger(getClass().getName());
		}

		m_mm7Factory = factory;
		m_httpLayerFactory = httpLayerFactory;
	}

	/**
	 * Configure the engine.
	 * This method must be called prior to any other engine method!
	 * 
	 * @param aConf properties
	 * @throws DriverException if the endpoint URL is missing or invalid
	 * in an originating mode, or the receiver cannot be initialized.
	 */
	public void configure(Properties aConf) throws DriverException {

		// set class configuration properties
		m_Configs = new Configuration(aConf);

		// get operation mode, save for later use
		m_mode = m_Configs.getProperty(MM7DriverProperties.CFG_ENGINE_MODE);

		// Built from the "axis" sub-configuration and passed to each sender.
		m_wsiFactory = WSIFactory.getInstance(m_Configs.getSubConfiguration("axis"));

		// m_mode must be non-null here. The endpoint is required only for sending, so in
		// "terminating" mode it stays null, and send refuses that mode before it is used.
		if (m_mode.equals("originating") || m_mode.equals("originating_terminating")) {
			// determine and check validity of MM7 service endpoint address
			String sval = m_Configs.getProperty(MM7DriverProperties.CFG_ENGINE_MMSC_URL);
			if (sval == null) {

				String comment = 
					"missing MM7 service endpoint URL parameter in configuration data";
				if (DebugFlags.isLogEnabled) {
					m_Logger.error(comment);
				}
				throw new DriverException(comment);
			} else {
				try {
					m_MM7ServiceEndpointURL = new URL(sval);
				} catch (MalformedURLException ex) {
					String comment = new StringBuffer()
						.append("MM7 service endpoint URL parameter equal ")
						.append(sval)
						.append(" is not valid URL")
						.toString();

					if (DebugFlags.isLogEnabled) {
						m_Logger.error(comment, ex);
					}
					throw new DriverException(comment);
				}
			}
		}
		// determine VASPID if specified
		String sval = m_Configs.getProperty(MM7DriverProperties.CFG_ENGINE_MM7_VASPID_SFX);
		
		// Keys here are relative to mmsc.Engine, hence the _SFX names. An absent value leaves the
		// field null.
		if (sval != null)
			m_VASPID= sval;
			
		// determine VASID if specified
		sval = m_Configs.getProperty(MM7DriverProperties.CFG_ENGINE_MM7_VASID_SFX);
		if (sval != null) {
			m_VASID = sval;
		} 

		Boolean bvalue = m_Configs.getAsBoolean(MM7DriverProperties.CFG_ENGINE_DROP_MULTIPART);
		// A null result, such as from an absent key, means false.
		m_dropMultipart = (bvalue != null && bvalue.booleanValue());

		// m_receiver stays null in "originating" mode. The listener methods check for that.
		if (m_mode.equals("terminating")
			|| m_mode.equals("originating_terminating")) {
			// initialize receiver
			m_receiver = new MMSReceiver(m_mm7Factory);
			m_receiver.init(m_Configs);
		}
	}

	/**
	 * Connect this engine to the MMSC.
	 * Should be called before reserving any of the other
	 * resources from the engine.
	 * 	
	 * @throws DriverException Connecting has failed.
	 */
	public void connect() throws DriverException {
		// Originating mode has no work to do at connect time, because the SOAP service is created
		// lazily on the first send.
		if (m_mode.equals("terminating")
			|| m_mode.equals("originating_terminating")) {
			m_receiver.connect();
		}
	}

	/**
	 * Disconnect this wrapper from the MMSC.
	 * Should be called prior to application exiting.
	 *
	 * @throws DriverException Disconnecting has failed.
	 */
	public void disconnect() throws DriverException {
		if ((m_mode.equals("terminating")
			|| m_mode.equals("originating_terminating"))
			&& m_receiver != null) {
			m_receiver.disconnect();
		}
		// m_mm7Service exists only after a first send and is shared by every stub of this engine,
		// so it is released here, once, through the Axis registry.
		if ((m_mode.equals("originating")
				|| m_mode.equals("originating_terminating"))
				&& m_mm7Service != null) {
			ResourceConsumerRegistry registry = 
				ResourceConsumerRegistry.getRegistry(AxisResourceConsumerRegistry.class);
			registry.releaseResources(m_mm7Service);
		}
	}

	/**
	 * @return engine configuration
	 */
	public Configuration getConfiguration() {
		return m_Configs;
	}

	/**
	 * @return operation <em>mode</em> which the engine has been configured with
	 */
	public String getMode() {
		return m_mode;
	}	

	/**
	 * @return VASPID for the engine
	 */
	public String getVASPID() {
		return m_VASPID;
	}	

	/**
	 * @return VASID for the engine
	 */
	public String getVASID() {
		return m_VASID;
	}	

	/**
	* Status request from engine. There are no supported statuses. 
	* @return Status code
	*/
	public int getStatus() {
		// Always 0.
		return 0;
	}

	/**
	 * @return true if there are messages waiting to be received at MMSC,
	 *          false otherwise.
	 */
	public boolean isMsgAvailable() {
		if (m_receiver == null) {
			return false;
		}
		return m_receiver.isMsgAvailable();
	}

	/**
	 * @see MMSEngine#receive
	 */
	public MMSMessage receive() throws DriverException {
		// Check mode
		if (m_mode.equals("originating")) {
			// Only "originating" is refused, and both other modes delegate to the receiver.
			String comment = "in originating mode there are no messages to receive";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment);
			}
			throw new DriverException(comment);
		}

		// Pick up one message from mmsc
		MMSMessage msg = m_receiver.receive();
		
		return msg;
	}

	/**
	 * Registers a listener with the receiver, if there is one.
	 *
	 * @param aListener the listener to register
	 * @param aFilter the type of events the listener is interested in
	 * @throws DriverException when registration causes exception
	 */
	public void addEventListener(DriverEventListener aListener, String aFilter)
		throws DriverException {
		// pass request to receiver
		if (m_receiver != null) {
			m_receiver.addEventListener(aListener, aFilter);
		}
	}

	/**
	 * Removes a listener, which was previously registered with addEventListener
	 *
	 * @param aListener the listener to unregister
	 * @throws DriverException upon problems
	 */
	public void removeEventListener(DriverEventListener aListener) throws DriverException {
		if (m_receiver != null) {
			m_receiver.removeEventListener(aListener);
		}
	}

	/**
	 * Removes all currently registered listeners.
	 *
	 * @throws DriverException upon problems
	 */
	public void removeAllEventListeners() throws DriverException {
		if (m_receiver != null) {
			m_receiver.removeAllEventListeners();
		}
	}

	/**
	 * Sends a MMS Message. 
	 * Submits MMS Message to the MMSC server.
	 * Returns an id string describing this message.
	 * 
	 * @throws DriverException exception in sending process
	 */
	public String send(MMSMessage aMsg) throws DriverException {

		// A null message is rejected with NullPointerException, not DriverException.
		if (aMsg == null) {
			throw new NullPointerException(
				"send method requires not null parameter value");
		}

		String engineMode = getMode();
		if ("originating".equals(engineMode) || 
			"originating_terminating".equals(engineMode)) {
			// all is ok;
		} else {
			String errMsg = new StringBuffer()
				.append("Mode of the engine [")
				.append(engineMode)
				.append("] NOT appropriate for the send() operation.")
				.toString();
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(errMsg);
			}
			throw new DriverException(errMsg);
		}
		
		// A message with no parts is rejected before any stub or sender is created.
		MultipartMimeContent mmc = aMsg.getMultipart();
		if (mmc == null || mmc.getSize() == 0) {
			String errMsg = new StringBuffer()
				.append("Trying to send an empty message. ")
				.append("The mode of the application is [")
				.append(engineMode)
				.append("].")
				.toString();
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(errMsg);
			}
			throw new DriverException(errMsg);
		}

		// create MM7 WS stub ptoxy
		MMSServiceSOAPBindingStub mm7StubRef = createMM7StubRef();
		
		// Each call creates a new sender and stub, and only the Axis Service is reused between
		// sends.
		MMSSender sender = new MMSSender(m_wsiFactory, this, m_dropMultipart);
		String msgID = sender.send(mm7StubRef, aMsg);

		return msgID;
	}

	private MMSServiceSOAPBindingStub createMM7StubRef() 
	throws DriverException {
		MMSServiceSOAPBindingStub stub;

		// The Axis Service is built once, lazily, from the client WSDD on the classpath. Locking
		// on this ensures that concurrent first sends build only one.
		synchronized(this) { 
			if (m_mm7Service == null) {

				ClassLoader cl = getClass().getClassLoader();
				InputStream is = cl.getResourceAsStream(
						MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE);
				// A missing WSDD aborts the send, and m_mm7Service stays null so the next send
				// tries loading again.
				if (is == null) {
					String errMsg = new StringBuffer()
					.append("could not load Axis client configuration file from CLASSPATH: ")
					.append(MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE)
					.toString();
					if (DebugFlags.isLogEnabled) {
						m_Logger.error(errMsg);
					}
					throw new DriverException(errMsg);
				}
				FileProvider fp = new FileProvider(is);
				m_mm7Service = new Service(fp);
			}
			stub = null;
		}	
		try {
			// Stub construction on the shared Service is serialized by locking on the Service
			// itself.
			synchronized(m_mm7Service) {
				stub = new MMSServiceSOAPBindingStub(m_MM7ServiceEndpointURL, m_mm7Service);
			}
		} catch (AxisFault ex) {
			String errMsg = "cannot create MM7 service stub";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(errMsg, ex);
			}
			throw new DriverException(errMsg);
		}
		// hand the HTTP layer factory to the stub
		stub._setProperty("http.layer.factory", m_httpLayerFactory);
		return stub;
	}
}
