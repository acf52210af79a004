package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * HTTP request message class.
 */
public class HTTPRequestMessage extends HTTPMessage {

	public final static String HDR_USER_AGENT = "User-Agent";
	public final static String MTH_POST = "POST";
	public final static String MTH_GET  = "GET";

	// {13, 10, 13, 10} == "\r\n\r\n" bytes
	private final static byte[] MATCH = { 13, 10, 13, 10 };

	private InputStream m_InputStream = null;
	private String m_Method = null;
	private String m_URI = null;
	private HTTPBodyInputStream m_BodyInputStream = null;
	private String m_HTTPVersion = null;

	protected HTTPRequestMessage(InputStream inputStream) {
		m_InputStream = inputStream;
	} // end HTTPRequestMessage

	/**
	 * Returns the <code>InputStream</code> of this
	 * <code>HTTPRequestMessage</code>.
	 * 
	 * @return Input stream.
	 */
	public InputStream getInputStream() {
		return m_BodyInputStream;
	} // end getInputStream()

	/**
	 * Returns the HTTP version used by the client.
	 *
	 * @return HTTP version.
	 */
	public String getHTTPVersion() {
		return m_HTTPVersion;
	} // end getHTTPVersion()

	/**
	 * Returns the HTTP method of this
	 * <code>HTTPRequestMessage</code>.
	 *
	 * @return HTTP method.
	 */
	public String getMethod() {
		return m_Method;
	} // end getMethod()

