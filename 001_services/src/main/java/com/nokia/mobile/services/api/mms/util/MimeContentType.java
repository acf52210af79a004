package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class holds information regarding a media type.
 * 
 * 
 * @stereotype Value Object
 */
public class MimeContentType extends MimeHeader {


//============================================================================
// Constants
//============================================================================

	/**
	 * MIME special characters plus space and tab; a parameter value containing
	 * any of them is written quoted.
	 */
	private final static String MIME_SEP = "()<>@,;:\\\"\t []/?=";

	private static final String PRIMARY_TYPE = "PRIMARY_TYPE";
	private static final String SUB_TYPE = "SUB_TYPE";
	private static final String PARAMETERS = "PARAMETERS";


	private static final String HEADER_TYPE = "Content-Type";

//============================================================================
// Instance Members
//============================================================================

	String m_media = null;

	/**
	 * success if not null
	 */
	String m_mediaPrimaryType = null;
	/**
	 * success if not null
	 */
	String m_mediaSubtype = null;

	/**
	 * a map of String/String representing the parameters and their values 
	 */
	Map m_parameterMap = null;

//============================================================================
// Constructors
//============================================================================

	/**
	 * Parses a complete Content-Type header value.
	 * 
	 * @param headerValue
	 * @throws DriverException
	 */
	public MimeContentType(String headerValue) throws DriverException {
		super();
    	// A null headerValue makes tokenize return null, so the get below then throws
    	// NullPointerException.
    	Map resultTokens = tokenize(headerValue,null);
    	// Both type parts are null when the media part has no "/".
    	m_mediaPrimaryType = (String)resultTokens.get(PRIMARY_TYPE);
    	m_mediaSubtype = (String)resultTokens.get(SUB_TYPE);
    	// This constructor always sets a map, possibly empty. The two-argument one leaves it null,
    	// so getParameter needs setParameter or setParameterMap first.
    	m_parameterMap = (Map)resultTokens.get(PARAMETERS);
	}

	
	/**
	 * 
	 * 
	 * @param aMediaPrimaryType
	 * @param aMediaSubtype
	 * @throws DriverException
	 */
	public MimeContentType(String aMediaPrimaryType
						  ,String aMediaSubtype) throws DriverException {
		super();
		m_mediaPrimaryType = aMediaPrimaryType;
		m_mediaSubtype = aMediaSubtype;
	}


	/**
	 * 
	 * 
	 * @param aMediaPrimaryType
	 * @param aMediaSubtype
	 * @param aParameterMap
	 * @throws DriverException
	 */
	public MimeContentType(String aMediaPrimaryType
						  ,String aMediaSubtype
						  ,Map aParameterMap ) throws DriverException {
		super();
		m_mediaPrimaryType = aMediaPrimaryType;
		m_mediaSubtype = aMediaSubtype;
		// The map is kept by reference, so the caller's later changes show up here.
		m_parameterMap = aParameterMap;
	}

//============================================================================
// Public Methods
//============================================================================

	public String getHeaderType() {
		return HEADER_TYPE;
	}

