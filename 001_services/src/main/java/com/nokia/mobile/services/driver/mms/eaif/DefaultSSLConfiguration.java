/*
 * Reuses SimpleSSLConfiguration unchanged under the EAIF package, adding no members.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.driver.common.SimpleSSLConfiguration;

public class DefaultSSLConfiguration extends SimpleSSLConfiguration {
}
