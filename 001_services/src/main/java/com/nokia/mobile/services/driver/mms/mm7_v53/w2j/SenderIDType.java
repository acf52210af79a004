/*
 * Holds the three sender parts of an MM7 request as plain bean properties and registers each with
 * MM7TypeDesc as an element of senderIDType. The static block runs after the typeDesc initializer,
 * because Java runs static initializers in textual order, so it always adds to the descriptor that
 * was just created. getTypeDesc hands out that one shared descriptor. Both boolean flags are false
 * for every element here. SubmitReqType's SenderIdentification element names this type.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * Who submits: the VASP, the service, and the sender address shown to the recipients.
 */
public class SenderIDType implements java.io.Serializable {
    private EntityIDType VASPID;
    private EntityIDType VASID;
    private AddressType senderAddress;

    public SenderIDType() {
    }

    public EntityIDType getVASPID() {
        return VASPID;
    }

    public void setVASPID(EntityIDType VASPID) {
        this.VASPID = VASPID;
    }

    public EntityIDType getVASID() {
        return VASID;
    }

    public void setVASID(EntityIDType VASID) {
        this.VASID = VASID;
    }

    public AddressType getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(AddressType senderAddress) {
        this.senderAddress = senderAddress;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(SenderIDType.class, "senderIDType");

    static {
        // The first name is spelled like the Java property and the second is the capitalized
        // schema element name, the same pattern each element call uses.
        MM7TypeDesc.element(typeDesc, "VASPID", "VASPID", MM7TypeDesc.qname("entityIDType"), false, false);
        MM7TypeDesc.element(typeDesc, "VASID", "VASID", MM7TypeDesc.qname("entityIDType"), false, false);
        MM7TypeDesc.element(typeDesc, "senderAddress", "SenderAddress", MM7TypeDesc.qname("addressType"), false, false);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
