package com.nokia.mobile.services.driver.sms.cimd2.data;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Converts between Unicode and the GSM charset using conversion
 * tables loaded from package resources.
 */
public class CIMD2CharsetConverter {
    
	/** Object for logging */
	private static Logger m_logger = Logger.getLogger(CIMD2CharsetConverter.class);
	
    private final static String GSM2UC_CT_PATH = "gsm2unicode_conv_table.cfg"; 
    private final static String GSM2UC_ST_PATH = "gsm2unicode_spec_table.cfg";
	
    private final static String UC2GSM_CT_PATH = "unicode2gsm_conv_table.cfg"; 
    private final static String UC2GSM_ET_PATH = "unicode2gsm_ext_table.cfg";

    private final static int MAX_CODING_SEQUENCE_LENGTH = 6;

    /**
     * uc2gsmCT and gsm2ucCT are indexed by source value. The ET and ST tables are searched
     * linearly and hold their key in slot 0.
     */
    int uc2gsmCT[][];
    int uc2gsmET[][];
    int gsm2ucCT[][];
    long gsm2ucST[][];
    
    /**
     * The loaders set these to the row counts, and the converters' bounds checks use them.
     */
    int GSM2UC_CT_LENGTH = 0;
    int UC2GSM_CT_LENGTH = 0;
    int UC2GSM_ET_LENGTH = 0;
    int GSM2UC_ST_LENGTH = 0;
    
    private static CIMD2CharsetConverter m_instance = null;
    

    /**
     * Each loader fills one table on its own. An IOException from any loader except the
     * special-table one ends construction and reaches getInstance.
     */
    protected CIMD2CharsetConverter() throws IOException {
        loadUnicode2gsmTable(UC2GSM_CT_PATH);
        loadUnicode2gsmExtTable(UC2GSM_ET_PATH);
        loadGsm2unicodeConvTable(GSM2UC_CT_PATH);
        loadGsm2unicodeSpecTable(GSM2UC_ST_PATH);
    }
    
    /**
     * Gets the single instance of this class.
     * @return Instance of CIMD2CharsetConverter.
     * @throws DriverException Throws DriverException if could not construct intance.
     */
    public static synchronized CIMD2CharsetConverter getInstance()
    throws DriverException {
        // Lazy creation under the class lock. After a failed construction m_instance stays null,
        // so the next call tries loading again.
        if (m_instance == null) {
        	try {
                m_instance = new CIMD2CharsetConverter();
            } catch (IOException ioe) {
                throw new DriverException("Could not construct instance", ioe);
            }
        }
        return m_instance;
    }

    /**
     * Maps each input byte, read as unsigned 0..255, to its GSM code bytes, and drops characters
     * with no mapping without notice. The three-bytes-per-input buffer assumes no mapping gives
     * more than three codes. Conversion rows give one or three, and extension rows give their
     * length minus one.
     */
    public byte[] bytes2gsmUserdata(byte[] content) {
        // Large buffer is allocated to decode the array of
        // characters so no realloc is needed
        byte buf[] = new byte[content.length*3];
        int code;  // unsigned representation of the unicode value
        int extIndex = 0;
        int size = 0;
        for (int i=0; i<content.length; i++) {
            // The unicode character
            // as unsigned byte.
            code = content[i] < 0 ? content[i] + 256: (int)content[i];

            // Extension matches win over the conversion table, so a value found in both is mapped
            // through its extension row.
            extIndex = checkExtensionCharacters(code);
            // The range check comes before the uc2gsmCT index, so values past the loaded table
            // never index it. A first value of -1 means no mapping.
            if ((code < 0 || code >= UC2GSM_CT_LENGTH || uc2gsmCT[code][0] == -1)
                & (extIndex < 0)) {
                // Unknown character, skipped
            } else {
                //Unicode known - check if we get GSM code directly or an array
                int codes[];
                int startingIndex = 0;
                if (extIndex >= 0) {
                    //Handle extension character mapping
                    codes = uc2gsmET[extIndex];
                    // Slot 0 of an extension row holds the Unicode value itself, so copying starts
                    // at 1.
                    startingIndex = 1;
                } else {
                    //Get mapping from code table
                    codes = uc2gsmCT[code];
                    startingIndex = 0;
                }
                for (int j=startingIndex; j<codes.length; j++) {
                    // Just append 8 bit value
                    buf[size++]=(byte)codes[j];
                }
            }
        }
        // Trims the result to the bytes written, so empty input gives an empty array.
        byte[] newBuf = new byte[size];
        System.arraycopy(buf, 0, newBuf, 0, size);
        return newBuf;
    }

    
    
