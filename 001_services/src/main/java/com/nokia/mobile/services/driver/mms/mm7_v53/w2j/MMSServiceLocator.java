/*
 * Axis client service locator for the MMS port. Typed getters build a binding stub for the
 * built-in default address or for a given URL, and the generic getPort methods reach the same kind
 * of stub by interface or by port name. Every stub created is bound to this service and gets the
 * current WSDD service name as its port name.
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

public class MMSServiceLocator extends Service implements MMSService {

    public MMSServiceLocator() {
    }

    // Use to get a proxy class for MMSServiceSOAPPort
    private final String MMSServiceSOAPPort_address = "http://www.someplace/SOAPserviceEndpoint";

    public String getMMSServiceSOAPPortAddress() {
        return MMSServiceSOAPPort_address;
    }

    // The WSDD service name defaults to the port name.
    private String MMSServiceSOAPPortWSDDServiceName = "MMSServiceSOAPPort";

    public String getMMSServiceSOAPPortWSDDServiceName() {
        return MMSServiceSOAPPortWSDDServiceName;
    }

    /**
     * Changing the name affects only stubs made after the call.
     */
    public void setMMSServiceSOAPPortWSDDServiceName(String name) {
        MMSServiceSOAPPortWSDDServiceName = name;
    }

    public MMSServicePortType getMMSServiceSOAPPort() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MMSServiceSOAPPort_address);
        }
        catch (MalformedURLException e) {
            // Address parse errors reach the caller as ServiceException.
            throw new ServiceException(e);
        }
        return getMMSServiceSOAPPort(endpoint);
    }

    public MMSServicePortType getMMSServiceSOAPPort(URL portAddress) throws ServiceException {
        try {
            MMSServiceSOAPBindingStub _stub = new MMSServiceSOAPBindingStub(portAddress, this);
            ((Stub) _stub).setPortName(getMMSServiceSOAPPortWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            // An AxisFault from the stub constructor yields null instead of an exception, so check
            // the result before use.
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
            // isAssignableFrom accepts the port type itself or any interface extending it;
            // anything else reaches the no-stub exception.
            if (MMSServicePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                MMSServiceSOAPBindingStub _stub = new MMSServiceSOAPBindingStub(new URL(MMSServiceSOAPPort_address), this);
                ((Stub) _stub).setPortName(getMMSServiceSOAPPortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Wraps every Throwable, so even runtime errors during construction arrive as
            // ServiceException.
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
        // Matches on the local part alone; a hit returns the default-address stub named after the
        // WSDD service name, not after the given QName.
        if ("MMSServiceSOAPPort".equals(inputPortName)) {
            return getMMSServiceSOAPPort();
        }
        else  {
            // For any other name the interface decides: getPort throws if it is unsupported,
            // otherwise the stub takes the given QName as its port name.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.3gpp.org/schemas/MMS/Rel510/MM7-service", "MMSService");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Lazily created single-entry set naming the port without a namespace.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("MMSServiceSOAPPort"));
        }
        return ports.iterator();
    }

}
