package com.nokia.mobile.services.driver.common.wsi.axis;

/**
 * Resolves name of the target service for specified request URL.
 */
public interface AxisTargetServiceResolver {
    
    /**
     * Resolves service name for specified request context.
     *
     * @param path A URL path indicating the request set to service.
     *
     * @return String that represents service name that should handle
     *         the specified request path.
     */
    public String resolveServiceName(String path);
}
