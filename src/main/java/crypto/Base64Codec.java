package crypto;

/**
 * Standard Base64 with '+', '/' and '=' padding. Decoding ignores any character outside the
 * alphabet.
 */
public class Base64Codec {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] DECODE_TABLE = new byte[256];

    /**
     * Fill the decode table with appropriate values.
     */
    static {
        int i;
        // 0xff marks a character outside the alphabet. As a signed byte it reads as -1, which
        // decode tests with "< 0".
        for (i = 0; i < 256; i++) DECODE_TABLE[i] = (byte)0xff;
        // Fill uppercase letters.
        for (i = (byte) 'A'; i <= (byte) 'Z'; i++)
            DECODE_TABLE[i] = (byte) (0 + (i - (byte) 'A'));
        // Fill lowercase letters.
        for (i = (byte) 'a'; i <= (byte) 'z'; i++)
            DECODE_TABLE[i] = (byte) (26 + (i - (byte) 'a'));
        // Fill digits.
        for (i = (byte) '0'; i <= (byte) '9'; i++)
            DECODE_TABLE[i] = (byte) (52 + (i - (byte) '0'));
        // Fill the "+" and "/".
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * Encode the given 24-bit value as four Base64 characters into out[]
     * at the given offset, writing '=' where the second or third input byte
     * is missing.
     *
     * @param out Buffer into which the output will be written
     * @param v  Value which contains three bytes of data to be written out
     * @param secondByteFlag non-zero if the group has a second input byte
     * @param thirdByteFlag non-zero if the group has a third input byte
     * @param outBufferOffset Position in out[] at which to write
     */
    private static void encodeAndAppend(char[] out, int v, int secondByteFlag, int thirdByteFlag, int outBufferOffset) {
        // Index 64 is '='. For bytes 0x4D 0x61, v is 0x4D6100 and thirdByteFlag is 0, so the last
        // character written is '='.
        out[outBufferOffset + 3] = ALPHABET[(thirdByteFlag != 0) ? (v & 0x3f) : 64];
        // Shift 6 bits off:
        v >>= 6;
        out[outBufferOffset + 2] = ALPHABET[(secondByteFlag != 0) ? (v & 0x3f) : 64];
        // Shift 6 bits off:
        v >>= 6;
        out[outBufferOffset + 1] = ALPHABET[v & 0x3f];
        // Shift 6 bits off:
        v >>= 6;
        out[outBufferOffset] = ALPHABET[v & 0x3f];
    }


    /**
     * Encode the given byte[] into a Base64 character stream.
     */
    public static char[] encode(byte[] in) {
        // Allocate the output buffer:
        char[] out = new char[(in.length + 2) / 3 * 4];
        int i = 0;
        int outOffset = 0;
        // The output holds (n + 2) / 3 * 4 characters: 5 input bytes give 8 characters, ending in
        // one '='.
        while (i < in.length) {
            // Read up to three 8-bit bytes.
            int inVal = (in[i] & 0xff) << 8;
            int secondByteFlag = 0;
            int thirdByteFlag = 0;
            if (i + 1 < in.length) {
                // The & 0xff mask stops a negative byte from sign-extending into the high bits of
                // inVal.
                inVal |= in[i + 1] & 0xff;
                secondByteFlag = 1;
            }
            inVal <<= 8;
            if (i + 2 < in.length) {
                inVal |= in[i + 2] & 0xff;
                thirdByteFlag = 1;
            }

            encodeAndAppend(out,
                    inVal,
                    secondByteFlag,
                    thirdByteFlag,
                    outOffset);
            i += 3;
            outOffset += 4; // Encoding is 3 in, 4 out bytes.
        }
        return (out);
    }

    /**
     * Decode the given Base64 characters into a byte[], skipping any
     * characters that are not part of the Base64 alphabet (including '=').
     */
    public static byte[] decode(char[] in) {
        // Figure out how many characters are in the in[] array.
        int inLength = in.length;
        int i;
        // Characters above 0xff, and those mapped to 0xff, are not counted. That includes '='.
        for (i = 0; i < in.length; i++)
            if (in[i] > 0xff || DECODE_TABLE[in[i]] < 0)
                inLength--; // Adjust for non-Base64 characters in input.
        // Compute how the size of the resulting decoded array.
        int decodedLength = (inLength / 4) * 3;
        // Account for a trailing partial group.
        switch (inLength % 4) {
            // A remainder of 1 adds nothing, because six bits cannot fill a byte and the loop
            // below writes none. "TWE=" counts 3 characters and gives 2 bytes.
            case 2:
                decodedLength += 1;
                break;
            case 3:
                decodedLength += 2;
        }
        // Allocate the byte[] array from the computed size:
        byte[] out = new byte[decodedLength];
        // Now, do the actual decoding.
        int collected = 0; // collected 6-bit combinations
        int bitCount = 0; // number of bits not yet written out
        int outPos = 0; // Position in output array
        for (char currentChar : in) {
            // The > 0xff test keeps the index inside the 256-entry table.
            byte nibble = currentChar > 0xff ? -1 : DECODE_TABLE[currentChar];
            if (nibble >= 0) { // Skip non-encoded characters in input.
                // Adjust total size collected so far.
                bitCount += 6;
                // Add the six-bit combination to collected bits.
                collected = (collected << 6) | nibble;
                // Write out extra byte if a full 8 bits collected.
                if (bitCount >= 8) {
                    // Reduce bits collected accordingly.
                    bitCount -= 8;
                    // collected is never masked. Bits shifted past 32 are lost harmlessly, because
                    // only the low 8 + bitCount bits are read.
                    out[outPos++] = (byte) ((collected >> bitCount) & 0xff);
                }
            }
        }

        // Did we actually get the size right?
        if (outPos != decodedLength)
            throw (new Error("Miscalculated data length (wrote "
                    + outPos + " instead of " + decodedLength + ")"));
        return (out);
    }
}
