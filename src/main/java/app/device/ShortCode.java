/*
 * Converts integers below 2^24 to six-character codes over a 32-symbol alphabet and back, with a
 * 6-bit checksum. Each character carries four value bits, lowest nibble first, shifted left by one
 * with one checksum bit below them. Every character after the first is rotated through the
 * alphabet by the first character's unrotated index. decode first normalizes loose input, and
 * decodeOrDefault chains decode and encode to return the canonical spelling.
 */
package app.device;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Kurzcode Decodierer
 *
 */
public abstract class ShortCode
{

    private static final String separatorString;
    private static final String alphabetString;

    private static final byte[] alphabet = new byte[]{
            '6',
            'd',
            '4',
            't',
            '5',
            'y',
            '0',
            'm',
            '1',
            'u',
            '2',
            '8',
            'r',
            '3',
            'w',
            'f',
            'x',
            '7',
            'p',
            '9',
            'b',
            'z',
            'a',
            'c',
            'g',
            'e',
            'h',
            'j',
            'k',
            'n',
            's',
            'q'};
    private static final byte[] separators = new byte[]{
            ' ',
            '\t',
            '.',
            '-'};

    static {
        separatorString = new String(separators);
        alphabetString = new String(alphabet);
    }

    private static char alphabetChar(int n)
    {
        // Wraps modulo 32, because encode adds a rotation of up to 31 to a symbol value of up to
        // 31.
        return (char) alphabet[(n % alphabet.length)];
    }

    /**
     * XOR of the four 6-bit groups of a 24-bit value, so checksum(1) is 1.
     */
    private static int checksum(int code)
    {
        int result = code & 0x3F;
        for (int i = 1; i < 4; i++) {
            result ^= code >> (i * 6) & 0x3F;
        }
        return result;
    }

    private static int alphabetIndex(byte b, int rotate)
    {
        for (int i = 0; i < alphabet.length; i++) {
            if (alphabet[i] == b) {
                // Undoes the encoder's rotation, and returns -1 for a byte that is not in the
                // alphabet.
                return (i + alphabet.length - rotate) % alphabet.length;
            }
        }
        return -1;
    }

    public static int decode(String code) throws CodeException, UnsupportedEncodingException
    {
        String cs = normalize(code);
        byte[] bytes = cs.getBytes();
        int rot = 0;
        int crc = 0;
        int result = 0;
        int x = 0;
        int i = 0;
        while (i < cs.length()) {
            byte c = bytes[(i++)];
            int b = alphabetIndex(c, rot);
            if (b == -1) {
                throw new CodeException(
                        "Unzulässiges Zeichen in Eingabe");
            }
            // The low bit of each symbol rebuilds the checksum one bit at a time, and the upper
            // four bits go to bit position 4x.
            crc |= (b & 1) << x;
            if (x == 0) {
                rot = b;
            }
            result |= (b >> 1) << x * 4;
            x++;
        }
        // For "ttt-ttt", the first t has index 3 (value 1, checksum bit 1) and each later t maps
        // to 0 after rotation, so the result is 1, whose checksum is 1.
        if (crc != checksum(result)) {
            throw new CodeException(
                    "CRC-check failed");
        }
        return result;
    }

    private static String normalize(String input) throws CodeException,
            UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        // Input is lowercased, separators are removed, o is read as 0 and i or l as 1; the
        // reported error position counts separators too.
        byte[] bytes = input.toLowerCase().getBytes("ISO-8859-1");
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (separatorString.indexOf(b) > -1) {
                continue;
            }
            if (b == 'o') {
                b = '0';
            } else if ((b == 'i') || (b == 'l')) {
                b = '1';
            }
            if (alphabetString.indexOf(b) == -1) {
                throw new CodeException(String.format(
                        Locale.getDefault(), "Eingabefehler an Position %d.",
                        i));
            }
            sb.append((char) b);
            // Exactly six symbols must remain after normalizing.
            if (sb.length() > 6) {
                throw new CodeException(
                        "Eingabe unzulässig.");
            }
        }
        if (sb.length() < 6) {
            throw new CodeException(
                    "Eingabe unzulässig.");
        }
        return sb.toString();
    }

    public static String encode(int i) throws CodeException
    {
        // Six nibbles hold 24 bits, so values from 0 to 16777215 are accepted.
        if ((i >= 16777216) || (i < 0)) {
            throw new CodeException(
                    "Bereichsüberschreitung");
        }
        int crc = checksum(i);
        StringBuilder sb = new StringBuilder();
        int rotate = 0;
        for (int x = 0; x < 6; x++) {
            // For 1, x=0 gives n=2|1=3, which is symbol 't' and rotation 3; the later nibbles are
            // 0 and also print as 't', giving "ttt-ttt".
            int n = (i >> x * 4 & 0xF) << 1;
            n |= crc >> x & 1;
            sb.append(alphabetChar(n + rotate));
            if (x == 0) {
                rotate = n;
            }
            // A dash follows the third character, and decode ignores it.
            if (x == 2) {
                sb.append('-');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the re-encoded form, so "TTT TTT" becomes "ttt-ttt"; any decoding error returns
     * fallback instead.
     */
    public static String decodeOrDefault(String input, String fallback)
    {
        try {
            int result = decode(input);
            return encode(result);
        }
        catch (CodeException | UnsupportedEncodingException e) {
            return fallback;
        }
    }

    public static class CodeException extends Exception
    {
        public CodeException(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
