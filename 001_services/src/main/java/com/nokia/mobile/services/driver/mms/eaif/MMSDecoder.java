/*
 * Turns a binary-encoded MMS message held in a byte array into an MMSMessage: first the header
 * fields, then, for send requests, the parts of a multipart body. All the reader methods share one
 * cursor, m_i, into the input array m_In. Each reader starts at the cursor and leaves it on the
 * first byte after what it consumed, so the order of calls has to follow the order of bytes in the
 * input. setMessage, or the byte-array constructor, must run first to install the buffer and reset
 * the cursor. decodeHeader then walks header fields until it meets the content type, and
 * decodeBody continues from where the header stopped.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MimePart;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.api.mms.util.MimeContentType;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * This class decodes binary encoded MMS messages into an MMSMessage
 * object
 */
public class MMSDecoder implements IMMConstants {

    /**
     * Static, so every constructor call reassigns the one shared instance; it is only created when
     * logging is enabled, and every use below is guarded by the same flag.
     */
    private static Logger m_logger = null;

    /**
     * Message being filled; created in setMessage when the caller passes null, and handed out by
     * getMessage only once the header has been decoded.
     */
    private MMSMessage m_Message = null;

    /**
     * Container attached to the message as its content in setMessage; readMMBodyMultiPart appends
     * each decoded part to it.
     */
    private MultipartMimeContent m_MultipartMimeContent = null;

    /**
     * Shared read cursor into m_In; every reader advances it, and setMessage puts it back to 0.
     */
    private int m_i = 0;

    private boolean m_bMultipartRelated = false;

    /**
     * True once setMessage has installed a buffer; decodeHeader throws while it is false.
     */
    private boolean m_bMessageAvailable = false;

    /**
     * Set after a header pass; decodeBody and getMessage both depend on it.
     */
    private boolean m_bHeaderDecoded = false;

    /**
     * Charset name taken from the charset parameter of the last content type parsed; the next body
     * part built takes it and clears it, so it applies to that one part only.
     */
    private String m_charset = null;

    /**
     * Input buffer that the readers index directly; reading past its end throws
     * ArrayIndexOutOfBoundsException out of the decode methods.
     */
    private byte[] m_In;

    private WspMimeTypeTable m_WspMimeTypeTable = new WspMimeTypeTable();

    /**
     * Fetches the logger only when logging is enabled, because all logging calls below are guarded
     * by that flag.
     */
    public MMSDecoder() {
        if (DebugFlags.isLogEnabled) {
        	m_logger = Logger.getLogger("com.nokia.mobile.services.driver.mms.eaif.MMSDecoder");
        }
    }

    /**
     * Reads aLength octets as a big-endian unsigned number, the first octet most significant: the
     * loop runs from the last octet back to the first while the weight grows by 256. Example:
     * length 2 with octets 01 02 gives 2*1 + 1*256 = 258. Callers pass a raw signed length byte,
     * which is why a negative length is clamped to zero.
     */
    private long readMultipleByteInt(int aLength) // Long-integer (short-length
                                                  // uintvar)
    {
        long value = 0;

        if (aLength < 0) {
            aLength = 0;
        }

        int start = m_i;
        int end = m_i + aLength - 1;

        int weight = 1;

        // read all octets from end to start
        for (int i = end; i >= start; i--) {
            int bv = unsignedByte(m_In[i]);

            value += bv * weight;
            weight = weight * 256;
        }

        // Leaves the cursor just past the last octet; with a length of 0, end is m_i - 1, so the
        // cursor does not move and the result is 0.
        m_i = end + 1;

        return value;
    }

    // Text-string:MMS Encapsulation Sect 8.4.2.1

    private String readTextString() // Text-string
    {
        // Reads octets up to a zero terminator, mapping each one to a char in the range 0 to 255,
        // and consumes the terminator as well.
        StringBuffer str = new StringBuffer("");

        // jump over the Quote (7FH) if present
        if (m_In[m_i] == 127 && m_In.length > m_i + 1 && m_In[m_i + 1] < 0) {
            m_i++; // shift further to avoid retrieval of undesired string
                   // terminator
        }

        // No length limit here; the loop runs until it finds a zero octet in the buffer.
        while (m_In[m_i] != 0) {
            str.append((char) unsignedByte(m_In[m_i++]));
        }

        m_i++; // let's skip the last zero content-byte

        return str.toString();
    }

    // Quoted-string MMS Encapsulation Sect 8.4.2.1

    private String readQuotedString() // Quoted-string
    {
        // Skips one leading double quote (34), then copies octets as chars; because bytes are
        // signed, the loop stops on a zero or on any octet of 0x80 or more.
        StringBuffer str = new StringBuffer("");

        // jump over the double quote if present
        if (m_In[m_i] == 34) {
            m_i++;
        }

        while (m_In[m_i] > 0) {
            str.append((char) m_In[m_i++]);
        }

        // Whichever octet stopped the loop is consumed here.
        m_i++; // let's skip the last zero content-byte

        return str.toString();
    }

