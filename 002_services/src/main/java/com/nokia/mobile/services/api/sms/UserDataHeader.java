package com.nokia.mobile.services.api.sms;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Structure of Information elements-
 *
 *  There may be several Information Elements in the Header.
 *  The structure defined by the Values of the first octets of the
 *  Information Element Identifier are as follows.
 *
 *  Bits
 *  8   7   6   5   4   3   2   1
 *  0   0   0   0   0   0   0   0 -> Concatenated Short Messages
 *  0   0   0   0   0   0   0   1 -> Special SMS Indication
 *  1   0   0   0   x   x   x   x -> Srvice Center Specific Addressing Scheme
 *  1   xxxxx                     -> Reserved
 *  0   xxxxx                     -> Reserved
 *
 *  The Information Element Length follow the IEI in bytes and
 *  indicates the length of the Information element Data.
 */
public class UserDataHeader
    implements Serializable
{
    /**
     * Holds the IEs in the order they were parsed or added. getBytes writes them out in this same
     * order, and getIE and setIE index into it.
     */
    private Vector m_informationElements = new Vector();

    /**
     * Concatenated Short Message header
     */
    public static class ConcatenatedSMS
        extends InformationElement
    {
        /**
         * Offsets into m_data. The value constructor sizes it at three octets: reference, total,
         * segment.
         */
        private static final int INDEX_REF_NUMBER = 0;
        private static final int INDEX_TOTAL_SEGMENTS = 1;
        private static final int INDEX_SEGMENT = 2;

        /**
         * Get the reference number for this
         * set of Concatenated Short Messages.
         *
         * @return The reference.
         */
        public int getRefNo()
        {
            // getInt reads the octet as unsigned, so a stored 0xC8 comes back as 200, not -56.
            return getInt(m_data[INDEX_REF_NUMBER]);
        }

        /**
         * Set the reference number for this
         * set of Concatenated Short Messages.
         *
         * @param aValue The number to be set.
         */
        public void setRefNo(int aValue)
        {
            // Only the low 8 bits are kept, so values outside 0..255 wrap; 300 is stored as 44.
            m_data[INDEX_REF_NUMBER] = (byte)aValue;
        }

        /**
         * Get the total number of SMS to be sent/received.
         * In the set of Concatenated Short Messages.
         *
         * @return The total number.
         */
        public int getTotalSegments()
        {
            return getInt(m_data[INDEX_TOTAL_SEGMENTS]);
        }

        /*
         * Set the total number of SMS to be sent/received.
         * In the set of Concatenated Short Messages.
         *
         * @param aValue The total number to be set.
         */
        public void setTotalSegments(int aValue)
        {
            m_data[INDEX_TOTAL_SEGMENTS] = (byte)aValue;
        }

        /**
         * Get the current segment number.
         * In the set of Concatenated Short Messages.
         *
         * @return The Concatenated Short message
         *         seqment number.
         */
        public int getSegment()
        {
            return getInt(m_data[INDEX_SEGMENT]);
        }

        /**
         * Set the current segment number.
         * In the set of Concatenated Short Messages.
         *
         * @param aValue The segment number to be set.
         */
        public void setSegment(int aValue)
        {
            m_data[INDEX_SEGMENT] = (byte)aValue;
        }

        /**
         * Constructor for this kind of Information Element.
         *
         * @param aRefNumbber The reference number.
         * @param aTotalSegments The total number of Short messages.
         * @param aSegment The actual segment Number
         *                 in the Concatenated Short Messages.
         */
        public ConcatenatedSMS(int aRefNumbber,
                               int aTotalSegments,
                               int aSegment)
        {
            // 0 is the Concatenated Short Messages identifier from the class header table, and the
            // parser maps identifier 0 back to this class.
            super((byte)0);
            // The array must exist before the setters below write into it.
            m_data = new byte[3];
            setRefNo(aRefNumbber);
            setTotalSegments(aTotalSegments);
            setSegment(aSegment);
        }

        /**
         * Create the Information Element with
         * bytes from the byte table at the given
         * offset.
         *
         * @param aByteTable The byte container.
         * @param anOffset The position in the byte container.
         */
        public ConcatenatedSMS(byte[] aByteTable,
                               int anOffset)
        {
            // The UserDataHeader parser calls this only when the IE's length octet is at least 3.
            super(aByteTable, anOffset);
        }

        /**
         * Get the String representation of this Information Element.
         * @return the textual representation.
         */
        public String toString()
        {
            return new StringBuffer()
                       .append(super.toString())
                       .append(",refNumber=")
                       .append(getRefNo())
                       .append(",totalSegments=")
                       .append(getTotalSegments())
                       .append(",segement=")
                       .append(getSegment()).toString();
        }
    }

    /**
     * Special SMS Indication Information Element
     *
     * 10 10 1011 Voice Message Waiting (Voice Message Waiting)
     * 10 10 0111 Fax Message Waiting (Facsimile Message Waiting)
     * 10 10 0100 Electronic Mail Message Waiting (Electronic Mail Message Waiting)
     * 10 10 0110 Other Message Waiting
     * 10 10 0000 Data Fax
     * 10 10 0101 Computer Message Waiting (G3 Fax)
     * 10 10 0010 Pager
     * 10 10 0011 Computer Message Waiting (in class 0)
     * 01 10 0010 Erase Voice Message Waiting
     * 01 10 0110 Erase Facsimile message Waiting
     * 01 10 0100 Erase Email Waiting
     * 01 10 0001 Erase other waiting extended message types
     *            (Other message waiting - extended message Indication
     *             type in single part short message)
     */
    public static class SpecialSMSMessageIndication
        extends InformationElement
    {
        /**
         * Octet 0 is type and storage and octet 1 is the count. The value constructor allocates
         * exactly these two octets.
         */
        private static final int INDEX_MESSAGE_TYPE_AND_STORAGE = 0;
        private static final int INDEX_MESSAGE_COUNT = 1;

        /**
         * Get the Message type and storage indication.
         *
         * The format of the octet are:
         *
         * +7654321
         * Bit 7:
         * 0: Address Information in IE indicates station
         *     to be notified of waiting messages.
         * 1: Address Information in IE indicates station
         *    to be sending messages waiting.
         *
         * Bit 6: -Reserved
         *
         * Bit 5-0: Message indication type.
         *
         * @return The message type and storage location
         *         as an int.
         */
        public int getMessageTypeAndStorage()
        {
            return getInt(m_data[INDEX_MESSAGE_TYPE_AND_STORAGE]);
        }

        /**
         * Set the Message type and storage indication.
         *
         * The format of the int are:
         *
         * +7654321
         * Bit 7:
         * 0: Address Information in IE indicates station
         *     to be notified of waiting messages.
         * 1: Address Information in IE indicates station
         *    to be sending messages waiting.
         *
         * Bit 6: -Reserved
         *
         * Bit 5-0: Message indication type.
         *
         * @param aValue The message type and storage location
         *               as an int.
         */
        public void setMessageTypeAndStorage(int aValue)
        {
            // Stored as one octet; bits of aValue above bit 7 are dropped.
            m_data[INDEX_MESSAGE_TYPE_AND_STORAGE] = (byte)aValue;
        }

        /**
         * Set the message Count
         *
         * @param aValue The message count.
         */
        public void setMessageCoount(int aValue)
        {
            m_data[INDEX_MESSAGE_COUNT] = (byte)aValue;
        }

        /**
         * Get the message Count
         *
         * @return The message count.
         */
        public int getMessageCoount()
        {
            return getInt(m_data[INDEX_MESSAGE_COUNT]);
        }

        /**
         * Created a Special SMS Indication Information Element.
         *
         * @param aMessageTypeAndStorage The message type and
         *                               storage location.
         * @param aMessageCount The number of meesages.
         */
        public SpecialSMSMessageIndication(int aMessageTypeAndStorage, int aMessageCount)
        {
            // Identifier 1 is Special SMS Indication, per the class header table.
            super((byte)1);
            m_data = new byte[2];
            setMessageTypeAndStorage(aMessageTypeAndStorage);
            setMessageCoount(aMessageCount);
        }

        /**
         * Constuct a Special SMS Indication Information Element
         * from a byte table/buffer.
         *
         * @param aByteTable
         * @param anOffset
         */
        public SpecialSMSMessageIndication(byte[] aByteTable,
                                           int anOffset)
        {
            // The UserDataHeader parser calls this only when the length octet is at least 2.
            super(aByteTable, anOffset);
        }

        /**
         * Get the String representation of this IE.
         *
         * @return the textual representation.
         */
        public String toString()
        {
            return new StringBuffer()
                       .append(super.toString())
                       .append(",message_type_and_storage=")
                       .append(getMessageTypeAndStorage())
                       .append(",message_count=")
                       .append(getMessageCoount()).toString();
        }
    }

    /**
     * Application Ports
     * 8-bit address scheme.
     */
    public static class ApplicationPortAddressing8Scheme
        extends InformationElement
    {
        /**
         * Each port is a single octet, so a port is limited to 0..255 and larger values wrap when
         * set.
         */
        private static final int INDEX_DESTINATION_PORT = 0;
        private static final int INDEX_ORIGINATOR_PORT = 1;

        /**
         * Get the Destination Port number.
         *
         * @return the destination port number.
         */
        public int getDestinationPort()
        {
            return getInt(m_data[INDEX_DESTINATION_PORT]);
        }

        /**
         * Set the Destination Port number.
         *
         * @param aValue The destination port number.
         */
        public void setDestinationPort(int aValue)
        {
            m_data[INDEX_DESTINATION_PORT] = (byte)aValue;
        }

        /**
         * Get the Orginator Port number.
         *
         * @return The Orginator Port number.
         */
        public int getOriginatorPort()
        {
            return getInt(m_data[INDEX_ORIGINATOR_PORT]);
        }

        /**
         * Set the Orginator Port number.
         *
         * @param aValue The Orginator Port number.
         */
        public void setOriginatorPort(int aValue)
        {
            m_data[INDEX_ORIGINATOR_PORT] = (byte)aValue;
        }

        /**
         * Constructor for creating a Application Port Addressing IE.
         *
         * @param aDestinationPort The desination port number.
         * @param anOrginatorPort The originato port number.
         */
        public ApplicationPortAddressing8Scheme(int aDestinationPort,
                                                int anOrginatorPort)
        {
            // Identifier 4; the parser maps 4 back to this class when the length octet is at least
            // 2.
            super((byte)4);
            m_data = new byte[2];
            setDestinationPort(aDestinationPort);
            setOriginatorPort(anOrginatorPort);
        }

        /**
         * Constructor for creating a Application Port Addressing IE
         * from a buffer/byte table.
         *
         * @param aByteTable A array of bytes.
         * @param anOffset  The position in the byte container.
         */
        public ApplicationPortAddressing8Scheme(byte[] aByteTable,
                                                int anOffset)
        {
            super(aByteTable, anOffset);
        }

        /**
         * Get the String representation of this IE.
         *
         * @return the textual representation.
         */
        public String toString()
        {
            return new StringBuffer()
                       .append(super.toString())
                       .append(",destinationPort=")
                       .append(getDestinationPort())
                       .append(",originatorPort=")
                       .append(getOriginatorPort()).toString();
        }
    }

    /**
     * Application Ports
     * 16-bit address scheme.
     */
    public static class ApplicationPortAddressing16Scheme
        extends InformationElement
    {
        /**
         * Each port takes two octets, most significant first: destination at 0..1, originator at
         * 2..3.
         */
        private static final int INDEX_DESTINATION_PORT = 0;
        private static final int INDEX_ORIGINATOR_PORT = 2;

        /**
         * Get the Destination Port number.
         *
         * @return the destination port number.
         */
        public int getDestinationPort()
        {
            // Big-endian read. Octets 0x1F, 0x90 give (31 << 8) | 144 = 8080. The masking in
            // getInt keeps 0x90 from being sign-extended into the result.
            return (getInt(m_data[INDEX_DESTINATION_PORT+0]) << 8 |
                    getInt(m_data[INDEX_DESTINATION_PORT+1]));
        }

        /**
         * Set the Destination Port number.
         *
         * @param aValue The destination port number.
         */
        public void setDestinationPort(int aValue)
        {
            // Only the low 16 bits of aValue are kept; 8080 is written as 0x1F, then 0x90.
            m_data[INDEX_DESTINATION_PORT+0] =
                (byte)((aValue >> 8) & 0xFF);
            m_data[INDEX_DESTINATION_PORT+1] =
                (byte)(aValue & 0xFF);
        }

        /**
         * Get the Orginator Port number.
         *
         * @return The Orginator Port number.
         */
        public int getOriginatorPort()
        {
            return (getInt(m_data[INDEX_ORIGINATOR_PORT+0]) << 8 |
                    getInt(m_data[INDEX_ORIGINATOR_PORT+1]));
        }

        /**
         * Set the Orginator Port number.
         *
         * @param aValue The Orginator Port number.
         */
        public void setOriginatorPort(int aValue)
        {
            m_data[INDEX_ORIGINATOR_PORT+0] =
                (byte)((aValue >> 8) & 0xFF);
            m_data[INDEX_ORIGINATOR_PORT+1] = (byte)(aValue & 0xFF);
        }

        /**
         * Constructor for creating a Application Port Addressing IE.
         *
         * @param aDestinationPort The desination port number.
         * @param aOrginatorPort The originato port number.
         */
        public ApplicationPortAddressing16Scheme(int aDestinationPort,
                                                 int aOrginatorPort)
        {
            // Identifier 5. The data is four octets, two per port, and the parser needs a length
            // octet of at least 4.
            super((byte)5);
            m_data = new byte[4];
            setDestinationPort(aDestinationPort);
            setOriginatorPort(aOrginatorPort);
        }

        /**
         * Constructor for creating a Application Port Addressing IE
         * from a buffer/byte table.
         *
         * @param aByteTable A array of bytes.
         * @param anOffset The position in the byte container.
         */
        public ApplicationPortAddressing16Scheme(byte[] aByteTable,
                                                 int anOffset)
        {
            super(aByteTable, anOffset);
        }

        /**
         * Get the String representation of this IE.
         * @return the textual representation.
         */
        public String toString()
        {
            return new StringBuffer()
                       .append(super.toString())
                       .append(",destinationPort=")
                       .append(getDestinationPort())
                       .append(",originatorPort=")
                       .append(getOriginatorPort()).toString();
        }
    }

    /**
     * Get a byte representation of this User Data Header.
     *
     * @return the byte container for this User Data Header.
     */
    public byte[] getBytes()
    {
        // The output is the header length octet followed by each IE's toBytes() output, in list
        // order.
        byte[] result = null;
        // Scratch buffer of 255 octets, the largest size a one-octet length prefix can announce.
        byte[] resultBuffer = new byte[255];
        int bsize = 0x0;
        Iterator it = m_informationElements.iterator();
        while(it.hasNext())
        {
            InformationElement aie = (InformationElement)it.next();
            byte[] tmp = aie.toBytes();
            System.arraycopy(tmp, 0, resultBuffer, bsize, tmp.length);
            bsize+= tmp.length;
        }
        //Prepare the result byte table.
        result = new byte[1 + bsize];
        //The result byte table has the
        //first byte set to the size
        //of the IEs.
        result[0] = (byte)bsize;
        //Copy the IEs to the result.
        System.arraycopy(resultBuffer, 0, result, 1, bsize);
        return result;
    }

    /**
     * Constructs an empty User Data Header.
     */
    public UserDataHeader()
    {
    }

    /**
     * Constructs a User Data Header from the bytes in
     * the byte container.
     *
     * @param aBytes The byte buffer.
     */
    public UserDataHeader(byte[] aBytes)
    {
        // Parsing starts after octet 0, which holds the header length.
        int index = 1;
        InformationElement ie = null;
        //The first byte holds the header length
        int end = 0;
        if (aBytes.length > 0)
        {
            // The clamp keeps a header that claims more octets than were supplied inside aBytes.
            // With 10 octets and a first octet of 20, end is 10, not 21. An empty array gives end
            // 0 and no IEs.
            end = Math.min(aBytes.length, 1 + getInt(aBytes[0]));
        }
        // Example: {5, 0, 3, 7, 2, 1} gives end 6. The IE at 1 has id 0 and length 3, and 1+2+3 =
        // 6 fits, so it becomes ConcatenatedSMS ref 7, total 2, segment 1.
        while(index < end)
        {
            //Each IE needs at least its identifier and length octets,
            //and its data must lie within the header.
            if (index + 1 >= end)
            {
                // A lone identifier octet without a length octet ends parsing and is dropped.
                break;
            }
            // The length octet is read unsigned, 0..255.
            int ieLength = getInt(aBytes[index + 1]);
            if (index + 2 + ieLength > end)
            {
                // An IE whose data would run past end is dropped, along with everything after it.
                // IEs parsed before it are kept.
                break;
            }
            //Potensially, many UDH IEs exit
            switch(aBytes[index])
            {
                case 0x0:
                    // Too short for the three octets ConcatenatedSMS reads, so it is kept as a
                    // generic IE and the typed getters are never used on it.
                    if (ieLength >= 3)
                    {
                        ie = new ConcatenatedSMS(aBytes, index);
                    }
                    else
                    {
                        ie = new InformationElement(aBytes, index);
                    }
                    break;
                case 0x1:
                    // Typed only when both data octets are present; otherwise it is kept as a
                    // generic IE.
                    if (ieLength >= 2)
                    {
                        ie = new SpecialSMSMessageIndication(aBytes, index);
                    }
                    else
                    {
                        ie = new InformationElement(aBytes, index);
                    }
                    break;
                case 0x4:
                    if (ieLength >= 2)
                    {
                        ie = new ApplicationPortAddressing8Scheme(aBytes, index);
                    }
                    else
                    {
                        ie = new InformationElement(aBytes, index);
                    }
                    break;
                case 0x5:
                    // Two octets per port are needed; a shorter IE is kept as a generic IE.
                    if (ieLength >= 4)
                    {
                        ie = new ApplicationPortAddressing16Scheme(aBytes, index);
                    }
                    else
                    {
                        ie = new InformationElement(aBytes, index);
                    }
                    break;
                // Unrecognised identifiers are still stored, so getIECount counts them.
                default:
                    //Do not know what to do with
                    //this type of UDH IE.
                    ie = new InformationElement(aBytes, index);
                    break;
            }
            // Duplicate identifiers are all kept, in wire order.
            m_informationElements.add(ie);
            // Skips the identifier, length and data octets; in the example above, 1 + 2 + 3 moves
            // index to 6 and the loop ends.
            index += 2 + ieLength;
        }
    }

    /**
     * Get the count of Information Elements in this User Data Header.
     *
     * @return the number of IEs
     */
    public int getIECount()
    {
        return m_informationElements.size();
    }

    /**
     * Get the Information Element at the given position.
     * The First Information Element has the index 0
     *
     * @param anIndex The position of the Information Element
     *                to get.
     * @return the Information Element at the requested position.
     */
    public InformationElement getIE(int anIndex)
    {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
        return (InformationElement)m_informationElements.get(anIndex);
    }

    /**
     * Set the Information Element at the given position.
     * The First Information Element has the index 0
     *
     * @param anIndex The position of the Information Element
     *                to set.
     * @param anIE the Information Element.
     */
    public void setIE(int anIndex, InformationElement anIE)
    {
        // Only replaces an existing position; it cannot append, so use addIE for that.
        m_informationElements.set(anIndex, anIE);
    }

    /**
     * Add a Information Element to the User Data Header
     *
     * @param aIE the Information Element to add
     * @return the position in the UDH of the added IE.
     */
    public int addIE(InformationElement aIE)
    {
        // The size before adding is the index the new IE will occupy.
        int result = m_informationElements.size();
        m_informationElements.add(aIE);
        return result;
    }

    /**
     * Get the int value of a byte value.
     * @param aValue value to turn into an int.
     * @return the int value of the aValue.
     */
    private static int getInt(byte aValue)
    {
        // Masks to an unsigned value: (byte)-1 becomes 255.
        return 0xFF & aValue;
    }

    /**
     * Get the String Representation.
     * @return a string representation of this UDH.
     */
    public String toString()
    {
        return m_informationElements.toString();
    }
}
