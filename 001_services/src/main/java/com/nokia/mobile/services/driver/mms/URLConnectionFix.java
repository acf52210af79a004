package com.nokia.mobile.services.driver.mms;

import com.nokia.mobile.services.api.mms.util.Utility;

import java.net.URLConnection;
import java.util.Properties;

public abstract class URLConnectionFix extends URLConnection {
    

    /**
     * Prefix of the properties that map a lowercase file extension to a content type.
     */
    static final String CFG_FILE_EXTENSIONS = "mmsc.Factory.file-extension";

    static Properties m_fileExtProps;
    
	public static void configure(Properties sourceProps) {
		    	
		    	m_fileExtProps = Utility.getSubConfiguration(sourceProps, CFG_FILE_EXTENSIONS);
	}
	
	public static String getContentTypeFromName(String fileName) {
		
		// The text after the last dot of the file name, the last path segment, is the extension,
		// so "/tmp/my.album/photo.v2.JPG" looks up "jpg". configure must run first.
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		String extension = name.substring(name.lastIndexOf('.') + 1);
		
		// An unmapped extension falls back to the JDK's guess from the file name.
		String contentType = m_fileExtProps.getProperty(extension.toLowerCase(), guessContentTypeFromName(fileName));
		
		return contentType;
	}
	
    public URLConnectionFix() throws Exception {
    	super(null);
	}
    
    public static String guessContentTypeFromName(String fname) {
    	return URLConnection.guessContentTypeFromName(fname);
    }

}
