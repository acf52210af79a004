/*
 * Builds a ContentReferenceType from one element's attributes during an Axis SAX parse. The target
 * object is created once in the constructor and filled in when the element starts.
 */
package com.nokia.mobile.services.driver.mms.mm7.w2j;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.types.URI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ContentReferenceDeserializer
    extends org.apache.axis.encoding.DeserializerImpl {

    public ContentReferenceDeserializer() {
        super();
        super.value = new ContentReferenceType();
    }

    public void startElement(String namespace, String localName, String prefix,
                             Attributes attributes, DeserializationContext context)
        throws SAXException {
        String attrValue;

        ContentReferenceType data = (ContentReferenceType)super.value;

        // The empty namespace means only unqualified href and allowAdaptations attributes are
        // matched.
        attrValue = attributes.getValue("", "href");
        // href already holds the whole reference, e.g. "cid:part1". Any failure building the URI
        // leaves href unset and the element is still accepted.
        try {
            data.setHref(new URI(attrValue));
        }
        catch(Exception ex) {
        }

        attrValue = attributes.getValue("", "allowAdaptations");
        // When the attribute is present, any text other than "true" in any letter case gives
        // false. When it is absent, the field is not touched.
        if(attrValue != null)
            data.setAllowAdaptations(attrValue.equalsIgnoreCase("true"));
    }
}
