/*
 * Holds four digest byte arrays that are compared by content, and offers two static helpers for
 * accessory files and display text. equals and hashCode both use all four arrays element by
 * element. Two objects with equal bytes in every slot therefore match.
 */
package io.mpos.accessories.miura;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileDigests {
    private byte[] primaryDigest;
    private byte[] quaternaryDigest;
    private byte[] secondaryDigest;
    private byte[] tertiaryDigest;

    /**
     * Three quarters of the file length using integer division; a 10-byte file gives 30 / 4 = 7.
     */
    public static long estimateDecodedSize(File file) {
        return (file.length() * 3) / 4;
    }

    // Replaces text with the special glyphs of the accessory display.
    public static void normalizeStrings(String[] lines) {
        String nfcSymbol = new String(new char[]{129, 130});
        String euroSymbol = new String(new char[]{128});
        HashMap replacements = new HashMap();
        replacements.put("[OK]", "[✔]");
        replacements.put("€", euroSymbol);
        replacements.put("NFC", nfcSymbol);
        // Rewrites the array in place. A null element throws NullPointerException, and
        // replacements are applied in HashMap iteration order.
        for (int i = 0; i < lines.length; i++) {
            for (Map.Entry entry : (Set<Map.Entry>) replacements.entrySet()) {
                lines[i] = lines[i].replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
            }
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileDigests fileDigests = (FileDigests) obj;
        if (Arrays.equals(this.primaryDigest, fileDigests.primaryDigest) && Arrays.equals(this.secondaryDigest, fileDigests.secondaryDigest) && Arrays.equals(this.tertiaryDigest, fileDigests.tertiaryDigest)) {
            return Arrays.equals(this.quaternaryDigest, fileDigests.quaternaryDigest);
        }
        return false;
    }

    public byte[] getPrimaryDigest() {
        return this.primaryDigest;
    }

    public byte[] getQuaternaryDigest() {
        return this.quaternaryDigest;
    }

    public byte[] getSecondaryDigest() {
        return this.secondaryDigest;
    }

    public byte[] getTertiaryDigest() {
        return this.tertiaryDigest;
    }

    /**
     * Base-31 mix of the four array hashes, using the same fields as equals.
     */
    public int hashCode() {
        return (((((Arrays.hashCode(this.primaryDigest) * 31) + Arrays.hashCode(this.secondaryDigest)) * 31) + Arrays.hashCode(this.tertiaryDigest)) * 31) + Arrays.hashCode(this.quaternaryDigest);
    }

    /**
     * Each setter stores the given array without copying it, so later changes by the caller also
     * change this object.
     */
    public void setPrimaryDigest(byte[] digest) {
        this.primaryDigest = digest;
    }

    public void setQuaternaryDigest(byte[] digest) {
        this.quaternaryDigest = digest;
    }

    public void setSecondaryDigest(byte[] digest) {
        this.secondaryDigest = digest;
    }

    public void setTertiaryDigest(byte[] digest) {
        this.tertiaryDigest = digest;
    }
}
