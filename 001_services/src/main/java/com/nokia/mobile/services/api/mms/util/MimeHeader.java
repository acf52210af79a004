package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>Serves as a base class for the all the other MIME inherited header classes.</p>
 * 
 * <p>Subclasses <strong>must</strong> implement {@link #getHeaderType},
 * {@link #getHeaderValue} and {@link #tokenize}.
 * </p>
 * 
 */
public abstract class MimeHeader
{

//============================================================================
// Constants
//============================================================================

	/**
	 * Tokens
	 */
	public static final String TYPE = "HEADER_TYPE";
	/**
	 * Tokens
	 */
	public static final String VALUE = "HEADER_VALUE";

//============================================================================
// Factory method
//============================================================================

	/**
	 * Creates the header object matching the header type of the given line.
	 * 
	 * @param headerLine
	 * @return the header, or null if the header type is not supported
	 * @throws DriverException
	 */
	public static MimeHeader createMimeHeader(String headerLine) throws DriverException {
		Map results = tokenize(headerLine);
		String htype = (String)results.get(TYPE);
		// The type is compared ignoring case but is not trimmed, so "Content-Type :" is not
		// recognised.
		if (htype.equalsIgnoreCase("Content-Type")) {
			// The value keeps its leading space, which the MimeContentType parser trims.
			return new MimeContentType((String)results.get(VALUE));
		}
		
		//note the following return null statement
		//the business logic is that this method
		// should fail outside this class if only it doesn't match
		// one header type
		return null;
	}

//============================================================================
// Private methods
//============================================================================

	
	/**
	 * Splits a header line into its type and value.
	 * 
	 * @param headerLine
	 * @return a map with the {@link #TYPE} and {@link #VALUE} entries
	 * @throws DriverException
	 */
	private static Map tokenize(String headerLine) throws DriverException {
		Map tokens = new HashMap();
		//headers look like HeaderType{empty}:{empty}HeaderValue
		StringTokenizer tokenizer = new StringTokenizer(headerLine, ":",true);
		// An empty line throws NoSuchElementException, not DriverException.
		tokens.put(TYPE, tokenizer.nextToken());
		if (!tokenizer.nextToken().equals(":")) {
			throw new DriverException("Cannot find ':' separator character.");
		}
		// The value is the rest of the line, colons included. A missing value
		// throws NoSuchElementException.
		tokens.put(VALUE, tokenizer.nextToken(""));
		return tokens;
	}
	
//============================================================================
// Public Methods
//============================================================================	
	public abstract String getHeaderType();
	
	public abstract String getHeaderValue();
	
	/**
	 * <p>This method is used by the constructor even though we are passed just a String,
	 * from which we extract the others.</p>
	 * 
	 * @param aContentType This param has to be the complete header value of the 
	 * Content-Type MIME header. It will be extracted from here all the parameters.
	 * 
	 * @return The return value is a Map:
	 * 	<i>PRIMARY_TYPE</i> -> primaryType
	 * 	<i>SUB_TYPE</i> -> subtype
	 * 	<i>PARAMETERS</i> -> map
	 * 
	 * @see #TYPE
	 * @see #VALUE
	 */
	protected abstract Map tokenize(String aContentType, String aNotUsedParam) throws DriverException;

}
