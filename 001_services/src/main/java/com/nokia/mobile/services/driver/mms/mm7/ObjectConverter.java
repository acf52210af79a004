package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MMStatusExtensionType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MmDeliveryStatusType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MmReadStatusType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7.w2j.PriorityType;

/**
 * 
 * This class is to facilitate converting object hierarchy between MM7 spec and the MMS API spec.
 * 
 *
 */
public class ObjectConverter {

	
	private static Logger m_Logger = null;

	/**
	 * 
	 * This is a utility class to facilitate message object hierarchy
	 * between MM7 spec and MMS API spec.
	 * 
	 * MM7 spec format -> MMS API spec format
	 *
	 */
	public static class MM7ToMMSApiConverter {
		
		/**
		 * Utility method for converting an object represents "MultiAddressType" in MM7 spec into an
		 * object represents an address in MMS API spec.
		 * 
		 * @param addressType
		 * The MultiAddressType object represented in MM7 spec
		 * @return 
		 * The MMSAddress object represented in com.nokia.mobile service.api.mms api
		 * @throws 
		 * DriverException - if no supported address type in the object
		 */
		public static MMSAddress MultiAddressTypeToMMSAddress(
				MultiAddressType addressType)
				throws DriverException {
			// A null input gives null rather than an exception, so callers must check the result.
			if(addressType == null) return null;
			MMSAddress mmsAddress = null;
			// A number wins over an RFC 2822 address when both are set, and only the first number
			// in the list is converted; any later entries are dropped.
			if (addressType.getNumber()!=null) {
				mmsAddress = new MMSAddress((byte) 1,
						addressType.getNumber(0).getValue());
			} else if (addressType.getRFC2822Address()!=null) {
				// This branch runs only when there is no number, and again only the first RFC 2822
				// address is used.
				mmsAddress = new MMSAddress((byte) 4,
						addressType.getRFC2822Address(0).getValue());
			} else {
				String comment = "no supported address type in MM7 MultiAddressType object ";
				// The log entry depends on the debug flag, but the exception is thrown either way,
				// so a non-null input never yields null.
				if (DebugFlags.isLogEnabled) {
					getLogger().error(comment);
				}
				throw new DriverException(comment);
			}
			return mmsAddress;
		}

		/**
		 * Utility method for converting an object represents "AddressType" in MM7 spec into an
		 * object represents an address in MMS API spec.
		 * 
		 * @param addressType
		 * The AddressType object represented in MM7 spec
		 * @return 
		 * The MMSAddress object represented in com.nokia.mobile service.api.mms api
		 * @throws 
		 * DriverException - if no supported address type in the object
		 */
		public static MMSAddress AddressTypeToMMSAddress(
				AddressType addressType)
				throws DriverException {
			if(addressType == null) return null;
			MMSAddress mmsAddress = null;
			// Each kind here holds a single value, so no index is needed; a number still takes
			// precedence.
			if (addressType.getNumber()!=null) {
				mmsAddress = new MMSAddress((byte) 1,
						addressType.getNumber().getValue());
			} else if (addressType.getRFC2822Address()!=null) {
				mmsAddress = new MMSAddress((byte) 4,
						addressType.getRFC2822Address().getValue());
			} else {
				String comment = "no supported address type in MM7 AddressType object ";
				if (DebugFlags.isLogEnabled) {
					getLogger().error(comment);
				}
				throw new DriverException(comment);
			}
			return mmsAddress;
		}
		
		/**
		 * Utility method for converting an object represents array of "MultiAddressType" in MM7 spec 
		 * into an object represents an array of address in MMS API spec.
		 * 
		 * @param mm7Addresses
		 * The MultiAddressType objects represented in MM7 spec
		 * @return 
		 * The MMSAddress objects represented in com.nokia.mobile service.api.mms api
		 * @throws DriverException if data is wrong
		 * 
		 */
		public static MMSAddress[] MultiAddressTypesToMMSAddresses(MultiAddressType[] mm7Addresses)
				throws DriverException {
			// The result has the same length and order as the input, and null elements become null
			// entries. A null array throws NullPointerException here.
			MMSAddress[] apiAdresses = new MMSAddress[mm7Addresses.length];
			for (int i=0;i<mm7Addresses.length;i++) {
				apiAdresses[i] = MultiAddressTypeToMMSAddress(mm7Addresses[i]);
			}
			return apiAdresses;
		}

	}

	/**
	 * 
	 * This is a utility class to facilitate message object hierarchy
	 * between MMS API spec and MM7 spec.
	 * 
	 * MMS API spec format -> MM7 spec format 
	 * 
	 *
	 */
	public static class MMSApiToMM7Converter {

