package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSDriverFactory;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.JavaVersion;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactoryFactory;
import com.nokia.mobile.services.driver.common.http.SSLHTTPLayerFactoryProperties;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.mms.URLConnectionFix;
import com.nokia.mobile.services.driver.mms.common.MMSCopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Factory class for creating both {@link com.nokia.mobile.services.driver.mms.mm7.MM7Engine}
 * objects for MMS/MM7 engine services and {@link com.nokia.mobile.services.api.mms.MMSMessage}
 * constructs.<br>
 * All main parameters that determine the behaviour of the driver are configured via Java
 * properties. {@link com.nokia.mobile.services.driver.common.Configuration Configuration class}
 * offers convenience methods to query driver properties.
 * <ul>
 * <li>ENGINE (prefix: <code>mmsc.Engine</code>) affects Transport layer:
 *    <ul>
 *      <li>MMSCURL  (<code>MMSCURL</code>)- MM7 service endpoint URL address</li>
 *      <li>MODE (<code>mode</code>) - Sets the operation mode for the created engine. Available
 *          values are "originating", "terminating" and "originating_terminating". If the mode
 *          is set to "originating", receiving of messages is not supported (receive method
 *          throws an exception). If the mode is set to "terminating", sending of messages
 *          is not supported (send method throws an exception). The "originating_terminating"
 *          mode supports both sending and receiving of the messages.
 *      </li>
 *      <li>SSL (<code>ssl.enabled</code>) - on Java 1.3 registers the JSSE provider</li>
 *    </ul>
 *  </li>
 * <li>MESSAGE (prefix: <code>mmsc.Message</code>) gives defaults for created messages:
 *    <ul>
 *      <li>FROM address (<code>FROM</code>)- MMS message source address</li>
 *      <li>TO address list (<code>TOAddress</code>)- MMS message addresses, multiple values allowed</li>
 *      <li>CC address list (<code>CCAddress</code>)- MMS message addresses, multiple values allowed</li>
 *      <li>BCC address list (<code>BCCAddress</code>)- MMS message addresses, multiple values allowed</li>
 *      <li>Subject (<code>Subject</code>)- MMS message subject</li>
 *      <li>Priority (<code>Priority</code>) - MMS message priority</li>
 *      <li>MessageClass (<code>MessageClass</code>) - MMS message class </li>
 *      <li>DeliveryReport (<code>DeliveryReport</code>) - Are delivery reports desired? 
 *          True/False</li>
 *      <li>ReadReport (<code>ReadReport</code>) - Are read reports desired? True/False</li>
 *      <li>SentDate (<code>SentDate</code>) - Datestamp of time of composition</li>
 *      <li>DeliveryDate (<code>DeliveryDate</code>) - Datestamp of desired delivery time</li>
 *      <li>ExpiryDate (<code>ExpiryDate</code>) - Datestamp of desired expiry time</li>
 *      <li>Header (<code>Header</code>) - generic headers put into the message as they are</li>
 *    </ul>
 *  </li>
 * </ul>
 * Dates are expected in the <code>yyyy-MM-dd'T'HH:mm:ss</code> pattern.
 * Property names are listed in the
 * {@link com.nokia.mobile.services.driver.mms.mm7.MM7DriverProperties MM7DriverProperties} 
 * interface.
 */
public class MM7DriverFactory extends MMSDriverFactory {

	/**
	 * Classpath location of the Axis client configuration file.
	 */
	public static String AXIS_CLIENT_CONFIG_WSDD_FILE =
		"com/nokia/mobile/services/driver/mms/mm7/vas-client.wsdd";

	/**
	 * Classpath location of the Axis server configuration file.
	 */
	public static String AXIS_SERVER_CONFIG_WSDD_FILE =
		"com/nokia/mobile/services/driver/mms/mm7/vas-server.wsdd";

	/**
	 * Shared by every parseDate call. The pattern must match the one quoted in the parseDate error
	 * text, e.g. "2005-03-01T14:30:00".
	 */
	private static final SimpleDateFormat m_dateFormater =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Static, but assigned by each constructor call and only when DebugFlags.isLogEnabled is set.
	 * Every use checks the same flag.
	 */
	private static Logger m_Logger = null;

