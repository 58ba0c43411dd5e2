/*
 * Encodes bytes to Base64 with the A–Z, a–z, 0–9, + and / alphabet and = padding, and decodes them
 * back. Encoding can break the output into 76-character lines separated by CRLF. The static block
 * fills encodeTable (6-bit value to character) and decodeTable (character to 6-bit value, -1
 * otherwise) before any method runs. Decoding first passes input through stripInvalid, which keeps
 * only alphabet and padding bytes, so the line breaks of chunked output are dropped before groups
 * of four are read.
 */
package com.galtenor.kxqp.gs.util;

import java.io.UnsupportedEncodingException;

public class Base642 {

    /**
     * isBase64Char accepts this byte even though decodeTable maps it to -1, so padding survives
     * stripInvalid.
     */
    private static final byte BASE64_PAD = '=';
    /**
     * Written after every 76 output characters by encodeChunked; its two bytes are counted in the
     * output length.
     */
    static final byte[] LINE_SEPARATOR = "\r\n".getBytes();
    private static byte[] decodeTable = new byte[0xFF];
    private static byte[] encodeTable = new byte[0x40];


    static {

        for (int i = 0; i < 0xFF; i++) {
            decodeTable[i] = -1;

        }
        // Each letter and digit maps to its alphabet index, e.g. 'A' to 0, 'a' to 26, '0' to 52.
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte)(i - 'A');

        }
        for (int i = 'z'; i>= 'a'; i--) {
            decodeTable[i] = (byte)(i - 'a' + 26);

        }
        for (int i = '9'; i>= '0'; i--) {
            decodeTable[i] = (byte)(i - '0' + 52);

        }
        decodeTable['+'] = (byte)62;
        decodeTable['/'] = (byte)63;


        int i = 0;
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (byte)('A' + i);
        }
        for (i = 26; i <= 51; i++) {
            encodeTable[i] = (byte)('a' + i - 26);

        }
        for (i = 52; i <= 61; i++) {
            encodeTable[i] = (byte)('0' + i - 52);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';

    }

    /**
     * True for padding and for any byte below 0x80 that decodeTable maps to a value; negative
     * bytes are rejected before they could be used as an index.
     */
    private static boolean isBase64Char(byte ch) {

        if (ch == BASE64_PAD) {
            return true;
        }

        // bytes above 0x7F are never base64 characters
        if (ch < 0) {
            return false;
        }

        if (decodeTable[ch] == -1) {
            return false;
        }

        return true;

    }

    public static byte[] decode(byte[] base64Data) {
        return decodeData(base64Data);
    }

    /**
     * Output has four characters per started 3-byte group. Example: 4 input bytes are 32 bits, and
     * 32 % 24 = 8 leaves a partial group, so 1 full group plus 1 gives 8 characters ending in ==.
     */
    public static byte[] encodeChunked(byte[] bytes, boolean isChunked) {

        boolean chunked = isChunked;
        int encodedBitSize = bytes.length * 8;
        int paddingBitSize = encodedBitSize % 24; // 0, 8 , or 16
        int encodedSize = encodedBitSize / 24;  // the number of full 3-byte groups
        int encodedLength;
        if (paddingBitSize != 0) {
            encodedLength = (encodedSize + 1) * 4;
        } else {
            encodedLength = encodedSize * 4;
        }

        int multiplesOf76;
        if (chunked)  {
            // One separator per started line: 57 input bytes give 76 characters plus one
            // separator, 78 in all; 60 bytes give 80 characters and ceil(80/76) = 2 separators, 84
            // in all.
            multiplesOf76 = (LINE_SEPARATOR.length == 0) ? 0 : (int) Math.ceil(encodedLength / 76.0f);
            encodedLength = encodedLength + LINE_SEPARATOR.length*multiplesOf76;
        } else {
            multiplesOf76 = 0;
        }

        byte[] encodedBytes = new byte[encodedLength];

        int i = 0;
        int j = 0;      // write position in encodedBytes
        int lines = 0;  // separators written so far
        int k = 76;     // position of the next separator
        for (; i < encodedSize; i++) {
            int n = i * 3;

            byte byt1 = bytes[n];
            byte byt2 = bytes[n+1];
            byte byt3 = bytes[n+2];

            // Each group splits into four 6-bit indices. These are the top 6 bits of byt1, its low
            // 2 bits with the high 4 of byt2, the low 4 of byt2 with the high 2 of byt3, and the
            // low 6 of byt3. For Man (77, 97, 110) they are 19, 22, 5, 46, giving TWFu.
            byte saveLast_2BitsFrom_byt1 = (byte) (byt1 & 3);
            byte saveFirst4BitsFrom_byt2 = (byte) (byt2 & 0xF);

            // Java's >> keeps the sign, so a byte with its top bit set shifts in ones, which the
            // XOR clears. For 0x80, >> 2 gives 0xE0, and XOR 0xC0 leaves 0x20, index 32.
            byte firstByte = (byte) (byt1 >> 2);
            if ((byt1 & 0x80) != 0) {
                firstByte ^= 0xC0;

            }

            byte secondByte = (byte) (byt2 >> 4);
            if ((byt2 & 0x80) != 0) {
                secondByte ^= 0xF0;

            }

            byte thirdByte = (byte) (byt3 >> 6);
            if ((byt3 & 0x80) != 0) {
                thirdByte ^= 0xFC;

            }

            byte fourthByte = (byte) (byt3 & 0x3F);


            encodedBytes[j] = encodeTable[firstByte];
            encodedBytes[j+1] = encodeTable[(saveLast_2BitsFrom_byt1 << 4) | secondByte];
            encodedBytes[j+2] = encodeTable[(saveFirst4BitsFrom_byt2 << 2) | thirdByte];

            encodedBytes[j+3] =  encodeTable[fourthByte];

            j = j + 4;

            // After each separator, k moves to the next break: 76 more characters plus every
            // separator already written, so 154 after the first one.
            if (chunked && j == k) {
                System.arraycopy(LINE_SEPARATOR, 0, encodedBytes, j,
                        LINE_SEPARATOR.length);
                lines++;
                k = LINE_SEPARATOR.length*lines + (lines+1)*76;
                j = j + LINE_SEPARATOR.length;
            }

        }


        // Start of the 1 or 2 leftover bytes that did not fill a group.
        int lastGroupIndex = i*3;

        // One leftover byte gives two characters and two pads; two leftover bytes give three
        // characters and one pad.
        if (paddingBitSize == 8) {

            byte byt1 = bytes[lastGroupIndex];

            byte saveLast_2BitsFrom_byt1 = (byte) (byt1 & 3);

            byte firstByte = (byte) (byt1 >> 2);
            if ((byt1 & 0x80) != 0) {
                firstByte ^= 0xC0;
            }
            encodedBytes[j] = encodeTable[firstByte];
            encodedBytes[j+1] = encodeTable[saveLast_2BitsFrom_byt1 << 4];

            encodedBytes[j+2] = BASE64_PAD;
            encodedBytes[j+3] = BASE64_PAD;

        } else if (paddingBitSize == 16) {

            byte byt1 = bytes[lastGroupIndex];
            byte byt2 = bytes[lastGroupIndex+1];

            byte saveLast_2BitsFrom_byt1 = (byte) (byt1 & 3);
            byte saveFirst4BitsFrom_byt2 = (byte) (byt2 & 0xF);

            byte firstByte = (byte) (byt1 >> 2);
            if ((byt1 & 0x80) != 0) {
                firstByte ^= 0xC0;
            }

            byte secondByte = (byte) (byt2 >> 4);
            if ((byt2 & 0x80) != 0) {
                secondByte ^= 0xF0;
            }

            encodedBytes[j]   = encodeTable[firstByte];
            encodedBytes[j+1] = encodeTable[(saveLast_2BitsFrom_byt1 << 4) | secondByte];
            encodedBytes[j+2] = encodeTable[saveFirst4BitsFrom_byt2 << 2];
            encodedBytes[j+3] = BASE64_PAD;

        }


        // When the last line is shorter than 76 characters the loop never reaches k, so its
        // separator goes at the very end. With 60 input bytes, one separator follows the first 76
        // characters and this writes the second after 80.
        if (chunked && lines < multiplesOf76) {
            System.arraycopy(LINE_SEPARATOR, 0, encodedBytes, encodedBytes.length-LINE_SEPARATOR.length,
                    LINE_SEPARATOR.length);
        }

        return encodedBytes;

    }


    /**
     * Input that strips to nothing, or to padding only, gives an empty array.
     */
    public static byte[] decodeData(byte[] base64Data) {

        byte[] decodedMsg = null;

        byte[] msgFilterInvalidByte = stripInvalid(base64Data);


        if (msgFilterInvalidByte.length == 0) {

            decodedMsg = new byte[0];
            return decodedMsg;
        }

        // Counted before padding is trimmed, so the last padded group is included.
        int totalEncodedMsgGroups = msgFilterInvalidByte.length / 4;
        int encodedLength = msgFilterInvalidByte.length;

        while (msgFilterInvalidByte[encodedLength - 1] == BASE64_PAD) {
            if (--encodedLength == 0) {
                return new byte[0];
            }
        }

        /**
         * Decoded length: the length without trailing padding minus one byte
         * for every group of four encoded characters.
         */
        int decodedMsgLen = (encodedLength - totalEncodedMsgGroups);

        // Example: TWE= has 3 characters after trimming and 1 group, so 3 - 1 = 2 bytes; TQ==
        // gives 2 - 1 = 1, and TWFu gives 4 - 1 = 3.
        decodedMsg = new byte[decodedMsgLen];

        /**
         * decodedMsgIndex advances 0, 3, 6, 9... while encodedMsgCtn advances
         * by 4, one byte block of four encoded characters per iteration.
         */
        int decodedMsgIndex = 0;
        int encodedMsgCtn = 0;
        int decodedMsgCtn = 0;
        int encodedMsgCtnAhead = 0;
        byte firstByte = 0;
        byte secondByte = 0;
        byte thirdByte = 0;
        byte fourthByte = 0;


        // Reads one 4-character group per pass for totalEncodedMsgGroups passes, so characters
        // beyond the last full group of four are not read.
        for (decodedMsgIndex = 0, decodedMsgCtn = 0, encodedMsgCtn = 0; decodedMsgCtn < totalEncodedMsgGroups; decodedMsgCtn++, decodedMsgIndex = decodedMsgIndex + 3, encodedMsgCtn = encodedMsgCtn + 4) {
            encodedMsgCtnAhead = encodedMsgCtn + 2;

            firstByte = decodeTable[msgFilterInvalidByte[encodedMsgCtn]];
            secondByte = decodeTable[msgFilterInvalidByte[encodedMsgCtn + 1]];

            /**
             * The byte block ends with padding, so it holds fewer than
             * three decoded bytes.
             */
            if (msgFilterInvalidByte[encodedMsgCtnAhead] == BASE64_PAD
                    || msgFilterInvalidByte[encodedMsgCtnAhead + 1] == BASE64_PAD) {

                /**
                 * The third character is padding: the block holds one byte.
                 */
                if (msgFilterInvalidByte[encodedMsgCtnAhead] == BASE64_PAD) {
                    // With = in the third place, only one byte is rebuilt: six bits from the first
                    // character and the top two of the second.
                    decodedMsg[decodedMsgIndex] = (byte) ((secondByte >> 4)
                            | (firstByte << 2));
                }
                else {
                    /**
                     * Only the fourth character is padding: the block holds
                     * two bytes.
                     */
                    thirdByte = msgFilterInvalidByte[encodedMsgCtnAhead];
                    thirdByte = decodeTable[thirdByte];
                    // With = only in the fourth place, two bytes are rebuilt; the second takes the
                    // low four bits of the second character and the top four of the third.
                    decodedMsg[decodedMsgIndex] = (byte) ((firstByte << 2)
                            | (secondByte >> 4));
                    decodedMsg[decodedMsgIndex + 1] = (byte) (((secondByte & 0xf) << 4) | (((thirdByte >> 2) & 0xf)));
                }


            } else {
                /**
                 * A byte block without padding decodes to three bytes.
                 */
                byte currentGroup = msgFilterInvalidByte[encodedMsgCtnAhead + 1];
                thirdByte = msgFilterInvalidByte[encodedMsgCtnAhead];

                thirdByte = decodeTable[thirdByte];
                fourthByte = decodeTable[currentGroup];

                // Reverses the encoder's split, and the (byte) cast keeps the low eight bits. For
                // TWFu (19, 22, 5, 46): 19<<2 | 22>>4 = 77, then (22&15)<<4 | 5>>2 = 97, then 5<<6
                // | 46 = 366, which becomes 110. That gives Man.
                decodedMsg[decodedMsgIndex] = (byte) ((firstByte << 2) | (secondByte >> 4));

                decodedMsg[decodedMsgIndex + 1] = (byte) (((secondByte & 0xf) << 4) | ((thirdByte >> 2) & 0xf));

                decodedMsg[decodedMsgIndex + 2] = (byte) ((thirdByte << 6) | fourthByte);
            }
        }


        return decodedMsg;

    }

    /**
     * Collects accepted bytes in a scratch array the size of the input, then copies out only the
     * count kept.
     */
    static byte[] stripInvalid(byte[] message) {
        byte[] newMsg = new byte[message.length];
        int index = 0;
        for (int i = 0; i < message.length; i++) {

            if (isBase64Char(message[i])) {
                newMsg[index] = message[i];
                index++;
            }

        }

        byte[] newMsgFinal = new byte[index];
        System.arraycopy(newMsg, 0, newMsgFinal, 0, index);
        return newMsgFinal;
    }

    /**
     * Unchunked: the result contains no line separators.
     */
    public static byte[] encode(byte[] bytes) {
       return encodeChunked(bytes, false);

    }

    /**
     * Encodes the UTF-8 bytes of message and returns the Base64 characters as a String.
     */
    public static String encodeString(String message) throws UnsupportedEncodingException {
        return new String(encode(message.getBytes("UTF-8")));
    }

}
