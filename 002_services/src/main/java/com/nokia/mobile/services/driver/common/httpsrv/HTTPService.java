package com.nokia.mobile.services.driver.common.httpsrv;

/**
 * An abstract interface describing a real service to be run as using paramters
 * described in <code>HTTPRequestMessage</code>. The service interface is general
 * and simple. For example, if you need to serve a single URL (context) with 
 * exactly one service, you might implement it with straight method run() as 
 * defined in the Thread or Runnable interfaces. However, if you need to support
 * the "batch" service under URL <code>/batch/</code> and "interactive" service
 * under URL <code>/interact/</code>, you can do as follows:
 * <ul>
 * <li> create abstract service object, an implementation of the
 * <code>HTTPService</code> 
 * </li>
 * <li> create interchangeable objects reference class, a class containing 
 * references to objects used by both real services; for example, they may be
 * configuration, queue of task specification and log file descriptor objects
 * </li>
 * <li> create two concrete <code>HTTPService</code> implementations to handle 
 * <code>/batch/</code> and <code>/intetract</code> requests.
 * </ul>
 * <p>
 * This interface can be used to implement any kind of service controlled by
 * HTTP requests. In particular high-level specialized services which format
 * and interpret HTTP-request messages and HTTP-response messages according to
 * a standard or proprietary specification can be implemented. However, the
 * basic, general service should care of all mandatory HTTP-related formatting
 * as well as RFC-compliant information encoding in correct HTTP headers.
 * </p>
 *
 * @see HTTPServerEngine
 * @see HTTPRequestMessage
 * @see HTTPResponseMessage
 */
public interface HTTPService {

    /**
     * The <code>service</code> method should consume <code>request</code> and
     * should fill the <code>response</code> objects with appropriate headers,
     * parameters and data.
     *
     * The method throws an exception to notify the worker that the
     * request could not be served and the connection should be closed.
     *
     * @param request the input parameters forwarded from the client, described 
     * in the <code>HTTPRequestMessage</code> format.
     * @param response the output parameters to be returned to the client,
     * already initialized to proper format and to default error code (not 
     * modified by the real service if error occurs, so there is 500 Internal
     * Server Error).
     *
     * @throws HTTPServerException thrown by the implementation object 
     * if the service cannot handle the request.
     *
     */
    void service(HTTPRequestMessage request, HTTPResponseMessage response)
             throws HTTPServerException;

}
