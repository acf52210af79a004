package com.nokia.mobile.services.driver.common.httpsrv;

/**
 * This interface defines Factory Object creating the real HTTP service objects
 * specific for the client requests. The responsibility of the service in general
 * is to create an instance of real service object and return it.
 *
 */
public interface HTTPServiceFactory {

    /**
     * This method should return an initialized HTTPService implementation
     * object which will be used in the worker's
     * <code>run</code> method to write request responses.
     *
     * @return new HTTPService object which can be used to write service 
     *              requests to client.
     *
     * @exception HTTPServerException if any initialization error occurs
     *            on the service level.
     */
    public HTTPService createHTTPService() throws HTTPServerException;

}
