package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base HTTP message class, parent of the
 * HTTPRequestMessage and HTTPResponseMessage classes.
 */
public abstract class HTTPMessage {

	/**
	 * Logger for HTTP Message classes.
	 */
	protected static Logger m_Logger = null;

	/*
	 * Connection header name.
	 */
	public final static String HDR_CONNECTION = "Connection";
	/*
	 * Content-Encoding header name.
	 */
	public final static String HDR_CONTENT_ENCODING = "Content-Encoding";
	/*
	 * Content-Length header name.
	 */
	public final static String HDR_CONTENT_LENGTH = "Content-Length";
	/*
	 * Content-Type header name.
	 */
	public final static String HDR_CONTENT_TYPE = "Content-Type";

	/*
	 * Names of set headers.
	 */
	private Vector m_HeaderNames = new Vector();
	/*
	 * Values of the set headers.
	 */
	private Vector m_HeaderValues = new Vector();

	/*
	 * Map storing URI parameter names (keys) with associated lists
	 * of values (objects).
	 */
	protected Map m_parameterMap = new HashMap();

	/**
	 * Creates the <code>HTTPMessage</code> object.
	 */
	public HTTPMessage() {
		// get the Logger associated with this class
		if (DebugFlags.isLogEnabled && m_Logger == null) {
			m_Logger = Logger.getLogger("com.nokia.mobile.services.driver.common.httpsrv.HTTPMessage");
		}
	} // end HTTPMessage()

	/**
	 * Adds another value to a specific header.
	 *
	 * @param header_name Header name.
	 * @param header_value New header value.
	 */
	protected void addHeader(String header_name,
			String header_value) {

		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Adding header " + header_name + "=" + header_value);
		}
		header_value = header_value.trim();

