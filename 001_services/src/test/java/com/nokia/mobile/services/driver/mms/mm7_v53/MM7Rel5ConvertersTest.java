/*
 * Checks the REL-5 converters between MMS API addresses and values and the generated MM7 types in
 * both directions, the texts MM7Utils.prepareResponseStatus gives to int codes, and how
 * TransactionIDHandler echoes the TransactionID. The handler test builds Axis contexts with
 * request, runs both request legs before either response leg, then drives each response through
 * respond. refused wraps every case that must end in a DriverException.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.driver.mms.mm7_v53.ObjectConverter.MM7ToMMSApiConverter;
import com.nokia.mobile.services.driver.mms.mm7_v53.ObjectConverter.MMSApiToMM7Converter;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.AddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ChargedPartyType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MessageClassType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType_Number;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MultiAddressType_RFC2822Address;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.PriorityType;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.ResponseStatusType;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The REL-5 package's own rules: its object converters both ways, int status codes, and the
 * TransactionID that one handler instance keeps for each exchange.
 */
public class MM7Rel5ConvertersTest
{
    @Test
    public void addressesAndValuesConvertBothWays() throws Exception
    {
        // The /TYPE=PLMN suffix is dropped, so only "+3584" is kept as the number, and no e-mail
        // address is set beside it.
        MultiAddressType number = MMSApiToMM7Converter.MMSAddressToMultiAddressType(new MMSAddress("+3584/TYPE=PLMN"));
        assertEquals("+3584", number.getNumber(0).getValue());
        assertNull(number.getRFC2822Address());
        AddressType mail = MMSApiToMM7Converter.MMSAddressToAddressType(new MMSAddress("a@b.c"));
        assertEquals("a@b.c", mail.getRFC2822Address().getValue());
        // A null array gives null, not an empty array.
        assertNull(MMSApiToMM7Converter.MMSAddressesToMultiAddressType(null));
        assertEquals("x@y.z", MMSApiToMM7Converter.MMSAddressesToMultiAddressType(
            new MMSAddress[] { new MMSAddress("x@y.z") })[0].getRFC2822Address(0).getValue());

        // Back to the API: a number wins over an e-mail address, and only the first of each counts.
        MultiAddressType both = new MultiAddressType();
        both.setRFC2822Address(new MultiAddressType_RFC2822Address[] { new MultiAddressType_RFC2822Address("m@n.o") });
        // Two numbers are given so that "6" shows later items are dropped.
        both.setNumber(new MultiAddressType_Number[] { new MultiAddressType_Number("5"), new MultiAddressType_Number("6") });
        MMSAddress back = MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(both);
        assertEquals(MMSAddress.ADDRESS_TYPE_PLMN, back.getType());
        assertEquals("5", back.getAddress());
        back = MM7ToMMSApiConverter.AddressTypeToMMSAddress(mail);
        assertEquals(MMSAddress.ADDRESS_TYPE_EMAIL, back.getType());
        assertEquals("a@b.c", back.getAddress());
        // Each MultiAddressType yields one MMSAddress: both holds three addresses but still counts
        // once, giving 2.
        assertEquals(2, MM7ToMMSApiConverter.MultiAddressTypesToMMSAddresses(new MultiAddressType[] { number, both }).length);

        // Names match the enum values exactly, so "low" below is refused while "Low" is accepted.
        assertSame(PriorityType.Low, MMSApiToMM7Converter.StringToPriorityType("Low"));
        assertNull(MMSApiToMM7Converter.StringToMessageClassType(null));
        assertSame(MessageClassType.Auto, MMSApiToMM7Converter.StringToMessageClassType("Auto"));
        assertSame(ChargedPartyType.Recipient, MMSApiToMM7Converter.StringToChargedPartyType("Recipient"));

        // A bare digit string with no TYPE suffix is refused, while the PLMN-typed number above is
        // accepted.
        refused(() -> MMSApiToMM7Converter.MMSAddressToMultiAddressType(new MMSAddress("12345")));
        // An IPv4-typed address has no AddressType form here and ends in DriverException.
        refused(() -> MMSApiToMM7Converter.MMSAddressToAddressType(new MMSAddress("10.0.0.1/TYPE=IPv4")));
        refused(() -> MMSApiToMM7Converter.StringToPriorityType("low"));
        refused(() -> MMSApiToMM7Converter.StringToMessageClassType("Private"));
        refused(() -> MMSApiToMM7Converter.StringToChargedPartyType("both"));
        // An address type with neither a number nor an e-mail address set has nothing to convert
        // and is refused.
        refused(() -> MM7ToMMSApiConverter.MultiAddressTypeToMMSAddress(new MultiAddressType()));
        refused(() -> MM7ToMMSApiConverter.AddressTypeToMMSAddress(new AddressType()));
    }

