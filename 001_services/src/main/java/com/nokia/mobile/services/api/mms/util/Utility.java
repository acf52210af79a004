package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This is a utility class with static methods definitions used generically
 * all over the API (or some parts).
 */
public class Utility {

//============================================================================
// Static methods
//============================================================================

	/**
	 * Convenience method which uses {@link ContentHandlerFactory#getInstance()}
	 * and then invokes
	 * {@link ContentHandlerFactory#createContentHandler(String)}
	 * passing the <code>mimeContentType</code> argument.
	 * 
	 * @param mimeContentType
	 * @throws DriverException
	 */
	public static ContentHandler getContentHandler(String mimeContentType) throws DriverException {
		// If the factory was never initialized, the built-in handler configuration is used.
		return ContentHandlerFactory.getInstance().createContentHandler(mimeContentType);
	}

	
	/**
	 * <pre>
	 * Returns a properties instance that only has the properties which 
	 * are prefixed by "&lt;prefix&gt;.", with that prefix removed from the keys.
	 * 
	 * e.g. with the prefix mmsc.content-handler
	 * Initial properties:
	 * 		mmsc.content-handler.foo = foo_value
	 * Returned properties after calling getSubConfiguration:
	 *  	foo = foo_value
	 * </pre>
	 * 
	 * @param orig
	 * @param prefix
	 */
	public static Properties getSubConfiguration(Properties orig, String prefix) {
		Properties sub = new Properties();
		Enumeration keys = orig.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// The prefix must be followed by '.', and a key equal to the prefix itself is not
			// copied.
			if (key.startsWith(prefix+".")) {
				// For example, with prefix "mmsc.content-handler", the key
				// "mmsc.content-handler.class.text" becomes "class.text".
				sub.setProperty(key.substring(prefix.length() + 1), orig.getProperty(key));
			}
		}
		return sub;
	}




//============================================================================
// Static inner classes
//============================================================================

	/**
	 * Character sets are matched to JVM's equivalent.
	 */
		 public static class CharsetTable{
		 	/**
		 	 * These are column indices into each row of m_charsetName.
		 	 */
		 	public static final byte CHARSET_NAME_INDEX = 0;
		 	public static final byte JVM_CHARSET_NAME_INDEX = 1;
		 	
		 	static final String[][] m_charsetName;
		 	static {
			 	 // Each row is a MIME charset name followed by the JVM encoding name passed to
			 	 // String and getBytes.
			 	 m_charsetName = new String[][]{
					 {"big5", "Big5"}
					,{"iso-8859-1", "ISO8859_1"}
					,{"iso-8859-2", "ISO8859_2"}
					,{"iso-8859-3", "ISO8859_3"}
					,{"iso-8859-4", "ISO8859_4"}
					,{"iso-8859-5", "ISO8859_5"}
					,{"iso-8859-6", "ISO8859_6"}
					,{"iso-8859-7", "ISO8859_7"}
					,{"iso-8859-8", "ISO8859_8"}
					,{"iso-8859-9", "ISO8859_9"}
					,{"shift_JIS", "SJIS"}
					,{"us-ascii", "ASCII"}
					,{"utf-8", "UTF8"}
					,{"utf-16", "UTF-16"}
					,{"windows-1252", "Cp1252"}
					,{"UTF-16BE", "UnicodeBigUnmarked"}
					,{"UTF-16LE", "UnicodeLittleUnmarked"}
					,{"iso-10646-ucs-2", "Unicode"}
				 };
		 	}

		 	/**
		 	 * <p>Note to developers: before adding/changing the charset names, read 
		 	 * the static iniatilization block!</p>
		 	 * 
		 	 * <p>Each row of <code>m_charsetName</code> pairs a charset name with its
		 	 * JVM encoding name.</p>
		 	 * Returns the JVM encoding name for the given charset or JVM name
		 	 * (compared ignoring case), or null if it is not in the table.
		 	 */
		 	public static String getJVMCharsetByAnyName(String aName) {
		 		//browse the fixed string array from the end to the beginning
		 		for (int i = m_charsetName.length - 1; i >= 0; i--) {
		 			// Either column can match, and case is ignored. For example, "utf8" matches
		 			// "UTF8" and "UTF-8" matches "utf-8", and both return "UTF8". Scanning from
		 			// the end means a later row wins if a name appears twice.
		 			if (m_charsetName[i][CHARSET_NAME_INDEX].equalsIgnoreCase(aName) 
		 				|| m_charsetName[i][JVM_CHARSET_NAME_INDEX].equalsIgnoreCase(aName)) {
		 				return m_charsetName[i][JVM_CHARSET_NAME_INDEX];
		 			}
		 		}
		 		// Reached for unknown names and for null, since equalsIgnoreCase(null) is false.
		 		return null;
		 	}
		 }

}
