/*
 * Holds a secret string and a source frame, and turns the secret into a fixed 256-byte key buffer.
 */
package app.device;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class KeyMaterial
{
    private String secret;
    private HexFrame source;

    public HexFrame getSource()
    {
        return source;
    }

    /**
     * Encodes the secret as ISO-8859-1 and cuts or zero-pads it to 256 bytes, so "abc" yields 3
     * bytes followed by 253 zeros.
     */
    public byte[] getSecretBytes()
    {
        if (secret != null) {
            try {
                byte[] padded = Arrays.copyOf(secret.getBytes("ISO8859-1"), 256);
                return padded;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return new byte[256];
    }

    public void setSource(HexFrame source)
    {
        this.source = source;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }
}
