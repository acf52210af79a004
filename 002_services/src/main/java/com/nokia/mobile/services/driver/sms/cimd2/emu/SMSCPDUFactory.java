package com.nokia.mobile.services.driver.sms.cimd2.emu;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.sms.SMSMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2Constants;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDU;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUFactory;
import com.nokia.mobile.services.driver.sms.cimd2.data.CIMD2PDUParam;
import com.nokia.mobile.services.driver.sms.common.PDUMissingParameterException;
import com.nokia.mobile.services.driver.sms.common.PDUNotSupportedParameterValueException;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.common.encoding.ASCIIUtil;
import com.nokia.mobile.services.driver.sms.common.encoding.DateCodec;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * SMSCPDUFactory class provides creation of SMSC PDUs.
 */
public class SMSCPDUFactory {
    /**
     * Logger used by this class
     */
    private static final Logger m_logger = Logger
            .getLogger(SMSCPDUFactory.class);

    /**
     * Next packet number generator
     */
    private int m_packetNumber = 0;

    /**
     * Last time used for submission of SC timestamp.<br>
     * It is used to avoid generating the same timestamp for PDUs composed too
     * close in time
     */
    private long lastSCTimeUsed = System.currentTimeMillis();

    /**
     * SERVICE_CENTER_ADDRESS address property name
     */
    private String SERVICE_CENTER_ADDRESS = "SERVICE_CENTER_ADDRESS";

    /**
     * Properties used by SMSC
     */
    private Properties m_smscProps = new Properties();

    /**
     * Constructor
     * 
     */
    public SMSCPDUFactory() {
        // Define here which SMSC properties should be set
        m_smscProps.put(SERVICE_CENTER_ADDRESS, "4526267172");
    }

    /**
     * Returns SMSC property
     *
     * @param aKey
     *            property key
     * @return property value
     */
    protected String getProperty(String aKey) {
        // Returns null for a key that was never put, as Properties.getProperty does.
        return m_smscProps.getProperty(aKey);
    }

    /**
     * Gets next packet number for a PDU
     *
     * @return next packet number
     */
    public synchronized int nextPacketNumber() {
        // Synchronized so that concurrent callers never get the same number. The value before the
        // increment is returned, ASCII-encoded by getASCII3Int.
        int result = m_packetNumber;

        // packet numbers are even: 0, 2, 4, ... 254, then wrap around to 0
        m_packetNumber += 2;
        // Example: after 254 comes 256 % 256 = 0, so at most 128 distinct numbers are in use
        // before they repeat.
        m_packetNumber = m_packetNumber % 256;
        return ASCIIUtil.getASCII3Int(result);
    }

    /**
     * Creates PDU for sending SMS message.
     *
     * @param aSMSMessage
     *            SMS message to create PDU from
     * @return SMS PDU of a message
     * @throws DriverException
     *             in case Driver exception occurred
     */
    public Collection createDeliverMessagePDU(SMSMessage aSMSMessage)
            throws DriverException {
        // Create skeleton with other operation ID and then calling
        // CIMD2PDUFactory#createMessagePDU
        CIMD2PDU pdu = new CIMD2PDU(12848,
                nextPacketNumber());

        // 3159600 = Time Stamp
        pdu.addParameter(3159600,
                getSCTimestamp());

        // 3159346 = Protocol Identifier
        int protocolIdent = ASCIIUtil
                .getASCII1Int(0);
        pdu.addParameter(3159346, ASCIIUtil
                .getASCII1IntBytes(protocolIdent));

        // 3159609 = Service Centre Address
        String serviceCenterAddress = getProperty(SERVICE_CENTER_ADDRESS);
        // The constructor always sets this property, but getProperty is protected and an override
        // may return null. In that case the parameter is left out.
        if (serviceCenterAddress != null) {
            pdu.addParameter(3159609,
                    serviceCenterAddress);
        }

        // The skeleton already carries operation id, packet number, timestamp, protocol identifier
        // and, when set, the service centre address. The shared factory completes it from the
        // message.
        return CIMD2PDUFactory.getInstance().createMessagePDU(pdu, aSMSMessage);
    }

