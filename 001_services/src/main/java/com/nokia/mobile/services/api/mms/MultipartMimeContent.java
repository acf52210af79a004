package com.nokia.mobile.services.api.mms;

import java.io.Serializable;

/**
 * Mutlipart Mime content is the structured content body to be applied by the
 * MMSMessage. This class is introduced in this MM7 because of simplified
 * handling of multipart Mime messages and Mime type results.
 *
 * @see MMSMessage
 */
public class MultipartMimeContent implements Serializable{

  /** contents of this content holder */
  private MimePart[] m_MimeParts;

  /** presentationId field */
  private String m_PresentationId;


  /**
 * get the MimePart at index
   *
   * @param aIndex location of the MimePart requested
   * @return the MimePart if located null if not located.
   */
  public MimePart getBodyPart(int aIndex){
    // An out-of-range index or an empty container gives null rather than an exception.
    if (m_MimeParts==null || aIndex<0 || aIndex>=m_MimeParts.length)
      return null;

    return m_MimeParts[aIndex];
  }

  /**
  * get the mime part whose Content-ID or, failing that, Content-Location
  * equals the specified parameter.
   *
   * @param aID label of the content to be retrieved.
   * @return MimePart MimePart associated with the content id if exists null otherwise.
   */
  public MimePart getBodyPart(String aID){
    MimePart foundMimePart=null;
 
    if (m_MimeParts == null || aID == null)
      return null;
    // Each part is checked for Content-ID first and then Content-Location. An earlier part
    // matching by location wins over a later part matching by ID.
    for (int i = 0; i < m_MimeParts.length && foundMimePart == null; i++)
    {
      String currCID = m_MimeParts[i].getContentID();
      if (aID.equals(currCID))
    	  foundMimePart = m_MimeParts[i];
      else{
       String currCL=m_MimeParts[i].getContentLocation();
       if (aID.equals(currCL)){
        foundMimePart=m_MimeParts[i];
       }
      }
    }

    return foundMimePart;

  }


  /**
  * add MimePart to this MultipartMimeContent.
   *
   * @param aPart MimePart to be added
   */
  public void addPart(MimePart aPart){
    if (m_MimeParts==null){
      m_MimeParts=new MimePart[1];
      m_MimeParts[0]=aPart;
    }else{
      // The array grows by exactly one per add, and each add copies every existing part. Insertion
      // order is the index order.
      MimePart[] newTable=new MimePart[m_MimeParts.length+1];
      System.arraycopy(m_MimeParts,0,newTable,0,m_MimeParts.length);
      newTable[m_MimeParts.length]=aPart;
      m_MimeParts=newTable;
    }

  }


  /**
  * get the number of contained mime parts
  * @return int count of parts in this content.
   */
  public int getSize(){
    // An empty container reports 0.
    if (m_MimeParts==null)
      return 0;

    return m_MimeParts.length;
  }


  /**
   * get the present-id field value of this multipart set from headers
   * of the multipart parent.
   * @return String present-id value
   *
   */
  public String getPresentationId(){
    return m_PresentationId;
  }

  /**
  * set the presentation-id field.
   * @param aPID value of presentation-id field.
   */
  public void setPresentationId(String aPID){
   m_PresentationId=aPID;
  }


  // end of the MultipartMimeContent
}
