package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * MimePart is the final class that represent a single content type.
 * Only flat non-multipart parts must be converted to MimeParts and
 * stored in to MultipartMimeContent object as unique parts. To the
 * stored view of MMS message is as a hierarchy in form:
 *
 * MMSMessage<br>
 *      -MultipartMimeContent<br>
 *      -MultipartMimeContent<br>
 *                    *<br>
 *                    *<br>
 *                    *<br>
 *      -MimePart<br>
 *      -MimePart<br>
 *
 * In MMSMessage there are always the headers for MMSMessage level.
 * On the MultipartMimeContent objects are tha headers for that level
 * or where the subtree. On the end most MimePart objects there are
 * always the contents and the very basic header values.
 */
public interface MimePart extends Serializable{

  /** new content type that indicates that the MimePart is the
    * instance of MultipartMimeContent */
  String CT_MULTIPART_RELATED="application/vnd.wap.multipart.related";

  /**
   * new content type that indicates that the MimePart is instance
   * of MultipartMimeContent
   */
  String CT_MULTIPART_MIXED="application/vnd.wap.multipart.mixed";

  /**
   * the default char encoding for string conversions in headers.
   */
  String DEFAULT_CHARSET="UTF8";

  /**
    * this method is used to add the headers into the mmsMessage<br>
    * It could either be in MMS message headers or in Mime parts headers.
    * if type of value of header is not string it's added by representing
    * it's rambling part.
    *
   * @param aName name of the header to be set
   * @param aVal value of the header to be set.
   */
  void addHeader(String aName,String aVal);


  /**
    * this method set the value of the header with aName name. If the header
    * with the given name already exists then it is replaced otherwise it
   * will be added.
   *
   * @see addHeader
   * @param aHeaderName name of the header to be set
   * @param aHeaderValue value of the header to be set.
   */
  void setHeader(String aHeaderName,String aHeaderValue);


  /**
   * get all the headers for this part
   *
   * @return Enumeration
   */
  Enumeration getAllHeaders();


  /**
    * get the Content-Type header value. Content-Type always exists as the
    * default type is set if there is none according to the RFC2045.
   *
   * @return String mime type field for Content-Type of this part.
   */
  String getContentType();


  /**
   * get the value of the header with a name.
   * @param aHeaderName name of the header to be retrieved
   * @return String header value.
   */
  String getHeader(String aHeaderName);


  /**
   * typically used to set content to the MimePart. The content can be of
   * sebsype MultipartMimeContent or a simple object instansize to some
   * subtype of text-container class. This method forms the basic content for
   * the content data. It sets the headers according to it.
   *
   * @param aContent Object content to be set for this instance
   * @param aMimeType mime type value of the content set.
   * @exception DriverException if error occurs.
   */
  void setContent(Object aContent,String aMimeType)
                 throws DriverException;


  /**
   * delete all headers having this name.
   * @param aName name of the header to be deleted
   */
  void deleteHeader( String aName);


  /**
  * Get the parent of this part. Typically MultipartMimeContent is always
  * the parent of MimePart and the same way MMSMessage(message instance) is
  * the parent of the MultipartMimeContent. If this MimePart has initialised
   * but not added to the MMSMessage yet or the parent of this part has been
  * removed from the MMSMessages body structure, then this methid returns null.
  *
   * @return MimePart parent of this MimePart null can be returned
   */
  MimePart getParent();


  /**
  * set the parent of this MimePart.
  *
   * @param aParent new parent reference of this MimePart
   */
  void setParent(MimePart aParent);

  /**
   * get the content of this MimePart. If the MimePart content is basic content
   * a String object is returned containing the String fetched of the content
   * byte[] or pure String. On the other hand if the MimePart is
   * MultipartMimePart then MultipartMimeContent is returned.
   *
   * @return Object the content of this MimePart.
   */
  Object getContent();

  /**
 * get the value of Content-ID header field.
   * @return String value of Content-ID header field or null if not found
   */
  String getContentID();


  /**
    * returns the Content-Transfer-Encoding value for the part.
    *
   * @return String varying between 7/8/binary.
   */
  String getEncoding();


  /**
  * sets the Content-Transfer-Encoding value. This header is very important
  * in the MIME context.
  *
   * @param aEncoding new encoding representation value.
   */
  void setEncoding(String aEncoding);


  /**
  * get the value of Content-Language header field. If not found then null is
  * returned.
  *
   * @return String value of Content-Language header field or null if not found
   */
  String getContentLanguage();

  /**
 * set the value of Content-Language header field. Add if not already
 * exists
   *
   * @param aStr new language string
   */
  void setContentLanguage(String aStr);


  /**
   * set the ContentID value. The value is replaced
   * @param aStr String Content-ID value
   */
  void setContentID(String aStr);

  /**
 * set the content type of this MimePart change it's Content-Type header
   * @param aType Content-Type
   */
  void setContentType(String aType);

  /**
   * get the size of the MimePart contents
   * @return int size if known otherwise -1;
   * @exception DriverException if error is encoutered
   */
  int getSize() throws DriverException;

  /**
  * folowing method returns all headers having the same name
  *
   * @param aName name of the headers to be returned
   * @return String[] contains the header values for header with name requested.
   */
  String[] getHeaders(String aName);

  /**
  * returns Enumeration of all the names of the headers that are set in the
  * message.
   *
   * @return Enumeration containing String elements of that contain the name
   *         of the headers. Empty iteration if no headers found
   */
  Enumeration getAllHeaderNames();


  /**
  * set the new character encoding for the MimePart.
   * @param aEnc char encoding to be set.
   * @throws DriverException
   */
  void setCharEncoding(String aEnc) throws DriverException;

  /**
 * get the char encoding of the MimePart. Char encoding is null if not
   * set and is indicated with "charset" parameter value of Content-Type header.
   *
   * @return charenc true char encoding of the MimePart
   */
  String getCharEncoding();

  /**
 * set new Content-Location or if already exists update it's value
   * @param aContentLocation new value for Content-Location header
   */
  void setContentLocation(String aContentLocation);

  /**
   * get the Content-Location header of this MimePart
   * @return String content location of this header or null if not set
   */
  String getContentLocation();

  // end of MimePart
}
