/*
 * Holds the version and status that every MM7 answer in this package shares. DeliverRspType
 * extends it, and the cancel, replace, deliveryReport and readReply operations return it directly.
 * Both elements are flagged required, in the order MM7Version then Status.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Response carrying the MM7 version and a status.
 */
public class GenericResponseType implements java.io.Serializable {
    private VersionType MM7Version;
    private ResponseStatusType status;

    public GenericResponseType() {
    }

    public VersionType getMM7Version() {
        return MM7Version;
    }

    public void setMM7Version(VersionType MM7Version) {
        this.MM7Version = MM7Version;
    }

    public ResponseStatusType getStatus() {
        return status;
    }

    public void setStatus(ResponseStatusType status) {
        this.status = status;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(GenericResponseType.class, "genericResponseType");

    static {
        MM7TypeDesc.element(typeDesc, "MM7Version", "MM7Version", MM7TypeDesc.qname("versionType"), true, false);
        // Status is the nested ResponseStatusType bean, whose own metadata describes the code,
        // text and details.
        MM7TypeDesc.element(typeDesc, "status", "Status", MM7TypeDesc.qname("responseStatusType"), true, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