		m_HeaderNames.add(header_name);
		m_HeaderValues.add(header_value);
	} // end addHeader()

	/**
	 * Deletes all existing header values with given name. The header name
	 * is case-insensitive.
	 *
	 * @param headerName Header name.
	 */
	protected void removeHeader(String headerName) {

		String nextHeader = null;

		if(headerName != null) {
			for(int i = 0; i < m_HeaderNames.size(); i++) {
				nextHeader = (String)m_HeaderNames.elementAt(i);
				if(headerName.equalsIgnoreCase(nextHeader)) {
					m_HeaderNames.remove(i);
					m_HeaderValues.remove(i);
					// stay at this index, the next header has moved into it
					i--;
				} // end if
			} // end for
		} // end if
	} // end removeHeader()

	/**
	 * Returns the content encoding of this
	 * <code>HTTPMessage</code>, or <code>null</code>
	 * if unknown.
	 * <p>
	 * The default implementation of this method looks
	 * for the 'Content-Encoding' HTTP header.
	 *
	 * @return Content encoding.
	 */
	public String getContentEncoding() {
		return getHeader(HDR_CONTENT_ENCODING);
	} // end getContentEncoding()

	/**
	 * Returns the content length of this
	 * <code>HTTPMessage</code>, or <code>-1</code>
	 * if unknown.
	 * <p>
	 * The default implementation of this method looks
	 * for the 'Content-Length' HTTP header.
	 *
	 * @return Content length.
	 */
	public int getContentLength() {

		int contentLength = -1;
		String tmpString = getHeader(HDR_CONTENT_LENGTH);

		if (tmpString == null) {
			return contentLength;
		}

		try {
			contentLength = Integer.parseInt(tmpString);
			return contentLength;
		}
		catch (Exception ex) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.error("Cannot parse the content length=" + tmpString + "[return=-1]");
			}
			return -1;
		} //end try/catch

	} // end getContentLength()

	/**
	 * Returns the MIME type of this
	 * <code>HTTPMessage</code>, or <code>null</code>
	 * if unknown.
	 * <p>
	 * The default implementation of this method looks
	 * for the 'Content-Type' HTTP header.
	 *
	 * @return MIME type.
	 */
	public String getContentType() {
		return getHeader(HDR_CONTENT_TYPE);
	} // end getContentType()

	/**
	 * Returns the value of the specified HTTP header, or
	 * <code>null</code> if such a header does not exist.
	 * Header names are case-insensitive.
	 *
	 * @param headerName the name of the header.
	 * @return Header value.
	 */
	public String getHeader(String headerName) {

		String nextHeader = null;

		if(headerName != null) {
			for(int i = 0; i < m_HeaderNames.size(); i++) {
				nextHeader = (String)m_HeaderNames.elementAt(i);
				if(headerName.equalsIgnoreCase(nextHeader)) {
					String value = (String)m_HeaderValues.elementAt(i);
					if (DebugFlags.isLogEnabled) {
						m_Logger.debug("Returning header " + headerName + "=" + value);
					}
					return value;
				} // end if
			} // end for
		} // end if

		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Header " + headerName + " not set [return=null]");
		}

		return null;

	} // end getHeader()

	/**
	 * Returns all the values of the specified HTTP header,
	 * or <code>null</code> if the header name is <code>null</code>.
	 * <p>
	 * The purpose of this method is different from the getHeader method
	 * because in principle an HTTP header can be set many times with different
	 * values.
	 * <p>
	 * Header names are case-insensitive.
	 *
	 * @param headerName the HTTP header.
	 * @return All values of header with given name.
	 */
	public Enumeration getHeaders(String headerName) {

		Vector result = null;
		String nextHeader = null;

		if (headerName == null)
			return null;

		result = new Vector();

		for(int i = 0; i < m_HeaderNames.size(); i++) {
			nextHeader = (String)m_HeaderNames.elementAt(i);
			if(headerName.equalsIgnoreCase(nextHeader)) {
				result.add(m_HeaderValues.elementAt(i));
			} // end if
		} // end for

		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Returning values for header " + headerName + "=" + result.toString());
		}

		return result.elements();

	} // end getHeaders()

	/**
	 * Returns an enumeration of header names.
	 *
	 * @return All available header names.
	 */
	public Enumeration getHeaderNames() {

		Vector result = new Vector();
		String tmpName = null;

		for(int i = 0; i < m_HeaderNames.size(); i++) {
			tmpName = (String)m_HeaderNames.elementAt(i);
			if(!containsIgnoreCase(result, tmpName))
				result.add(tmpName);
		} // end for

		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Returning header names=" + result.toString());
		}

		return result.elements();

	} // end getHeaderNames

	/*
	 * Checks whether the given name is in the list, ignoring case.
	 */
	private static boolean containsIgnoreCase(Vector names, String name) {
		for(int j = 0; j < names.size(); j++) {
			String next = (String)names.elementAt(j);
			if(next == null ? name == null : next.equalsIgnoreCase(name))
				return true;
		} // end for
		return false;
	} // end containsIgnoreCase()

	/**
	 * Returns the values of the given parameter from the query string,
	 * or <code>null</code> if it has none.
	 *
	 * @param parameterName A String containing the name of the parameter.
	 *
	 * @return Array of <code>String</code> objects containing the parameter values.
	 */
	public String[] getParameterValues(String parameterName) {

		String[] values = null;

		Object o = m_parameterMap.get(parameterName.toLowerCase());

		if(o instanceof List) {
			List list = (List)o;
			if(!list.isEmpty()) {
				int i = 0;
				values = new String[list.size()];
				Iterator listIter = list.iterator();
				while(listIter.hasNext()) {
					String value = (String)listIter.next();
					values[i++] = value;
				} // end while
				return values;
			} // end if
		} // end if

		return values;

	} // end getParameterValues()

	/**
	 * Returns an <code>Iterator</code> containing the names of the parameters comprised
	 * in this request. The keys in the Map are of type String. If not parameters
	 * are present then empty <code>Iterator</code> is returned.
	 *
	 * @return <code>Iterator</code> containing <code>String</code> objects.
	 */
	public Iterator getParameterNames() {
		return m_parameterMap.keySet().iterator();
	}

	/**
	 * Notifies this message that processing has
	 * finished. At this point its streams should be
	 * flushed, etc.
	 *
	 * @throws HTTPServerException Thrown in case of an HTTP error.
	 */
	protected abstract void finishCall() throws HTTPServerException;

} // end HTTPMessage
