/*
 * Hands content-reference deserializers to Axis, giving a new ContentReferenceDeserializer on each
 * request whatever mechanism type is named, and builds its one-entry mechanism list lazily on
 * first use.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.rpc.encoding.Deserializer;

public class ContentReferenceDeserializerFactory
    implements org.apache.axis.encoding.DeserializerFactory {

    private Vector mechanisms;

    public javax.xml.rpc.encoding.Deserializer getDeserializerAs(
          String mechanismType) {
        return (Deserializer)new ContentReferenceDeserializer();
    }

    public Iterator getSupportedMechanismTypes() {
        if(mechanisms == null) {
            mechanisms = new Vector();
            mechanisms.add(
                "Axis SAX Mechanism");
        }
        return mechanisms.iterator();
    }
}
