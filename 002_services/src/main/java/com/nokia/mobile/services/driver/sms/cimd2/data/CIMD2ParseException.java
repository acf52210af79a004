package com.nokia.mobile.services.driver.sms.cimd2.data;

/**
 * Parse exception.
 */
public class CIMD2ParseException extends Exception
{
    /** The PDUParam which is parsed when exception occured. */
    private String m_part;
    
    /** Position where parsing failed. */
    private int m_parsePosition;

    /**
     * Returns the PDUParam which is parsed when exception occured.
     * 
     * @return Returns the part.
     */
    public String getPart()
    {
        return m_part;
    }
    
    /**
     * Sets the PDUParam which is parsed when exception occured.
     * 
     * @param aPart The part to set.
     */
    public void setPart(String aPart)
    {
        m_part = aPart;
    }
    
    /**
     * Returns position where parsing failed.
     * 
     * @return parse position value
     */
    public int getParsePosition()
    {
    	return m_parsePosition;
    }
    
    /**
     * Creates exception with given messages.
     * 
     * @param aMessage - the detail message
     */
    public CIMD2ParseException(String aMessage)
    {
        // This constructor leaves the parse position at 0, and the part stays null until setPart
        // is called.
        super(aMessage);
    }
    
    /**
     * Creates exception with given message and parse position associated.
     * 
     * @param aMessage - the detail message 
     * @param aPP - parse position
     */
    public CIMD2ParseException(String aMessage, ParsePosition aPP)
    {
    	super(aMessage);
    	// The position is read once here, so moving aPP later does not change what this exception
    	// reports.
    	m_parsePosition = aPP.getPosition();
    }
}
