/*
 * Holds a fixed array of Parameter slots and converts it to and from the slash-separated text of a
 * UCP data part. parseData walks the tokenizer slot by slot from a start index. It lets a subclass
 * claim each token through parseDataParameter, and otherwise stores the token as encoded or plain
 * according to the slot's type. getFinalRepresentation writes the slots back in the same order.
 * validate, setParameter and getParameter call methods on every slot without a null check, so
 * every slot needs to be filled before they are called.
 */
package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* Represents a base data for the UCP request or response.
**/
public abstract class BaseData implements Serializable
{
  private static Logger m_logger = Logger.getLogger(BaseData.class);

  protected Parameter[] m_Parameters;
 
  /**
   * paramCount fixes how many fields are read and written; all slots start null until a subclass
   * constructor fills them.
   */
  protected BaseData(int paramCount)
  {
    m_Parameters = new Parameter[paramCount];
  }
    
  public void parseData(StringTokenizer aSt) throws ParamConstraintsException, PDUParseException
  {    
    parseData(aSt, 0);
  }
  
  /**
   * Hook for subclasses: returning true means slot aIndex was handled and parseData stores nothing
   * itself; this default always returns false.
   */
  public boolean parseDataParameter(int aIndex, String aToken) throws ParamConstraintsException, PDUParseException
  {
    return false;
  }
  
  /**
   * The tokenizer must return '/' delimiters as tokens, because an empty field arrives as a lone
   * '/' and a filled one as a value followed by '/'; for example "AB//C/" fills slot i with AB,
   * leaves slot i+1 alone and fills slot i+2 with C.
   */
  public void parseData(StringTokenizer aSt, int aStartParamIndex) throws PDUParseException
  {
    String token;
    try
    { 
      for (int i = aStartParamIndex; i < m_Parameters.length; i++)
      {
        token = aSt.nextToken();
        
        // An empty field gives null here, so the slot keeps whatever value it already had rather
        // than being cleared.
        if (token.equals(new Character('/').toString()))
        {
        	token=null;
        }
        else
          // skip the separator following the value
          aSt.nextToken();
                
        if (token != null)
        {
          if (!parseDataParameter(i, token))
          {
            // CHARSTR fields arrive in their encoded form, so they go through setEncodedValue; all
            // other types are set as plain values.
            if (        m_Parameters[i].getType().equals(ParamType.CHARSTR) ) 
            {
              m_Parameters[i].setEncodedValue(token);
            }
            else 
            {
              m_Parameters[i].setValue(token);
            }
          }
        }
      }
    }
    catch (NoSuchElementException nsee)
    { 
      // Too few tokens for the remaining slots, and a value rejected by a Parameter, both surface
      // as PDUParseException.
      throw new PDUParseException("wrong number of tokens for this data part: " + nsee.getMessage());
    }
    catch (ParamConstraintsException pce)
    {
      throw new PDUParseException(pce);
    } 
  }
  
  /**
  * Gets the final representation of this data that can be used as a data part in UCP request or response.
  **/
  public String getFinalRepresentation()
  {
    // Every slot, even a null one, adds a '/' terminator, so the output has exactly one '/' per
    // slot; slots "A", unset, "B" give "A//B/".
    StringBuffer buf = new StringBuffer(100);
    
    for (int i=0; i < m_Parameters.length; i++)
    {
      if(m_Parameters[i] != null)
      {
        String val = m_Parameters[i].getEncodedValue();
        if (val != null) 
          buf.append(val);
      }
        buf.append('/');
    }
    
    return buf.toString();
  }

  /**
   * Stops at the first mandatory slot whose value is null; an empty string counts as present.
   */
  public void validate() throws ParamConstraintsException
  {
    for (int i=0; i < m_Parameters.length; i++)
    {
      if (m_Parameters[i].isMandatory() && (m_Parameters[i].getValue() == null))
      {
        throw new ParamConstraintsException("parameter " + m_Parameters[i].getName() + " is mandatory");
      }
    }
  }
    
  /**
   * Matches the exact name and sets only the first match; an unknown name throws instead of being
   * ignored.
   */
  public void setParameter(String aParamName, String aParamValue) throws ParamConstraintsException
  {
    for (int i = 0; i < m_Parameters.length; i++)
    {
      if (m_Parameters[i].getName().equals(aParamName))
      {        
        m_Parameters[i].setValue(aParamValue);
        return;
      }
    }
    
    throw new ParamConstraintsException("Parameter " + aParamName + " not defined for this data type");
  }
  
  /**
   * Returns null both for an unknown name and for a slot with no value.
   */
  public String getParameter(String aParamName)
  {
    for (int i = 0; i < m_Parameters.length; i++)
    {
      if (m_Parameters[i].getName().equals(aParamName))
      {        
        return m_Parameters[i].getValue();        
      }
    }
    
    return null;
  }
  
	/**
	* Output the list of all parameters
	*/
	public String toString() 
	{
		// Lists only slots with a non-empty value, as name=value joined by commas.
		StringBuffer	result = new StringBuffer();
		for(int i = 0; i < m_Parameters.length; i++) 
		{
			if (m_Parameters[i] != null) 
				if (m_Parameters[i].getValue() != null) 
					if (!m_Parameters[i].getValue().equals("")) 
					{
						result.append(m_Parameters[i].getName() + "=" + m_Parameters[i].getValue());
						result.append(",");
					}
		}
		
		// remove the trailing comma
		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);
		return result.toString();
	}
  
}
