/*
 * Tests the static converters between the API's MMSAddress and strings and the generated MM7
 * types, in both directions. It also tests MM7Utils.prepareResponseStatus and
 * MM7Constants.isSuccess. Inputs with no MM7 form go through refused, which fails the test unless
 * the call throws DriverException.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.driver.mms.mm7.ObjectConverter.MM7ToMMSApiConverter;
import com.nokia.mobile.services.driver.mms.mm7.ObjectConverter.MMSApiToMM7Converter;
import com.nokia.mobile.services.driver.mms.mm7.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.PriorityType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ResponseStatusType;

import java.math.BigInteger;

import org.junit.Test;

/** The rules the MM7 jobs rest on: the object converters both ways, and the response status. */
public class MM7ConvertersTest
{
    @Test
    public void addressesAndValuesConvertBothWays() throws Exception
    {
        // The /TYPE=PLMN suffix makes the address a number, and the suffix is not part of the
        // stored value; no RFC 2822 address is set alongside it.
        MultiAddressType number = MMSApiToMM7Converter.MMSAddressToMultiAddressType(new MMSAddress("+3584/TYPE=PLMN"));
        assertEquals("+3584", number.getNumber(0).getValue());
        assertNull(number.getRFC2822Address());
        // An address without a type suffix that contains @ becomes an RFC 2822 address, with no
        // number.
        AddressType mail = MMSApiToMM7Converter.MMSAddressToAddressType(new MMSAddress("a@b.c"));
        assertEquals("a@b.c", mail.getRFC2822Address().getValue());
        assertNull(mail.getNumber());
        // A null array converts to null rather than to an empty array.
        assertNull(MMSApiToMM7Converter.MMSAddressesToMultiAddressType(null));
        MultiAddressType[] list = MMSApiToMM7Converter.MMSAddressesToMultiAddressType(
            new MMSAddress[] { new MMSAddress("x@y.z"), new MMSAddress("5/TYPE=PLMN") });
        assertEquals("x@y.z", list[0].getRFC2822Address(0).getValue());
        assertEquals("5", list[1].getNumber(0).getValue());

        MMSAddress back = MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(number);
        assertEquals(MMSAddress.ADDRESS_TYPE_PLMN, back.getType());
        // Converting back restores the PLMN type, and toString puts the suffix on again.
        assertEquals("+3584/TYPE=PLMN", back.toString());
        back = MM7ToMMSApiConverter.AddressTypeToMMSAddress(mail);
        assertEquals(MMSAddress.ADDRESS_TYPE_EMAIL, back.getType());
        assertEquals("a@b.c", back.getAddress());
        assertEquals("5", MM7ToMMSApiConverter.MultiAddressTypesToMMSAddresses(list)[1].getAddress());
        assertNull(MM7ToMMSApiConverter.AddressTypeToMMSAddress(null));

        // assertSame expects the shared constant to be returned, not an equal copy; the exact-case
        // "High" is needed, because "high" is refused below.
        assertSame(PriorityType.High, MMSApiToMM7Converter.StringToPriorityType("High"));
        assertNull(MMSApiToMM7Converter.StringToPriorityType(null));
        assertSame(MessageClassType.Informational, MMSApiToMM7Converter.StringToMessageClassType("Informational"));
        assertSame(ChargedPartyType.Neither, MMSApiToMM7Converter.StringToChargedPartyType("Neither"));
    }

    @Test
    public void whatHasNoMM7FormIsRefused() throws Exception
    {
        // A bare number without a type and an IPv4-typed address both have no MM7 form, in either
        // converter.
        MMSAddress[] unsupported = { new MMSAddress("12345"), new MMSAddress("10.0.0.1/TYPE=IPv4") };
        for (MMSAddress address : unsupported)
        {
            refused(() -> MMSApiToMM7Converter.MMSAddressToMultiAddressType(address));
            refused(() -> MMSApiToMM7Converter.MMSAddressToAddressType(address));
        }
        refused(() -> MMSApiToMM7Converter.StringToPriorityType("high"));
        refused(() -> MMSApiToMM7Converter.StringToMessageClassType("Private"));
        refused(() -> MMSApiToMM7Converter.StringToChargedPartyType("both"));
        // Empty MM7 objects, with neither a number nor an address, cannot be turned back into an
        // MMSAddress.
        refused(() -> MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(new MultiAddressType()));
        refused(() -> MM7ToMMSApiConverter.AddressTypeToMMSAddress(new AddressType()));
        // Code 0 is refused rather than given a text.
        refused(() -> MM7Utils.prepareResponseStatus(0));
    }

    @Test
    public void theResponseStatusCarriesTheCodeAndItsText() throws Exception
    {
        ResponseStatusType status = MM7Utils.prepareResponseStatus(1000);
        // The code is wrapped twice in the generated types, hence the two getValue calls.
        assertEquals(BigInteger.valueOf(1000), status.getStatusCode().getValue().getValue());
        assertEquals("Success", status.getStatusText().getValue());
        // 2002 and 2099 get different texts, so the text is not the same for every code starting
        // with 2.
        assertEquals("Address error", MM7Utils.prepareResponseStatus(2002).getStatusText().getValue());
        assertEquals("Client error", MM7Utils.prepareResponseStatus(2099).getStatusText().getValue());
        assertEquals("Server error", MM7Utils.prepareResponseStatus(5000).getStatusText().getValue());
        assertTrue(MM7Constants.isSuccess(1100));
        assertFalse(MM7Constants.isSuccess(2000));
    }

    /**
     * Unlike Runnable or Supplier, this lets the lambdas throw the checked exceptions the
     * converters declare.
     */
    private interface Call
    {
        Object run() throws Exception;
    }

    /**
     * If the call returns, the test fails with "accepted". Exceptions other than DriverException
     * propagate and fail the test as errors.
     */
    private static void refused(Call call) throws Exception
    {
        try
        {
            call.run();
            fail("accepted");
        }
        catch (DriverException expected)
        {
        }
    }
}
