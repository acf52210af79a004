package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.api.mms.util.Utility;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ContentPart class is the implementation for MimePart interface.
 */
public class ContentPart implements MimePart {
	// header names
	Vector m_HeaderNames = new Vector();
	// header values, parallel to m_HeaderNames
	Vector m_HeaderValues = new Vector();
	/**
	 * Charset taken from the "charset" parameter of the Content-Type. It is null until set here or
	 * through setContent/setCharEncoding.
	 */
	String m_charEncoding;
	// mime type of the content
	String m_MimeContentType = "*/*";
	// file name used to create a instance of this object
	String m_FileName;
	// content form byte[]. Typically user fetches byte[] and convers it to
	// String for example which is declared as String form.
	Object m_content = null;

	/**
	 * Set by the container when the part is added; null while the part is unattached.
	 */
	MimePart m_parent = null;

	/**
	 * This is constructor.
	 */
	public ContentPart() {
	}

	/**
	 * Adds a header
	 * 
	 * @param name
	 *            name of the header to be set
	 * @param value
	 *            value of the header to be set.
	 */
	public void addHeader(String name, String value) {
		// A null name or value is silently ignored. So setHeader with a null value only deletes.
		if (name != null && value != null) {
			// Both vectors are changed under one lock so that index i always pairs a name with its
			// value.
			synchronized (m_HeaderNames) {
				m_HeaderNames.add(name);
				m_HeaderValues.add(value);
			}
		}
	}

	/**
	 * Sets the header. It deletes value of the header which has given name and
	 * adds a new header with name and value.
	 * 
	 * @param name
	 *            name of the Header to be set
	 * @param value
	 *            new Value which will be set on the Header
	 */
	public void setHeader(String name, String value) {
		// first delete all headers having same name
		deleteHeader(name);
		// then add a new one
		addHeader(name, value);
	}

	/**
	 * delete all the headers having given name.
	 * 
	 * @param name
	 *            name of the header whose value we want to delete
	 */
	public void deleteHeader(String name) {
		if (name != null) {
			synchronized (m_HeaderNames) {
				for (int i = 0; i < m_HeaderNames.size(); i++) {
					// if name is found them remove it for both m_header an
					// m_HeaderValues vectors
					if (name.equalsIgnoreCase((String) m_HeaderNames.elementAt(i))) {
						// Removing shifts the next entry into slot i. The i-- makes the loop test
						// that slot again, so consecutive duplicates are all removed.
						m_HeaderNames.remove(i);
						m_HeaderValues.remove(i);
						i--;
					}
				}
			}
		}
	}

	/**
	 * get the distinct names of all headers
	 * 
	 * @return enumeration
	 */
	public Enumeration getAllHeaderNames() {
		// Names are deduplicated with an exact, case-sensitive match; order of first appearance is
		// kept.
		Vector result = new Vector();
		synchronized (m_HeaderNames) {
			for (int i = 0; i < m_HeaderNames.size(); i++) {
				String tmpName = (String) m_HeaderNames.elementAt(i);
				if (!result.contains(tmpName)) {
					result.add(tmpName);
				}
			}
		}
		return result.elements();
	}

	/**
	 * This method is used to get the content type of the MimePart
	 * 
	 * @return mime type as String.
	 */
	public String getContentType() {
		return m_MimeContentType;
	}

	/**
	 * This method is used to get the value of Header whose name is given as
	 * parameter
	 * 
	 * @param name
	 *            name of the Header
	 * @return value of the Header
	 */
	public String getHeader(String name) {
		// Lookup ignores case and returns only the first matching value; null when absent or when
		// name is null.
		if (name != null) {
			for (int i = 0; i < m_HeaderNames.size(); i++) {
				if (name.equalsIgnoreCase((String) m_HeaderNames.elementAt(i)))
					return (String) m_HeaderValues.elementAt(i);
			}
			return null;
		} else
			return null;
	}

