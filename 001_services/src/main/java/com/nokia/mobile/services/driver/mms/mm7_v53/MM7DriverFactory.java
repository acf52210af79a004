/*
 * Builds MM7 engines and MMS messages from one property set. configure or setTemplate wraps the
 * properties in m_Configs, which createEngine and every createMMSMessage variant read, so one of
 * them must run first. createEngine takes the mmsc.Engine sub-configuration and builds an HTTP
 * layer and an MM7Engine from it for any of three modes. The plain createMMSMessage fills a new
 * message from the mmsc.Message keys. The other two variants start from that template, then
 * replace its content with parts fetched from URLs or copy another message onto it.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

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
 *         MM7DriverFactory creates engines and messages for the
 *         MM7 driver.
 */
public class MM7DriverFactory extends MMSDriverFactory {

    public static String AXIS_CLIENT_CONFIG_WSDD_FILE =
        "com/nokia/mobile/services/driver/mms/mm7_v53/vas-client.wsdd"; //$NON-NLS-1$
    public static String AXIS_SERVER_CONFIG_WSDD_FILE =
        "com/nokia/mobile/services/driver/mms/mm7_v53/vas-server.wsdd"; //$NON-NLS-1$

    /**
     * The pattern has no zone, so configured dates are parsed in the JVM default time zone. The
     * instance is shared and is locked in parseDate.
     */
    private static final SimpleDateFormat m_dateFormater =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Static, but assigned by each constructor and only when logging is enabled. It stays null
     * otherwise, which is why every use sits behind DebugFlags.isLogEnabled.
     */
    private static Logger m_Logger = null;

    private Configuration m_Configs = null;