    // Encoded-string-value
    private String[] readEncodedString() {

        // Returns a pair holding the decoded text and the charset name used; the name is null for
        // the plain text form, and the text stays null if the charset cannot be decoded.
        int valueLength, charsetCode, nextHeaderIx;

        String[] result = new String[2];

        int bv = unsignedByte(m_In[m_i]);

        String enc;

        // A first octet of 32 or more starts a plain text string; anything lower is a value-length
        // prefix followed by a charset and the text.
        if (bv >= 32) { // Text-string
            result[0] = readTextString();
            result[1] = null;
        } else {
            valueLength = readValueLength();
            // Fixes the end of the whole value right after its length, so the cursor can be placed
            // there at the end whatever was decoded in between.
            nextHeaderIx = m_i + valueLength; // predict position of next header
            // Char-set
            charsetCode = unsignedByte(m_In[m_i++]);

            // With the high bit set, the charset is a one-octet short integer held in the low 7
            // bits, e.g. 0xEA gives 0x6A. Otherwise this octet is taken as a length and the next
            // two octets form a 16-bit code, e.g. 02 07 EA gives 0x07EA.
            if ((charsetCode & 0x80) > 0) {
                charsetCode &= 0x7f;
            } else {
                charsetCode = unsignedByte(m_In[m_i++]);
                charsetCode = (charsetCode << 8)
                        | (unsignedByte(m_In[m_i++]));
            }

            // Maps the numeric code to a JVM charset name; an unknown code gives null, which falls
            // back to UTF8.
            enc = WspCharsetTable.getJVMCharsetNameByWspCode(charsetCode);

            if (enc == null) {
                // fall back to the default charset
                enc = "UTF8";
            }

            // Same quote skip as in readTextString, with no bounds check on the look-ahead.
            if (m_In[m_i] == 127 && m_In[m_i + 1] < 0) {
                m_i++; // shift further to avoid retrieval of undesired string
                       // terminator
            }

            try {
                // The length excludes the terminating zero octet. Example: value-length 6, charset
                // octet EA, then "abcd" and a zero. After the length octet m_i is p, so
                // nextHeaderIx is p+6; after the charset m_i is p+1, giving 6-1-1 = 4 chars,
                // "abcd".
                result[0] = new String(m_In, m_i, nextHeaderIx - m_i - 1, enc);
                result[1] = enc;
            } catch (Exception ex) {
                if (DebugFlags.isLogEnabled) {
                    m_logger.error("Not supported text ecoding : " + ex);
                }
            }

            // Jumping to the predicted end skips the terminator and any octets that were not
            // consumed, even when decoding failed.
            m_i = nextHeaderIx; // 1 extra octet
                                // (END_STRING_CHAR) present
        }

        return result;
    }

    /**
     * Reads a variable-length unsigned integer of 7 bits per octet, where every octet except the
     * last has its high bit set. Example: 81 01 gives count 2; the last octet adds 1*1 and the
     * first adds (0x81 & 0x7F)*128, so the result is 129. A single octet below 128 is returned as
     * it is.
     */
    private int readUintvar() {
        int bv, value = 0;

        bv = unsignedByte(m_In[m_i]);

        if (bv >= 128) {
            boolean flag = true;

            // find out the length of Uintvar
            short count = 0, inc = 0;

            while (flag) {
                // Counts octets up to and including the first one whose high bit is clear.
                flag = (m_In[m_i + count] & 128) == 128;
                count++;
            }

            inc = count; // to incr an outer i-variable
            count--; // index of the last byte

            int weight = 1;
            while (count >= 0) {

                // Works from the last octet back to the first, so each earlier octet weighs 128
                // times more.
                bv = (decodeByte(m_In[m_i + count])) * weight;
                weight *= 0x80;
                value += bv;

                count--;
            }
            m_i += inc; // increment the increase of outer i-variable
        } else {
            value = bv;
            m_i++;
        }

        return value;
    }

    /**
     * The first octet decides the form: 0 to 30 is the length itself, 31 means a uintvar follows
     * (e.g. 1F 81 01 gives 129), and 32 or more yields 0. In every case that first octet is
     * consumed.
     */
    private int readValueLength() {
        int length = 0;
        int temp = unsignedByte(m_In[m_i++]);

        if (temp < 31) {
            length = temp;
        } else if (temp == 31) {
            length = readUintvar();
            if (length < 0) {
                length = 0;
            }
        }
        return length;
    }

    /**
     * Clears the high bit of one octet and looks the code up in the MIME type table, e.g. 0x83
     * looks up code 3; exactly one octet is consumed.
     */
    private String readWellKnownMedia() // Well-known-media, Media-type MMS
                                        // Encapsulation Sect. 8.4.2.24
    {
        String value;

        byte wspcode = decodeByte(m_In[m_i]);

        value = WspMimeTypeTable.getNameByWspCode(wspcode);

        m_i++;

        return value;
    }

    /**
     * Same one-octet lookup as readWellKnownMedia, but in the parameter-name table.
     */
    private String readWellKnownParamName() {
        return WspConverter.getWspParamByNum(decodeByte(m_In[m_i++]));
    }

    // MMS Encapsulation Sect 8.4.2.24

