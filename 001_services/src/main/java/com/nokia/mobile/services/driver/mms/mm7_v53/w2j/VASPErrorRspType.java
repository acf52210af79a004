package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Fault the VASP answers a request from the relay with (VASPErrorRsp).
 */
public class VASPErrorRspType extends org.apache.axis.AxisFault implements java.io.Serializable {
    public VASPErrorRspType() {
    }
}
