package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;

/**
 * This class represents a headers
 */
public class Header {
    /** name of the header */
    private String m_name=null;
    /** value of the header. Can have multiple values for one header. */
    private String[] m_values=null;


    /**
     * Constructor
     * @param name name of the header
     * @param value value of the header
     * @exception DriverException thrown if name or value is null or empty string
     */
    public Header(String name, String value) throws DriverException {
        // The name is trimmed before the blank check. A name of only spaces is rejected, and the
        // stored name is the trimmed one.
        if (name != null && !(name=name.trim()).equals("")){
            if (value != null){
                m_name=name;
                m_values= new String[]{value.trim()};
            }else{
                throw new DriverException("header must have at least "+
                                          "one value");
            }
        }else{
            throw new DriverException("header name cannot be null or "+
                                          "empty string");
        }
    }

    /**
     * Construtor.
     * @param name name of the header
     * @param values values of the header
     * @exception DriverException thrown if name and values are null
     */
    public Header(String name, String[] values) throws DriverException {
    	// Requires at least one value, so m_values is never empty and getValue can always read
    	// index 0.
    	if (name != null && !(name=name.trim()).equals("")){
            if (values != null && values.length!=0){
                m_name=name;
                m_values=new String[values.length];
                // Copied so that later changes to the caller's array do not reach this header.
                System.arraycopy(values, 0, m_values, 0,values.length);
            
            }else{
                throw new DriverException("header must have at least "+
                                          "one value");
            }
        }else{
            throw new DriverException("header name cannot be null");
        }
    }


    /**
     * Method returns the name of the header.
     * @return String header name.
     */
    public String getName() {
        return m_name;
    }


    /**
     * Method returns the value of header.
     * @return String header value.
     */
    public String getValue() {
        return m_values[0]; 
    }


    /**
     * Method returns the values of this header(i.e more than 1)
     * if used
     * @return string[] the header values
     */
    public String[] getValues() {
        // Returns a copy; changing the result does not alter the header.
        String[] result= new String[m_values.length];
        System.arraycopy(this.m_values,0,result,0,m_values.length);

        return result; 
    }

    public String toString(){
        StringBuffer sbuf= new StringBuffer("{name=");
        sbuf.append(m_name).append(", value={");
        for (int i=0;i< m_values.length;i++){
            sbuf.append(m_values[i]);
            sbuf.append(',');
        }
        // There is at least one value, so the last character is always the trailing comma, which
        // is replaced by '}'.
        sbuf.setCharAt(sbuf.length()-1,'}');
        return sbuf.toString();
    }

}// end of class Header
