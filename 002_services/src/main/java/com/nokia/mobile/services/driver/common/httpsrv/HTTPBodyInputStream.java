package com.nokia.mobile.services.driver.common.httpsrv;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents a filtered input stream of HTTP request/response body.
 * It ensures the client cannot read more bytes than allowed in one HTTP
 * request (this is important in case of persistent connections), using
 * the HTTP 'Content-Length' header.
 */
public class HTTPBodyInputStream extends BufferedInputStream {
    private long m_LeftBytes = 0;

    public HTTPBodyInputStream(InputStream in, long size) {
        super(in);
        m_LeftBytes = size;
    }
    
    public void close() throws IOException {
    	/*
    	 * Consume the remaining body, so that the next HTTP request on the
    	 * same connection does not start from an unconsumed part of the
    	 * current one.
    	 */
    	byte[] buf = new byte[4096];
    	while (read(buf, 0, buf.length) > 0);	// read() must drain before m_LeftBytes = 0   
    	m_LeftBytes = 0;
    }

    public synchronized int read() throws IOException {
        if (m_LeftBytes > 0) {
            m_LeftBytes--;
            return in.read();
        }
        else {
            return -1; // EOF
        }
    }

    
    public synchronized int read(byte[] b, int off, int len)
        throws IOException {
        if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }        
        
        if (m_LeftBytes > 0) {
            int toBeRead = (m_LeftBytes < len) ? (int)m_LeftBytes : len;
            int bytesRead = 0;
            boolean firstAttempt = true;
            boolean eosReached = false;
            int next = 0;
            while (bytesRead < toBeRead) {
                next = in.read(b, off+bytesRead, toBeRead - bytesRead);
                if (next < 0) {
                    eosReached = true;
                    break;
                }
                firstAttempt = false;
                bytesRead += next;
            }
            
            m_LeftBytes -= bytesRead; 
            
            return (eosReached && firstAttempt) ? -1 : bytesRead;
        }
        else {
            return -1; // EOF
        }
    }
}
