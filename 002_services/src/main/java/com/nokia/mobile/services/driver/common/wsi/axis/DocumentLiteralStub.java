package com.nokia.mobile.services.driver.common.wsi.axis;

import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * Document/literal calls of a port type: each operation sends one request element and reads one
 * response element. Every call gets the stub's properties (such as the HTTP layer factory for the
 * transport), its headers, its attachments and the type mappings of the schema's classes.
 */
public abstract class DocumentLiteralStub extends org.apache.axis.client.Stub {

    protected DocumentLiteralStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    /**
     * Describes an operation by its request and response elements; their schema types are the ones
     * the request and response classes name in their type metadata.
     */
    public static OperationDesc operation(String name, QName request, Class requestClass,
                                          QName response, Class responseClass) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        oper.addParameter(new ParameterDesc(request, ParameterDesc.IN,
            TypeDesc.getTypeDescForClass(requestClass).getXmlType(), requestClass, false, false));
        oper.setReturnType(TypeDesc.getTypeDescForClass(responseClass).getXmlType());
        oper.setReturnClass(responseClass);
        oper.setReturnQName(response);
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    /**
     * Sends the request as the operation's request element and returns the response object.
     */
    protected Object invoke(OperationDesc operation, Object request) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operation);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("", operation.getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        Object _resp = _call.invoke(new Object[] {request});
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) _resp;
        }
        extractAttachments(_call);
        return _resp;
    }

    /**
     * Registers the type mappings of the schema's classes with a new call.
     */
    protected abstract void registerTypeMappings(Call call);

    private Call createCall() throws java.rmi.RemoteException {
        try {
            Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // The encoding style must be set before the type mappings are registered.
            _call.setEncodingStyle(null);
            registerTypeMappings(_call);
            return _call;
        }
        catch (javax.xml.rpc.ServiceException _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }
}