    @Test
    public void theResponseStatusCarriesAnIntCodeAndItsText() throws Exception
    {
        // The code sits two wrappers deep, so the int is read with getValue().getValue().
        ResponseStatusType status = MM7Utils.prepareResponseStatus(1000);
        assertEquals(1000, status.getStatusCode().getValue().getValue());
        assertEquals("Success", status.getStatusText().getValue());
        assertEquals("Validation error", MM7Utils.prepareResponseStatus(4004).getStatusText().getValue());
        // Codes that are not exact class values, such as 4004 and 2099, still get a text.
        assertEquals("Client error", MM7Utils.prepareResponseStatus(2099).getStatusText().getValue());
        // Unlike REL-6, no code is refused: one outside 1000..4999 keeps its number with the text of 3000.
        status = MM7Utils.prepareResponseStatus(0);
        assertEquals(0, status.getStatusCode().getValue().getValue());
        assertEquals("Server error", status.getStatusText().getValue());
    }

    @Test
    public void oneHandlerEchoesToEachExchangeItsOwnTransactionID() throws Exception
    {
        // A single handler serves every exchange, so it must keep each exchange's ID apart rather
        // than hold only the latest one.
        TransactionIDHandler handler = new TransactionIDHandler();
        // The server with an empty provider exists only so that MessageContext can be built.
        AxisServer server = new AxisServer(new SimpleProvider());
        MessageContext first = request(server, "t-1");
        handler.invoke(first);
        MessageContext second = request(server, "t-2");
        handler.invoke(second);
        // Both requests have passed before any response, so a handler that kept only the last ID
        // would answer "t-2" here.
        assertEquals("t-1", respond(handler, first));
        assertEquals("t-2", respond(handler, second));
        try
        {
            // With no header the request leg itself fails with an AxisFault.
            handler.invoke(request(server, null));
            fail("a request without TransactionID was taken");
        }
        catch (AxisFault expected)
        {
        }
    }

    /**
     * Builds a request-leg context; a null ID leaves the TransactionID header out entirely.
     */
    private static MessageContext request(AxisServer server, String transactionID) throws Exception
    {
        SOAPEnvelope envelope = new SOAPEnvelope();
        if (transactionID != null)
            envelope.addHeader(new SOAPHeaderElement(MM7Constants.MM7_NAMESPACE_URI, "TransactionID", transactionID));
        MessageContext context = new MessageContext(server);
        context.setRequestMessage(new Message(envelope));
        return context;
    }

    private static String respond(TransactionIDHandler handler, MessageContext context) throws Exception
    {
        context.setResponseMessage(new Message(new SOAPEnvelope()));
        // Marking the context past its pivot makes the same invoke act as the response leg and add
        // the header.
        context.setPastPivot(true);
        handler.invoke(context);
        // The header is looked up in the MM7 namespace, accepting any actor.
        return context.getResponseMessage().getSOAPEnvelope()
            .getHeaderByName(MM7Constants.MM7_NAMESPACE_URI, "TransactionID", true).getValue();
    }

    private static void refused(ThrowingRunnable call)
    {
        // Only DriverException passes; any other exception, or none, fails the test.
        assertThrows(DriverException.class, call);
    }
}