	/**
	 * Sets the HTTP method of this request.
	 * 
	 * @throws HTTPServerException Thrown if wrong HTTP method passed.
	 */
	protected void setMethod(String aMethod) throws HTTPServerException {
		// Only the POST and GET methods are currently supported
		if (aMethod != null && !aMethod.equals(MTH_POST) &&
			!aMethod.equals(MTH_GET)) {
			String comment = "Only GET and POST methods are supported by the internal HTTP server, and the received method is " + aMethod;
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment);
			}
			throw new HTTPServerException(comment);
		} 
		m_Method = aMethod;
	} // end setMethod()

	/**
	 * Returns the Uniform Resource Identifier of this
	 * <code>HTTPRequestMessage</code>.
	 *
	 * @return URI String.
	 */
	public String getURI() {
		return m_URI;
	} // end getURI()

	/**
	 * Parsing HTTP headers block physically read from Client. This method also creates the
	 * request body input stream.
	 * This method returns <code>false</code> only when there is no more requests
	 * from a client, and the HTTP server should end HTTP session then.
	 * Otherwise <code>true</code> is returned.
	 * It is done this way because in case of a persistent HTTP connection the server
	 * thread doesn't know when exactly the client stops sending requests over the HTTP session
	 * (so it waits for the request as long as possible, until the client 
	 * closes the socket connection).
	 *
	 * @throws HTTPServerException Thrown if HTTP headers cannot be parsed properly.
	 */
	protected boolean parseHeaders() throws HTTPServerException {

		/*
		 * Start getting HTTP request from this.inputStream
		 * to get HTTP header lines and HTTP request body stream.
		 * If MATCH (CRLFCRLF) is found, we know the end of lines
		 * block.
		 */

		// m_BodyInputStream != null means the headers have already been parsed.

		if(m_BodyInputStream != null) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("Method parseHeaders called second time.");
			}
			return true;
		}

		int ch;
		int index = 0;
		StringBuffer line = new StringBuffer();

		try {

			ch = m_InputStream.read();
			if(ch == -1) {
				// request stream closed - return false to notify you would not parse further
				// headers in current HTTP session
				if (DebugFlags.isLogEnabled) {
					m_Logger.debug("The persistant HTTP connection has been closed without sending 'Connection: close' header");
				}
				return false;
			}
			// following do-while loop parses each line of the request header
			do {
				if(ch == MATCH[index] && index <= 3) {
					index++;
				} // end if
				else {
					index = 0;
				} // end else

				if(index == 4) {
					if (DebugFlags.isLogEnabled) {
						m_Logger.debug("The whole HTTP request header is read - creating the body input stream");
					}
					// Header has been read.
					int contentLength = getContentLength();
					m_BodyInputStream = new HTTPBodyInputStream(m_InputStream, contentLength);
					break;
				} // end if

				line.append((char) ch);

				if(line.length() > 2 && ch == 10) {

					// Is it a header line containing ':' (colon) character?
					String headerLine = line.substring(0, line.length() - 2);
					int pos = headerLine.indexOf(':');
					if(pos != -1) {
						// this should be a header line
						if (DebugFlags.isLogEnabled) {
							m_Logger.debug("Parsing header line " + headerLine);
						}
						String hname = headerLine.substring(0, pos);
						String hvalue = headerLine.substring(pos + 1, headerLine.length());

						addHeader(hname, hvalue);
					}
					else {
						// this should be the first line of current HTTP request
						if (DebugFlags.isLogEnabled) {
							m_Logger.debug("Parsing first line of the HTTP request " + headerLine);
						}
						parseRequestLine(headerLine);
					}

					// clear the buffer to start reading next line
					line = new StringBuffer();
				}// end if

			} while((ch = m_InputStream.read()) >= 0);

		}// end try
		catch(IOException e) {
			throw new HTTPServerException("IOException during request headers parsing",e);
		}// end catch

		if(ch == -1) {
			String comment = "Socket connection closed during reading the HTTP request";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment);
			}
			throw new HTTPServerException(comment);
		} // end if
		return true;
	} // end parseHeaders()

	/**
	 * Parsing the first line of the request according to the rules:
	 * <Method> <Request-URI> <HTTP-Version>
	 * Any other format of the request line is treated as an error.
	 * 
	 * @throws HTTPServerException Thrown if rline parameter is not valid.
	 */
	private void parseRequestLine(String rline) throws HTTPServerException {

		int methodEndPos = rline.indexOf(' ');
		if (methodEndPos != -1) {
			String method = rline.substring(0, methodEndPos);
			setMethod(method);
			int uriEndPos = rline.indexOf(' ', methodEndPos + 1);
			if (uriEndPos != -1) {
				m_URI = rline.substring(methodEndPos + 1, uriEndPos);
				// if it is GET method try to retrieve query parameters
				if(method.equals(MTH_GET)) {
					parseURIParameters(m_URI);
				}
				m_HTTPVersion = rline.substring(uriEndPos+1);
				return;
			} // end if
		} // end if
		String comment = "Cannot parse the HTTP request line (" + rline + ")";
		if (DebugFlags.isLogEnabled) {
			m_Logger.error(comment);
		}
		throw new HTTPServerException(comment);

	} // end parseRequestLine()

	/**
	 * Parse the query string of the request URI and populate parameter map.
	 *
	 * @param aURIEncodedString URL-encoded request URI.
	 */
	private void parseURIParameters(String aURIEncodedString) {

		String aURIString = URLDecoder.decode(aURIEncodedString);

		// Instantiate map which will store complete query string parameters
		Map paramMap = new HashMap();
		// List for entries divided by '?' character
		List entryTokens = new ArrayList();
		// List for parameters divided by '&'
		List parameterTokens = new ArrayList();

		// Tokenize basing on '?' character
		StringTokenizer stringTokenizer = new StringTokenizer(aURIString, "?", false);
		while(stringTokenizer.hasMoreTokens()) {
			entryTokens.add(stringTokenizer.nextToken());
		} // end while

		// Make sure '?' character was present
		if(entryTokens.size() > 1) {
			// Get parameters line
			String parametersLine = (String)entryTokens.get(1);
			stringTokenizer = new StringTokenizer(parametersLine, "&", false);
			// Tokenize basing on '&' character
			while(stringTokenizer.hasMoreTokens()) {
				parameterTokens.add(stringTokenizer.nextToken());
			}// end while

			// Iterate through parameters
			for(int i = 0; i < parameterTokens.size(); i++) {
				List detailsTokens = new ArrayList();
				// Tokenize basing on '=' character
				stringTokenizer = new StringTokenizer((String)parameterTokens.get(i), "=", false);
				while(stringTokenizer.hasMoreTokens()) {
					detailsTokens.add(stringTokenizer.nextToken());
				} // end while

				// Make sure '=' character was present
				if(detailsTokens.size() > 1) {
					// Get parameter name
					String paramName = ((String)detailsTokens.get(0)).trim().toLowerCase();
					// Get parameter value
					String paramValue = ((String)detailsTokens.get(1)).trim().toLowerCase();
					/*
					 * Get the value from map with parameter name as key (so possibly get
					 * values associated previously with this name).
					 */
					Object oValues = paramMap.get(paramName);
					List valuesList = null;
					if(oValues instanceof List) {
						/* There were some values already associated with the name, so cast to List */
						valuesList = (List)oValues;
					} // end if
					else {
						valuesList = new ArrayList();
					} // end else

					// Put the value at the end of values list
					valuesList.add(paramValue);
					// Put updated values list to the map 
					paramMap.put(paramName, valuesList);

				}
				else {
					// No '=' character so this must be just parameter name without value
					paramMap.put(parameterTokens.get(i), new ArrayList());
				} // end else
			} // end for
		} // end if

		// Having complete map of query string parameters assigned
		// the resulting map to this field so at the end this may seem
		// as this query string parameter map is fully built.
		m_parameterMap = paramMap;

	} // end parseURIParameters()

	protected void finishCall() throws HTTPServerException {
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Finishing the HTTP request (flushing streams, etc)");
		}
		try {
			m_BodyInputStream.close();
		}
		catch (IOException ex) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("IOException during reading HTTP request", ex);
			}
			throw new HTTPServerException("IOException during reading HTTP request",ex);
		}
		m_InputStream = null;
		m_BodyInputStream = null;
	}

} // end HTTPRequestMessage
