package com.nokia.mobile.services.api.sms;

/**
 * An SMS Text message.
 *
 */
public class SMSTextMessage extends SMSMessage {

    // the parameter name used to get and set the SMS text content.
    private static final String SMS_TEXT = "SMS_TEXT";

    // the parameter name used to get and set the SMS text charset.
    public static final String SMS_TEXT_ENC = "SMS_TEXT_ENC";

    // the SMS text charset name for GSM String.
    public static final String GSM_CHARSET = "GSM";

    // the SMS text charset name for UCS2 String.
    public static final String UCS2_CHARSET = "UCS2";

    /**
     * Sets the text content.
     *
     * @param aText the text content to set.
     * @param aEncoding the text encoding to set.
     */
    public void setText(String aText, String aEncoding) {
        // Text and encoding are stored as base message parameters, so they appear in its Params
        // output. A null text throws NullPointerException because parameters live in a Hashtable.
        setParam(SMS_TEXT, aText);
        // A null encoding defaults to GSM_CHARSET.
        if(aEncoding==null){
            setParam(SMS_TEXT_ENC,GSM_CHARSET);
        }else{
            setParam(SMS_TEXT_ENC,aEncoding);
        }
    }

    /**
     * Gets the text content.
     *
     * @return the text content.
     */
    public String getText() {
        // Null before setText; the cast fails if something other than a String was stored under
        // this name.
        return (String) getParam(SMS_TEXT);
    }

} // SMSTextMessage