    /**
     * Same mapping as bytes2gsmUserdata, but over chars, and each GSM code comes back as one char.
     * A char is never negative, so values at or above UC2GSM_CT_LENGTH convert only through the
     * extension table.
     */
    public String unicodeTogsm(char[] content) {
        StringBuffer result = new StringBuffer();
        int code;  // unsigned representation of the unicode value
        int extIndex = 0;
        for (int i=0; i<content.length; i++) {
            // The unicode character
            // as unsigned byte.
            code = content[i] < 0 ? content[i] + 256: (int)content[i];

            extIndex = checkExtensionCharacters(code);
            if ((code < 0 || code >= UC2GSM_CT_LENGTH || uc2gsmCT[code][0] == -1)
                & (extIndex < 0)) {
                // Unknown character, skipped
            } else {
                //Unicode known - check if we get GSM code directly or an array
                int codes[];
                int startingIndex = 0;
                if (extIndex >= 0) {
                    //Handle extension character mapping
                    codes = uc2gsmET[extIndex];
                    startingIndex = 1;
                } else {
                    //Get mapping from code table
                    codes = uc2gsmCT[code];
                    startingIndex = 0;
                }
                char cv;
                for (int j=startingIndex; j<codes.length; j++) {
                    cv = (char)codes[j];
                    result.append(cv);
                }
            }
        }
        return result.toString();
    }
    
