package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * Identifier of an MM7 entity: VASPID, VASID, relay server id or service provider id.
 */
public class EntityIDType extends SimpleStringType {
    public EntityIDType() {
    }

    public EntityIDType(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(EntityIDType.class, "entityIDType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
