package com.nokia.mobile.services.driver.mms.mm7_v53.w2j;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.types.URI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *         "deserialize" the "href" and "allowAdaptations" attributes
 *         of an element (e.g. "<Content>") into a
 *         ContentReferenceType object.
 */

public class ContentReferenceDeserializer
    extends DeserializerImpl
{
    /**
     * Each instance builds exactly one ContentReferenceType in the inherited value field, so a new
     * deserializer is needed for each element.
     */
    public ContentReferenceDeserializer() {
        //
        // force user type to be ContentReferenceType
        //
        value = new ContentReferenceType();
    }

    public void startElement(String namespace, String localName,
                             String prefix, Attributes attributes,
                             DeserializationContext context)
        throws SAXException
    {
        ContentReferenceType crt = (ContentReferenceType)value;
        String sval = attributes.getValue("", "href");
        try {
            // The href already holds the whole reference, e.g. "cid:part1".
            URI uri = new URI(sval);
            crt.setHref(uri);
        } catch (Exception ex) {
            // an invalid href is ignored and left unset
        }
        sval = attributes.getValue("", "allowAdaptations");
        if (sval != null) {
            // Only "true", in any case, yields true. Other text such as "yes" yields false, and an
            // absent attribute keeps the default.
            crt.setAllowAdaptations(sval.equalsIgnoreCase("true"));
        }
    }
}
