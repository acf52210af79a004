/*
 * Converts addresses and enumerated string values between the MM7 SOAP types and the internal MMS
 * API types, with one static nested class for each direction. Address conversion maps API type
 * code 1 to the MM7 number form and code 4 to the RFC 2822 form. Any other code, or an MM7 address
 * that has neither form, is logged and raised as a DriverException. The string converters accept
 * only exact, case-sensitive values and throw for anything else. Both directions share one logger,
 * named after the MM7Constants class and fetched only while logging is enabled.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.PriorityType;

/**
 * Converters between MM7 objects and internal API objects.
 * Method names describe the conversion: source type to target type.
 */
public class ObjectConverter {

	public ObjectConverter()
	{
	}

    /**
     * Shared by every converter; it stays null until getLogger runs with logging enabled, and each
     * such call assigns it again.
     */
    private static Logger m_Logger = null;

	public static class MM7ToMMSApiConverter {
    
	  // Address should be converted from:
	  // com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType to
	  // com.nokia.mobile.services.api.mms.MMSAddress
	  // Only the first address of the first supported kind is taken.
		
	  public static MMSAddress MultiAddressTypeToMMSAddress(MultiAddressType addressType) 
	    throws DriverException 
	  {
      // A null input returns null, so optional recipients pass through without an error.
      if (addressType == null) return null;
	    MMSAddress mmsAddress = null;
	    // The number form is checked before the RFC 2822 form, and only element 0 is read: an
	    // address holding three numbers yields one MMSAddress for the first number.
	    if (addressType.getNumber() != null) {
	      mmsAddress = new MMSAddress((byte) 1, addressType.getNumber(0).getValue());
	    } else if (addressType.getRFC2822Address() != null) {
	      mmsAddress = new MMSAddress((byte) 4, addressType.getRFC2822Address(0).getValue());
	    } else {
	      String comment = "no supported address type in MM7 MultiAddressType object ";
	      if (DebugFlags.isLogEnabled) getLogger().error(comment);
	      throw new DriverException(comment);
	    }

      return mmsAddress;	    
	  }

		public static MMSAddress AddressTypeToMMSAddress(AddressType addressType) 
		throws DriverException 
		{
      if (addressType == null) return null;
		    MMSAddress mmsAddress = null;

		    // Same precedence as the multi-address variant, but each form holds a single value
		    // instead of an array.
		    if (addressType.getNumber() != null) {
		      mmsAddress = new MMSAddress((byte) 1, addressType.getNumber().getValue());
		    } else if (addressType.getRFC2822Address() != null) {
		      mmsAddress = new MMSAddress((byte) 4, addressType.getRFC2822Address().getValue());
		    } else {
		      String comment = "no supported address type in MM7 AddressType object ";
		      if (DebugFlags.isLogEnabled) getLogger().error(comment);
		      throw new DriverException(comment);
		    }

		    return mmsAddress; 
		  }

		public static MMSAddress[] MultiAddressTypesToMMSAddresses( MultiAddressType[] mm7Addresses) 
		throws DriverException 
		{
		    // The array must not be null, because its length is read before any check; null
		    // elements become null entries.
		    MMSAddress [] apiAdresses = new MMSAddress[mm7Addresses.length];
	        for (int i = 0; i < mm7Addresses.length; i++)
	            apiAdresses[i] = MultiAddressTypeToMMSAddress(mm7Addresses[i]);

	        return apiAdresses;  
		  }
	}
  
	public static class MMSApiToMM7Converter {

	  	// Address should be converted from:
	  	// com.nokia.mobile.services.api.mms.MMSAddress to
	  	// com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType
	  	// holding a single-element array of the matching address kind.

		public static MultiAddressType MMSAddressToMultiAddressType(MMSAddress apiAddress) 
		throws DriverException 
		{
		  if (apiAddress == null) return null;

		  // The result carries exactly one single-element array of the matching kind, and the
		  // other kind is left unset.
		  MultiAddressType mm7Address = new MultiAddressType();
		  int addressType = apiAddress.getType();

		  // These type codes mirror those written by the MM7-to-API direction, so an address
		  // converted one way and back keeps its kind.
		  switch (addressType) {
		  	case 4:
		  		mm7Address.setRFC2822Address( 
		  			new MultiAddressType_RFC2822Address[] { new MultiAddressType_RFC2822Address( apiAddress.getAddress() ) }
		  		);
		  		break;
		  
		  	case 1:
		  		mm7Address.setNumber(
   					new MultiAddressType_Number[] { new MultiAddressType_Number( apiAddress.getAddress()) }
		  		);
		  		break;
		  		
		  	default:
		  	    // The message names the address value, not the unsupported type code.
		  	    String comment = "unsupported address type: " + apiAddress.getAddress(); 
                if (DebugFlags.isLogEnabled) getLogger().error(comment);
                throw new DriverException(comment);		   
		  }

		  return mm7Address;
		}  
	  
