/*
 * Locates the submit/cancel/replace port. It parses a fixed endpoint address into a URL, creates
 * an MMSServiceSOAPBindingStub that refers back to this service, and sets the stub's port name
 * from a WSDD name that a setter can replace. The URL overload is the only way to reach another
 * endpoint, because getPort(Class) always uses the fixed address. getPort(QName, Class) picks the
 * named getter or the interface path, and getPorts lists the one port.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

public class MMSServiceLocator extends org.apache.axis.client.Service implements MMSService {


// Use to get a proxy class for MMSServiceSOAPPort
    private final String MMSServiceSOAPPort_address = "http://www.someplace/SOAPserviceEndpoint";

    // The WSDD service name defaults to the port name.
    private String MMSServiceSOAPPortWSDDServiceName = "MMSServiceSOAPPort";

    public String getMMSServiceSOAPPortAddress() {
        return MMSServiceSOAPPort_address;
    }

    public String getMMSServiceSOAPPortWSDDServiceName() {
        return MMSServiceSOAPPortWSDDServiceName;
    }

    public void setMMSServiceSOAPPortWSDDServiceName(String name) {
        MMSServiceSOAPPortWSDDServiceName = name;
    }

    public MMSServicePortType getMMSServiceSOAPPort() throws javax.xml.rpc.ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(MMSServiceSOAPPort_address);
        }
        catch (MalformedURLException e) {
            // Turns a malformed address into a ServiceException with the parse error as its cause.
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getMMSServiceSOAPPort(endpoint);
    }

    public MMSServicePortType getMMSServiceSOAPPort(URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            MMSServiceSOAPBindingStub _stub = new MMSServiceSOAPBindingStub(portAddress, this);
            _stub.setPortName(getMMSServiceSOAPPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // A stub that fails to build gives null instead of an exception, so callers must test
            // the result.
            return null;
        }
    }

    private HashSet ports = null;

    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches MMSServicePortType or any type assignable to it. Every Throwable raised
            // while the stub is built comes out as a ServiceException.
            if (com.nokia.mobile.services.driver.mms.mm7.w2j.MMSServicePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                MMSServiceSOAPBindingStub _stub = new MMSServiceSOAPBindingStub(new URL(MMSServiceSOAPPort_address), this);
                _stub.setPortName(getMMSServiceSOAPPortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part counts, whatever the namespace. On a match the interface argument is
        // not used and a null stub can come back.
        if ("MMSServiceSOAPPort".equals(inputPortName)) {
            return getMMSServiceSOAPPort();
        }
        else  {
            // For other names the stub comes from the interface lookup, and its port name is then
            // replaced by the caller's full QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.3gpp.org/schemas/MMS/Rel510/MM7-service", "MMSService");
    }

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            // Has no namespace, only the local part that getPort(QName, Class) compares against.
            ports.add(new javax.xml.namespace.QName("MMSServiceSOAPPort"));
        }
        return ports.iterator();
    }
}
