/*
 * Collects the To, Cc and Bcc recipient lists, each as an array of MultiAddressType whose items
 * are themselves address groups. The metadata declares all three elements optional and repeatable,
 * in the order To, Cc, Bcc.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

/**
 * The To, Cc and Bcc recipients of a message.
 */
public class RecipientsType implements java.io.Serializable {
    private MultiAddressType[] to;
    private MultiAddressType[] cc;
    private MultiAddressType[] bcc;

    public RecipientsType() {
    }

    public MultiAddressType[] getTo() {
        return to;
    }

    public void setTo(MultiAddressType[] to) {
        // The array is kept by reference, so callers that reuse it afterwards change this bean
        // too.
        this.to = to;
    }

    public MultiAddressType getTo(int i) {
        // Indexed getters and setters only reach existing slots, and a list that was never set
        // throws NullPointerException. To add a recipient, the whole array has to be replaced
        // through the array setter.
        return this.to[i];
    }

    public void setTo(int i, MultiAddressType _value) {
        this.to[i] = _value;
    }

    public MultiAddressType[] getCc() {
        return cc;
    }

    public void setCc(MultiAddressType[] cc) {
        this.cc = cc;
    }

    public MultiAddressType getCc(int i) {
        return this.cc[i];
    }

    public void setCc(int i, MultiAddressType _value) {
        this.cc[i] = _value;
    }

    public MultiAddressType[] getBcc() {
        return bcc;
    }

    public void setBcc(MultiAddressType[] bcc) {
        this.bcc = bcc;
    }

    public MultiAddressType getBcc(int i) {
        return this.bcc[i];
    }

    public void setBcc(int i, MultiAddressType _value) {
        this.bcc[i] = _value;
    }

    // Type metadata: the elements in the order of the schema
    private static org.apache.axis.description.TypeDesc typeDesc =
        MM7TypeDesc.create(RecipientsType.class, "recipientsType");

    static {
        MM7TypeDesc.element(typeDesc, "to", "To", MM7TypeDesc.qname("multiAddressType"), false, true);
        MM7TypeDesc.element(typeDesc, "cc", "Cc", MM7TypeDesc.qname("multiAddressType"), false, true);
        MM7TypeDesc.element(typeDesc, "bcc", "Bcc", MM7TypeDesc.qname("multiAddressType"), false, true);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
