package com.nokia.mobile.services.driver.sms.smpp34;

/* synthetic */class SMSEngineImpl$1 {
}
