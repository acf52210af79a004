package com.nokia.mobile.services.driver.sms;

import com.nokia.mobile.services.driver.common.ReleaseInfoBase;

/**
 *
 * This class gets the release information of the library.
 *
 * @interface internal
 *
 */
public class ReleaseInfo extends ReleaseInfoBase
{

	/**
	 * Return the release info of this binary package.
	 *
	 * @return String with the information.
	 */
	public String getReleaseInfo()
	{
		// getReleaseVersion is inherited from ReleaseInfoBase; the result reads "SMS Library -
		// Release " followed by that version.
		String version = getReleaseVersion();
		StringBuffer buff = new StringBuffer();
		buff.append("SMS Library - Release ").append(version);
		return buff.toString();
	}

	/**
	 * Main method, prints the release information on the standard out.
	 *
	 * @param anArgs unused.
	 */
	public static void main(String[] anArgs) {
		// Printing is left to ReleaseInfoBase.start, given a new instance.
		ReleaseInfoBase.start(new ReleaseInfo());
	}

}
