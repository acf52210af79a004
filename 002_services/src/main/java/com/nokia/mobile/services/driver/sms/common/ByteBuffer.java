package com.nokia.mobile.services.driver.sms.common;

import com.nokia.mobile.services.driver.common.log.Logger;

/**
 * Buffer that stores bytes to read/consume. <br>
 */
public class ByteBuffer {
    /**
     * Logger used by this class
     */
    private static final Logger m_logger = Logger.getLogger(ByteBuffer.class);

    /**
     * Array of bytes read. New bytes read are added at the end of this
     * array.<br>
     * Consumed bytes are removed from the beginning of the bytes array
     */
    private byte[] m_bytes;

    /**
     * Allocation size of bytes buffer if default buffer size must be changed
     */
    private int allocationSize;

    /**
     * Actual buffer size of data set in the buffer
     */
    private int m_bufferSize;

    /**
     * Initial buffer size
     */
    public static final int DEFAULT_BUFFER_SIZE = 256;

    /**
     * Constructor
     *
     */
    public ByteBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }
    
    /**
     * Constructor
     *
     * @param aBufferSize allocation buffer size if default buffer size must be changed
     */
    public ByteBuffer(int aBufferSize) {
        allocationSize = aBufferSize;
        m_bytes = new byte[allocationSize];

        // buffer is empty, size is zero 
        m_bufferSize = 0;
    }

    /**
     * Gets the buffer bytes without being removed by the buffer. 
     *
     * @return buffer bytes
     */
    public byte[] getBytes() {
        // The internal array itself is returned. It may be longer than getSize(), and writes to it
        // change the buffer.
        return m_bytes;
    }
    
    /**
     * Copy the buffer bytes without being remove by the buffer. 
     * aSize bytes are copied starting at position aStart.
     *
     * @param aStart position in the buffer. Size of the buffer must 
     * be at least aStart + aSize
     * @param aSize number of bytes to copy
     * 
     * @return copy of bytes buffer
     */
    public byte[] copyBytes(int aStart, int aSize) {
    	// aStart must be below the used size, so even a zero-length copy at the end, or from an
    	// empty buffer, throws.
    	if (aStart >= m_bufferSize){
    		throw new IndexOutOfBoundsException("Start index " + aStart +
    				" higher than bufferSize " + m_bufferSize);
    	}
    	
    	if (aStart + aSize > m_bufferSize){
    		throw new IndexOutOfBoundsException("End index " + (aStart + aSize) +
    				" is higher than bufferSize " + m_bufferSize);
    	}
    	
    	// Reached only after both bound checks pass.
    	if (aSize < 0){
    		throw new IllegalArgumentException("Size " + aSize + " is negative " );
    	}
    	 
    	byte[] data = new byte[aSize];
    	System.arraycopy(m_bytes, aStart, data, 0, aSize);
    	return data;
    }

    /**
     * Sets buffer bytes. To configure buffer 
     * size use constructor instead.
     *
     * @param aBytes set buffer bytes to aBytes
     */
    public void setBytes(byte[] aBytes) {
    	if (aBytes == null){
    		throw new IllegalArgumentException("Byte array to set is null");
    	}    	
        // The used size is left unchanged; only the backing array is replaced.
        m_bytes = aBytes;
    }
    
    /**
     * Appends bytes to bytes array
     *
     * @param aBytes bytes to append
     */
    public void append(byte[] aBytes) {
    	if (aBytes == null){
    		throw new IllegalArgumentException("Byte array to append is null");
    	}

    	// Capacity grows by at least allocationSize. Example: capacity 256 with 250 used,
    	// appending 10 gives 256 + 256 = 512. Appending 300 to a full 256 gives 556.
    	if ((m_bufferSize + aBytes.length) > m_bytes.length) {
    		// reallocate buffer so that it will store aBytes.length
            int newSize = m_bytes.length + Math.max(allocationSize, aBytes.length);
            byte[] data = new byte[newSize]; 
            System.arraycopy(m_bytes, 0, data, 0, m_bufferSize);
            m_bytes = data;
        }
        System.arraycopy(aBytes, 0, m_bytes, m_bufferSize, aBytes.length);
        m_bufferSize += aBytes.length;
    }

    /**
     * Removes data from the buffer
     *
     * @param anAmount number of bytes to be removed
     */
    public void remove(int anAmount) {
        // Checked against the array length, not the used size.
        if (anAmount > m_bytes.length) {
            throw new IllegalArgumentException("Too high number of bytes to remove");
        }
        
        // The array shrinks by anAmount, so capacity drops too. Example: capacity 512 with size
        // 100, removing 40 leaves capacity 472 and size 60.
        byte[] data = new byte[m_bytes.length - anAmount];
        System.arraycopy(m_bytes, anAmount, data, 0, m_bytes.length - anAmount);
        m_bytes = data;
        m_bufferSize -= anAmount;
    }

    /**
     * Clears the buffer
     */
    public void clear() {
    	// A zero-length array; the next append allocates max(allocationSize, appended length).
    	m_bytes = new byte[0];
    	m_bufferSize = 0;
    }

    /**
     * Gets the actual size of the buffer
     *
     * @return the actual size of the buffer
     */
    public int getSize() {
        return m_bufferSize;
    }

    /**
     * (non-Javadoc)
     *
     * @return string representation of the object
     */
    public String toString() {
        return "size=" + getSize() + ",memory size=" + m_bytes.length + 
        		",bytes=" + m_bytes;
    }
}