    /**
     * Creates delivery status report PDU
     *
     * @param aDestinationAddress
     *            destination address of SMS
     * @param aStatusCode
     *            status code
     * @param aErrorCode
     *            error code. If aErrorCode is negative parameter is not set in
     *            result PDU
     * @param scTimeStamp
     *            deliverance service center time stamp. May be null in which
     *            case an artificial timestamp is generated
     * @return delivery status report PDU
     */
    public CIMD2PDU createDeliveryStatusReportPDU(String aDestinationAddress,
            int aStatusCode, int aErrorCode, Date scTimeStamp) {
        // This PDU is sent unprompted, so it takes a fresh packet number from this factory.
        // Responses instead reuse the request's number.
        CIMD2PDU pdu = new CIMD2PDU(12851,
                nextPacketNumber());

        // add mandatory parameters
        // 3158577 = Destination Address
        pdu.addParameter(new CIMD2PDUParam(
                3158577,
                aDestinationAddress));

        // 3159601 = Status Code
        int statusCodeASCIIInt = ASCIIUtil.getASCIIInt(aStatusCode);
        pdu.addParameter(new CIMD2PDUParam(
                3159601, ASCIIUtil
                        .getASCIIIntBytes(statusCodeASCIIInt)));

        // 3159602 = Error Code
        if (aErrorCode >= 0) {
            // A negative error code leaves the parameter out entirely.
            int errorCodeASCIIInt = ASCIIUtil.getASCIIInt(aErrorCode);
            pdu.addParameter(new CIMD2PDUParam(
                    3159602, ASCIIUtil
                            .getASCIIIntBytes(errorCodeASCIIInt)));
        }

        // 3159600 = Time Stamp
        if (scTimeStamp != null) {
            // A caller-supplied time is formatted as is and does not advance lastSCTimeUsed.
            pdu.addParameter(3159600,
                    getSCTimestamp(scTimeStamp));
        } else {   // deliver timestamp as current time
            // Both this call and the discharge time below go through the generator, so the
            // discharge time is at least one second later than this timestamp.
            pdu.addParameter(3159600, getSCTimestamp());
        }

        // 3159603 = Discharge Time
        pdu.addParameter(3159603,
                getSCTimestamp());

        return pdu;
    }

    /**
     * Creates an error response PDU with general unknown operation id for
     * operation specified in aRequest PDU
     *
     * @param aRequest
     *            request PDU
     * @param aErrorCode
     *            CIMD error code
     * @return PDU
     */
    public CIMD2PDU createGeneralErrorResponse(CIMD2PDU aRequest, int aErrorCode) {
        return createErrorResponse(aRequest,
                14648, aErrorCode);
    }

    /**
     * Creates the generic error PDU which will be sent as a response to the
     * corrupted or unknown CIMD2 request.
     *
     * @param aRequest
     *            original request PDU
     * @param anOperationId
     *            error operation id
     * @param aErrorCode
     *            error code
     * @return errror PDU
     */
    public CIMD2PDU createErrorResponse(CIMD2PDU aRequest, int anOperationId,
            int aErrorCode) {
        // The response echoes the request's packet number so the peer can pair the two.
        CIMD2PDU pdu = new CIMD2PDU(anOperationId, aRequest.getPacketNumber());
        // add parameters required by the PDU here
        int asciiErrorCode = ASCIIUtil.getASCIIInt(aErrorCode);
        byte[] errorCodeData = ASCIIUtil.getASCIIIntBytes(asciiErrorCode);
        CIMD2PDUParam errorCodeParam = new CIMD2PDUParam(
                3747888, errorCodeData);
        pdu.addParameter(errorCodeParam);

        return pdu;
    }

    /**
     * Creates a response PDU for SIO get SMSC request.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for SIO get SMSC request
     * @throws PDUParseException
     *             in case of errors during parsing
     */
    public CIMD2PDU createGetResponse(CIMD2PDU aRequest)
            throws PDUParseException {
        CIMD2PDU pdu = new CIMD2PDU(
                13625, aRequest
                        .getPacketNumber());

        // 3485744 = SIO Property Name
        CIMD2PDUParam param = aRequest
                .getParameter(3485744);

        if (param != null) {
            // verify the parameter string value is valid
            int getValue = 0;
            // Only a three-byte value is packed into an int. Any other length, or no bytes, leaves
            // 0, which never matches and is rejected.
            if (param.getBytes() != null) {
                byte[] bytes = param.getBytes();
                if (bytes.length == 3) {
                    // Bytes are combined most significant first, for example {1, 2, 3} gives
                    // 0x010203 = 66051. This puts the value in the same form as the parameter ids
                    // so it can be compared with one.
                    getValue = (bytes[0] << 16);
                    getValue |= (bytes[1] << 8);
                    getValue |= bytes[2];
                }
            }
            // This is the only property the emulator answers. Its value is always a fresh
            // timestamp.
            if (getValue == 3485745) {
                // 3485745 = Property Value
                pdu.addParameter(3485745, 
                        getSCTimestamp());
            } else {
                String value = null;
                if (param.getBytes() != null) {
                    // Decoded with the platform default charset; used only for the exception text.
                    value = new String(param.getBytes());
                }
                throw new PDUNotSupportedParameterValueException(""
                        + getPDUParamIntValue(3485744),
                        value);
            }
        } else {
            // A missing property name parameter is reported by its decoded parameter number.
            throw new PDUMissingParameterException(""
                    + ASCIIUtil
                            .getASCII3IntValue(3485744));

        }
        return pdu;
    }

