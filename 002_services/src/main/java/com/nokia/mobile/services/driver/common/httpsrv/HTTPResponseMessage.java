package com.nokia.mobile.services.driver.common.httpsrv;

import com.nokia.mobile.services.driver.common.DebugFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * HTTP response message class.
 */
public class HTTPResponseMessage extends HTTPMessage {

	/*
	 * HTTP 1.1 defined RFC Reason-Phrase statuses to be used
	 * in the HTTP response header.
	 */

	/*
	 * Defining the reason phrases for 1xx level of HTTP response code.
	 */
	private String[] m_1xxReasonPhrases = {
		"Continue",
		"Switching Protocols"
	};

	/*
	 * Defining the reason phrases for 2xx level of HTTP response code.
	 */
	private String[] m_2xxReasonPhrases = {
		"OK",
		"Created",
		"Accepted",
		"Non-Authoritative Information",
		"No Content",
		"Reset Content",
		"Partial Content"
	};

	/*
	 * Defining the reason phrases for 3xx level of HTTP response code.
	 */
	private String[] m_3xxReasonPhrases = {
		"Multiple Choices",
		"Moved Permanently",
		"Found",
		"See Other",
		"Not Modified",
		"Use Proxy",
		"?",
		"Temporary Redirect"
	};

	/*
	 * Defining the reason phrases for 4xx level of HTTP response code.
	 */
	private String[] m_4xxReasonPhrases = {
		"Bad Request",
		"Unauthorized",
		"Payment Required",
		"Forbidden",
		"Not Found",
		"Method Not Allowed",
		"Not Acceptable",
		"Proxy Authentication Required",
		"Request Time-out",
		"Conflict",
		"Gone",
		"Length Required",
		"Precondition Failed",
		"Request Entity Too Large",
		"Request URI Too Large",
		"Unsupported Media Type",
		"Requested range not satisfiable",
		"Expectation Failed"
	};

	/*
	 * Defining the reason phrases for 5xx level of HTTP response code.
	 */
	private String[] m_5xxReasonPhrases = {
		"Internal Server Error",
		"Not Implemented",
		"Bad Gateway",
		"Service Unavailable",
		"Gateway Time-out",
		"HTTP Version not supported"
	};

	private OutputStream m_OutputStream = null;
	private int m_StatusCode = 200;
	private HTTPBodyOutputStream m_BodyOutputStream = null;
	private String m_HTTPVersion = "1.1";

	protected HTTPResponseMessage(OutputStream outputStream) throws HTTPServerException {
		this("HTTP/1.1", outputStream);
	} // end HTTPResponseMessage

