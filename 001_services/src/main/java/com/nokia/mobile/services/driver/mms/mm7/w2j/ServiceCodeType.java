/*
 * Wraps the service code string so that Axis can read and write it as the text of a ServiceCode
 * element, bound to serviceCodeType through its type description.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * Service code that the VASP gives for charging.
 */
public class ServiceCodeType extends SimpleStringType {
    public ServiceCodeType() {
    }

    public ServiceCodeType(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ServiceCodeType.class, "serviceCodeType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
