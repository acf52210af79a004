/*
 * Reads an input stream to its end, either writing the bytes straight to an output stream or
 * gathering them into one byte array; neither method closes or flushes the streams.
 */
package com.nokia.mobile.services.driver.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class Copy {
  
	public static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buf = new byte[4096];
		int read;
		// Loops until read returns -1 and writes only the count that each read filled.
		do {
			read = input.read(buf);
			if (read != -1) {
				output.write(buf, 0, read);
			}
		} while (read != -1);
	}
	
	/**
	 * Buffers of 4096, 8192, 16384 … bytes are filled in turn; a 10000-byte stream fills and keeps
	 * one 4096-byte buffer, then leaves 5904 bytes in an 8192-byte one.
	 */
	public static byte[] copy2bytes(InputStream input) throws IOException {
	    ArrayList bufList = new ArrayList();
	    int nread = 0, total = 0; 
	    int bufSize=4096;
	    byte[] buf;
	    int last;
        do {
            buf = new byte[bufSize]; // make new buffer
            last = 0;
            // Once the buffer is full no read is tried, so nread keeps the last positive count and
            // the buffer is treated as full, not as end of stream.
            while (last<buf.length && (nread = input.read(buf, last, buf.length-last)) != -1) {
                last += nread;
            }
            // keep full buffers and grow the next one
            if (nread != -1) {
                bufList.add(buf);
                bufSize *= 2;
            }
            total += last;
        } while (nread != -1);
        // copy all the buffers one by one
        byte[] result = new byte[total];
        int pos = 0;
        for (Iterator iter = bufList.iterator(); iter.hasNext();) {
            byte[] arbuf = (byte[]) iter.next();
            System.arraycopy(arbuf, 0, result, pos, arbuf.length);
            pos += arbuf.length;
        }
        // copy last buffer
        System.arraycopy(buf, 0, result, pos, last);
        return result;
	} 
}
