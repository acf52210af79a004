package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.DriverInvalidFormatException;

import java.io.Serializable;

/**
 * MMSAddress represents MMS Address in the form specified in the Multimedia
 * Messaging Service Message Transfer Protocol documentation. It can allow
 * PLMN,IPV4,IPV6 and E-mail address types.
 */
public class MMSAddress implements Serializable {
 /**
  * Type codes returned by getType; only PLMN, IPv4 and IPv6 get a label in toString.
  */
 public static final byte ADDRESS_TYPE_UNKNOWN= 0;
 public static final byte ADDRESS_TYPE_PLMN= 1;
 public static final byte ADDRESS_TYPE_IPV4= 2;
 public static final byte ADDRESS_TYPE_IPV6= 3;
 public static final byte ADDRESS_TYPE_EMAIL= 4;

 private static final String TYPE_PLMN_LABEL="/TYPE=PLMN";
 private static final String TYPE_IPV4_LABEL="/TYPE=IPv4";
 private static final String TYPE_IPV6_LABEL="/TYPE=IPv6";

 private byte m_type=ADDRESS_TYPE_EMAIL;
 private String m_address="";


 /**
  * Constructor creates the basic addresses with the type specified. The
  * user must make sure that the address provided as url parameter is
  * valid. This can check with Utility class methods.
  * @param aType type of the address.
  * @param aAddress the address value from the user.
  * @throws DriverException
  */
 public MMSAddress(byte aType,String aAddress) throws DriverException {
    // No check of aType or of the address format. A null aAddress throws NullPointerException on
    // trim.
    m_address=aAddress.trim();
   m_type=aType;
 }

 /**
  * Constructor parses the string and splits it into it's basic type
  * this provides better checking on the given address.
  * <p>
  * A string on one of the following forms is required:
  * "sip-telephone-number/TYPE=PLMN" for PLMN addresses(cell phone number)
  * "IP-Address/TYPE=IPv4 for IPV4 address type.
  * "IP-Address/TYPE=IPv6 for IPV6 address type.
  * 
  * direct E-mail address for e-mail address type.
  * @param aAddress the address in form specified above. this provides the needed
  *        checking to the address.
  * @throws DriverException if the type label is none of PLMN, IPv4, IPv6
  */
 public MMSAddress(String aAddress) throws DriverException{
    //set the default to type to unknown
    byte type= ADDRESS_TYPE_UNKNOWN;
    // Index of the first '/', or -1 when the string has no type label.
    int sep=0;
    String address=null;
    
    //need to trim the aAddress to get rid of any whitespaces.
    //
    aAddress=aAddress.trim();
    address=aAddress;// in return it can be same as aAddress but newly
                     // constructed.

    if ((sep=aAddress.indexOf('/')) != -1 ){
     // The address is everything before the first '/'. For example "12345/TYPE=PLMN" gives "12345"
     // with type PLMN.
     address=aAddress.substring(0,sep);
     /* The address has a type label which can be one of PLMN, IPv4, IPv6.
     */
     if (aAddress.endsWith("PLMN"))
      type=ADDRESS_TYPE_PLMN;
     else{
      // The type comes from how the whole string ends, not from an exact match of the label after
      // '/'.
      if (aAddress.endsWith("IPv4"))
       type=ADDRESS_TYPE_IPV4;
      else
       if (aAddress.endsWith("IPv6"))
        type=ADDRESS_TYPE_IPV6;
       else
        throw new DriverInvalidFormatException("Unknown address type. None"+
                                               " of PLMN, IPV4, IPV6 form.");
     }
    }else{
      /**
       * Here we can assume it's an e-mail address only but just
       * to make sure.
       **/
        int at=address.indexOf('@');
        // Without a '/' the type is EMAIL only when an '@' is present; otherwise it stays UNKNOWN.
        if (at != -1)
          type=ADDRESS_TYPE_EMAIL;
    }
    m_address=address;
    m_type=type;
 }

 /**
  * get the address as String
  * @return String address
  */
 public String getAddress(){
   return this.m_address;
 }

 /**
  * get the byte indicating the type of this address
  * @return byte type of this address
  */
 public byte getType(){
  return this.m_type;
 }


 /**
  * Method returns the address in String format.
  * @return String the address including the address type
  */
 public String toString(){
   // Labelled types are written back in the "/TYPE=..." form that the parsing constructor reads.
   // EMAIL and UNKNOWN addresses are returned bare.
   switch (m_type){
    case ADDRESS_TYPE_PLMN:{ return new StringBuffer().append(m_address).append(TYPE_PLMN_LABEL).toString(); }
    case ADDRESS_TYPE_IPV4:{ return new StringBuffer().append(m_address).append(TYPE_IPV4_LABEL).toString(); }
    case ADDRESS_TYPE_IPV6:{ return new StringBuffer().append(m_address).append(TYPE_IPV6_LABEL).toString(); }
    default:{ return m_address;}
   }
 }


 //end of the MMSAddress class
}
