package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.encoding.CharacterMapper;

import java.io.Serializable;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 *
 * Class responsible to define parameter types as defined by UCP protocol. 
 * Current version considers the parameter types defined in Interoperability 
 * aliance (CMG-UK-Logica).
 * <br>
 * Each type has one or more constraints on the values admited by a parameter 
 * of that type. Each type has an equals() method to decide whether two parameters 
 * has the same type or not. Current implementation does not allow equivalent
 * types being temporarily accepted. To acheive this must be overriden in subclass.
 *
 */
public class ParamType extends com.nokia.mobile.services.driver.common.Enum implements Serializable {
	/** Logger. */
	private static Logger m_logger = Logger.getLogger( ParamType.class );
	/** auto generated serial version UID.*/
	private static final long serialVersionUID = 1;

	/**
	 * Constants.
	 */
	/** Character.*/
	public static final ParamType CHAR = new ParamType("Character");
	/** Numerical Character.*/
	public static final ParamType NUMCHAR = new ParamType("NumCharacter");
	/** Character String.*/
	public static final ParamType CHARSTR = new ParamType("CharString");
	/**Character String using GSM 7 bits format mapped into ASCII with leading cero.*/
	public static final ParamType CHARSTR_GSM7 = new ParamType("CharStringGSM7");
	/**Character String using UCS2 format mapped into ASCII with leading cero.*/
	public static final ParamType CHARSTR_USC2 = new ParamType("CharStringUCS2");
	/** Numerical String.*/
	public static final ParamType NUMSTR = new ParamType("NumString");
	/** System Message.*/
	public static final ParamType SYSMSG = new ParamType("SystemMessage");
	
	/**
	 * Private constructor for enum anidated objects.
	 */
	private ParamType() {
		super("Any");
	}

	/**
	 * Private constructor for enum anidated objects.
	 * @param aName name for the enumaration type consatant.
	 */
	private ParamType(final String aName) {
		super(aName);
	}
	
	/**
	 * Method to validate that a String value matches the type constraints.
	 * @param aValue String to validate.
	 * @return true if matches the type.
	 */
	public boolean validateValue(final String aValue) {
		boolean rc = false;
		if (aValue != null) {
			try {
				if (equals(CHARSTR)) {
					rc = true;
				} else if (equals(CHARSTR_GSM7)) {
					rc = CharacterMapper.canConvertUCS2ToGSM7(aValue);
				} else if (equals(CHARSTR_USC2)) {
					rc = true;
				} else if (equals(NUMSTR)) {
					rc = new RE("^[:xdigit:]*$").match(aValue);
				} else if (equals(CHAR)) {
					rc = new RE("^([:alnum:]|[:punct:]){1}$").match(aValue);
				} else if (equals(NUMCHAR)) {
					rc = new RE("^[:digit:]+$").match(aValue);
				} else if (equals(SYSMSG)) {
					char[] chars = new char[aValue.length()];
					aValue.getChars(0, chars.length, chars, 0);
					rc = true;
					for (int i=0; i<chars.length; i++) {
						final char c = chars[i];
						if (   c > 255 
							&& !Character.isLetter(c)) { 
							rc = false;
							break;
						}//endif
					}//endfor
				} //endif
			} catch (RESyntaxException se) {
				m_logger.error("Fatal error "+se);
			}//endtry-catch
		}//endif
		return rc;
	}
}

/*
 * class ParamType definition end
 */