    /**
     * Converts gsm userdata to unicode string.
     * @param content Bytes to be converted.
     * @return Converted string as String type.
     */
    public String gsmUserdata2UnicodeString(byte[] content) {
        StringBuffer strBuf = new StringBuffer();
        for (int i=0; i< content.length; i++) {
            // The byte is read signed, so 0x80..0xFF are negative and fail the range check.
            int code = (int)content[i];
            if (code >= 0 && code < GSM2UC_CT_LENGTH) {
                // A -1 in the conversion table marks a lead value whose meaning comes from the
                // special table.
                if (gsm2ucCT[code][0] == -1) {
                    //Beginning of a specific table sequence
                    //Test for length of rest of the codesequence
                    if (content.length - i < MAX_CODING_SEQUENCE_LENGTH/2) {
                        continue;
                    }
                    //Compose values to long for testing
                    long nv = (long)code << 16;
                    // The lead and the next two bytes are packed one per byte, so 0x10, 0x20, 0x30
                    // give 0x102030, the same packing as the special-table keys.
                    nv |= (long)content[++i] << 8;
                    nv |= (long)content[++i];
                    boolean reservedDetected = false;
                    int k = 0;
                    //Start always from 2, we at least have the 
                    //sequence length of two on this point
                    int shiftCounter = 2;
                    
                    // shiftCounter counts the bytes consumed after the lead, so i is always the
                    // lead index plus shiftCounter. It starts at 2 and stops before
                    // MAX_CODING_SEQUENCE_LENGTH, so a sequence grows to at most six bytes.
                    for (k = 0;
                         shiftCounter < MAX_CODING_SEQUENCE_LENGTH;
                         shiftCounter++) {
                        
                        for (k = 0; k < GSM2UC_ST_LENGTH; k++) {
                            if (nv == gsm2ucST[k][0]) {
                                code = (int)gsm2ucST[k][1];
                                //A reserved mapping means the sequence continues
                                reservedDetected = (code == -1);
                                break; //from for
                            }
                        }
                        
                        // A reserved (-1) match means a longer key exists, so the next byte is
                        // appended and the search runs again. The MAX-1 limit keeps the total at
                        // six bytes.
                        if (reservedDetected && shiftCounter < MAX_CODING_SEQUENCE_LENGTH-1
                                && i + 1 < content.length) {
                            nv = nv << 8 | content[++i];
                        } else {
                            break;
                        }
                    }
                    // k equals the length only when the last search found no key. i is then
                    // rewound to the lead, so the loop's i++ resumes on the byte after it and the
                    // lead is dropped.
                    if (k == GSM2UC_ST_LENGTH) {
                        i -= shiftCounter;
                        continue;
                    }
                } else {
                    //GSM directly to unicode
                    code = gsm2ucCT[code][0];
                }
                
                // A reserved match on the sixth byte leaves code at -1, which casts to U+FFFF.
                char cv = (char)code;
                strBuf.append(cv);
            }
        }
        return new String(strBuf);
    }
    
    
    /**
     * Converts gsm userdata characters to unicode string.
     * @param content Characters to be converted.
     * @return Converted string as String type.
     */
    public String gsmTounicode(char[] content) {
        // Same decoding as gsmUserdata2UnicodeString, but over chars. These are never negative, so
        // toCharArray output 0x80..0xFF is looked up rather than skipped.
        String end = "";
        int size = 0;
        for (int i=0; i< content.length; i++) {
            int code = (int)content[i];
            if (code >= 0 && code < GSM2UC_CT_LENGTH) {
                if (gsm2ucCT[code][0] == -1) {
                    //Beginning of a specific table sequence
                    //Test for length of rest of the codesequence
                    if (content.length - i < MAX_CODING_SEQUENCE_LENGTH/2) {
                        continue;
                    }
                    //Compose values to long for testing
                    long nv = (long)code << 16;
                    nv |= (long)content[++i] << 8;
                    nv |= (long)content[++i];
                    boolean reservedDetected = false;
                    int k = 0;
                    //Start always from 2, we at least have the 
                    //sequence length of two on this point
                    int shiftCounter = 2;
                    
                    for (k = 0;
                         shiftCounter < MAX_CODING_SEQUENCE_LENGTH;
                         shiftCounter++) {
                        
                        for (k = 0; k < GSM2UC_ST_LENGTH; k++) {
                            if (nv == gsm2ucST[k][0]) {
                                code = (int)gsm2ucST[k][1];
                                //A reserved mapping means the sequence continues
                                reservedDetected = (code == -1);
                                break; //from for
                            }
                        }
                        
                        if (reservedDetected && shiftCounter < MAX_CODING_SEQUENCE_LENGTH-1
                                && i + 1 < content.length) {
                            nv = nv << 8 | content[++i];
                        } else {
                            break;
                        }
                    }
                    if (k == GSM2UC_ST_LENGTH) {
                        i -= shiftCounter;
                        continue;
                    }
                } else {
                    //GSM directly to unicode
                    code = gsm2ucCT[code][0];
                }
                
                char cv = (char)code;
                end = end + cv;
            }
        }
        return end;
    }
    
    
    /**
     * Converts bytes to chars, treating each byte as unsigned.
     * @param data Bytes to be converted.
     * @return Converted characters.
     */
    public char[] toCharArray(byte[] data) {
        char[] tabchars = new char[data.length];
        for (int i = 0; i < tabchars.length; i++) {
            // Masking keeps the byte unsigned, so (byte)-1 becomes 255, not 65535.
            tabchars[i] = (char) (data[i] & 0xFF);
        }
        return tabchars;
    }
    
