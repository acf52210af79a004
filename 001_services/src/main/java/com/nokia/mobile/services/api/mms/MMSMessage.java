package com.nokia.mobile.services.api.mms;

import java.io.Serializable;
import java.util.Date;

/**
* MMS message interface. The MMS Messages are bulidt using converstion patent
* represented by MMSMessage to contain all MIME body parts of the multipart message.
* Each Mime body part is represented by MimePart basic object of the hierarchy.
*/
public interface MMSMessage extends MimePart, Serializable{
   /** message is just created. Nothing is done with it */
   byte CREATED_STATE=0;
   /** message status(ID) has been set. It indicates that a message has been received.*/
   byte ID_ASSIGNED_STATE=1;
   /** message has been sent.*/
   byte SENT_STATE=2;
   /** message has been delivered to it's recipient.*/
   byte DELIVERED_STATE=3;
   /** message has been received. */
   byte RECEIVED_STATE=4;
   /** in the error state */
   byte ERROR_STATE=5;
   /**
    * add single recipient to message
    * @param aTo MMSAddress to be added.
    **/
   void addTO(MMSAddress aTo);


	/**
	 * get the sender (FROM) of the message. If no address is found null is
	 * returned;
	 * 
	 * @return MMSAddress address of the message. null if no address is found
	 */
	MMSAddress getFROM();

	/**
	 * get the CC recipients of this message.
	 * 
	 * @return MMSAddress[] address of the message. null if no address is found
	 */
	public MMSAddress[] getCC();

	  /**
	   * get the TO recipients of this message.
	   * @return MMSAddress[] address of the message. null if no address is found
	   */
	  public MMSAddress[] getTO();

  /**
   * set the FROM address of this message.
   * @param aFrom MMSAddress with which to set the param.
   */
  public void setFROM(MMSAddress aFrom);

   /**
    * set the TO address of this message. All earlier TO addresses are removed if
    * exists.
    * @param aTo MMSAddress with which to set the param.
    */
   public void setTO(MMSAddress aTo);

   /**
    * set the CC addresses of this message. All earlier CC addresses are
   * removed if exists.
    * @param aCc MMSAddress with which to set the param.
    */
   public void setCC(MMSAddress aCc);

      /**
    * set the BCC addresses of this message. All earlier BCC addresses are
   * removed if exists.
    * @param aBc MMSAddress with which to set the param.
    */
   void setBCC(MMSAddress aBc);

   /**
    * set the subject of the message.
    * @param aStr String value of the header to be set
    */
   void setSubject(String aStr);

   /**
    * Set the subject of this message. Set subjects value according to given
    * charset encoding.
    * @param aStr String value of the header to be set.
    * @param aCharEnc char encoding of the string.
    */
   void setSubject(String aStr, String aCharEnc);

   /**
    * get the subject of the message.
    * @return String value of the header to be set.
    */
   String getSubject();

  /**
    * set the date of the sending the message. Introduced in MM7-specs if user
    * wants to set the sent date by himself.
    * @param aDate Date when the message has been sent.
    */
   void setSentDate(Date aDate);

   /**
    * get the sending date of this message.
    * @return Date from Sent-Date field or null if not found
    */
   Date getSentDate();


   /**
    * get the received date. Only value provided in header "Date" is returned.
    * This value should only be used if needed. Date is locks refering to local
    * MMSC or MMSC for receipt is returned.
    * @return Date date if found among headers.
    */
   Date getReceivedDate();

   /**
    * add the CC address of this message.
    * @param aCs MMSAddress to be added to CC address list.
    */
   public void addCC(MMSAddress aCs);

  /**
   * add BCC address of this message.
   * @param aBc MMSAddress to be added to BCC address list.
   */
   void addBCC(MMSAddress aBc);

   /**
	 * get the BCC recipients of this message.
	 * 
	 * @return MMSAddress[] address of the message. null if no address is found
	 */
	public MMSAddress[] getBCC();