	/**
	 * This method is used to get headers whose name is given as param
	 * 
	 * @param name
	 *            name of the headers
	 * @return String array of headers' values
	 */
	public String[] getHeaders(String name) {
		// name must not be null. Values come back in insertion order, and the array is empty when
		// nothing matches.
		Vector result = new Vector();
		for (int i = 0; i < m_HeaderNames.size(); i++){
			if (name.equalsIgnoreCase((String) m_HeaderNames.elementAt(i))){
				result.add(m_HeaderValues.elementAt(i));
			}	
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Adds the content to this mimePart. Content can be of two types:
	 * text/plain,image/gif etc basicaly only one instance of any of these type
	 * can be annotated with this method. On the other hand multipart/mixed,
	 * multipart/related etc MIME types could be added as Multipart such as
	 * object.
	 * 
	 * @param obj
	 * @param type
	 * @throws DriverException
	 */
	public void setContent(Object obj, String type) throws DriverException {
		ContentHandler h = null;
		try {
			// A charset set earlier is carried over only when the new type has none. A charset
			// given in type always wins.
			MimeContentType ct = new MimeContentType(type);
			if (m_charEncoding != null) {
				String ctcharenc = ct.getParameter("charset");
				if (ctcharenc == null) {
					ct.setParameter("charset", m_charEncoding);
				}
			}
			m_MimeContentType = ct.getHeaderValue();
			// Re-read from the final header value so m_charEncoding matches whatever charset the
			// stored type now carries.
			m_charEncoding = new MimeContentType(m_MimeContentType).getParameter("charset");
			// The handler is chosen by the type string exactly as passed, parameters included.
			h = Utility.getContentHandler(type);
			m_content = h.getRawContent(obj, m_MimeContentType);
		} catch (Exception e) {
			// Any failure, including runtime ones, is rethrown as DriverException carrying only
			// the message.
			throw new DriverException(e.getMessage());
		}
		h = null;
	}

	/**
	 * public setter method
	 * @param aParent parent to be set with this object
	 */
	public void setParent(MimePart aParent) {
		this.m_parent = aParent;
	}

	/**
	 * public getter
	 * @return parent parent to be returned
	 */
	public MimePart getParent() {
		return m_parent;
	}

	/**
	 * get the typed content converted from m_content
	 * @return Object content object, null if it cannot be converted
	 */
	public Object getContent() {
		ContentHandler h = null;
		try {
			// The handler is chosen by base type only, so parameters such as charset do not affect
			// which handler is used.
			h = Utility.getContentHandler((new MimeContentType(
					m_MimeContentType)).getBaseType());
			return h.getTypedContent(m_content, this.m_MimeContentType);
		} catch (DriverException e) {
			return null;
		}
	}

	/**
	 * get the value for the header named "Content-ID" <br>
	 * 
	 * @return String content ID from headers. null is returned if no header
	 *         found.
	 */
	public String getContentID() {
		return getHeader("Content-ID");
	}

	/**
	 * get the value of Content-Transfer-Encoding header
	 * 
	 * @return String content transfer encoding
	 */
	public String getEncoding() {
		return getHeader("Content-Transfer-Encoding");
	}

	/**
	 * set the value of the Content-Transfer-Encoding header
	 * 
	 * @param encoding
	 *            new value of the Content-Transfer-Encoding header
	 */
	public void setEncoding(String encoding) {
		this.setHeader("Content-Transfer-Encoding", encoding);
	}

	/**
	 * get the Content-Languagle headers' value.
	 * 
	 * @return String Content language header
	 */
	public String getContentLanguage() {
		return this.getHeader("Content-Language");
	}

	/**
	 * set the value of the Content-Language header set. if there is no such
	 * header then it adds the new headers. Otherwise it simply replaces the
	 * value of it.
	 * 
	 * @param language
	 *            language to be set
	 */
	public void setContentLanguage(String language) {
		this.setHeader("Content-Language", language);
	}

	/**
	 * get the all headers
	 * 
	 * @return Enumeration
	 */
	public Enumeration getAllHeaders() {
		Vector result = new Vector();
		Enumeration en = this.getAllHeaderNames();
		while (en.hasMoreElements()) {
			String hname = (String) en.nextElement();
			String[] values = this.getHeaders(hname);
			Header header;
			try {
				// Header rejects a blank name with DriverException; such names are left out of the
				// result.
				header = new Header(hname, values);
				result.add(header);
			} catch (DriverException ex) {
				// headers with a blank name are skipped
			}
		}
		return result.elements();
	}

	/**
	 * set the Content-ID header for MimePart. Any earlier Content-ID headers
	 * are replaced.
	 * 
	 * @param aStr
	 *            new Content-ID value
	 */
	public void setContentID(String aStr) {
		if (aStr != null) {
			deleteHeader("Content-ID");
			addHeader("Content-ID", aStr);
		}
	}

	/**
	 * set the content type of the ContentPart
	 * 
	 * @param aType
	 *            Content-Type
	 */
	public void setContentType(String aType) {
		this.m_MimeContentType = aType;
	}

	/**
	 * get the size of content of the ContentPart
	 * 
	 * @return int size in bytes
	 * @throws DriverException
	 *             if an error is encountered.
	 */
	public int getSize() throws DriverException {
		// Only raw byte[] content has a known size. Anything else, including null content, reports
		// -1.
		if (m_content instanceof byte[]) {
			byte[] bytes = (byte[]) m_content;
			return bytes.length;
		} else {
			return -1;
		}
	}

	/**
	 * set the char encoding of the message. It will also change "charset"
	 * parameter of the message content-type or headerValue and will try to
	 * convert the content.
	 * 
	 * @param aEnc
	 *            char encoding to be set.
	 * @throws DriverException
	 */
	public void setCharEncoding(String aEnc) throws DriverException {
		// A null encoding leaves both the type and the content untouched.
		if (aEnc == null) {
			return;
		}
		// change charset to be set in Content-Type header and try to change
		// the content type of the body
		if (m_content != null) {
			// With no content, only m_charEncoding is recorded and the Content-Type is left
			// unchanged.
			try {
				MimeContentType ct = new MimeContentType(m_MimeContentType);
				ct.setParameter("charset", aEnc);

				// use setContent to instantize this header correctly
				this.setContent(this.getContent(), ct.getHeaderValue());
				m_MimeContentType = ct.getHeaderValue();
			} catch (Exception ex) {
				throw new DriverException(ex.getMessage());
			}
		}
		// Stored last, after conversion has succeeded. A failed conversion throws first and keeps
		// the old encoding.
		m_charEncoding = aEnc;
	}

	/**
	 * get char encoding of the ContentPart
	 * 
	 * @return String char encoding of the MimePart
	 */
	public String getCharEncoding() {
		return m_charEncoding;
	}

	/**
	 * get the Content-Location value set in the headers of the MimePart.
	 * 
	 * @return String Content-Location value
	 */
	public String getContentLocation() {
		return this.getHeader("Content-Location");
	}

	/**
	 * set the new Content-Location header or set the value of the Content-Location
	 * headers.
	 * 
	 * @param aContentLocation
	 *            new value of the Content-Location header.
	 */
	public void setContentLocation(String aContentLocation) {
		if (aContentLocation != null) {
			this.deleteHeader("Content-Location");
			this.addHeader("Content-Location", aContentLocation);
		}
	}
}
