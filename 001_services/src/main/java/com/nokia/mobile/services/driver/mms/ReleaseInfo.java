/*
 * Builds the MMS library's release text, such as "MMS Library - Release " followed by the base
 * class's version, and hands an instance to the base start routine from main.
 */
package com.nokia.mobile.services.driver.mms;

import com.nokia.mobile.services.driver.common.ReleaseInfoBase;

public class ReleaseInfo extends ReleaseInfoBase
{
    public String getReleaseInfo()
    {
      String version = getReleaseVersion();
      StringBuffer sb = new StringBuffer();
      sb.append("MMS Library - Release ").append(version);
      return sb.toString();
    }
    
    public static void main(String[] args)
    {
      start(new ReleaseInfo());
    }
}
