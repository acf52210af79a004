/*
 * Axis deserializer factory that supplies content-reference deserializers through the SAX
 * mechanism.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.rpc.encoding.Deserializer;

import org.apache.axis.encoding.DeserializerFactory;

public class ContentReferenceDeserializerFactory
    implements DeserializerFactory
{
    private Vector mechanisms;

    /**
     * Each call returns a fresh deserializer, whatever mechanism type is asked for.
     */
    public Deserializer getDeserializerAs(String mechanismType) {
        return new ContentReferenceDeserializer();
    }

    /**
     * Built on first use; lists Axis SAX as the only mechanism.
     */
    public Iterator getSupportedMechanismTypes() {
        if (mechanisms == null) {
            mechanisms = new Vector();
            mechanisms.add(org.apache.axis.Constants.AXIS_SAX);
        }
        return mechanisms.iterator();
    }    
}
