package com.nokia.mobile.services.driver.common.http.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/** Represents the HTTP request message and contains methods that can be
 * used by the HTTP client to send HTTP request to server. 
 */
public class HTTPRequestMessage
{
	/** Name of HTTP method to be used to forward the request to server.
	 * Will be POST by default.
	 */
	private String m_methodName = "POST";

	/** Object that represents the HTTP method. */
	private HttpMethod m_method = null;


	/** The output stream for the HTTPRequestMessage. 
	 * The output stream will be transfered to m_method(the RequestBody) when the HTTP client executes the message.
	 */
	private ByteArrayOutputStream m_outputStream = null;
	
	/** Adds http header with the specified name and value to the global request.
	 * @param key name 
	 * @param value header value
	 */
	public void addHeader(String key, String value)
	{
		initializeMathod();
		m_method.addRequestHeader(key, value);
	}

	/** Returns the instance of Apache HTTPClient method object which 
	 * represenst this HTTP request. 
	 * @return instance of HTTPClient method object.
	 */
	protected HttpMethod getHttpClientMethod()
	{
		initializeMathod();
		if( m_outputStream != null && m_method instanceof EntityEnclosingMethod ){
			ByteArrayInputStream is = new ByteArrayInputStream( m_outputStream.toByteArray());

			EntityEnclosingMethod entityMethod = (EntityEnclosingMethod)m_method;
			entityMethod.setRequestBody(is);
		}

		return m_method;
	}

	/** Returns the output stream object that can be used to sent the data
	 * of the request message.
	 * @return output stream object
	 */
	public OutputStream getOutputStream()
	{
		initializeMathod();
		if( m_outputStream == null ){
			m_outputStream = new ByteArrayOutputStream();
		}
		return m_outputStream;
	}

	/** Sets HTTP method name to be used to sent the request.
	 * @param methodName - name of HTTP method.
	 * @throws HTTPClientException the HTTP method is already set and cannot be changed 
	 */
	public void setMethod(String methodName) throws HTTPClientException
	{
		if (m_method != null && !m_methodName.equalsIgnoreCase(methodName))
			throw new HTTPClientException("cannot change HTTP method as request is being processed");

		m_methodName = methodName;
	}

	/** Sets HTTP path to be used to sent the request.
	 * @param path the HTTP path .
	 */

	public void setPath(String path){
		initializeMathod();
		m_method.setPath(path);
	}

	/** Sets the query string to be used to sent the request.
	 * @param query the query string .
	 */
	public void setQueryString(String query){
		initializeMathod();
		m_method.setQueryString(query);
	}

	/** Initialize the methods which will be used to send the HTTPRequestMessage.
	 * 
	 */
	private void initializeMathod(){
		if (m_method == null) 
		{
			// create method object
			if (m_methodName.equalsIgnoreCase("POST"))
				m_method = new PostMethod();
			else
				m_method = new GetMethod();

		}
	}
}
