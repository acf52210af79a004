package com.nokia.mobile.services.driver.sms.common.util;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Utility for file system support
 * 
 */
public class FileUtil {

	/*
	 * Logger
	 */
	private static final Logger m_logger = Logger.getLogger(FileUtil.class);

	/**
	 * Return file as input stream
	 * 
	 * @param aClass Class to get files package from
	 * @param aFileName file name
	 * @return input stream
	 * @throws IOException
	 */
	public static InputStream getPackageInputStream(Class aClass,
			String aFileName) throws IOException {
		// Builds the resource path from the package. For example, a class in com.a.b with "x.txt"
		// gives "com/a/b/x.txt". A missing resource yields null.
		String filename = aClass.getPackage().getName();
		filename = filename.replace('.', '/');
		filename += "/" + aFileName;
		return aClass.getClassLoader().getResourceAsStream(filename);
	}

	/**
	 * Return property file
	 * 
	 * @param aClass Class
	 * @param aFileName Name
	 * @return properties
	 * @throws IOException
	 */
	public static Properties getPackageProperties(Class aClass,
			String aFileName) throws IOException {
		Properties result = new Properties();
		// A missing file hands null to load, which throws NullPointerException rather than
		// IOException.
		InputStream input = getPackageInputStream(aClass, aFileName);
		try {
			result.load(input);
		} finally {
			if (input != null) {
				input.close();
			}
		}
		return result;
	}

	/**
	 * Return file as string
	 * 
	 * @param aClass Class to get files package from
	 * @param aFileName file name
	 * @return string content
	 * @throws IOException
	 */
	public static String getPackageFileContentAsString(Class aClass,
			String aFileName) throws IOException {
		StringBuffer result = new StringBuffer();
		InputStream input = FileUtil.getPackageInputStream(aClass, aFileName);
		// Content is decoded as UTF-8 whatever the platform default is.
		Reader reader = new InputStreamReader(input, "UTF-8");

		try {
			int size;
			do {
				char[] buffer = new char[256];
				size = reader.read(buffer);
				if (size > 0) {
					result.append(buffer, 0, size);
				}
			} while (size != -1);
		} finally {
			// Closing in finally releases the resource stream even when a read fails.
			reader.close();
		}
		return result.toString();
	}

	/**
	 * Return file as bytes
	 * 
	 * @param aClass Class to get files package from
	 * @param aFileName file name
	 * @return byte content
	 * @throws IOException
	 */
	public static byte[] getPackageFileContentAsBytes(Class aClass,
			String aFileName) throws IOException {
		InputStream input = FileUtil.getPackageInputStream(aClass, aFileName);
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try {
			int size;
			do {
				byte[] buffer = new byte[256];
				size = input.read(buffer);
				if (size > 0) {
					output.write(buffer, 0, size);
				}
			} while (size != -1);
		} finally {
			input.close();
		}
		return output.toByteArray();
	}
}
