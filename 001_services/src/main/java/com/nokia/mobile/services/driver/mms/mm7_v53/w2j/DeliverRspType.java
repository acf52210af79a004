/*
 * Holds the VASP's answer to a delivery: the version and status inherited from GenericResponseType
 * plus an optional service code, with metadata binding the Java property to the MM7 ServiceCode
 * element.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Body of the DeliverRsp that the VASP answers a DeliverReq with.
 */
public class DeliverRspType extends GenericResponseType implements java.io.Serializable {
    private ServiceCodeType serviceCode;

    public DeliverRspType() {
    }

    public ServiceCodeType getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(ServiceCodeType serviceCode) {
        this.serviceCode = serviceCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(DeliverRspType.class, "deliverRspType");

    static {
        // Optional, single element; the field name string must stay equal to the bean property
        // behind getServiceCode and setServiceCode.
        MM7TypeDesc.element(typeDesc, "serviceCode", "ServiceCode", MM7TypeDesc.qname("serviceCodeType"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