    private String readContentTypeValue() {
        // The first octet chooses one of three forms: 128 or more is a well-known media code, 32
        // to 127 is a text media type, and below 32 is a value length followed by a media type and
        // parameters. Only the third form builds a MimeContentType with parameters; it then
        // returns that object's header value, or the bare media name if the object could not be
        // built.
        int bv = unsignedByte(m_In[m_i]);

        MimeContentType mimeContentType = null;
        String value = "";
        String paramVal = null;

        if (bv >= 128) { // check for well-known-media
            value = readWellKnownMedia();
            return value;
        }

        if (bv >= 32 && bv < 128) { // or text content-type?
            value = readTextString();
            return value;
        }

        if (bv < 32) { // --- 'Value-length Media-type Parameter(s)'
            int valueLength = readValueLength();

            // End of the whole value. The cursor is forced there after the loop, so parameters
            // this code does not understand are skipped; octsRemained counts down as octets are
            // consumed.
            int skipIx = m_i + valueLength;
            int octsRemained = valueLength;
            boolean bParamReading = false;

            String paramName = null;

            // A small state machine: MEDIA runs once, then PARAM and PARAM_VAL alternate until the
            // counted octets run out.
            final int MEDIA = 1;
            final int PARAM = 2;
            final int PARAM_VAL = 3;

            int mode = MEDIA;

            while (octsRemained > 0) {
                bv = unsignedByte(m_In[m_i]);

                switch (mode) {
                case MEDIA:
                    // A media octet below 32 matches neither branch, so nothing is read here, yet
                    // the state still moves on to PARAM.
                    if (bv >= 128) {
                        value = readWellKnownMedia();
                        octsRemained--;

                    } else // text content-type
                    if (bv >= 32 && bv <= 127) {
                        int j = m_i;
                        value = readTextString();
                        octsRemained -= (m_i - j);
                    }
                    mode = PARAM;

                    try {
                        // A DriverException is swallowed; mimeContentType stays null, so the
                        // parameters are not stored and the plain media name is returned.
                        mimeContentType = new MimeContentType(value);
                    } catch (DriverException e) {

                    }
                    break;
                case PARAM:
                    // Only a well-known, high-bit name is read. For any other octet the cursor
                    // stays put and paramName keeps its previous value, yet one octet is still
                    // counted.
                    if (bv >= 128) { // Wsp param

                        paramName = readWellKnownParamName();
                    }

                    octsRemained--;
                    mode = PARAM_VAL;
                    break;

                case PARAM_VAL:

                    // The charset value uses the same one-octet or two-octet form as in
                    // readEncodedString. It is stored in m_charset, so it is both the parameter
                    // value and the charset given to the next body part.
                    if ("charset".equalsIgnoreCase(paramName)) {
                        int b = unsignedByte(m_In[m_i++]);
                        octsRemained--;

                        if ((b & 0x80) > 0) {
                            m_charset = WspCharsetTable
                                    .getJVMCharsetNameByWspCode(b & 0x7f);
                        } else {

                            int b1 = unsignedByte(m_In[m_i++]);
                            b1 = (b1 << 8) | (unsignedByte(m_In[m_i++]));
                            octsRemained -= 2;

                            m_charset = WspCharsetTable
                                    .getJVMCharsetNameByWspCode(b1);
                        }

                        if (m_charset == null) {
                        	if (DebugFlags.isLogEnabled) {
	                            m_logger
	                                    .debug("Unsupported charset encoding by this implementation. Trying to use default [UTF8] instead.");
                        	}

                            // fall back to the default charset
                            m_charset = "UTF8";
                        }
                    	if (DebugFlags.isLogEnabled) {
	                        m_logger
	                                .debug(" Charset encoding used for this content part:"
	                                        + m_charset);
                    	}
                        paramVal = m_charset;

                    } else if ("Start".equalsIgnoreCase(paramName)
                            || "Name".equalsIgnoreCase(paramName)
                            || "Filename".equalsIgnoreCase(paramName)

                    ) {
                        // Start, Name and Filename carry text strings; the octets consumed are
                        // counted from the cursor movement.
                        int j = m_i;

                        paramVal = readTextString();
                        octsRemained -= (m_i - j);

                    } else if ("Type".equalsIgnoreCase(paramName)) {
                        // Well-known-media, text or a value length
                        String type = null;

                        // A Type value can take four forms, told apart by its first octet, which
                        // is read and counted here before the branches.
                        int b = unsignedByte(m_In[m_i++]);
                        octsRemained--;

                        if ((b & 0x80) > 0) {
                            // Steps back so readWellKnownMedia reads the code octet that was just
                            // consumed; the earlier decrement already counts it.
                            m_i--; // step back to the media code
                            value = readWellKnownMedia();

                        } else if (b >= 32 && b <= 127) {
                            // Steps back and undoes the earlier decrement, because the cursor
                            // difference measured below includes this first character again.
                            m_i--; // step back to the first text char
                            octsRemained++;
                            int j = m_i;
                            value = readTextString();
                            octsRemained -= (m_i - j);

                        } else if (b >= 0 && b <= 30) {
                            // For a short length only the counter is reduced; the cursor is not
                            // moved and value keeps what it held.
                            octsRemained -= b;
                        } else if (b == 31) {
                            int j = m_i;
                            b = readUintvar();
                            octsRemained -= (m_i - j);

                        }

                        // value is shared with the media type, so after a Type parameter it holds
                        // the type read here.
                        paramVal = value;

                    } else {
                        // free read to end
                        octsRemained = 0;
                    }

                    // Each parameter is stored after its value is read; for any other name the
                    // loop ends anyway because octsRemained was set to zero, and paramVal holds
                    // whatever it had before.
                    mode = PARAM;
                    if (mimeContentType != null) {
                        mimeContentType.setParameter(paramName, paramVal);
                    }
                    break;
                }
            }
            // Puts the cursor at the end of the value whatever the loop consumed.
            m_i = skipIx;
        }

        return (mimeContentType != null ? mimeContentType.getHeaderValue()
                : value);

    } // readContentTypeValue()

