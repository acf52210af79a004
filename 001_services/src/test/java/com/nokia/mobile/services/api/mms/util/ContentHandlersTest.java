/*
 * Checks the text handler's charset conversion in both directions and its refusal of bad input. It
 * also checks that MIME header parameters keep colons in their values, and that
 * ContentHandlerFactory maps content types to handlers with and without configuration. Each
 * factory is built by a helper that configures a fresh instance.
 */
package com.nokia.mobile.services.api.mms.util;

import static org.junit.Assert.*;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;

import java.util.Properties;

import org.junit.Test;

/** The content handlers that turn part content into bytes and back, and the factory that picks them. */
public class ContentHandlersTest
{
    /**
     * Builds a new factory for each call, so the built-in and the configured cases in one test
     * never share mappings.
     */
    static ContentHandlerFactory factory(Properties aConf) throws DriverException
    {
        ContentHandlerFactory f = new ContentHandlerFactory();
        f.configure(aConf);
        return f;
    }

    @Test
    public void textHandlerConvertsByCharset() throws Exception
    {
        ContentHandler h = new MMSTextHandlerImpl();
        // "Hyvää" is five characters and five bytes in ISO-8859-1, but seven bytes in UTF-8,
        // because each ä takes two. The two encodings therefore differ in length and the
        // comparison shows which charset was used.
        byte[] latin = (byte[]) h.getRawContent("Hyvää", "text/plain; charset=iso-8859-1");
        assertArrayEquals("Hyvää".getBytes("ISO-8859-1"), latin);
        assertEquals("Hyvää", h.getTypedContent(latin, "text/plain; charset=iso-8859-1"));
        // UTF-8 when no charset is given; bytes pass through as they are
        assertArrayEquals("Hyvää".getBytes("UTF-8"), (byte[]) h.getRawContent("Hyvää", "text/plain"));
        // assertSame shows a byte array comes back as the very same instance and is not
        // re-encoded.
        assertSame(latin, h.getRawContent(latin, "text/plain"));
        // Each row holds content and a type that must make getRawContent throw DriverException: an
        // unknown charset, null content, and content that is neither text nor bytes.
        for (Object[] bad : new Object[][] { { "x", "text/plain; charset=klingon" }, { null, "text/plain" },
                { Integer.valueOf(1), "text/plain" } }) {
            try {
                h.getRawContent(bad[0], (String) bad[1]);
                // fail throws AssertionError, which the DriverException catch below does not
                // swallow, so a row that does not throw fails the test.
                fail();
            } catch (DriverException expected) {
            }
        }
    }

    @Test
    public void aHeaderValueKeepsItsColons() throws Exception
    {
        // The start parameter value contains a colon after the header name's own colon. The parser
        // must split the header only at the first one for the value to come back whole.
        MimeContentType type = (MimeContentType) MimeHeader.createMimeHeader(
            "Content-Type: application/vnd.wap.multipart.related; start=<cid:s.smil>; type=application/smil");
        assertEquals("<cid:s.smil>", type.getParameter("start"));
        assertEquals("application/smil", type.getParameter("type"));
    }

    @Test
    public void factoryPicksTheHandlerForTheType() throws Exception
    {
        ContentHandlerFactory builtIn = factory(new Properties());
        assertTrue(builtIn.createContentHandler("text/plain; charset=utf-8") instanceof MMSTextHandlerImpl);
        assertTrue(builtIn.createContentHandler("application/smil") instanceof MMSTextHandlerImpl);
        ContentHandler image = builtIn.createContentHandler("image/gif");
        assertTrue(image instanceof MMSDefaultHandlerImpl);
        byte[] gif = { 'G', 'I', 'F' };
        // The default handler passes bytes through unchanged in both directions, so the round trip
        // returns the same array.
        assertSame(gif, image.getTypedContent(image.getRawContent(gif, "image/gif"), "image/gif"));

        Properties p = new Properties();
        p.setProperty("mmsc.content-handler.class.txt", MMSTextHandlerImpl.class.getName());
        p.setProperty("mmsc.content-handler.content-type.txt.1", "image/*");
        p.setProperty("mmsc.content-handler.class.default", MMSDefaultHandlerImpl.class.getName());
        ContentHandlerFactory configured = factory(p);
        assertTrue(configured.createContentHandler("image/svg+xml") instanceof MMSTextHandlerImpl);
        // With a configured default, text/plain no longer reaches the built-in text handler. The
        // configuration therefore replaces the built-in mapping rather than adding to it.
        assertTrue(configured.createContentHandler("text/plain") instanceof MMSDefaultHandlerImpl);
    }
}
