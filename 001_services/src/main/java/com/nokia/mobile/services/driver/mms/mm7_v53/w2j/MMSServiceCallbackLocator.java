/*
 * Axis client service locator for the callback port. A caller gets a port either through the typed
 * getters, which parse the built-in default address or take a given URL, or through the generic
 * JAX-RPC getPort methods. Every path builds a new callback binding stub tied to this service and
 * names its port after the configurable WSDD service name. The service name and the port list are
 * fixed QNames answered as service metadata.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class MMSServiceCallbackLocator extends Service implements MMSServiceCallback {

    public MMSServiceCallbackLocator() {
    }

    // Use to get a proxy class for MMSServiceSOAPPortCallback
    private final String MMSServiceSOAPPortCallback_address = "http://www.someplace/SOAPserviceEndpoint";

    public String getMMSServiceSOAPPortCallbackAddress() {
        return MMSServiceSOAPPortCallback_address;
    }

    // The WSDD service name defaults to the port name.
    private String MMSServiceSOAPPortCallbackWSDDServiceName = "MMSServiceSOAPPortCallback";

    public String getMMSServiceSOAPPortCallbackWSDDServiceName() {
        return MMSServiceSOAPPortCallbackWSDDServiceName;
    }

    /**
     * The new name affects only stubs created afterwards; stubs already handed out keep their port
     * name.
     */
    public void setMMSServiceSOAPPortCallbackWSDDServiceName(String name) {
        MMSServiceSOAPPortCallbackWSDDServiceName = name;
    }

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MMSServiceSOAPPortCallback_address);
        }
        catch (MalformedURLException e) {
            // A malformed default address reaches the caller as ServiceException rather than
            // MalformedURLException.
            throw new ServiceException(e);
        }
        return getMMSServiceSOAPPortCallback(endpoint);
    }

    public MMSServicePortTypeCallback getMMSServiceSOAPPortCallback(URL portAddress) throws ServiceException {
        try {
            MMSServiceSOAPBindingCallbackStub _stub = new MMSServiceSOAPBindingCallbackStub(portAddress, this);
            ((Stub) _stub).setPortName(getMMSServiceSOAPPortCallbackWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // If the stub constructor raises AxisFault, null is returned, so callers of this
            // overload must check for null.
            return null;
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any subtype of the callback port type is accepted; other interfaces fall through to
            // the exception below.
            if (MMSServicePortTypeCallback.class.isAssignableFrom(serviceEndpointInterface)) {
                MMSServiceSOAPBindingCallbackStub _stub = new MMSServiceSOAPBindingCallbackStub(new URL(MMSServiceSOAPPortCallback_address), this);
                ((Stub) _stub).setPortName(getMMSServiceSOAPPortCallbackWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Every failure while checking or building, including a malformed address, is wrapped
            // in ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a matching name in any namespace gets the
        // default-address stub, and the passed interface is not checked.
        if ("MMSServiceSOAPPortCallback".equals(inputPortName)) {
            return getMMSServiceSOAPPortCallback();
        }
        else  {
            // Other port names still need a supported interface; the stub is then renamed to the
            // full QName given.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.3gpp.org/schemas/MMS/Rel510/MM7-service", "MMSServiceCallback");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Built on first call and reused; it holds one QName with no namespace, unlike the service
        // name above.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("MMSServiceSOAPPortCallback"));
        }
        return ports.iterator();
    }

}
