/*
 * Reads setup.bin through FileBackedData and gives byte, word and string access to it. It also
 * reads and writes blocks addressed by a 16-bit value from a response frame, where the file offset
 * is that value minus 32768. writeBlock changes the in-memory data first and then rewrites the
 * whole file.
 */
package app.device;

import app.reader.protocol.ResponseFrame;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import welvorix.sboxapp.R;
import welvorix.sboxapp.TerminalApplication;

public class SetupFile extends FileBackedData
{
    public SetupFile()
    {
        fileName = "setup.bin";
    }

    /**
     * Unsigned byte at offset 2673, or 0 when the file is shorter; SubTableReader uses it as its
     * record count.
     */
    public int getStatusByte()
    {
        return byteAt(2673);
    }

    /**
     * True only when the preference named by the sbox_setup_payworks resource holds a string;
     * resources come from the Context saved by load, and any exception yields false.
     */
    public boolean hasPayworksReader()
    {
        boolean result = false;
        try {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(TerminalApplication.getContext());
            String payworks = settings
                    .getString(context.getResources().getString(
                            R.string.sbox_setup_payworks), null);
            result = payworks != null;
        }
        catch (Exception e) {
            Log.e("SBoxParameter", "hasPayworksReader", e);
        }
        return result;
    }

    public int byteAt(int i)
    {
        int result = 0;
        if ((data != null) && (data.length > i)) {
            result = data[i] & 255;
        }
        return result;
    }

    public byte[] readBlock(ResponseFrame response)
    {
        // Bytes 15 and 16 form a big-endian address, so 0x80 followed by 0x10 gives 32784 and file
        // offset 16.
        int hi = response.byteAt(15);
        int lo = response.byteAt(16);
        int pos = (hi * 256 + lo) - 32768;
        if ((data == null) || (pos < 0) || (pos >= data.length)) {
            return null;
        }
        // This equals the offset plus 30; at offset 16, data of 1000 bytes sends 30 bytes, while
        // data of 40 bytes sends only 24.
        int length = (hi * 256 + lo) - 32738;
        if (length > data.length) {
            length = this.data.length - pos;
        } else {
            length = 30;
        }
        byte[] result = new byte[length + 2];
        result[0] = (byte) response.byteAt(15);
        result[1] = (byte) response.byteAt(16);
        System.arraycopy(data, pos, result, 2, length);
        return result;
    }

    public String readString(int start, int length)
    {
        if ((data == null) || (data.length < (start + length))) {
            return "Error offset";
        }
        try {
            return new String(data, start, length, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e) {
        }
        return "Encoding failed";
    }

    public int readWord(int pos)
    {
        int result = 0;
        // Big-endian and unsigned, so bytes 0x01 0x02 give 258; the result is 0 when pos+1 lies
        // outside the data.
        if ((data != null) && (data.length > pos + 1)) {
            result = data[pos] & 255;
            result *= 256;
            result += data[(pos + 1)] & 255;
        }
        return result;
    }

    public boolean writeBlock(ResponseFrame response)
    {
        int hi = response.byteAt(15);
        int lo = response.byteAt(16);
        int n = hi * 256 + lo - 32768;
        // The payload is taken from frame byte 17 on, is getTotalLength() minus 3 bytes long, and
        // must fit in the data starting at offset n.
        if ((data == null) || (n < 0) || (response.getTotalLength() + n - 3 > data.length)) {
            Log.w("SBoxParameter", String.format(
                    "writeParameter: failed null %b Address %d",
                    new Object[]{Boolean.valueOf(data == null),
                            Integer.valueOf(n)}));
            return false;
        }
        System.arraycopy(response.getData(), 17, data, n, response.getTotalLength() - 3);
        try {
            // Mode 0 (MODE_PRIVATE) replaces the file with the full updated buffer; the stored MD5
            // preference is left unchanged.
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            try {
                fos.write(data);
            }
            finally {
                fos.close();
            }
            return true;
        }
        catch (IOException e) {
            Log.e("SBoxParameter", "writeParameter: ", e);
        }
        return false;
    }
}
