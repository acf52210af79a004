package com.nokia.mobile.services.driver.mms.mm7.w2j;

/**
 * The Content element: a cid: reference to the SOAP attachment that holds the message content,
 * and whether the relay may adapt it.
 */
public class ContentReferenceType implements java.io.Serializable {
    private org.apache.axis.types.URI href;
    private boolean allowAdaptations = true;

    public ContentReferenceType() {
    }

    public org.apache.axis.types.URI getHref() {
        return href;
    }

    public void setHref(org.apache.axis.types.URI href) {
        this.href = href;
    }

    public boolean isAllowAdaptations() {
        return allowAdaptations;
    }

    public void setAllowAdaptations(boolean allowAdaptations) {
        this.allowAdaptations = allowAdaptations;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ContentReferenceType.class, "contentReferenceType");

    static {
        MM7TypeDesc.attribute(typeDesc, "href", org.apache.axis.Constants.XSD_ANYURI);
        MM7TypeDesc.attribute(typeDesc, "allowAdaptations", org.apache.axis.Constants.XSD_BOOLEAN);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