		public static AddressType MMSAddressToAddressType(MMSAddress apiAddress) 
		throws DriverException 
		{
		  if (apiAddress == null) return null;
		    
		  // Builds the single-valued AddressType with the same code mapping as
		  // MMSAddressToMultiAddressType.
		  AddressType mm7Address = new AddressType();
		  int addressType = apiAddress.getType();
		    
		  switch (addressType) {
		  	case 4:
		  		mm7Address.setRFC2822Address( 
		  			new AddressType_RFC2822Address( apiAddress.getAddress() )
		  		);
		  		break;
		  
		  	case 1:
		  		mm7Address.setNumber(
   					new AddressType_Number( apiAddress.getAddress() )
		  		);
		  		break;
		  		
	        default:
              String comment = "unsupported address type: " + apiAddress.getAddress(); 
              if (DebugFlags.isLogEnabled) getLogger().error(comment);
              throw new DriverException(comment);	  		
		  }

		  return mm7Address;
		}

		public static MultiAddressType[] MMSAddressesToMultiAddressType(MMSAddress[] apiAddresses) 
		throws DriverException 
		{
		    // A null array returns null, and each null element stays null through
		    // MMSAddressToMultiAddressType.
		    if (apiAddresses == null) return null;
	        MultiAddressType[] mm7Addresses = new MultiAddressType[apiAddresses.length];

	        for (int i = 0; i < apiAddresses.length; i++)
	            mm7Addresses[i] = MMSAddressToMultiAddressType(apiAddresses[i]);

	        return mm7Addresses;  	
	    }

		public static ChargedPartyType StringToChargedPartyType(String chargedParty) 
		throws DriverException 
		{
		  ChargedPartyType cpt = null;

		  // There is no null guard here, so the caller must pass a non-null string, or equals
		  // throws NullPointerException; "Sender" maps to ChargedPartyType.Sender, while "sender"
		  // throws DriverException.
		  if (chargedParty.equals("Both")) cpt = ChargedPartyType.Both;
		  else if (chargedParty.equals("Neither")) cpt = ChargedPartyType.Neither;
		  else if (chargedParty.equals("Recipient")) cpt = ChargedPartyType.Recipient;
		  else if (chargedParty.equals("Sender")) cpt = ChargedPartyType.Sender;
		  else {
		      String comment = "unrecoginsed charged party type value "+ chargedParty;
              if (DebugFlags.isLogEnabled) getLogger().error(comment);		            
		      throw new DriverException(comment);
		  }

		  return cpt;
		}

		  public static MessageClassType StringToMessageClassType(String messageClass) 
		  throws DriverException 
		  {
		    // A null class returns null; matching is case-sensitive, so "Auto" converts but "auto"
		    // throws.
		    if (messageClass == null) return null;
		    MessageClassType mct = null;

		    if (messageClass.equals("Advertisement")) mct = MessageClassType.Advertisement;
		    else if (messageClass.equals("Auto")) mct = MessageClassType.Auto;
		    else if (messageClass.equals("Informational")) mct = MessageClassType.Informational;
		    else if (messageClass.equals("Personal")) mct = MessageClassType.Personal;
		    else {
		      String comment = "unknown message class " + messageClass;
		      if (DebugFlags.isLogEnabled) getLogger().error(comment);
		      throw new DriverException(comment);
		    }
		    return mct;
		  }

		public static PriorityType StringToPriorityType(String priority) 
		throws DriverException 
		{
			if (priority == null) return null;
		    PriorityType pt = null;

		    // For example, "Normal" gives PriorityType.Normal, while "normal" or "Urgent" falls
		    // through and throws DriverException.
		    if (priority.equals("High")) pt = PriorityType.High;
		    else if (priority.equals("Normal")) pt = PriorityType.Normal;
		    else if (priority.equals("Low")) pt = PriorityType.Low;
		    else {
			      String comment = "unrecoginsed priority value " + priority;
			      if (DebugFlags.isLogEnabled) getLogger().error(comment);		            
			      throw new DriverException(comment);
			  }

		    return pt;
		}	

	}
  
    /**
     * Caches the MM7Constants class after the first enabled getLogger call, so the class lookup
     * runs only once.
     */
    static Class mm7ConstantsClass;
    
    /**
     * Returns null when logging is disabled, which is why every caller checks
     * DebugFlags.isLogEnabled before using the result.
     */
    private static Logger getLogger() {
      if (DebugFlags.isLogEnabled) {
        m_Logger = Logger.getLogger( (mm7ConstantsClass == null ?
          (mm7ConstantsClass = loadClass("com.nokia.mobile.services.driver.mms.mm7_v53.MM7Constants")) : mm7ConstantsClass).getName());
      }
      return m_Logger;              
    }


  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so getLogger and the
   * converters need no extra throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
