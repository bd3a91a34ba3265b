package app.reader.protocol;

import app.device.PrintChunk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Enthält die Daten einer Ergebnisnachricht.
 */
public class ResponseFrame extends Frame {


    /**
     * Prüft, ob das Flag 0x08 gesetzt ist
     */
    public boolean clearsText() {
        return (data[15]&0x08) != 0;
    }

    /**
     * @return Gesamtlänge laut Header.
     */
    public int getTotalLength() {
        return 256*byteAt(0) + byteAt(1);
    }



    /**
     * @return Modus (0..3) aus dem Status-Byte
     */
    public int getMode() {
        // Bits 1-2 of the status byte: 01 maps to 1 and 11 to 2; otherwise exactly 0x80 gives 3
        // and anything else 0. For example, 0x86 gives 2.
        int status = data[15] & 0xFF;
        int mode = status & 0x06;
        mode >>>= 1;
        if (mode == 1) {
            return 1;
        }
        if (mode == 3) {
            return 2;
        }
        if (status == 0x80) {
            return 3;
        }
        return 0;
    }


    /**
     * Gibt den Text ab Byte 16 zurück.
     */
    public String getText() {
        return readString(16);
    }

    /**
     * Liest den Text ab der Position bis zum Ende.
     * 0xFE wird übersprungen, 0xE1 wird zu 0xDF.
     * @param pos Startposition
     */
    public String readString(int pos) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the array, not to the header length.
        for (int i = pos; i < data.length; ++i) {
            byte b = data[i];
            if (b == (byte)0xFE) {
                continue;
            }
            if (b == (byte)0xE1) {
                out.write(0xDF);
            } else {
                out.write(b);
            }
        }
        try {
            return out.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns a placeholder instead of throwing; ISO-8859-1 is a charset every Java
            // runtime must support.
            return "Convert Error";
        }
    }

    /**
     * Liest eine Druckerseite aus der Nachricht.
     * @return null, wenn die Nachricht keine gültige Druckerseite enthält
     */
    public PrintChunk getPrinterPage() {
        // Page layout: page number at 15, page count at 16, destination at 19-20, payload size at 21-22, last
        // flag at 23-24, payload from 25.
        if (getTotalLength() < 11) {
            Log.d("FromServer", "getPrinterPage: AWD-Size invalid");
            return null;
        }
        if (getAction() != 0x2F) {
            Log.d("FromServer", "getPrinterPage: Aktion<>0x2f");
            return null;
        }
        PrintChunk chunk = new PrintChunk();
        chunk.setPageNumber(byteAt(15));
        chunk.setPageCount(byteAt(16));
        int dst = readUInt16(19);
        int size = readUInt16(21);
        int flag = readUInt16(23);
        if (dst != 16) {
            Log.d("FromServer", "getPrinterPage: dst not printer");
            return null;
        }
        // The header length must equal the payload size plus 11; 100 payload bytes need 111.
        if (size + 11 != getTotalLength()) {
            Log.d("FromServer", "getPrinterPage: tSize+headerSize!=awdSize");
            return null;
        }
        // Only a value of exactly 1 marks the last chunk.
        if (flag == 1) {
            chunk.setFlag(true);
        }
        // Copies to the end of the array, not just size bytes.
        chunk.setData(Arrays.copyOfRange(data, 25, data.length));
        return chunk;
    }

    public int getTableColumn() {
        return data[12] & 0xFF;
    }

    public boolean isTemporary() {
        return (data[15] & 0xFF) == 0x80;
    }

    public boolean isFirstLinesMode() {
        return (data[15]&0x02) != 0;
    }

    public boolean isCovered() {
        return (data[15]&0x40) != 0;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