    /**
     * Loads gsm2unicode conversion table file in text format to an
     * int type array.
     * @param aFilename Conversion table filename.
     * @throws IOException Throws IOException if there were problems
     * with the file.
     */
    private void loadGsm2unicodeConvTable(String aFilename) throws IOException {
        LineNumberReader reader = null;
        Vector values = new Vector();
        try {
            InputStream stream = 
                FileUtil.getPackageInputStream(
                    CIMD2CharsetConverter.class ,aFilename);
            InputStreamReader streamReader =  new InputStreamReader(stream);
            reader = new LineNumberReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines starting with # are skipped, and every other line needs at least two
                // tokens. The row index is the line's position, not its first token.
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = 
                        new StringTokenizer(line, " \t\n\r=", false);
                    //Skip over the first element, no need for it
                    tokenizer.nextToken();
                    values.addElement(tokenizer.nextToken());
                }
            }
        } catch (IOException ex) {
            m_logger.error("IOException while loading gsm2unicodeconvtable", ex);
        	throw ex;
        } catch (NumberFormatException e) {
            m_logger.error("NumberFormatException while loading gsm2unicodeconvtable", e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        GSM2UC_CT_LENGTH = values.size();
        if (m_logger.isLogEnabled()) {
            m_logger.debug("GSM2UC_CT_LENGTH=" + GSM2UC_CT_LENGTH);
        }

        gsm2ucCT = new int[GSM2UC_CT_LENGTH][1];
        for (int i = 0; i < GSM2UC_CT_LENGTH; i++) {
            // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal. This parsing
            // sits outside the try, so a bad value propagates as NumberFormatException.
            gsm2ucCT[i][0] = Integer.decode((String) values.get(i)).intValue();
        }
    }

    /**
     * Loads gsm2unicode special conversion table file in text format to an
     * long type array.
     * @param aFilename Conversion table filename.
     * @throws IOException Throws IOException if there were problems
     * with the file.
     */
    private void loadGsm2unicodeSpecTable(String aFilename) throws IOException {
        LineNumberReader reader = null;
        Vector codes = new Vector();
        Vector mappings = new Vector();
        try {
            InputStream stream = 
                FileUtil.getPackageInputStream(
                        CIMD2CharsetConverter.class, aFilename);
            InputStreamReader streamReader =  new InputStreamReader(stream);
            reader = new LineNumberReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Skip the comment lines
                if (line.startsWith("#")) {
                    continue;
                }
                StringTokenizer tokenizer = 
                    new StringTokenizer(line, " \t\n\r=", false);
                
                // Compose all GSM specific charset code values to one vector
                // of Longs
                Vector tokens = new Vector();
                // Row layout is GSM code values, then the Unicode value, then a token starting
                // with "[". On exit line holds the value just before "[", and tokens holds the
                // ones before it.
                String tempStr = tokenizer.nextToken();
                while (tokenizer.hasMoreTokens()) {
                    line = tempStr;
                    String nextStr = tokenizer.nextToken();
                    // Found the beginning of unicode representation token
                    if (nextStr.startsWith("[")) {
                        break;
                    }
                    // Long.decode, so hex and octal forms are accepted.
                    long longVal = Long.decode(line).longValue();
                    tokens.addElement(new Long(longVal));
                    tempStr = nextStr;
                }
                
                // Build the long value from the vector of values,
                // one byte per code value
                int shift = (tokens.size()-1)*8;
                // Codes are packed one per byte, first most significant, so 0x10 0x20 0x30 give
                // 0x102030, matching the decoder's nv. A row needs at least two code values,
                // because the last one is read after the loop.
                long val = ((Long)(tokens.elementAt(0))).longValue() << shift;
                shift -= 8;
                int index = 1;
                while (shift > 0 && index < (tokens.size()-1)) {
                    val = ((Long)(tokens.elementAt(index))).longValue() 
                        << shift | val;
                    shift -= 8;
                    index++;
                }
                val = ((Long)(tokens.elementAt(index))).longValue() | val;
                codes.addElement(new Long(val));
                mappings.addElement(line);
            }
        } catch (IOException e) {
            // Unlike the other loaders, this IOException is logged and not rethrown, so
            // construction goes on with the rows read so far.
            m_logger.error(
        	"IOException while loading gsm2unicodespectable: " + e.getMessage() );
        } catch (NumberFormatException e) {
            // A bad number ends reading, and the rows before it are kept.
            m_logger.error("NumberFormatException while loading gsm2unicodespectable", e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        
        GSM2UC_ST_LENGTH = codes.size();
        if (m_logger.isLogEnabled()) {
            m_logger.debug("GSM2UC_ST_LENGTH =" + GSM2UC_ST_LENGTH);
            m_logger.debug("GSM2UC_ST_LENGTH =" + mappings.size());
        }
        gsm2ucST = new long[GSM2UC_ST_LENGTH][2];
        for (int i = 0; i < GSM2UC_ST_LENGTH; i++) {
            gsm2ucST[i][0] = ((Long)codes.get(i)).longValue();
            // A -1 here marks a reserved prefix that the decoder extends by one byte.
            gsm2ucST[i][1] = Long.decode((String)mappings.get(i)).longValue();
        }
    }
    
    
    /**
     * Loads unicode2gsm conversion table file in text format to an
     * array of integers.
     * @param aFilename Conversion table filename.
     * @throws IOException Throws IOException if there were problems
     * with the file.
     */
    private void loadUnicode2gsmTable(String aFilename) throws IOException {
        LineNumberReader reader = null;
        Vector values = new Vector();
        try {
            InputStream stream = 
                FileUtil.getPackageInputStream(
                        CIMD2CharsetConverter.class, aFilename);
            InputStreamReader streamReader =  new InputStreamReader(stream);
            reader = new LineNumberReader(streamReader);
            String line;
            String token;
            int[] mapping; 
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = 
                        new StringTokenizer(line, " \t\n\r=", false);
                    //Skip over the first element, no need for it
                    token = tokenizer.nextToken();
                    // The second token is the GSM value, and Integer.parseInt takes decimal only.
                    // A third token starting with "[" makes a one-value row; otherwise the row
                    // holds three values.
                    int first = Integer.parseInt(tokenizer.nextToken());
                    token = tokenizer.nextToken();
                    mapping = token.startsWith("[") 
                        ? new int[1]
                        : new int[3];
                    mapping[0] = first;
                    if (mapping.length > 1) {
                        mapping[1] = 
                            Integer.parseInt(token);
                        mapping[2] = 
                            Integer.parseInt(tokenizer.nextToken());
                    }
                    values.addElement(mapping);
                }
            }
        } catch (NumberFormatException e) {
            // A bad number stops reading, but the rows already loaded are kept and construction
            // continues.
            m_logger.error("NumberFormatException while loading unicode2gsmtable: ", e);
        } catch (IOException e) {
            m_logger.error("IOException while loading unicode2gsmtable: ", e);
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        UC2GSM_CT_LENGTH = values.size();
        if (m_logger.isLogEnabled()) {
            m_logger.debug("UC2GSM_CT_LENGTH=" + UC2GSM_CT_LENGTH);
        }
        uc2gsmCT = new int[UC2GSM_CT_LENGTH][];
        for (int i = 0; i < UC2GSM_CT_LENGTH; i++) {
            uc2gsmCT[i] = (int[]) values.get(i);
        }
    }
    
    /**
     * Loads unicode2gsm extended conversion table file in text format to an
     * array of integers.
     * @param aFilename Conversion table filename.
     * @throws IOException Throws IOException if there were problems
     * with the file.
     */
    private void loadUnicode2gsmExtTable(String aFilename) throws IOException {
        LineNumberReader reader = null;
        Vector values = new Vector();
        try {
            InputStream stream = 
                FileUtil.getPackageInputStream(
                        CIMD2CharsetConverter.class, aFilename);
            InputStreamReader streamReader =  new InputStreamReader(stream);
            reader = new LineNumberReader(streamReader);
            String line;
            String token;
            
            int value;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = 
                        new StringTokenizer(line, " \t\n\r=", false);
                    //Compose values to Vector
                    Vector numbers = new Vector();
                    // Tokens up to the "[" description are numbers: the Unicode value first, then
                    // its GSM codes.
                    while (tokenizer.hasMoreTokens()) {
                        token = tokenizer.nextToken();
                        //Jump over the character description
                        if (token.startsWith("[")) {
                            break;
                        }
                        value = Integer.parseInt(token);
                        numbers.addElement(new Integer(value));
                    }
                    //Copy vector to array
                    int mapping[] = new int[numbers.size()];
                    for (int i = 0; i < numbers.size(); i++) {
                        Integer intObj = (Integer)numbers.elementAt(i);
                        mapping[i] = intObj.intValue();
                    }
                    values.addElement(mapping);
                }
            }
        } catch (NumberFormatException e) {
            m_logger.error("NumberFormatException while loading unicode2gsmExtTable: ", e);
        } catch (IOException e) {
            m_logger.error("IOException while loading unicode2gsmExt_Table: ", e);
            throw e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        UC2GSM_ET_LENGTH = values.size();
        if (m_logger.isLogEnabled()) {
            m_logger.debug("UC2GSM_ET_LENGTH=" + UC2GSM_ET_LENGTH);
        }
        uc2gsmET = new int[UC2GSM_ET_LENGTH][];
        for (int i = 0; i < UC2GSM_ET_LENGTH; i++) {
            uc2gsmET[i] = (int[])values.get(i);
        }
    }
    
    /**
     * Checks every extension row for each character. The first row whose slot 0 equals the value
     * wins, and -1 means none matched.
     */
    private int checkExtensionCharacters(int unicodeValue) {
        for (int i = 0; i < uc2gsmET.length; i++) {
            if (unicodeValue == uc2gsmET[i][0]) {
                return i;
            }
        }
        return -1;
    }
                
}
