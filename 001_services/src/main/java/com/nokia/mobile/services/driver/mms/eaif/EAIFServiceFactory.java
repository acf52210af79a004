/*
 * Creates EAIFService instances for the HTTP server, each built from the processor and mode given
 * to this factory, so every service it makes shares one MessageProcessor.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerException;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPService;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServiceFactory;

public class EAIFServiceFactory implements HTTPServiceFactory {

    private MessageProcessor m_MsgProcessor;

    private String m_mode;

    public EAIFServiceFactory(MessageProcessor aMsgProcessor, String aMode) {
        m_MsgProcessor = aMsgProcessor;
        m_mode = aMode;
    }

    /**
     * @see com.nokia.mobile.services.driver.common.httpsrv.HTTPServiceFactory#createHTTPService()
     */
    public HTTPService createHTTPService() throws HTTPServerException {
        // A new service on each call, so setMode on one service changes no other.
        return new EAIFService(m_MsgProcessor, m_mode);

    }

}