	/**
	 * Null until configure or setTemplate runs. createEngine and both createMMSMessage paths
	 * dereference it, so one of those must come first.
	 */
	private Configuration m_Configs = null;

	/**
	 * Constructor. Initializes member variables.
	 */
	public MM7DriverFactory() {
		if (DebugFlags.isLogEnabled) {
			m_Logger = Logger.getLogger(getClass().getName());
		}
	}

	/**
	 * Methods implementation of the generic interface. <p>
	 * @return MMSEngine implementation instance.
	 * @throws DriverException a problem is encountered when driver parameters 
	 * are set or when initialization routine fails.
	 */
	public MMSEngine createEngine() throws DriverException {

		// The engine receives only the mmsc.Engine sub-configuration, so it reads keys such as
		// "mode" and "MMSCURL" without that prefix.
		Configuration engineConf = m_Configs.getSubConfiguration(MM7DriverProperties.CFG_ENGINE);
		// The HTTP layer reads the SSL configuration class as sslConfiguration.class.
		String sslConfigClass = engineConf.getProperty(MM7DriverProperties.CFG_ENGINE_SSL_CONFIGCLASS);
		if (sslConfigClass != null) {
			engineConf.setProperty(SSLHTTPLayerFactoryProperties.CFG_SSL_CONFIGURATION_CLASS, sslConfigClass);
		}
		HTTPLayerFactory httpLayerFactory =
			HTTPLayerFactoryFactory.createHTTPLayerFactory(engineConf);

		String engineMode = engineConf.getProperty(MM7DriverProperties.CFG_ENGINE_MODE);
		MMSEngine result = null;

		// Mode matching is exact and case-sensitive, and a missing mode ends here with "[null]" in
		// the message. MM7Engine.configure calls equals on the mode, so only these three values
		// reach it from this path.
		if ("originating".equals(engineMode)
			|| "originating_terminating".equals(engineMode)
			|| "terminating".equals(engineMode)) {
			// create MM7 engine 
			result = new MM7Engine(this, httpLayerFactory);
			((MM7Engine) result).configure(engineConf);
		} else {
			// unknown mode for MM7 driver
			String errMsg = new StringBuffer()
				.append("Can't determine a proper engine implementation for the [")
				.append(engineMode)
				.append("] mode.")
				.toString();

			if (DebugFlags.isLogEnabled) {
				m_Logger.error(errMsg);
			}
			throw new DriverException(errMsg);
		}
		return result;
	}

