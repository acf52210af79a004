package com.nokia.mobile.services.driver.sms.gsm;

/**
 * A class containing constants and bit masks for the GSM 03.40 DataCoding field.
 *
 */
public class DataCodingScheme {

        public static final int MESSAGE_CODING_GSM7 = 0b00000000;
        public static final int MESSAGE_CODING_8_BIT_DATA = 0b00000100;
        public static final int MESSAGE_CODING_UCS2 = 0b00001000;

        public static final int MESSAGE_CLASS = 0b11110000;
        /**
         * Bits 2 and 3 select the alphabet, so masking leaves one of the three coding values
         * above.
         */
        public static final int MESSAGE_CODING_MASK = 0b00001100;
}
