package com.nokia.mobile.services.driver.common.http;

/**
 * Header names and request methods shared as string constants. Implementing classes inherit them
 * without qualification.
 */
public interface HTTPConstants {
    /**
     * Method tokens are upper case, because HTTP method names are case-sensitive.
     */
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";
    /**
     * Specified the encodings applied to the representation message body and
     * the order in which they applied.
     */
    String HDR_CONTENT_ENCODING = "Content-Encoding";
    /**
     * Indicates the length of the representation data.
     */
    String HDR_CONTENT_LENGTH = "Content-Length";
    /**
     * Value may indicate the media-type/MIME type, the character set and the
     * content language.
     */
    String HDR_CONTENT_TYPE = "Content-Type";
    /**
     * Indicates a URL that is explicitly associated with the entity body
     * when the latter rapresents something other than the resource identified
     * by the request URL.
     */
    String HDR_CONTENT_LOCATION = "Content-Location";
}