    /**
     * Reads the multipart body from the cursor: an entry count, then for each part a header length
     * and a data length (both uintvars), a content type, optional part headers up to the data, and
     * the data itself. Each part is built as a ContentPart with a default content id of "cid" plus
     * its index, and is then added to m_MultipartMimeContent.
     */
    private void readMMBodyMultiPart() throws DriverException {
        int n = 0;

        int c_headerLen = 0; // uintvar
        int c_dataLen = 0; // uintvar
        String c_type = ""; // Well-known-Media|ContentTypeValue
        String c_id = ""; // Quoted String
        String c_location = "";

        // The count is taken from a single signed octet, so a count octet of 0x80 or more gives a
        // negative number and no parts are read.
        int nEntries = m_In[m_i++]; // MbMultipart-Number of Entries

        while (n < nEntries) {
            MimePart mp = new ContentPart();

            // Part = HeaderLength DataLength ContentType Header{0,} Data
            c_headerLen = readUintvar();
            c_dataLen = readUintvar();
            // Negative lengths, or a header longer than the rest of the input, abort the body with
            // a DriverException.
            if (c_headerLen < 0 || c_dataLen < 0
                    || c_headerLen > m_In.length - m_i) {
                throw new DriverException("Invalid content part length.");
            }
            // predict where the data and the next part begin
            int dataBeginIx = m_i + c_headerLen;
            // Example: with m_i at 10 after both lengths, a header length of 5 and a data length
            // of 100, the data starts at 15 and the next part at 115.
            int nextPartBeginIx = dataBeginIx + c_dataLen;
            // now read content-type
            c_type = readContentTypeValue();

            //c_id = cid0, cid1, cid2 ...
            c_id = "cid" + n;
            // Part headers run from just after the content type up to the predicted data start.
            while (m_i < dataBeginIx) {
                // An octet from 32 to 127 starts a header name written as text; the cursor backs
                // up to read it whole. Content-ID and Content-Location are mapped to the same
                // codes as their binary forms (192 and 142). Any other text name leaves b at its
                // first character, which matches no case, so the default branch jumps to the data.
                int b = unsignedByte(m_In[m_i++]); // look ahead but one
                                                    // octet
                if (b >= 32 && b <= 127) {
                    m_i--;
                    String str = readTextString();
                    if ("Content-ID".equalsIgnoreCase(str)) {
                        b = 192;
                    } else if ("Content-Location".equalsIgnoreCase(str)) {
                        b = 142;
                    }
                }

                switch (b) {

                case 142: // ContentLocationValue
                    c_location = readTextString();
                    if (c_location.length() > 0) {
                        mp.setContentLocation(c_location);
                    }
                    break;

                case 146: // ContentDateValue
                    // One signed length octet followed by a big-endian integer; it is stored as a
                    // decimal string exactly as read.
                    int length = m_In[m_i++];
                    long msecs = readMultipleByteInt(length);
                    mp.addHeader("Date", Long.toString(msecs));
                    break;
                case 174: // InstanceType
                	// The value of this header is skipped by its value length.
                	length = readValueLength();
                	m_i += length;
                	break;
                case 176: // Content-Uri
                    String wapContentUri = readTextString();
                    if (wapContentUri != null && wapContentUri.length() > 0) {
                        mp.addHeader("X-Wap-Content-URI", wapContentUri);
                    }
                    break;

                case 192: // ContentIdValue
                    c_id = readQuotedString();
                    break;

                default: // skip this header field
                    // An unknown header ends header parsing for this part: the cursor jumps to the
                    // data, so later headers of the part are not read.
                    m_i = dataBeginIx;
                    break;
                }

            }

            //Position m_i points to Data-section
            mp.setContentID(c_id);

            // clamp the data length to the available bytes
            if (c_dataLen > m_In.length - dataBeginIx) {
                // Example: with a 200-byte buffer, data starting at 150 and a declared length of
                // 100, only 50 bytes are copied.
                c_dataLen = m_In.length - dataBeginIx;
            }

            byte[] byteContent = new byte[c_dataLen];
            System.arraycopy(m_In, dataBeginIx, byteContent, 0,
                    c_dataLen);

            try {
                // A charset found in the part's content type is applied and then cleared, so it
                // does not carry over to later parts.
                if (m_charset != null) {
                    mp.setCharEncoding(m_charset);
                    m_charset = null;
                }
                // A DriverException from setContent is replaced by a new one with a fixed message.
                mp.setContent(byteContent, c_type);
            } catch (DriverException e) {
                throw new DriverException("Error during setting content.");
            }

            m_MultipartMimeContent.addPart(mp);

            // Moves to the predicted start of the next part, whatever the header loop consumed.
            m_i = nextPartBeginIx;
            n++;

        } // while
    }

    /**
     * Reads header fields from the cursor. Each field starts with a name octet whose high bit is
     * stripped, and the layout of its value depends on that name. The loop stops after the content
     * type field or at the end of the buffer, leaving the cursor where the body begins.
     */
    private void readMMHeader()
    {

        boolean flag_continue = true; // pull up the complete header; stops
                                      // at the content type

        String strVal = null;
        int intVal = 0;
        int valueLength = 00;
        int length = 0;

        String[] parsed = null;

        int token;

        while (flag_continue && m_i < m_In.length) { // ! i < In.length

            // With the high bit cleared, both 0x8C and 0x0C select message type (0x0C), for
            // example.
            byte currentByte = decodeByte(m_In[m_i++]);

            switch (currentByte) {

            case 0x01: // FN_BCC: Encoded-string-value
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_BCC (01)");
                }
                try {
                    parsed = readEncodedString();
                    // A rejected address is logged and skipped; the cursor has already passed the
                    // value, so the next field is read normally.
                    m_Message.addBCC(new MMSAddress(parsed[0]));
                } catch (DriverException e) {
                    if (DebugFlags.isLogEnabled) {
                        m_logger.error("Exception during adding BCC field.");
                    }
                }
                break;

            case 0x02: // FN_CC: Encoded-string-value
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_CC (02)");
                }
                try {
                    parsed = readEncodedString();
                    m_Message.addCC(new MMSAddress(parsed[0]));
                } catch (DriverException e) {
                    if (DebugFlags.isLogEnabled) {
                        m_logger.error("Exception during adding CC field.");
                    }
                }
                break;

            case 0x04: // FN_CONTENT_TYPE
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_CONTENT_TYPE (04)");
                }
                m_Message.setContentType(readContentTypeValue());
                // Content type ends the header pass; the body follows it directly.
                flag_continue = false; // skip the body
                break;

