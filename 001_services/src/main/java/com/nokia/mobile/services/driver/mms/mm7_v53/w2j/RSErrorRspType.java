package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Fault the relay answers a request with (RSErrorRsp).
 */
public class RSErrorRspType extends org.apache.axis.AxisFault implements java.io.Serializable {
    public RSErrorRspType() {
    }
}
