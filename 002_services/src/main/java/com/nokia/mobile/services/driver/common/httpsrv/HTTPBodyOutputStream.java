package com.nokia.mobile.services.driver.common.httpsrv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents a filtered output stream of HTTP request/response body.
 * It ensures the client cannot write more bytes than allowed in one HTTP
 * request (this is important in case of persistent connections) using the
 * required HTTP 'Content-Length' header.
 */
public class HTTPBodyOutputStream extends BufferedOutputStream {
    public HTTPBodyOutputStream(OutputStream aOut, long aStreamSize) {
        super(aOut);
        m_LeftBytes = aStreamSize;
    }

    private long m_LeftBytes = 0;

    public void close() throws IOException {
        flush();
        if (m_LeftBytes > 0) {
            throw new IOException("HTTP response body size is less than the declared size");
        }
    }

    public void write(int b) throws IOException {
        if (m_LeftBytes > 0) {
            m_LeftBytes--;
            super.write(b);
        }
        else {
            throw new IOException("HTTP response body size exceeds the declared size");
        }
    }
    
    public synchronized void write(byte[] b, int off,
                                   int len) throws IOException {
        if (m_LeftBytes < len) {
            super.write(b, off, (int)m_LeftBytes);
            m_LeftBytes = 0;
            throw new IOException("HTTP response body size exceeds the declared size");
        }
        else {
            super.write(b, off, len);
            m_LeftBytes -= len;
        }
    }
}