	public String getHeaderValue() {
		StringBuffer sb = new StringBuffer();
		// A null type part prints as "null".
		sb.append(getBaseType());
		
		if (m_parameterMap != null && m_parameterMap.size() > 0) {
			Set parameters = m_parameterMap.entrySet();
			Iterator iterator = parameters.iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				// Parameter order follows the map's iteration, not the order in which they were
				// parsed.
				sb.append(";"+(String)entry.getKey()+"=");	
				//quote the value if it contains whitespace or a separator character
				String value = (String)entry.getValue();
				//if it begins with a quotation mark, we assume that it ends with quotation too
				if (value != null && !value.startsWith("\"")) {
					// A value starting with a quote is written as it is. For example,
					// charset=UTF-8 stays unquoted, while a value of "a b" or "x/y" gets quoted.
					boolean quoted = false;
					for (int i = 0; i < value.length(); i++) {
						char ch = value.charAt(i);
						
						if (Character.isWhitespace(ch)) {
							quoted = true;
							break;
						}
						//check this char if is part of the statement on RFC2045 section 5.1
						if (MIME_SEP.indexOf(ch) != -1) {
							quoted = true;
							break;
						}
					}
					if (quoted) {
						value = "\""+value+"\"";
					}
				}
				// A null value is appended as "null".
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public String getPrimaryType() {
		return m_mediaPrimaryType;
	}


	/**
	 * 
	 * 
	 * @param aMediaPrimaryType
	 */
	public void setPrimaryType(String aMediaPrimaryType) {
		m_mediaPrimaryType = aMediaPrimaryType;
	}

	/**
	 * 
	 * 
	 * @return the media subtype without the preffixing "/" sign, if present
	 */
	public String getSubType() {
		return m_mediaSubtype;
	}

	/**
	 * Sets the subtype of this content-type.
	 * 
	 * @param subType
	 */
	public void setSubType(String subType) {
		this.m_mediaSubtype = subType;
	}

	/**
	 * Method returns the <primary type>/<sub type> portion of the header value.
	 * 
	 * e.g. if we parsed successfully a header that looked like
	 * <code>Content-Type=text/plain;charset=UTF-8</code>
	 * then the return result will be text/plain
	 */
	public String getBaseType() {
		return m_mediaPrimaryType+"/"+m_mediaSubtype;
	}

	public Map getParameterMap() {
		return m_parameterMap;
	}

	/**
	 * Sets the parameter map.
	 * The key and the values of the map must be of type String.
	 * 
	 * @param aParameterMap
	 */
	public void setParameterMap(Map aParameterMap) {
		this.m_parameterMap = aParameterMap;
	}

	/**
	 * Returns the value of the given parameter, looked up by its lower case name.
	 */
	public String getParameter(String key) {
		// Names are stored in lower case by extractParameters and setParameter, so name lookup
		// ignores case. Values keep their case.
		Object o = m_parameterMap.get(key.toLowerCase());
		return (o != null ? (String)o : null);
	}
	
	/**
	 * <p>If you call this method when there is not a {@link #m_parameterMap}
	 * then a new one is automatically constructed.</p>
	 * 
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		if (m_parameterMap == null) {
			m_parameterMap = new HashMap();
		}
		m_parameterMap.put(key.toLowerCase(), value);
	}

	/**
	 * Checks if aContentType's base type (without parameters) matches
	 * this one's base type primary type / subtype. A subtype starting with
	 * '*' on either side matches any subtype.
	 * 
	 * @param aContentType
	 */
	public boolean match(MimeContentType aContentType) {
		if (!m_mediaPrimaryType.equalsIgnoreCase(aContentType.getPrimaryType())) {
			return false;
		}
		String s = aContentType.getSubType();
		if (m_mediaSubtype.startsWith("*") || s.startsWith("*")) {
			return true;
		}
		return m_mediaSubtype.equalsIgnoreCase(s);
	}
	

	/**
	 * <p>Immediately transforms the string to a MimeContentType object and checks
	 * with {@link #match(MimeContentType)}</p>
	 */
	public boolean match(String contentType) {
		try {
			// Only DriverException turns into false. Runtime exceptions from parsing or matching
			// propagate.
			return match(new MimeContentType(contentType));
		}
		catch (DriverException ex) {
			return false;
		}
	}

	public String toString() {
		// The output has no space after the colon, for example
		// "Content-Type:text/plain;charset=utf-8".
		return HEADER_TYPE+":"+getHeaderValue();
	}



//============================================================================
// Helper Methods
//============================================================================


	/**
	 * This method is used by the constructor even though we are passed just a String,
	 * from which we extract the others.
	 * 
	 * @param aContentType This param has to be the complete header value of the 
	 * Content-Type MIME header. It will be extracted from here all the parameters.
	 * @return A map containing the following mapping:
	 * 	PRIMARY_TYPE -> primaryType
	 * 	SUB_TYPE -> subtype
	 * 	PARAMETERS -> map
	 * or null if aContentType is null.
	 * 
	 * @see MimeHeader#tokenize(String, String)
	 */
	protected Map tokenize(String aContentType, String aNotUsedParam) throws DriverException {
		// Parameters are read from the full untrimmed string, not only from the part after the
		// media type.
		Map resultMap = extractMedia(aContentType);
		if (resultMap!=null) {
			resultMap.put(PARAMETERS, extractParameters(aContentType));
		}
		return resultMap;
	}


	private Map extractMedia(String aContentType) {
		if (aContentType == null) {
			return null;
		}
		Map resultMap = new HashMap(3);
		String media=null, mediaPrimaryType=null, mediaSubtype=null;
		
		//do some quick minimal trimming
		aContentType= aContentType.trim();
		//the media part ends at the first ";"
		int idxSemicolon = 0;
		// Quotes are not tracked here or in extractParameters, so every ';' is a separator.
		idxSemicolon = aContentType.indexOf(";");

		if (idxSemicolon == -1) {
			media = aContentType;
		}
		else {
			media = aContentType.substring(0, idxSemicolon);
		}
		int idxSlash = media.indexOf("/");
		// Only the whole string is trimmed, so spaces around "/" stay inside the primary type and
		// subtype.
		if (idxSlash != -1) {
			mediaPrimaryType = media.substring(0, idxSlash);
			mediaSubtype = media.substring(idxSlash + 1);
		}
		
		resultMap.put(PRIMARY_TYPE,mediaPrimaryType);
		resultMap.put(SUB_TYPE,mediaSubtype);
		return resultMap;
	}
	

	private Map extractParameters(String aContentType) {

		
		Map paramMap = null;
		
		String parameter = null; // buffers parameters
		String paramName = null;
		String paramValue = null;
		int prevIdx = -1;
		int idxSemicolon = aContentType.indexOf(";");

		paramMap = new HashMap();
		//grab each parameter
		while (idxSemicolon != -1) {
			prevIdx = idxSemicolon;
			idxSemicolon = aContentType.indexOf(";",idxSemicolon+1);
			if (idxSemicolon != -1) {
				parameter = aContentType.substring(prevIdx+1, idxSemicolon);
				//a trailing ";" ends the parameter list
			 	if (idxSemicolon == (aContentType.length() - 1)) {
			 		idxSemicolon = -1;
			 	}
			}
			else {
				//grab parameter value to the end of string
				parameter = aContentType.substring(prevIdx+1);
			}
			
			parameter = parameter.trim();
			// A parameter without "=" is dropped. Spaces around "=" stay in the name and the
			// value.
			int equalIdx = parameter.indexOf("=");
			if (equalIdx != -1) {
				paramName = parameter.substring(0,equalIdx);
				paramValue = parameter.substring(equalIdx+1);
				
				//strip surrounding quotation marks
				int starti = paramValue.startsWith("\"") ? 1 : 0;
				int endi = paramValue.endsWith("\"") ? paramValue.length() - 1 : paramValue.length();
				paramValue = paramValue.substring(starti, endi);

				// A repeated name keeps the last value.
				paramMap.put(paramName.toLowerCase(), paramValue);
				
			}
		}
		return paramMap;
	}

	/**
	 * Returns the characters of the given string as a set of one-character strings.
	 * 
	 * @param delimiters
	 */
	private static Set getCharSetFromString(String delimiters) {
		Set separatorSet = new HashSet();
		char [] mimeSepArr = delimiters.toCharArray();
		for (int i=0;i<mimeSepArr.length; i++) {
			char c = mimeSepArr[i];
			separatorSet.add(String.valueOf(c));
		}
		return separatorSet;
	}
	

	
}