    /**
     * Creates a response PDU for SIO set SMSC property
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for SIO set SMSC request
     */
    public CIMD2PDU createSetResponse(CIMD2PDU aRequest) {
        // Set, cancel, alive, login and logout responses carry no parameters, only the echoed
        // packet number.
        CIMD2PDU pdu = new CIMD2PDU(
                13624, aRequest
                        .getPacketNumber());

        return pdu;
    }

    /**
     * Creates a response PDU for SIO cancel property
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for SIO cancel request
     */
    public CIMD2PDU createCancelResponse(CIMD2PDU aRequest) {
        CIMD2PDU pdu = new CIMD2PDU(
                13622, aRequest
                        .getPacketNumber());

        return pdu;
    }

    /**
     * Creates a response PDU for alive request.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for alive request
     */
    public CIMD2PDU createAliveResponse(CIMD2PDU aRequest) {
        CIMD2PDU pdu = new CIMD2PDU(14640,
        		aRequest.getPacketNumber());
        return pdu;
    }

    /**
     * Creates a response PDU for SMS submit request.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for SMS submit request
     */
    public CIMD2PDU createSubmitResponse(CIMD2PDU aRequest) {
        CIMD2PDU pdu = new CIMD2PDU(
                13619, aRequest
                        .getPacketNumber());

        // All destination address parameters of the request are copied into the response
        // unchanged.
        List destAddresses = aRequest
                .getMultiParameter(3158577);
        // With no destination address, an error code is returned in place of the timestamp.
        if (destAddresses.size() != 0) {
            for (Iterator it = destAddresses.iterator(); it.hasNext();) {
                CIMD2PDUParam param = (CIMD2PDUParam) it.next();
                pdu.addParameter(param);
            }

            // 3159600 = Time Stamp
            pdu.addParameter(3159600, getSCTimestamp());
        } else {
            // No destination addresses available
            pdu.addParameter(new CIMD2PDUParam(
                    3747888,
                    CIMD2Constants.ERROR_CODE_300));
        }
        return pdu;
    }

    /**
     * Creates a response PDU for login request.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for login request
     */
    public CIMD2PDU createLoginResponse(CIMD2PDU aRequest) {
        CIMD2PDU pdu = new CIMD2PDU(13617,
        		aRequest.getPacketNumber());
        return pdu;
    }

    /**
     * Creates a response PDU for login request when the login ID is already in
     * use.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @param anErrorCode
     *            error code
     * @return response PDU for login request error
     */
    public CIMD2PDU createLoginErrorResponse(CIMD2PDU aRequest, int anErrorCode) {
        // The error reply keeps the same operation id as a successful login response. The error
        // code and this fixed text tell them apart.
        CIMD2PDU result = createErrorResponse(aRequest,
        		13617, anErrorCode);
        result.addParameter(3747889,
                "Too many users with this login ID");

        return result;
    }

    /**
     * Creates a response PDU for logout request.
     *
     * @param aRequest
     *            PDU request for which response PDU is created
     * @return response PDU for logout request
     */
    public CIMD2PDU createLogoutResponse(CIMD2PDU aRequest) {
        CIMD2PDU pdu = new CIMD2PDU(13618,
        		aRequest.getPacketNumber());
        return pdu;
    }

    /**
     * Converts an ASCII encoded parameter int to its integer value.
     *
     * @param anASCIIInt
     *            parameter ascii value
     * @return integer parameter value
     */
    public static int getPDUParamIntValue(int anASCIIInt) {
        return ASCIIUtil.getASCII3IntValue(anASCIIInt);
    }

    /**
     * Gets SC timestamp based on current time
     *
     * @return SC timestamp based on current time
     */
    public synchronized String getSCTimestamp() {
        // The format below has one-second resolution, so each result is forced at least 1000 ms
        // after the previous one to keep timestamps distinct. Example: last 12:00:00.500, now
        // 12:00:00.800, used 12:00:01.500. Rapid calls run ahead of the clock.
        long newSCTime = System.currentTimeMillis();
        if ((newSCTime - lastSCTimeUsed) < 1000L) {
            newSCTime = lastSCTimeUsed + 1000L;
        }
        lastSCTimeUsed = newSCTime;
        return getSCTimestamp(new Date(newSCTime));
    }

    /**
     * Gets SC timestamp for date aDate
     *
     * @param aDate
     *            date to get timestamp for
     * @return SC timestamp for date aDate
     */
    public String getSCTimestamp(Date aDate) {
        // Twelve digits, two each for year, month, day, hour, minute and second, with no
        // milliseconds.
        String timestamp = DateCodec.getDateAsString(
                "yyMMddHHmmss", aDate);
        return timestamp;
    }
}