	/**
	 * Creates a MMS message using MMS message header defaults from MM7DriverFactory
	 * properties. When created a message has content type
	 * set as "application/vnd.wap.multipart.mixed"
	 */
	public MMSMessage createMMSMessage() throws DriverException {

		MMSMessage result = null;
		
		// create MM7 message with content type "application/vnd.wap.multipart.mixed"
		result = new MMSMessageImpl();

		// An empty multipart body, so that a message built from defaults alone still has a content
		// type.
		MultipartMimeContent mmc = new MultipartMimeContent();
		result.setContent(mmc, "application/vnd.wap.multipart.mixed");

		// put MMSHeader parameters into the message
		Configuration headers = m_Configs.getSubConfiguration(MM7DriverProperties.CFG_MSG_HEADER);
		// Each key becomes a header name up to its first dot, so keys "X-Foo.1" and "X-Foo.2" add
		// two "X-Foo" headers. Blank values are skipped, and a key that begins with a dot keeps
		// its full name.
		Enumeration enumeration = headers.keys();
		while (enumeration.hasMoreElements()) {

			String name = (String) enumeration.nextElement();
			String value = headers.getProperty(name).trim();
			if (value.length() > 0) {
				String hname = name;
				int ix = name.indexOf('.');
				if (ix > 0) {
					hname = name.substring(0, ix);
				} else {
					hname = name;
				}
				result.addHeader(hname, value);
			}
		}

		// Single-valued defaults are applied only when present and non-blank after trimming.
		String strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_FROM);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			result.setFROM(new MMSAddress(strVal));
		}
		
		// Blank entries in a multi-valued address list are dropped rather than turned into empty
		// addresses.
		Vector address = m_Configs.getVector(MM7DriverProperties.CFG_MSG_TO);
		for (int i = 0; i < address.size(); i++) {
			String value = ((String) address.elementAt(i)).trim();
			if (value.length() > 0) {
				result.addTO(new MMSAddress(value));
			}
		}

		address = m_Configs.getVector(MM7DriverProperties.CFG_MSG_CC);
		for (int i = 0; i < address.size(); i++) {
			String value = ((String) address.elementAt(i)).trim();
			if (value.length() > 0) {
				result.addCC(new MMSAddress(value));
			}
		}

		address = m_Configs.getVector(MM7DriverProperties.CFG_MSG_BCC);
		for (int i = 0; i < address.size(); i++) {
			String value = ((String) address.elementAt(i)).trim();
			if (value.length() > 0) {
				result.addBCC(new MMSAddress(value));
			}
		}

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_SUBJECT);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			result.setSubject(strVal);
		}

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_PRIORITY);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			result.setPriority(strVal);
		}

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_MESSAGE_CLASS);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			result.setMessageClass(strVal);
		}

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_DELIVERY_REPORT);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			// Boolean.valueOf yields true only for "true" in any case, so any other non-blank
			// value sets the flag to false.
			result.setDeliveryReportFlag(Boolean.valueOf(strVal));
		}

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_READ_REPORT);
		if (strVal != null && (strVal = strVal.trim()).length() > 0) {
			result.setReadReportFlag(Boolean.valueOf(strVal));
		}

		// Dates are neither trimmed nor checked for blankness, so a present but empty or malformed
		// value throws DriverException instead of being skipped.
		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_SENT_DATE);
		if (strVal != null)
			result.setSentDate(parseDate(MM7DriverProperties.CFG_MSG_SENT_DATE, strVal));

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_EXPIRY_DATE);
		if (strVal != null)
			result.setExpiryDate(parseDate(MM7DriverProperties.CFG_MSG_EXPIRY_DATE, strVal));

		strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_DELIVERY_DATE);
		if (strVal != null)
			result.setDeliveryDate(parseDate(MM7DriverProperties.CFG_MSG_DELIVERY_DATE, strVal));

		return result;
	}

	/**
	 * @param aURLFiles array of Strings with URL addresses of the message content parts.
	 * @return constructed MMSMessage object.
	 * @exception DriverException - Wrong content type specified while creating MultipartMimeObject
	 *                              / Wrong url
	 */
	public MMSMessage createMMSMessage(String[] aURLFiles) throws DriverException {

		// This starts from the configured defaults. The empty body set there is replaced at the
		// end with one part per URL, in array order.
		MMSMessage mmsMsg = createMMSMessage();

		// create MMS message to sent.
		MultipartMimeContent mmc = new MultipartMimeContent();
		ContentPart cp = null;
		StringBuffer contentType = new StringBuffer();
		byte[] fileBytes = null;

		for (int i = 0; i < aURLFiles.length; i++) {
			// getFileBytes appends to this buffer, so it is cleared for each file to keep the
			// previous type out.
			contentType.setLength(0);
			cp = new ContentPart();
			fileBytes = null;
			try {
				fileBytes = getFileBytes(aURLFiles[i], contentType);
			} catch (Exception e) {
				// A failure to open or read any one URL aborts the whole message, and only the
				// exception message is carried over.
				throw new DriverException(e.getMessage());
			}

			// Set content
			cp.setContent(fileBytes, contentType.toString());

			// Extract relative location
			String relativeLocation = null;
			String urlPath = aURLFiles[i];
			int queryIx = urlPath.indexOf('?');
			if (queryIx >= 0) {
				urlPath = urlPath.substring(0, queryIx);
			}
			StringTokenizer stringTokenizer =
				new StringTokenizer(
					urlPath,
					new StringBuffer().append("?/").append(File.separator).toString(),
					false);
			while (stringTokenizer.hasMoreTokens()) {
				relativeLocation = stringTokenizer.nextToken();
			}

			// Set Content-Location
			cp.setContentLocation(relativeLocation);
			mmc.addPart(cp);
		}

		mmsMsg.setContent(mmc, "application/vnd.wap.multipart.mixed");
		return mmsMsg;
	}

	/** Creates a new MMS and copies into it the data of
	 *  the one referenced by aMessage param.
	 *  
	 *  @param aMessage
	 *        - the one to copy from
	 *  @exception DriverException - the message cannot be created or copied
	 */
	public MMSMessage createMMSMessage(MMSMessage aMessage) throws DriverException {

		// Defaults are applied first, and MMSCopyUtils.copy then writes aMessage's data over them.
		MMSMessage updMessage = createMMSMessage();

		// Copy fields from aMessage to updMessage and return.
		MMSCopyUtils.copy(aMessage, updMessage);
		return updMessage;
	}

	public Properties getTemplate() { return m_Configs; }

	/**
	 * Sets the template.
	 * 
	 * @param aTemplate The template to set
	 */
	public void setTemplate(Properties aTemplate) {
		m_Configs = new Configuration(aTemplate);
	}

	/**
	 *  Configures the factory with the given properties.
	 */
	protected void configure(Properties aConf) throws DriverException {
		// set class configuration properties
		m_Configs = new Configuration(aConf);
		// The full key is "mmsc.Engine.ssl.enabled". An absent value means false, and only "true"
		// in any case enables it.
		boolean isSSLEnabled =
			Boolean.valueOf(
				m_Configs.getProperty(
					MM7DriverProperties.CFG_ENGINE + "." + MM7DriverProperties.CFG_ENGINE_SSL_ENABLED,
					"false")).booleanValue();

		// This runs only on Java 1.3 with SSL enabled. The system property is JVM-wide and affects
		// every URL created afterwards in the process.
		if (JavaVersion.isJava13() && isSSLEnabled == true) {
			// on Java 1.3 the JSSE protocol handler and provider are registered explicitly
			System.setProperty(
				"java.protocol.handler.pkgs",
				"com.sun.net.ssl.internal.www.protocol");
			// inititalise JSSE
			try {
				// get SSL Provider
				Security.addProvider(
					(Provider) Class
						.forName("com.sun.net.ssl.internal.ssl.Provider")
						.newInstance());

			} catch (Exception ex) {
				if (DebugFlags.isLogEnabled) {
					m_Logger.error("cannot initialise JSSE", ex);
				}

				// A failure to load or register the provider stops configuration before
				// URLConnectionFix is configured.
				throw new DriverException(
					new StringBuffer()
						.append("cannot initialise JSSE: ")
						.append(ex.getMessage())
						.toString());
			}
		}

		// This runs regardless of the SSL setting.
		URLConnectionFix.configure(aConf);
	}

	/**
	 * Getting bytes from a content file.
	 * @param aURLFile A String including URL address of the file.
	 * @param outContentType receives the content type inferred from the file name
	 * @return byte array containing the file content.
	 */
	private byte[] getFileBytes(String aURLFile, StringBuffer outContentType)
		throws Exception {

		// Create URL from aURLFile parameter
		URL fileURL = new URL(aURLFile);

		// Create input stream to get bytes from URL.
		InputStream fileIn = null;
		// The whole content is read one byte at a time and held in memory as a single array.
		ByteArrayOutputStream byteArr = new ByteArrayOutputStream();

		try {
			// Get input stream
			fileIn = fileURL.openStream();

			// Get file data and store in byteArr
			for (int r; (r = fileIn.read()) != -1;) {
				byteArr.write(r);
			}
		} finally {
			// Close failures are ignored so that content already read is still returned. A read
			// failure still propagates once the close is done.
			try {
				// Close input stream
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException ioe) {
			}
		}

		if (outContentType != null) {
			// The content type is inferred from the URL's path and file name, not from anything
			// the server sends.
			outContentType.append(URLConnectionFix.getContentTypeFromName(fileURL.getPath()));
		}

		return byteArr.toByteArray();
	}

	/**
	 * key is used only in the error text. Any parse failure, including an empty string, becomes a
	 * DriverException. DateFormat.parse(String) also accepts trailing text after a full match.
	 */
	private Date parseDate(String key, String sdate) throws DriverException {
		try {
			synchronized (m_dateFormater) {
				return m_dateFormater.parse(sdate);
			}
		} catch (Exception ex) {
			throw new DriverException(
				new StringBuffer()
					.append("Incorrect date format in ")
					.append(key)
					.append(" property. Expected date conforming to ")
					.append("yyyy-MM-dd'T'HH:mm:ss pattern")
					.toString());
		}
	}

}