	protected HTTPResponseMessage(String httpVersion, OutputStream outputStream) throws HTTPServerException {

		if(!httpVersion.equals("HTTP/1.0") && !httpVersion.equals("HTTP/1.1")) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.error("Response of HTTP version=" + httpVersion + " not supported.");
			}
			throw new HTTPServerException("Response of HTTP version=" + httpVersion + " not supported.");
		} 

		m_HTTPVersion = httpVersion;
		m_OutputStream = outputStream;

	} // end HTTPResponseMessage

	/**
	 * Returns the HTTP version of this
	 * <code>HTTPResponseMessage</code>.
	 *
	 * @return HTTP version.
	 */
	public String getHTTPVersion() {
		return m_HTTPVersion;
	} // end getHTTPVersion()

	/**
	 * Returns the <code>OutputStream</code> of this
	 * <code>HTTPResponseMessage</code>.
	 *
	 * @return Output stream.
	 */
	public OutputStream getOutputStream() throws HTTPServerException {

		if (m_BodyOutputStream == null) {
			// access to response output stream for the first time

			if (DebugFlags.isLogEnabled) {
				m_Logger.debug("Access to the response outputstream fot the first time");
			}
			// the Content-Length header is required
			int bodyLength = getContentLength();
			if (bodyLength == -1) {
				String comment = "Undefined HTTP response body length - cannot create HTTPBodyOutputStream object";
				if (DebugFlags.isLogEnabled) {
					m_Logger.error(comment);
				}
				throw new HTTPServerException(comment);
			}
			// write the currently set headers before the body
			writeHeaders();

			// Creating the BodyOutputStream also means we have written headers
			// to the socket and it is error now to modify the header (checkIfCanModifyHeader
			// throws an exception in this case).
			m_BodyOutputStream = new HTTPBodyOutputStream(m_OutputStream, bodyLength);
		}
		return m_BodyOutputStream;

	} // end getOutputStream

	/**
	 * Returns the status code of this
	 * <code>HTTPResponseMessage</code>.
	 *
	 * @return Status code.
	 */
	public int getStatusCode() {
		return m_StatusCode;
	} // end getStatusCode()

	/**
	 * Set the content encoding header of this
	 * <code>HTTPResponseMessage</code> to specified
	 * encoding value.
	 * 
	 * @param encoding Value to set.
	 * @throws HTTPServerException Thrown if some errors while modifying header occurs.
	 */
	public void setContentEncoding(String encoding) throws HTTPServerException {
		setHeader(HDR_CONTENT_ENCODING, encoding);
	} // end setContentEncoding()

	/**
	 * Set the content length header of this
	 * <code>HTTPResponseMessage</code> to specified
	 * length value.
	 *
	 * @param contentLength Value to set.
	 * 
	 * @throws HTTPServerException Thrown if some errors while modifying header occurs.	 
	 */
	public void setContentLength(int contentLength) throws HTTPServerException {
		String slen = Integer.toString(contentLength);
		setHeader(HDR_CONTENT_LENGTH, slen);
	} // end setContentLength()

	public void setContentType(String contentType) throws HTTPServerException {
		setHeader(HDR_CONTENT_TYPE, contentType);
	} // end setContentType()

	/**
	 * Set value of specified header of this
	 * <code>HTTPResponseMessage</code>.
	 *
	 * @param hname Header name.
	 * @param hvalue Header value.
	 * 
	 * @throws HTTPServerException Thrown if some errors while modifying header occurs.	 
	 */
	public void setHeader(String hname, String hvalue) throws HTTPServerException {
		checkIfCanModifyHeader();
		removeHeader(hname);
		addHeader(hname, hvalue);
	} // end setHeader()

	/**
	 * Set status code of this
	 * <code>HTTPResponseMessage</code>.
	 *
	 * @param statusCode HTTP status code.
	 * 
	 * @throws HTTPServerException Thrown if some errors while modifying status code occurs.	 	 
	 */
	public void setStatusCode(int statusCode) throws HTTPServerException {
		checkIfCanModifyHeader();
		m_StatusCode = statusCode;
	} // end setStatusCode()

	/**
	 * Closing (finishing) the response message after servicing the request.
	 * 
	 * @throws HTTPServerException Thrown if some errors occur while closing message.
	 */
	protected void finishCall() throws HTTPServerException {
		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Finishing the HTTP response (flushing streams, etc)");
		}
		if (m_BodyOutputStream == null) writeHeaders();

		try {
			if (m_BodyOutputStream != null) {
				m_BodyOutputStream.flush();
				m_BodyOutputStream.close();
			}
			m_OutputStream.flush();
		}
		catch (IOException ex) {
			if (DebugFlags.isLogEnabled) {
				m_Logger.error("IOException during writing HTTP response",ex);
			}
			throw new HTTPServerException("IOException during writing HTTP response",ex);
		}		
		m_OutputStream = null;
		m_BodyOutputStream = null;
	}

	/**
	 * Writes the HTTP response message headers to the socket stream. The response body have
	 * to be written via one of the response body OutputStream.
	 * 
	 * @throws HTTPServerException Thrown if error occures.
	 */
	protected void writeHeaders() throws HTTPServerException {

		if (DebugFlags.isLogEnabled) {
			m_Logger.debug("Writing the HTTP response header to the socket stream");
		}

		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			OutputStreamWriter sw = new OutputStreamWriter(byteOut);

			String reasonPhrase = getReasonPhrase();
			String protoVer = getHTTPVersion();
			sw.write(protoVer+ " " + m_StatusCode + " " + reasonPhrase + "\r\n");

			Enumeration keys = getHeaderNames();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Enumeration values = getHeaders(key);
				while (values.hasMoreElements()) {
					String value = (String)values.nextElement();
					sw.write(key + ": " + value + "\r\n");
					if (DebugFlags.isLogEnabled) {
						m_Logger.debug("Writing header " + key + "=" + value);
					}
				}
			}// end while

			// final CR-LF, marking the end of header section
			sw.write("\r\n");
			sw.close();
			byte[] headerBytes = byteOut.toByteArray();
			m_OutputStream.write(headerBytes);
			m_OutputStream.flush();

		} catch (IOException ex) {
			String comment = "IOException received during writting HTTP response message to the socket stream";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment, ex);
			}
			throw new HTTPServerException(comment, ex);
		}
	} // end writeHeaders()

	/**
	 * Gets the specific HTTP status code reason for the HTTP response code,
	 * according to RFC 2616 recommendations (HTTP 1.1 statuses).
	 *
	 * @return A <code>String</code> containing the reason of the
	 *         HTTP status code.
	 */
	protected String getReasonPhrase() {

		String reasonPhrase = null;
		int statusClass = m_StatusCode/100;
		int rest = m_StatusCode % 100;

		switch(statusClass) {
			case 1:
				if(rest < m_1xxReasonPhrases.length)
					reasonPhrase = m_1xxReasonPhrases[rest];
				else
					reasonPhrase = "Request received, continuing process";
			break;
			case 2:
				if(rest < m_2xxReasonPhrases.length)
					reasonPhrase = m_2xxReasonPhrases[rest];
				else
					reasonPhrase = "Success";
			break;
			case 3:
				if(rest < m_3xxReasonPhrases.length)
					reasonPhrase = m_3xxReasonPhrases[rest];
				else
					reasonPhrase = "Redirection";
			break;
			case 4:
				if(rest < m_4xxReasonPhrases.length)
					reasonPhrase = m_4xxReasonPhrases[rest];
				else
					reasonPhrase = "Client Error - The request contains bad syntax or cannot be fulfilled";
			break;
			case 5:
				if(rest < m_5xxReasonPhrases.length)
					reasonPhrase = m_5xxReasonPhrases[rest];
				else
					reasonPhrase = "Server Error";
			break;
			default:
				reasonPhrase = "?";
		} // end switch

		return reasonPhrase;

	} // end getReasonPhrase()

	/**
	 * This method should be "called" by "any of the setXXX" methods of this HTTPResponse
	 * class. It checks if the response header can be modified from the point of view
	 * of current response output stream state. Once the stream has been accessed (it means
	 * the start of HTTP response body to be written) the HTTP response header cannot be modified.
	 * 
	 * @throws HTTPServerException Thrown if the response cannot be modified.
	 */
	protected void checkIfCanModifyHeader() throws HTTPServerException {

		if (m_BodyOutputStream != null) {
			String comment = "The header cannot be modified as the body output stream has been accessed";
			if (DebugFlags.isLogEnabled) {
				m_Logger.error(comment);
			}
			throw new HTTPServerException(comment);
		} // end if
	} // end checkIfCanModifyHeader()

} // end HTTPResponseMessage