            case 0x05: // FN_DATE: Date-value = Long-Integer seconds
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_DATE (05)");
                }
                // One length octet, then big-endian seconds, scaled to Java milliseconds. Example:
                // 02 01 00 gives 256 s, which is 256000 ms.
                valueLength = m_In[m_i++];
                long msecs = readMultipleByteInt(valueLength) * 1000;
                m_Message.setSentDate(new Date(msecs));
                break;

            case 0x06: // FN_DELIVERY_REPORT: 80H YES,81H NO
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_DELIVERY_REPORT (06)");
                }
                int value = unsignedByte(m_In[m_i++]);

                // Only 0x80 means Yes; any other octet is stored as No.
                strVal = (value == 128) ? "Yes" : "No";
                m_Message.addHeader("X-Mms-Delivery-Report", strVal);
                break;

            case 0x07: // FN_DELIVERY_TIME
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_DELIVERY_TIME (07)");
                }
                // Value length first, then a token: 0x80 means an absolute time in seconds, and
                // 0x81 means seconds relative to now. Any other token leaves the time at 0, giving
                // Date(0).
                valueLength = readValueLength(); // total length of absolute or
                                                 // relative reference in secs.
                token = unsignedByte(m_In[m_i++]);
                long deliveryTime = 0;
                if (token == 128) { // absolute time "80H"
                    int len = m_In[m_i++];
                    deliveryTime = readMultipleByteInt(len) * 1000;
                }

                if (token == 129) { // relative time "81H"
                    // A relative value with a value length above 3 is read as a long integer.
                    // Otherwise one octet is read as a short integer with its high bit cleared.
                    // Example: value length 2 with 81 9E gives 0x1E = 30 s, so now plus 30000 ms.
                    if (valueLength > 3) { // should read only one relative time
                                           // value
                        int len = m_In[m_i++];
                        deliveryTime = readMultipleByteInt(len) * 1000
                                + System.currentTimeMillis();
                    }

                    else { // number of seconds MIN 31 MAX 127

                        int b = (m_In[m_i] & 0xff) & 127;

                        deliveryTime = b * 1000 + System.currentTimeMillis();
                        m_i++;
                    }

                }
                m_Message.setDeliveryDate(new Date(deliveryTime));
                break;

            case 0x08: // FN_EXPIRY: absolute (80) and relative (81) time

                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_EXPIRY (08)");
                }
                // Same layout and the same absolute or relative handling as the delivery time
                // above.
                valueLength = readValueLength(); // total length of absolute or
                                                 // relative reference in secs.
                token = unsignedByte(m_In[m_i++]);
                long expiry = 0;
                if (token == 128) { // absolute time "80H"
                    int len = m_In[m_i++];
                    expiry = readMultipleByteInt(len) * 1000;
                }

                if (token == 129) { // relative time "81H"
                    if (valueLength > 3) { // should read only one relative time
                                           // value
                        int len = m_In[m_i++];
                        expiry = readMultipleByteInt(len) * 1000
                                + System.currentTimeMillis();
                    }

                    else { // number of seconds MAX 127

                        // Short-integer form: the high bit is cleared, so at most 127 seconds are
                        // added to the current time.
                        int b = (m_In[m_i] & 0xff) & 0x7f;

                        expiry = (long) b * 1000 + System.currentTimeMillis();
                        m_i++;
                    }

                }
                m_Message.setExpiryDate(new Date(expiry));
                break;

            case 0x09: // FN_FROM: Address-present-token Encoded-string-value/
                       // Insert-address-token
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_FROM (09)");
                }

                // The value length is read but not used to move the cursor. Token 0x80 means an
                // address follows as an encoded string; any other token consumes only itself and
                // leaves the sender unset.
                valueLength = readValueLength();

                token = unsignedByte(m_In[m_i++]);
                if (token == 128) { // 80H

                    try {
                        parsed = readEncodedString();
                        m_Message.setFROM(new MMSAddress(parsed[0]));
                    } catch (DriverException e) {
                        if (DebugFlags.isLogEnabled) {
                            m_logger.error("Exception during adding FROM field.");
                        }
                    }
                }
                break;

            case 0x0A: // FN_MESSAGE_CLASS: 80H:"Personal",81H:"Advertisement",82H:"Informational",83H:"Auto"
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_MESSAGE_CLASS (0A)");
                }
                strVal = "?";
                // Bytes are signed, so -128 to -125 are the octets 0x80 to 0x83; an unknown octet
                // is stored as "?".
                switch (m_In[m_i++]) {
                case -128: // 80H (unsigned)
                    strVal = "Personal";
                    break;
                case -127: // 81H (unsigned)
                    strVal = "Advertisement";
                    break;
                case -126: // 82H (unsigned)
                    strVal = "Informational";
                    break;
                case -125: // 83H (unsigned)
                    strVal = "Auto";
                    break;
                }
                m_Message.addHeader("X-Mms-Message-Class", strVal);
                break;

            case 0x0B: // FN_MESSAGE_ID
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_MESSAGE_ID (0B)");
                }
                m_Message.addHeader("Message-ID", readTextString());
                break;

            case 0x0C: // FN_MESSAGE_TYPE
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_MESSAGE_TYPE (0C)");
                }
                strVal = "?";
                // This switch reads the octet without advancing; the cursor moves past it after
                // the header is stored.
                switch (m_In[m_i]) {
                case -128: // 80H (unsigned)
                    strVal = "m-send-req";
                    break;
                case -127: // 81H (unsigned)
                    strVal = "m-send-conf";
                    break;
                case -126: // 82H (unsigned)
                    strVal = "m-notification-ind";
                    break;
                case -125: // 83H (unsigned)
                    strVal = "m-notifyresp-ind";
                    break;
                case -124: // 84H (unsigned)
                    strVal = "m-retrieve-conf";
                    break;
                case -123: // 85H (unsigned)
                    strVal = "m-acknowledge-ind";
                    break;
                case -122: // 86H (unsigned)
                    strVal = "m-delivery-ind";
                    break;
                case -121: // 87H (unsigned)
                    strVal = "m-read-rec-ind";
                    break;
                case -120: // 88H (unsigned)
                    strVal = "m-read-orig-ind";
                    break;
                case -119: // 89H (unsigned)
                    strVal = "m-forward-req";
                    break;

                case -118: // 8AH (unsigned)
                    strVal = "m-forward-conf";
                    break;
                }

                m_Message.addHeader("X-Mms-Message-Type", strVal);
                m_i++;
                
                break;

            case 0x0D: // FN_MMS_VERSION
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_MMS_VERSION (0D)");
                }
                // Bits 4 to 6 give the major version and the low four bits give the minor; a minor
                // of 15 means none. Example: 0x92 gives "1.2", and 0x9F gives "1".
                String major = String.valueOf((m_In[m_i] >> 4) & 7);
                byte mr = (byte) (m_In[m_i++] & 15);
                String minor = null;

                if (mr < 15) {
                    minor = String.valueOf(mr);
                }

                if (minor != null) {
                    m_Message.addHeader("X-Mms-MMS-Version", major + "."
                            + minor);
                } else {
                    m_Message.addHeader("X-Mms-MMS-Version", major);
                }

                break;

            case 0x0F: // FN_PRIORITY: 80H: "Low", 81H: "Normal", 82H: "High"
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_PRIORITY (0F)");
                }
                strVal = "?";
                
                switch (m_In[m_i++]) {
                case -128: // 80H (unsigned)
                    strVal = "Low";
                    break;

                case -127: // 81H (unsigned)
                    strVal = "Normal";
                    break;

                case -126: // 82H (unsigned)
                    strVal = "High";
                    break;
                }
                m_Message.addHeader("X-Mms-Priority", strVal);
                break;

            case 0x10: // FN_READ_REPORT: 80H: "Yes", 81H: "No"
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_READ_REPORT (10)");
                }
                intVal = unsignedByte(m_In[m_i++]);
                // Only 0x80 turns the read-report flag on.
                boolean readReport = (intVal == 128);
                m_Message.setReadReportFlag(readReport);
                break;

            case 0x14: // sender visibility: 80H hide
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_STATUS (14)");
                }
                intVal = unsignedByte(m_In[m_i++]);

                // Only 0x80 is stored as Hide; every other octet is stored as Show.
                strVal = (intVal == 128) ? "Hide" : "Show";//sender-visibility
                m_Message.addHeader("X-Mms-Sender-Visibility", strVal);
                break;

            case 0x15: // status
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_STATUS (15)");
                }
                strVal = "?";
                // Read without advancing; the cursor moves past the octet after the header is
                // stored.
                switch (m_In[m_i]) {
                case -128: // 80H (unsigned)
                    strVal = "Expired";
                    break;
                case -127: // 81H (unsigned)
                    strVal = "Retrieved";
                    break;
                case -126: // 82H (unsigned)
                    strVal = "Rejected";
                    break;
                case -125: // 83H (unsigned)
                    strVal = "Deferred";
                    break;
                case -124: // 84H (unsigned)
                    strVal = "Unrecognised";
                    break;
                }
                m_Message.addHeader("X-Mms-Status", strVal);
                m_i++;
                break;

            case 0x16: // FN_SUBJECT: Encoded-string-value
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_SUBJECT (16)");
                }
                parsed = readEncodedString();
                // The charset name is passed along and is null when the subject was a plain text
                // string.
                m_Message.setSubject(parsed[0], parsed[1]);
                break;

            case 0x17: // FN_TO: Encoded-string-value
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_TO (17)");
                }
                try {
                    parsed = readEncodedString();
                    m_Message.addTO(new MMSAddress(parsed[0]));
                } catch (DriverException e) {
                    if (DebugFlags.isLogEnabled) {
                        m_logger.error("Exception during adding TO field.");
                    }
                }
                break;

            case 0x18: // FN_TRANSACTION_ID
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_TRANSACTION_ID (18)");
                }
                m_Message.addHeader("X-Mms-Transaction-ID", readTextString());
                break;

            case 0x19: // FN_RETRIEVE_STATUS

                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_RETRIEVE_STATUS (19)");
                }
                intVal = unsignedByte(m_In[m_i++]);

                switch (intVal) {
                case 128: // 80H
                    strVal = "Ok";
                    break;
                case 192: // C0H
                    strVal = "Error-transient-failure";
                    break;
                case 193: // C1H
                    strVal = "Error-transient-message-not-found";
                    break;
                case 194: // C2H
                    strVal = "Error-transient-network-problem";
                    break;
                case 225: // E1H
                    strVal = "Error-permanent-failure";
                    break;
                case 226: // E2H
                    strVal = "Error-permanent-service-denied";
                    break;
                case 227: // E3H
                    strVal = "Error-permanent-message-not-found";
                    break;
                case 228: // E4H
                    strVal = "Error-permanent-content-unsupported";
                    break;
                default:
                    // Unknown codes are kept as lowercase hex, e.g. 0xC3 becomes "0xc3".
                    strVal = "0x" + Integer.toHexString(intVal);
                }

                m_Message.addHeader("X-Mms-Retrieve-Status", strVal);
                break;

            case 0x1A: // FN_RETRIEVE_TEXT

                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_RETRIEVE_TEXT (1A)");
                }
                // Only the text is kept; the charset name returned with it is dropped.
                parsed = readEncodedString();
                m_Message.addHeader("X-Mms-Retrieve-Text", parsed[0]);
                break;

            case 0x1B: // FN_READ_STATUS: 80H read, 81H deleted without being read
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_READ_STATUS (1B)");
                }
                strVal = "?";
                switch (m_In[m_i++]) {
                case -128:// 80H
                    strVal = "Read";
                    break;
                case -127:// 81H
                    strVal = "Deleted without being read";
                    break;
                }
                m_Message.addHeader("X-Mms-Read-Status", strVal);
                break;

            case 0x1C: // FN_REPLY_CHARGING: 80H Requested 81H requested text only,
                       // 82H accepted, 83H accepted text only
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_REPLY_CHARGING (1C)");
                }
                strVal = "?";
                switch (m_In[m_i++]) {
                case -128:// 80H
                    strVal = "Requested";
                    break;
                case -127:// 81H
                    strVal = "Requested text only";
                    break;
                case -126:// 82H
                    strVal = "Accepted";
                    break;
                case -125:// 83H
                    strVal = "Accepted text only";
                    break;
                }
                m_Message.addHeader("X-Mms-Reply-Charging", strVal);
                break;

            // Date-value; relative or absolute -see expiry/delivery time
            case 0x1D: // FN_REPLY_CHARGING_DEADLINE

                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_REPLY_CHARGING_DEADLINE (1D)");
                }
                // Same layout as delivery time, but the deadline stays in seconds: a relative
                // value is added to the current time divided by 1000. It is stored as a decimal
                // string.
                valueLength = readValueLength(); // total length of absolute or
                                                 // relative reference in secs.
                token = unsignedByte(m_In[m_i++]);
                long chargingDeadline = 0;
                if (token == 128) { // absolute time "80H"
                    int len = m_In[m_i++];
                    chargingDeadline = readMultipleByteInt(len);
                }

                if (token == 129) { // relative time "81H"
                    if (valueLength > 3) { // should read only one relative time
                                           // value
                        int len = m_In[m_i++];
                        chargingDeadline = readMultipleByteInt(len)
                                + (long) System.currentTimeMillis() / 1000;
                    }

                    else { // number of seconds

                        int b = (m_In[m_i] & 0xff) & 0x7f;

                        chargingDeadline = b
                                + (long) System.currentTimeMillis() / 1000;
                        m_i++;
                    }

                }
                m_Message.addHeader("X-Mms-Reply-Charging-Deadline", Long
                        .toString(chargingDeadline));
                break;

            case 0x1E: // FN_REPLY_CHARGING_ID: field name + text-string

                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_REPLY_CHARGING_ID (1E)");
                }
                m_Message.addHeader("X-Mms-Reply-Charging-ID", readTextString());

                break;

            case 0x1F: // FN_REPLY_CHARGING_SIZE: field name + long-integer
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_REPLY_CHARGING_SIZE (1F)");
                }

                // One signed length octet, then a big-endian octet count read by
                // readMultipleByteInt.
                length = m_In[m_i++];
                long numOfOctetsForReplyMM = readMultipleByteInt(length);
                m_Message.addHeader("X-Mms-Reply-Charging-Size", Long
                        .toString(numOfOctetsForReplyMM));
                break;

            case 0x20: // FN_PREVIOUSLY_SENT_BY: Value-length(forwarder-Address +
                       // sequence-num), skipped
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_PREVIOUSLY_SENT_BY (20)");
                }
                // The value is skipped whole by its value length.
                valueLength = readValueLength(); // skip it
                m_i += valueLength;
                break;

            case 0x21: // FN_PREVIOUSLY_SENT_DATE: Value-length(forward-date +
                       // sequence-number), skipped
                if (DebugFlags.isLogEnabled) {
                    m_logger.debug("FN_PREVIOUSLY_SENT_DATE (21)");
                }
                valueLength = readValueLength(); // skip it
                m_i += valueLength;
                break;

            default: // skip the value of an unhandled field
                // Skips a value by the form of its first octet: 128 or more is a one-octet short
                // value, below 32 is a length-prefixed value, and anything else is a
                // zero-terminated text. Example: an unknown field followed by 0x81 skips just that
                // one octet.
                int first = unsignedByte(m_In[m_i]);
                if (first >= 128) {
                    m_i++;
                } else if (first < 32) {
                    valueLength = readValueLength();
                    m_i += valueLength;
                } else {
                    readTextString();
                }
                break;
            }

        } // while

    }

    /**
     * Clears the high bit, e.g. 0x8C becomes 0x0C, which is how codes and short integers are read.
     */
    private byte decodeByte(byte value) {
        return (byte) (value & 0x7f);
    }

    /**
     * Same as value & 0xFF, e.g. -1 becomes 255 and -128 becomes 128.
     */
    private int unsignedByte(byte value) {
        if (value < 0)
            return value + 256;
        else
            return value;
    }

    /**
     * Resets the parser.
     */

    public void reset() {
        // Clears the message, the flags and the buffer, so getMessage returns null and
        // decodeHeader throws until setMessage runs again; the cursor and m_charset are left as
        // they are.
        m_Message = null;

        m_bMultipartRelated = false;
        m_bMessageAvailable = false;
        m_bHeaderDecoded = false;

        m_In = null;
    }

    /**
     * Sets a new message to be parsed by supplying a byte array.
     * 
     * @param buf
     *            The byte array containing the message to be parsed
     * @param aMsg
     *            An instance of the MMSMessage to be filled with data. If you
     *            supply <code>null</code>, then a new MMSMessage is created
     */

    public void setMessage(byte[] buf, MMSMessage aMsg) {
        // With null a new message is created; otherwise the caller's message is filled in place.
        if (aMsg == null) {
            m_Message = new MMSMessageImpl();
        } else {
            m_Message = aMsg;
        }

        try {
            // A fresh container on each call keeps the parts of a previous message out; if it
            // cannot be attached, the failure is logged and setup goes on.
            m_MultipartMimeContent = new MultipartMimeContent();
            m_Message.setContent(m_MultipartMimeContent,
                    "application/vnd.wap.multipart.mixed");
        } catch (Exception ex) {
            if (DebugFlags.isLogEnabled) {
                m_logger.error("Panic error trying to set MultipartMimeContent as content on empty MMSMessage.");
            }
        }

        // Keeps the caller's array by reference, so changes made to it before decoding are seen by
        // the readers.
        m_In = buf;

        // The cursor starts at the first octet; m_bHeaderDecoded is left as it was.
        m_i = 0;
        m_bMessageAvailable = true;
    }

    /**
     * Decodes just the header part of the data. Call getMessage() to retrieve
     * the decoded header.
     * <p>
     * <b>Note: </b> You must call setMessage(byte[] buf, MMSMessage aMsg)
     * before calling this method.
     * 
     * @throws DriverException
     */

    public void decodeHeader() throws DriverException {

        // Only checks that a buffer was set; the pass reads from the current cursor, so a second
        // call continues where the first stopped.
        if (m_bMessageAvailable) {
            readMMHeader();
            m_bHeaderDecoded = true;
        } else {
            throw new DriverException("Message unavailable. You must call "
                + "setMessage(byte[] buf) before calling this method.");
        }
    }

    /**
     * Decodes the multipart body. decodeHeader() must be called first.
     * 
     * @throws DriverException
     */

    public void decodeBody() throws DriverException {
        // The body is read from the current cursor, which the header pass left just after the
        // content type.
        if (!m_bHeaderDecoded) {
            throw new DriverException("You must call decodeHeader() "
                    + "before calling decodeBody()");
        }
        readMMBodyMultiPart();
    }

    /**
     * Decodes the entire message.
     * <p>
     * <b>Note: </b> You must call setMessage(byte[] buf, MMSMessage aMsg)
     * before calling this method.
     * 
     * @throws DriverException
     */

    public void decodeMessage() throws DriverException {
        
    	// When the dump property is "true", the raw input is written to IN<millis>.mms under the
    	// log directory, which defaults to the current directory; write errors are only logged.
    	String deFlag = System.getProperty("nmslib.isDumpEnabled", "false");
    	String deDir = System.getProperty("nmslib.logdir", ".");

    	if (deFlag.equalsIgnoreCase("true")) {
    	    try {
    	        String fname = deDir + "/IN" + System.currentTimeMillis() + ".mms";
                FileOutputStream fos = new FileOutputStream(fname);
                fos.write(m_In);
                fos.close();
    	    } catch (Exception ex) {
                if (DebugFlags.isLogEnabled) {
                    m_logger.error("error: " + ex);
                }
    	    }
    	}
        
        // The header is always decoded; the body is decoded only when bytes remain after it and
        // the message type is m-send-req.
        decodeHeader();

        // only the body of m-send-req messages is decoded
        if (m_In.length > m_i &&
                "m-send-req".equals(m_Message.getHeader("X-Mms-Message-Type"))) {
            decodeBody();
        }

    }

    /**
     * Convenience constructor that lets you supply the byte array in the
     * constructor.
     * 
     * @param buf
     *            The byte array containing the MMS message to be parsed.
     * @see #setMessage(byte[], MMSMessage)
     */

    public MMSDecoder(byte[] buf) {
        // Chains to the default constructor so the logger is set up, then starts a new message
        // from the given buffer.
        this();
        setMessage(buf, null);
    }

    /**
     * Returns the parsed MMS Message.
     * 
     * @return the parsed MMS message
     */

    public MMSMessage getMessage() {
        // Returns null until a header pass has completed.
        if (m_bHeaderDecoded)
            return m_Message;
        else
            return null;
    }
}
