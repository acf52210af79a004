package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;
import com.nokia.mobile.services.driver.sms.common.encoding.HexParser;
import com.nokia.mobile.services.driver.sms.common.encoding.IRACodec;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Class to represent a UCP PDU parameter.
 * Parameter objects are either instantiated general-purpose (all the parameter
 * properties are set up with the constructor) or 'templated', that is, some of 
 * the attributes of the parameter are unset: name, type, etc. and their 
 * values filled up at a later moment, when configuring the parameters for 
 * some specific PDU.
 *
 * @see com.nokia.mobile.services.driver.sms.ucp.data.ParamType
 */
public class Parameter implements Serializable {
	/** Logger. */
	private static Logger m_logger = Logger.getLogger( Parameter.class );
	/** auto generated serial version UID.*/
	private static final long serialVersionUID = 1;

	/**
	 * Name of the parameter 
	 */
	protected String m_Name = null;	
	/**
	 * Type of the parameter, value must be a valid  
	 * @see com.nokia.mobile.services.driver.sms.ucp.data.ParamType
	 */
	protected ParamType m_Type = null;	
	/**
	 * If a parameter is mandatory the field value must be present in all the PDUs containg
	 * it. Non mandatory fields may be skipped.
	 */
	protected boolean m_IsMandatory = false;	
	/**
	 * value of the parameter
	 */
	protected String m_Value = null;	
	/**
	 * encoded value of the parameter
	 */
	protected String m_EncodedValue = null;	
	/**
	 * maximum length admited for the parameter value.	
	 * Note type rules may add ad additional limitation on length.
	 */
	protected int m_MaxLength = 0;
	/**
	 * long description of the parameter.
	 */	
	protected String m_Description = null;

	/**
	 * returns the name of the parameter.
	 * @return name of the parameter
	 *
	 */
	public String getName() {
		return m_Name;
	}
	
	/**
	 * asks whether the parameter is mandatory (true) or not (false)
	 *
	 * @return boolean mandatory status
	 */	
	public boolean isMandatory() {
		return m_IsMandatory;
	}
	
	/**
	 * Gets the data type fof the parameter value.
	 * @return m_Type data type for the parameter
	 */
	public ParamType getType() {
		return m_Type;
	}
	
	/**
	 * Constructor to build a 'templated' parameter. 
	 * The 'template' must supply at least the name of the parameter and its type.
	 * Optionally description and maximum length of the parameter values are also 
	 * required when possible.
	 * @param aName the name of the parameter
	 * @param aType one of the available parameter data types, those admitted for UCP are taken 
	 * from the ones defined in 3GPP standard, currently consigned in imported class ParamType. 
	 * @param aMaxLength maximum admited length for the values of the parameter
	 * @param aDescription long description of the parameter 	 
	 *
	 */
	public Parameter(String aName, ParamType aType, int aMaxLength, String aDescription) {
		m_Name = aName;
		m_Type = aType;
		m_MaxLength = aMaxLength;		
		m_Description = aDescription;
	}
	
	
	/**
	 * Contructor admits a value string as argument, so the parameter values are 
	 * effectively 'published' in the parameter instance. The value argument is taken as 
	 * a direct 'value' of the parameter (as a 'plain' string) and shall not be 'encoded'. 
	 * By 'encoded' we mean that some parameters of type 'String' admit encoding 
	 * values as 'hexa-decimal' string; these hexadecimal values are not expected as value 
	 * but encoded values for the parameters.
	 * Use setEncodedValue and getEncodedValue for accessing parameters as 'encoded' 
	 * values. Regular (not-encoded values) are set and retrieved as usual, using setValue
	 * and getValue methods.
	 * @param aName the name of the parameter
	 * @param aType one of the available parameter data types, those admitted for UCP are taken 
	 * from the ones defined in 3GPP standard, currently consigned in imported class ParamType. 
	 * @param aIsMandatory mandatory flag, that means that value for the parameter can 
	 * not be assigned null or empty string value.	 
	 * @param aValue value of the parameter 
	 * @param aMaxLength maximum admited length for the values of the parameter
	 * @param aDescription long description of the parameter
	 * @see com.nokia.mobile.services.driver.sms.ucp.data.ParamType
	 */
	public Parameter( String aName, ParamType aType, boolean aIsMandatory, String aValue, int aMaxLength, String aDescription) throws ParamConstraintsException {
		m_Name = aName;
		m_Type = aType;
		m_IsMandatory = aIsMandatory;
		m_MaxLength = aMaxLength;		
		m_Description = aDescription;
		if (aValue != null && aValue.length() > 0) 
			validate(aValue);
		m_Value = aValue;
	}

	/**
	 * Constructor to clone a parameter, should be used for getting parameter instances 
	 * non-shared with the parameter templates, that are defined as static (globla) entities at 
	 * the class data section
	 * @param anInstance Parameter to be cloned
	 */	
	public Parameter( Parameter anInstance) {
		m_Name = anInstance.m_Name;
		m_Type = anInstance.m_Type;
		m_IsMandatory = anInstance.m_IsMandatory;
		m_MaxLength = anInstance.m_MaxLength;		
		m_Description = anInstance.m_Description;
		m_Value = anInstance.m_Value;
	}
	
