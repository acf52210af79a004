package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Start of every request from the relay to the VASP: the MM7 version and the relay server id.
 */
public class GenericRSReqType implements java.io.Serializable {
    private VersionType MM7Version;
    private EntityIDType MMSRelayServerID;

    public GenericRSReqType() {
    }

    public VersionType getMM7Version() {
        return MM7Version;
    }

    public void setMM7Version(VersionType MM7Version) {
        this.MM7Version = MM7Version;
    }

    public EntityIDType getMMSRelayServerID() {
        return MMSRelayServerID;
    }

    public void setMMSRelayServerID(EntityIDType MMSRelayServerID) {
        this.MMSRelayServerID = MMSRelayServerID;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(GenericRSReqType.class, "genericRSReqType");

    static {
        MM7TypeDesc.element(typeDesc, "MM7Version", "MM7Version", MM7TypeDesc.qname("versionType"), true, false);
        MM7TypeDesc.element(typeDesc, "MMSRelayServerID", "MMSRelayServerID", MM7TypeDesc.qname("entityIDType"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
