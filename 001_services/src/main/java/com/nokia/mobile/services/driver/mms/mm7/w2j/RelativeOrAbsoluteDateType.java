package com.nokia.mobile.services.driver.mms.mm7.w2j;

import com.nokia.mobile.services.driver.common.wsi.axis.SimpleStringType;

/**
 * A date as text: an absolute date and time, or a duration relative to the submission.
 */
public class RelativeOrAbsoluteDateType extends SimpleStringType {
    public RelativeOrAbsoluteDateType() {
    }

    public RelativeOrAbsoluteDateType(java.lang.String _value) {
        super(_value);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(RelativeOrAbsoluteDateType.class, "relativeOrAbsoluteDateType");

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
