/*
 * Holds the configuration keys and defaults for the UCP driver, extending the shared SMS keys; the
 * default user-data length is 140.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.driver.sms.common.ConfigConstans;

public interface UCPConfigConstants extends ConfigConstans {

    public String	RESPONSE_TIME_OUT_LABEL						= "ResponseTimeout";

    public static final int DEFAULT_TP_UD_MAX_LENGTH = 140;
    public static final String TP_UD_MAX_LENGHT_PROPERTY = "sms.ucp_engine.TPUDMaxLength";
}
