package com.nokia.mobile.services.driver.sms.cimd2.data;

/**
 * Current parse position.
 * 
 */
public class ParsePosition
{
    /** Current position of parse. */
    private int m_position;
    
    /**
     * Returns current position.
     * 
     * @return position
     */
    public int getPosition()
    {
        return m_position;
    }
    
    /**
     * Sets current position.
     * 
     * @param aValue - position 
     */
    public void setPosition(int aValue)
    {
        // No bounds are checked, so the position can be set outside any input.
        m_position = aValue;
    }
    
    /**
     * Increments position of current parse.
     */
    public void inc()
    {
        m_position++;
    }
    
    /**
     * Increments position of current parse.
     * 
     * @param anAmount -the amount to increment the position with
     */
    public void inc(int anAmount)
    {
        // A negative amount moves the position back. Nothing limits the result to the input
        // length.
        m_position += anAmount;        
    }

    /**
     * Returns position as string 'position=k'.
     * 
     * @return position as text
     */
    public String toString()
    {
        return new StringBuffer()
                    .append("position=")
                    .append(m_position)
                    .toString();
    }
}
