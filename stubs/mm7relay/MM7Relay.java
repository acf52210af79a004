/*
 * Stands in for the MMSC's MM7 relay (the MMS Relay/Server that a VASP talks to over MM7), which
 * cannot be had here. It serves the relay's SOAP port on the project's own web-service pieces,
 * answers each SubmitReq with a new message id, then does the relay's work with what it got: it
 * delivers the content to the VASP's receiver and sends the delivery and read reports asked for.
 *
 * Settings (a properties file named as the only argument):
 *   server.port       port of the relay's SOAP port, .../axis/services/MMSServiceSOAPPort
 *   relay.release     MM7 schema release spoken, REL-6 (the default) or REL-5, whose requests
 *                     and responses carry the TransactionID header both ways
 *   relay.vasp.url    the VASP's receiver, e.g. http://127.0.0.1:8081/axis/services/MMSServiceSOAPPortCallback
 *   ssl.enabled, sslConfiguration.class, ssl.*   HTTPS for both directions, as the HTTP layer reads them
 */
package mm7relay;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactoryFactory;
import com.nokia.mobile.services.driver.common.wsi.SOAPBindingHelper;
import com.nokia.mobile.services.driver.common.wsi.Service2ObjectBindingRegistry;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.common.wsi.WSIServer;
import com.nokia.mobile.services.driver.common.wsi.WSIServiceIdentifier;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Stub;
import org.apache.axis.configuration.FileProvider;

public class MM7Relay {

    /**
     * Per release: its name, the relay's own server deployment (which names the class serving the
     * release's port type), and the client deployment of the driver package of that release, used
     * for the relay's requests to the VASP.
     */
    private static final String[][] RELEASES = {
        { "REL-6", "mm7relay/relay-rel6.wsdd", "com/nokia/mobile/services/driver/mms/mm7/vas-client.wsdd" },
        { "REL-5", "mm7relay/relay-rel5.wsdd", "com/nokia/mobile/services/driver/mms/mm7_v53/vas-client.wsdd" },
    };

    private final Configuration m_settings;
    private final String[] m_release;
    private WSIFactory m_wsiFactory;
    private WSIServer m_server;
    private int m_lastID = 0;
    private final List m_submissions = Collections.synchronizedList(new ArrayList());

    public MM7Relay(Properties settings) throws DriverException {
        m_settings = new Configuration(settings);
        String release = m_settings.getProperty("relay.release", "REL-6");
        String[] found = null;
        for (int i = 0; i < RELEASES.length; i++) {
            if (RELEASES[i][0].equals(release)) {
                found = RELEASES[i];
            }
        }
        if (found == null) {
            throw new DriverException("unknown relay.release " + release);
        }
        m_release = found;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        if (args.length > 0) {
            InputStream in = new FileInputStream(args[0]);
            settings.load(in);
            in.close();
        }
        final MM7Relay relay = new MM7Relay(settings);
        relay.start();
        System.out.println("MM7 relay (" + relay.m_release[0] + ") serving on port "
            + relay.m_settings.getProperty("server.port", "8080") + " at /axis/services/"
            + relay.m_server.getServiceNames()[0]);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                relay.stop();
            }
        });
        synchronized (relay) {
            relay.wait();
        }
    }

    /**
     * Starts the relay's SOAP port and binds this relay to it, where the service finds it.
     */
    public void start() throws DriverException {
        Configuration axisConf = new Configuration(m_settings);
        axisConf.setProperty("wsdd.url", m_release[1]);
        m_wsiFactory = WSIFactory.getInstance(axisConf);
        m_server = m_wsiFactory.createWSIServer();
        m_server.start();
        Service2ObjectBindingRegistry.registerObject(
            new WSIServiceIdentifier(m_server, m_server.getServiceNames()[0]), this);
    }

    public void stop() {
        try {
            m_server.stop();
        }
        catch (DriverException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * What the relay saw of each submission, in order: MessageID, Subject, Sender, To, Cc, Bcc,
     * ContentType and Content of the attachment, and what the VASP answered to the delivery
     * (DeliverRsp.StatusCode, DeliverRsp.ServiceCode) or Failure.
     */
    public List getSubmissions() {
        return m_submissions;
    }

    /**
     * The relay whose port serves the request being handled.
     */
    static MM7Relay current() throws DriverException {
        WSIServiceIdentifier id = Service2ObjectBindingRegistry.lookupWSIServiceIdentifier();
        return (MM7Relay) Service2ObjectBindingRegistry.findBoundObject(id);
    }

    synchronized String newMessageID() {
        m_lastID++;
        return "relay-" + System.currentTimeMillis() + "-" + m_lastID;
    }

    SOAPBindingHelper createSOAPBindingHelper() throws DriverException {
        return m_wsiFactory.createSOAPBindingHelper();
    }

    String getVASPURL() {
        return m_settings.getProperty("relay.vasp.url");
    }

    /**
     * An Axis client engine on the release's driver deployment, whose transport is the project's
     * HTTP layer; stubs made on it need the layer factory as their "http.layer.factory" property.
     */
    AxisClient createClientEngine() {
        InputStream is = getClass().getClassLoader().getResourceAsStream(m_release[2]);
        return new AxisClient(new FileProvider(is));
    }

    HTTPLayerFactory createHTTPLayerFactory() throws DriverException {
        return HTTPLayerFactoryFactory.createHTTPLayerFactory(new Configuration(m_settings));
    }

    /**
     * The relay's work for a submission, after the SubmitRsp.
     */
    interface Work {
        void run() throws Exception;
    }

    /**
     * Records a submission and does the relay's work for it in a thread of its own, so that the
     * SubmitRsp does not wait for it; what fails there is recorded as the submission's Failure.
     */
    void submitted(final Properties seen, final Work work) {
        m_submissions.add(seen);
        new Thread(new Runnable() {
            public void run() {
                try {
                    work.run();
                }
                catch (Exception ex) {
                    seen.setProperty("Failure", ex.toString());
                    ex.printStackTrace();
                }
            }
        }, "MM7Relay " + seen.getProperty("MessageID")).start();
    }

    /**
     * The attachment of the request being handled that a Content element's "cid:" reference
     * (its href) names, if any.
     */
    AttachmentPart referredAttachment(Object href) throws DriverException {
        AttachmentPart[] atts = createSOAPBindingHelper().extractAttachments();
        for (int i = 0; href != null && i < atts.length; i++) {
            String cid = "cid:" + atts[i].getContentId().replaceAll("^<|>$", "");
            if (cid.equals(href.toString())) {
                return atts[i];
            }
        }
        return null;
    }

    /**
     * Adds the content as an attachment of the stub's next request; gives the "cid:" reference
     * that a Content element names it by.
     */
    String attach(Stub port, String contentType, byte[] content) throws DriverException {
        SOAPBindingHelper helper = createSOAPBindingHelper();
        AttachmentPart att = helper.createAttachmentPart();
        att.setContent(new ByteArrayInputStream(content), contentType);
        helper.addAttachmentPart(port, att);
        return "cid:" + att.getContentId();
    }
}