	/**
	 * Method to mark the parameter as mandatory which means that an exception will be thrown if 
	 * no value is assigned.
	 *
	 */
	public void markAsMandatory (){
		m_IsMandatory = true;
	}
	
	/**
	 * Getter for parameter's value 
	 * @return value of the parameter
	 */
	public String getValue() {
		return m_Value;
	}

	/**
	 * Setter for parameter's value, validation is performed and exception is thrown 
	 * out if new value is not valid 
	 * @param aValue new value of the parameter 
	 */
	public void setValue(String aValue) 
	throws ParamConstraintsException{
		validate(aValue);
		m_Value = aValue;
	}

	/**
	 * Setter for parameters 'encoded' values. The value shall be received as 
	 * an 'encoded' String, therefore a decoding 'area of work' is offered but no 
	 * validation beyond formal decoding which if an encoding is even not existing. So, validation 
	 * of if decoded value has conditions being a legal parameter value shall be always performed
	 * and an exception thrown if any problem exists.  
	 * @param aValue new value of the parameter 
	 */
	public void setEncodedValue(String aValue) 
	throws ParamConstraintsException{
		String decoded = decodeIRA(aValue);
		if (m_Type.equals(ParamType.CHARSTR_GSM7)) {
			decoded = CharacterMapper.convertGSM7ToUCS2(decoded);
		} else if (m_Type.equals(ParamType.CHARSTR_USC2)) {
			decoded = CharacterMapper.convertUCS2ToString(decoded);
		}
		validate(decoded);
		m_Value = decoded;
	}

	/**
	 * Getter for parameter's 'encoded' value.
	 * @return String encoded value of the parameter.
	 */
	public String getEncodedValue() {
		if (    m_Type.equals(ParamType.NUMCHAR)
			 || m_Type.equals(ParamType.NUMSTR)  
			 || m_Type.equals(ParamType.CHAR)
			 || m_Type.equals(ParamType.SYSMSG)) {
			return getValue();
		}//endif
		String text = m_Value;
		if (m_Type.equals(ParamType.CHARSTR_GSM7)) {
			text = new String(CharacterMapper.convertUSC2ToGSM7(text));
		} else if (m_Type.equals(ParamType.CHARSTR_USC2)) {
			byte[] data = null;
			try {
				data = text.getBytes("UTF-16");
			} catch (UnsupportedEncodingException uee) {
				m_logger.error("Problem encoding message "+m_Value, uee);
				throw new RuntimeException("Problem encoding message "+m_Value);
			}//endtry-catch
			return HexParser.bytes2hex(data, 2, data.length); // skip the byte order mark 
		}//endif
		return IRACodec.encode(text);
	}
	

	/**
	 * Method to validate if the new value is compliant with type and constraints of the parameter. 
	 * An exception is thrown out if any problem is encountered.
	 * @param aNewValue new value for the parameter
	 */
	protected void validate(String aNewValue) 
	throws ParamConstraintsException{
		if (aNewValue == null)
			return;
		if (m_IsMandatory && aNewValue.length() == 0) 
			throw new ParamConstraintsException ("Not allowed empty value \""+aNewValue+"\" for mandatory parameter \""+m_Name+"\")");
		if (!m_IsMandatory && aNewValue.length() == 0)
			return;
		if (m_MaxLength > 0 && aNewValue.length() > m_MaxLength) 
			throw new ParamConstraintsException ("new value \""+aNewValue+"\" for parameter \""+m_Name+"\" exceeds max size limit ("+m_MaxLength+")");
		if (!m_Type.validateValue(aNewValue)) 
			throw new ParamConstraintsException ("new value \"" + aNewValue + "\" for parameter \"" + m_Name+"\" does not match parameter type: " + m_Type.getName());
	}
	
	
	/**
	 * Method to decode String values with hexadecimal digits and return characters, checking the bounds of length to generate exception when necessary
	 * @param aEncodedText hexcoded string belonging to type encoded String
	 * @return decoded String
	 */
	protected String decodeIRA(String aEncodedText) throws ParamConstraintsException{
		if (aEncodedText == null)
			return null;
		StringBuffer sb = new StringBuffer(640);
		try {
			for (int i=0; i<aEncodedText.length(); i+=2) {				
				int msb = Integer.parseInt(aEncodedText.substring(i,i+1),16);
				int lsb = Integer.parseInt(aEncodedText.substring(i+1,i+2),16);				
				sb.append( (char) ((msb<<4)+lsb));
			}
		} catch (StringIndexOutOfBoundsException sioobe) {
			throw new ParamConstraintsException("Invalid encoded argument: "+sioobe.getMessage());
		} catch (NumberFormatException nfe) {
			throw new ParamConstraintsException("Invalid encoded argument: "+nfe.getMessage());
		}//end try-catch
		return sb.toString();
	}
	
	/**
	 * 'human readable' descriprtion of the parameter.
	 * @return string descrition of the parameter 
	 */
	public String toString() {
		return    "name="+ m_Name 
				+ ",type=["  + m_Type
				+ "],isMandatory="  + m_IsMandatory
				+ ",value="  + m_Value
				+ ",maxLength" + m_MaxLength
				+ ",description="  + m_Description
				; 
	}
	
}//end class Parameter
