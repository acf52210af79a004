/*
 * Describes the outcome carried by every GenericResponseType: a status code and a status text,
 * both bound as required, plus an optional details element.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Status of a response: the code, its text and optional details.
 */
public class ResponseStatusType implements java.io.Serializable {
    private ResponseStatusType_StatusCode statusCode;
    private StatusTextType statusText;
    /**
     * Declared as Object and bound to xsd:anyType, so nothing in this class restricts the runtime
     * type of the details.
     */
    private java.lang.Object details;

    public ResponseStatusType() {
    }

    public ResponseStatusType_StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(ResponseStatusType_StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusTextType getStatusText() {
        return statusText;
    }

    public void setStatusText(StatusTextType statusText) {
        this.statusText = statusText;
    }

    public java.lang.Object getDetails() {
        return details;
    }

    public void setDetails(java.lang.Object details) {
        this.details = details;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(ResponseStatusType.class, "responseStatusType");

    static {
        // The code uses the type name nested under responseStatusType rather than the plain
        // statusCodeType. This matches the ResponseStatusType_StatusCode class registered in
        // MM7TypeDesc's SIMPLES.
        MM7TypeDesc.element(typeDesc, "statusCode", "StatusCode", MM7TypeDesc.qname(">responseStatusType>StatusCode"), true, false);
        MM7TypeDesc.element(typeDesc, "statusText", "StatusText", MM7TypeDesc.qname("statusTextType"), true, false);
        MM7TypeDesc.element(typeDesc, "details", "Details", org.apache.axis.Constants.XSD_ANYTYPE, false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