		/**
		 * Utility method for converting an address in MMS API spec into a "MultiAddressType" of
		 * MM7 spec holding that one address.
		 * 
		 * @param apiAddress
		 * The MMSAddress object represented in com.nokia.mobile service.api.mms api
		 * @return 
		 * The MultiAddressType object represented in MM7 spec, or null for null
		 * @throws 
		 * DriverException - if the address is neither a number (PLMN) nor an e-mail address
		 */
		public static MultiAddressType MMSAddressToMultiAddressType(MMSAddress apiAddress)
				throws DriverException {
			if (apiAddress == null) return null;
			MultiAddressType mm7Address = new MultiAddressType();
			// Only the types the MM7-to-API direction produces are accepted: 1 and 4.
			switch (apiAddress.getType()) {
				case MMSAddress.ADDRESS_TYPE_EMAIL:
					mm7Address.setRFC2822Address(new MultiAddressType_RFC2822Address[] {
							new MultiAddressType_RFC2822Address(apiAddress.getAddress()) });
					break;
				case MMSAddress.ADDRESS_TYPE_PLMN:
					mm7Address.setNumber(new MultiAddressType_Number[] {
							new MultiAddressType_Number(apiAddress.getAddress()) });
					break;
				default:
					throw failure("unsupported address type: " + apiAddress);
			}
			return mm7Address;
		}

		/**
		 * Utility method for converting an address in MMS API spec into an "AddressType" of MM7
		 * spec.
		 * 
		 * @param apiAddress
		 * The MMSAddress object represented in com.nokia.mobile service.api.mms api
		 * @return 
		 * The AddressType object represented in MM7 spec, or null for null
		 * @throws 
		 * DriverException - if the address is neither a number (PLMN) nor an e-mail address
		 */
		public static AddressType MMSAddressToAddressType(MMSAddress apiAddress)
				throws DriverException {
			if (apiAddress == null) return null;
			AddressType mm7Address = new AddressType();
			switch (apiAddress.getType()) {
				case MMSAddress.ADDRESS_TYPE_EMAIL:
					mm7Address.setRFC2822Address(new AddressType_RFC2822Address(apiAddress.getAddress()));
					break;
				case MMSAddress.ADDRESS_TYPE_PLMN:
					mm7Address.setNumber(new AddressType_Number(apiAddress.getAddress()));
					break;
				default:
					throw failure("unsupported address type: " + apiAddress);
			}
			return mm7Address;
		}

		/**
		 * Converts each address in order; null gives null.
		 * 
		 * @throws DriverException if an address is of an unsupported type
		 */
		public static MultiAddressType[] MMSAddressesToMultiAddressType(MMSAddress[] apiAddresses)
				throws DriverException {
			if (apiAddresses == null) return null;
			MultiAddressType[] mm7Addresses = new MultiAddressType[apiAddresses.length];
			for (int i = 0; i < apiAddresses.length; i++) {
				mm7Addresses[i] = MMSAddressToMultiAddressType(apiAddresses[i]);
			}
			return mm7Addresses;
		}

		/**
		 * Exact, case-sensitive match of Sender, Recipient, Both or Neither.
		 * 
		 * @throws DriverException for any other value
		 */
		public static ChargedPartyType StringToChargedPartyType(String chargedParty)
				throws DriverException {
			try {
				return ChargedPartyType.fromValue(chargedParty);
			} catch (IllegalStateException ex) {
				throw failure("unrecognised charged party type value " + chargedParty);
			}
		}

		/**
		 * Exact, case-sensitive match of Personal, Informational, Advertisement or Auto; null
		 * gives null.
		 * 
		 * @throws DriverException for any other value
		 */
		public static MessageClassType StringToMessageClassType(String messageClass)
				throws DriverException {
			if (messageClass == null) return null;
			try {
				return MessageClassType.fromValue(messageClass);
			} catch (IllegalStateException ex) {
				throw failure("unknown message class " + messageClass);
			}
		}

		/**
		 * Exact, case-sensitive match of High, Normal or Low; null gives null.
		 * 
		 * @throws DriverException for any other value
		 */
		public static PriorityType StringToPriorityType(String priority)
				throws DriverException {
			if (priority == null) return null;
			try {
				return PriorityType.fromValue(priority);
			} catch (IllegalStateException ex) {
				throw failure("unrecognised priority value " + priority);
			}
		}

		private static DriverException failure(String comment) {
			if (DebugFlags.isLogEnabled) {
				getLogger().error(comment);
			}
			return new DriverException(comment);
		}
	}

	/**
	 * The logger is named after this class and made on first use; callers only call it when
	 * logging is enabled.
	 */
	private static Logger getLogger() {
		if (m_Logger == null) {
			m_Logger = Logger.getLogger(ObjectConverter.class.getName());
		}
		return m_Logger;
	}
}
