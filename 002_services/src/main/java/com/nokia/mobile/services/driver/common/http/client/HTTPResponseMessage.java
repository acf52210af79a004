package com.nokia.mobile.services.driver.common.http.client;

import java.io.InputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

/** The class represents the HTTP server response message and
 * provides methods for receiving server response.
 *
 */
public class HTTPResponseMessage
{
	/** HTTP response status code */
	private int m_StatusCode;

	/** HTTP client methon containing the response */
	private HttpMethod m_method = null;

	/** Constructs instance of the server response object from the
	 * HTTP client method object.
	 * @param status the response status code
	 * @param method the instance of HTTP client method
	 */
	public HTTPResponseMessage(int status, HttpMethod method)
	throws HTTPClientException
	{
		m_StatusCode = status;
		m_method = method;
	}

	/** Gets HTTP response header value for the specified header name
	 * @param hname name of HTTP header to be returned
	 * @return HTTP header value or null if HTTP header identified by hname
	 * does not exists in server response.
	 */
	public String getHeader(String hname)
	{
		Header header = m_method.getResponseHeader(hname);
		if (header == null)
			return null;
		else
			return header.getValue();
	}

	/** Returns input stream object that can be used to read HTTP server response
	 * message fetched by GET method. This function should not be called
	 * if any other method type was sent.
	 * @return input stream object
	 * @throws HTTPClientException error getting the output stream
	 */
	public InputStream getInputStream() throws HTTPClientException
	{
		if ( !(m_method instanceof GetMethod) )
			return null;
		else {
			try {
				return m_method.getResponseBodyAsStream();
			}
			catch (Exception ex){
				throw new HTTPClientException("could not get response output stream", ex);	
			}
		}
	}

	/** Disconnect from http server  
	 *
	 */
	public void releaseConnection(){
		m_method.releaseConnection();
	}

	/**
	 * @return Returns the m_StatusCode.
	 */
	public int getStatusCode() {
		return m_StatusCode;
	}

	/**
	 * @return Returns the StatusText.
	 */
	public String getStatusText(){
		return m_method.getStatusText();
	}
}