   /**
    * set the ID of the message. If it already set then nothing is done.
    * @param aID new ID provided by the MMSC server.
    */
   void setID(String aID);

   /**
    * get the id of the message if there is one. the id of the message is
    * provided after the message has been sent succesfully or embeded in
    * MessageReceivedEvent object.
    * @return ID provided by MMSC or null if not exists
    */
   String getID();


   /**
    * get the date of message expiration.
    * @return Date of the expiration of this MM7Message.
    */
   Date getExpiryDate();

   /**
    * set the expiry date of this message.
    * @param aExp date after which read-req-report should not be send.
    */
   void setExpiryDate(Date aExp);

   /**
    * Sets the date when the message is guaranteed to be delivered. According
    * to MM7 specs this is not guaranteed because MMSC can use Read-Reply
    * if set to be used must use this value if available.
    * @param aDel Date until this message should be.
    */
   void setDeliveryDate(Date aDel);

   /**
    * get the latest date this message should have been delivered.
    * @return Date
    */
   Date getDeliveryDate();

   /**
    * set the X-Mms-Delivery-Report value to yes/no satisfy this value
    * according to MM7 specs.
    * @param aReportFlag X-Mms-Delivery-Report header value "yes/no" for
    *                    delivery report
    */
   void setDeliveryReportFlag(boolean aReportFlag);

   /**
    * Get the set flag for the request of the delivery report. This value is
    * either read from the X-Mms-Delivery-Report header field or just returned
    * if exists.
    * @return boolean true if there is set.
    */
   boolean getDeliveryReportFlag();

   /**
    * set the read-reply flag field of the message to yes/no according to MM7
    * specs.
    * @param aReportFlag  "yes/no" flag
    */
   void setReadReportFlag(boolean aReportFlag);

   /**
    * get the value of the read-report value. If set the sender of the message
    * has set this either true or failse
    * @return true if report is requested
    */
   boolean getReadReportFlag();

   /**
    * set the priority of this message. Priority could be either in:
    * High, Normal and low format.
    * @param aPri priority of the message.
    */
   void setPriority(String aPri);

   /**
    * get the priority of the message from the header field.
    * @return String Priority of format "Normal, High, Low";
    */
   String getPriority();


   /**
    * set the message class of this message. if already set the value is
    * overriten
    * @param aClass Personal, Advertisement, Informational, Auto
    */
   void setMessageClass(String aClass);


   /**
    * get the message class of the message
    * @return "Personal, Advertisement, Informational, Auto"
    */
   String getMessageClass();


   /**
    * get the state parameter
    * @return byte state parameter of MMSMessage
    */
   byte getState();

   /**
    * set the state of the message.
    *
   * @param aState MMSMessage state to be set
   */
   void setState(byte aState);

 /**
  * get the status indicator of the MMS message. Status is set by the parts
  * which handle messages. It can be for example MMSDriver or actual MMSC
  * server.
  * @return String Message status.
  */
 String getStatus();

   /**
    * set the status indicator of the message. it is set by parts handling the
    * messages. Calling setState method does not set the status automatically
    * but instead the status is explicitely set with calling this mthod after
    * setState.
    * @param aStatus String status of MMSMessage it can be anything set for the
    *                message by any of the parts handling it.
    */
   void setStatus(String aStatus);


   /***
    * Returns message size.
    **/
   int getSize();

   /**
    * get the content of the MM7Message or PresentationID field set.
    * This method returns either MultipartMimeContent -object containing
    * set of <code>MimePart</code> elements associated with this
    * <code>MMSMessage</code>.
    * Note: A null is also tolarated if no content is set for this MM7Message.
    *
    * @return MultipartMimeContent containing the set content.
    */
   MultipartMimeContent getMultipart();

   /**
    * set the present-id of this message.
    * @param aID Presentation id.
    */
   void setPresentationId(String aID);


   /**
    * get the presentation id header field value
    * @return String present-id value
    */
   String getPresentationId();


   //end of MMSMessage
}
