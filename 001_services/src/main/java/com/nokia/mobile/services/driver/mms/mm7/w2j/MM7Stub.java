package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.DocumentLiteralStub;

import org.apache.axis.client.Call;
import org.apache.axis.description.OperationDesc;

/**
 * Document/literal calls of the MM7 port types, with the MM7 elements and type mappings of this
 * package.
 */
abstract class MM7Stub extends DocumentLiteralStub {

    protected MM7Stub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    static OperationDesc operation(String name, String request, Class requestClass,
                                   String response, Class responseClass) {
        return operation(name, MM7TypeDesc.qname(request), requestClass, MM7TypeDesc.qname(response), responseClass);
    }

    protected void registerTypeMappings(Call call) {
        MM7TypeDesc.registerTypeMappings(call);
    }
}
