/*
 * Exposes a serialized MIME multipart as an in-memory activation DataSource. Bytes written to
 * m_output, first by the constructor and later through getOutputStream, move into m_bufferedData
 * the next time either getter runs, and readers get a stream over that snapshot.
 */
package com.nokia.mobile.services.driver.common.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.internet.MimeMultipart;

public class MimeMultipartDataSource implements DataSource {
 
    public static final String DEFAULT_CONTENT_TYPE = "multipart/mixed";

    private String m_name = null;

    private String m_contentType = DEFAULT_CONTENT_TYPE;

    private ByteArrayOutputStream m_output = new ByteArrayOutputStream();

    /**
     * Stays empty for a null multipart, so readers then see no bytes.
     */
    private byte[] m_bufferedData = new byte[0];

    /**
     * Serializes the multipart once, here. A write failure is thrown as an unchecked exception.
     * The content type is taken from the multipart when one is given.
     */
    public MimeMultipartDataSource(String name, MimeMultipart multipart) {
        m_name = name;
        if (multipart != null) {
            m_contentType = multipart.getContentType();
            try {
                multipart.writeTo(m_output);
            } catch (Exception e) {
                throw new IllegalStateException("Could not serialize multipart content", e);
            }
        }
    }

    public String getName() {
        return m_name;
    }

    public String getContentType() {
        return m_contentType;
    }

    public InputStream getInputStream() throws IOException {
        if (m_output.size() > 0) {
            // Only non-empty output replaces the snapshot: 120 serialized bytes are returned on
            // every call until a caller writes 50 new bytes, after which readers see just those
            // 50.
            m_bufferedData = m_output.toByteArray();
            m_output.reset();
        }
        return new ByteArrayInputStream(m_bufferedData);
    }

    public OutputStream getOutputStream() throws IOException {
        if (m_output.size() > 0) {
            m_bufferedData = m_output.toByteArray();
            m_output.reset();
        }
        return m_output;
    }

}
