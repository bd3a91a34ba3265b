package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The short code that the amount re-entry (errorPayment 1001) decodes. */
public class ShortCodeTest {

    @Test
    public void codeRoundTripsAndReadsLookalikeLetters() throws Exception {
        String code = ShortCode.encode(0x5A3C1F);
        assertEquals(0x5A3C1F, ShortCode.decode(code));
        assertEquals(0x5A3C1F, ShortCode.decode(code.toUpperCase().replace('0', 'o').replace('1', 'l')));
        assertEquals(code, ShortCode.decodeOrDefault(code.replace("-", " "), "x"));
    }

    @Test
    public void corruptedOrOutOfRangeCodesAreRejected() throws Exception {
        String code = ShortCode.encode(4711);
        char last = code.charAt(code.length() - 1);
        String other = ShortCode.encode(4712);
        String broken = code.substring(0, code.length() - 1) + other.charAt(other.length() - 1);
        assertNotEquals(last, broken.charAt(broken.length() - 1));
        assertEquals("fallback", ShortCode.decodeOrDefault(broken, "fallback"));
        assertEquals("fallback", ShortCode.decodeOrDefault("abcdefgh", "fallback"));
        assertEquals("fallback", ShortCode.decodeOrDefault("", "fallback"));
        assertThrows(ShortCode.CodeException.class, () -> ShortCode.encode(1 << 24));
    }
}