    public MM7DriverFactory() {
        super();
        if (DebugFlags.isLogEnabled) {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }

    /**
     * @see com.nokia.mobile.services.api.mms.MMSDriverFactory#createEngine()
     */
    public MMSEngine createEngine() throws DriverException {
        // Engine settings are read from this sub-configuration by their short keys, such as mode
        // and ssl.configurationclass.
        Configuration engineConf =
            m_Configs.getSubConfiguration(MM7DriverProperties.CFG_ENGINE);
        // The HTTP layer reads the SSL configuration class as sslConfiguration.class.
        String sslConfigClass = engineConf.getProperty(MM7DriverProperties.CFG_ENGINE_SSL_CONFIGCLASS);
        if (sslConfigClass != null) {
            engineConf.setProperty(SSLHTTPLayerFactoryProperties.CFG_SSL_CONFIGURATION_CLASS, sslConfigClass);
        }

        // The SSL key copy above must come before this call, because the HTTP layer factory is
        // built from engineConf as it stands now.
        HTTPLayerFactory httpLayerFactory =
            HTTPLayerFactoryFactory.createHTTPLayerFactory(engineConf);

        String engineMode =
            engineConf.getProperty(MM7DriverProperties.CFG_ENGINE_MODE);

        MMSEngine result = null;

        // All three accepted modes produce the same engine type. Any other value, including a
        // missing mode (null), ends in DriverException.
        if ("originating".equals(engineMode) //$NON-NLS-1$
            || "originating_terminating".equals(engineMode) //$NON-NLS-1$
            || "terminating".equals(engineMode) //$NON-NLS-1$
            ) {
            result = new MM7Engine(this, httpLayerFactory);
            ((MM7Engine) result).configure(engineConf);
        } else {
            String errMsg =
                "Can't determine a proper engine implementation for the [" + engineMode + "] mode."; //$NON-NLS-1$ //$NON-NLS-2$
            if (DebugFlags.isLogEnabled) {
                m_Logger.error(errMsg);
            }
            throw new DriverException(errMsg);
        }

        return result;
    }

    /**
     * @see com.nokia.mobile.services.api.mms.MMSDriverFactory#createMMSMessage()
     */
    public MMSMessage createMMSMessage() throws DriverException {
        MMSMessage result = null;

        // Every template message starts with an empty multipart/mixed body.
        result = new MMSMessageImpl();

        MultipartMimeContent mmc = new MultipartMimeContent();
        result.setContent(mmc, "application/vnd.wap.multipart.mixed");

        Configuration headers =
            m_Configs.getSubConfiguration(MM7DriverProperties.CFG_MSG_HEADER);
        // Each key under the header sub-configuration adds one header, and blank values are
        // skipped. The text before the first dot is the header name, so X-MM7-ServiceCode.1 and
        // X-MM7-ServiceCode.2 add two values under X-MM7-ServiceCode. A key that starts with a dot
        // (ix is 0) is used whole.
        for (Enumeration enumeration = headers.keys();
            enumeration.hasMoreElements();
            ) {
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

        String strVal = m_Configs.getProperty(MM7DriverProperties.CFG_MSG_FROM);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                result.setFROM(new MMSAddress(strVal));
            }
        }

        // Recipient lists come as vectors. Each entry is trimmed and blank entries are dropped, so
        // a list of blanks adds no recipients.
        Vector address =
            m_Configs.getVector(MM7DriverProperties.CFG_MSG_TO);
        for (int i = 0; i < address.size(); i++) {
            String value = ((String) address.elementAt(i)).trim();
            if (value.length() > 0) {
                result.addTO(new MMSAddress(value));
            }
        }
        address =
            m_Configs.getVector(MM7DriverProperties.CFG_MSG_CC);
        for (int i = 0; i < address.size(); i++) {
            String value = ((String) address.elementAt(i)).trim();
            if (value.length() > 0) {
                result.addCC(new MMSAddress(value));
            }
        }
        address =
            m_Configs.getVector(MM7DriverProperties.CFG_MSG_BCC);
        for (int i = 0; i < address.size(); i++) {
            String value = ((String) address.elementAt(i)).trim();
            if (value.length() > 0) {
                result.addBCC(new MMSAddress(value));
            }
        }

        strVal =
            m_Configs.getProperty(MM7DriverProperties.CFG_MSG_SUBJECT);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                result.setSubject(strVal);
            }
        }

        strVal =
            m_Configs.getProperty(MM7DriverProperties.CFG_MSG_PRIORITY);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                result.setPriority(strVal);
            }
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_MESSAGE_CLASS);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                result.setMessageClass(strVal);
            }
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_DELIVERY_REPORT);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                // Boolean.valueOf yields true only for true, in any letter case; any other text,
                // such as yes, sets the flag to false.
                result.setDeliveryReportFlag(Boolean.valueOf(strVal));
            }
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_READ_REPORT);
        if (strVal != null) {
            strVal = strVal.trim();
            if (strVal.length() > 0) {
                result.setReadReportFlag(Boolean.valueOf(strVal));
            }
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_SENT_DATE);
        // Unlike the fields above, date values are neither trimmed nor checked for emptiness; a
        // blank value goes to parseDate and ends in DriverException.
        if (strVal != null) {
            result.setSentDate(
                parseDate(MM7DriverProperties.CFG_MSG_SENT_DATE, strVal));
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_EXPIRY_DATE);
        if (strVal != null) {
            result.setExpiryDate(
                parseDate(MM7DriverProperties.CFG_MSG_EXPIRY_DATE, strVal));
        }

        strVal =
            m_Configs.getProperty(
                MM7DriverProperties.CFG_MSG_DELIVERY_DATE);
        if (strVal != null) {
            result.setDeliveryDate(
                parseDate(MM7DriverProperties.CFG_MSG_DELIVERY_DATE, strVal));
        }

        return result;
    }

    /**
     * @see com.nokia.mobile.services.api.mms.MMSDriverFactory#createMMSMessage(java.lang.String[])
     */
    public MMSMessage createMMSMessage(String[] aURLFiles)
        throws DriverException {
        // Starts from the template, so headers, addresses and dates come from configuration. The
        // template body is then replaced below by one part per URL.
        MMSMessage mmsMsg = createMMSMessage();

        MultipartMimeContent mmc = new MultipartMimeContent();
        ContentPart cp = null;
        StringBuffer contentType = new StringBuffer();
        byte[] fileBytes = null;
        for (int i = 0; i < aURLFiles.length; i++) {
            // The content-type buffer is reused across files, so it is emptied before getFileBytes
            // appends to it.
            contentType.setLength(0);
            cp = new ContentPart();
            fileBytes = null;
            try {
                fileBytes = getFileBytes(aURLFiles[i], contentType);
            } catch (Exception e) {
                // Any fetch failure, such as a malformed URL or a read error, becomes a
                // DriverException carrying only the original message.
                throw new DriverException(e.getMessage());
            }
            cp.setContent(fileBytes, contentType.toString());
            String relativeLocation = null;
            // the last path segment becomes the content location
            for (StringTokenizer stringTokenizer =
                new StringTokenizer(
                    aURLFiles[i].indexOf('?') < 0
                        ? aURLFiles[i]
                        : aURLFiles[i].substring(0, aURLFiles[i].indexOf('?')),
                    "?/" + File.separator,
                    false);
                stringTokenizer.hasMoreTokens();
                ) {
                relativeLocation = stringTokenizer.nextToken();
            }
            // The query after '?' is cut off first, then the rest is split on '/', '?' and the
            // platform separator, and the last token is kept. For example, dir/sub/pic.jpg?v=2
            // gives pic.jpg. If no token remains, the location stays null.
            cp.setContentLocation(relativeLocation);
            mmc.addPart(cp);
        }
        mmsMsg.setContent(mmc, "application/vnd.wap.multipart.mixed");
        return mmsMsg;
    }

    /**
     * @see com.nokia.mobile.services.api.mms.MMSDriverFactory#createMMSMessage(com.nokia.mobile.services.api.mms.MMSMessage)
     */
    public MMSMessage createMMSMessage(MMSMessage fromMsg)
        throws DriverException {
        // The new message starts as the configured template, and MMSCopyUtils.copy then transfers
        // the source message onto it.
        MMSMessage toMsg = createMMSMessage();
        MMSCopyUtils.copy(fromMsg, toMsg);
        return toMsg;
    }

    /**
     * Returns the stored configuration object itself, so changes a caller makes to it show in
     * later calls.
     */
    public Properties getTemplate() {
        return m_Configs;
    }

    /**
     * Replaces only the stored configuration; the JSSE and URLConnectionFix setup done in
     * configure is not repeated.
     */
    public void setTemplate(Properties aTemplate) {
        m_Configs = new Configuration(aTemplate);
    }

    /**
     * Reads mmsc.Engine.ssl.enabled from the full property set, with false as the default. Only on
     * Java 1.3 with SSL enabled does it register the JSSE handler package and provider, which
     * changes JVM-wide state; a failure there is logged and rethrown as DriverException.
     * URLConnectionFix then receives the raw properties.
     */
    protected void configure(Properties aConf) throws DriverException {

        m_Configs = new Configuration(aConf);

        boolean isSSLEnabled =
            Boolean
                .valueOf(
                    m_Configs.getProperty(
                        MM7DriverProperties.CFG_ENGINE
                            + "."
                            + MM7DriverProperties.CFG_ENGINE_SSL_ENABLED,
                            "false"));
        if (JavaVersion.isJava13() && isSSLEnabled) {
            System
                .setProperty(
                    "java.protocol.handler.pkgs",
                    "com.sun.net.ssl.internal.www.protocol");
            try {
                Security
                    .addProvider(
                        (Provider) Class
                            .forName("com.sun.net.ssl.internal.ssl.Provider")
                            .newInstance());
            } catch (Exception ex) {
                if (DebugFlags.isLogEnabled) {
                    m_Logger.error("cannot initialise JSSE", ex);
                }
                throw new DriverException(
                    "cannot initialise JSSE: " + ex.getMessage());
            }
        }

        URLConnectionFix.configure(aConf);
    }

    /**
     * Reads the whole resource into memory and closes the stream in finally, ignoring errors on
     * close. The content type is derived from the name in the URL path through URLConnectionFix,
     * not from the connection. A null buffer skips that step.
     */
    private byte[] getFileBytes(String aURLFile, StringBuffer outContentType)
        throws Exception {
        URL fileURL = new URL(aURLFile);

        InputStream fileIn = null;
        ByteArrayOutputStream byteArr = new ByteArrayOutputStream();

        try {
            fileIn = fileURL.openStream();
            int read;
            while ((read = fileIn.read()) != -1) {
                byteArr.write(read);
            }
        }
        finally {
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException loose) {
            }
        }

        if (outContentType != null) {
            outContentType.append(
                URLConnectionFix.getContentTypeFromName(fileURL.getPath()));
        }

        return byteArr.toByteArray();
    }

    /**
     * Any parse failure becomes a DriverException that names the property key and the expected
     * pattern. The shared formatter is locked because SimpleDateFormat is not thread-safe.
     */
    private Date parseDate(String key, String sdate)
        throws DriverException {
        try {
            Date result;
            synchronized (m_dateFormater) {
                result = m_dateFormater.parse(sdate);
            }
            return result;
        } catch (Exception ex) {
            throw new DriverException(
                "Incorrect date format in "
                    + key
                    + " property. Expected date conforming to "
                    + m_dateFormater.toPattern()
                    + " pattern");
        }
    }


}
