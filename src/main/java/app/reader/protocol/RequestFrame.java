package app.reader.protocol;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Diese Klasse enthält die Daten einer Anforderungsnachricht.
 */
public class RequestFrame extends Frame {

    /**
     * Created only when a response is awaited; matchResponse counts it down once.
     */
    private CountDownLatch responseLatch;

    private int retryCount;

    private boolean rawFormat;

    private boolean locationEnabled;

    /** Here any type of object, most likely user data object. */
    private Object userData;

    /**
     * Setzt die Statusbits in Byte 13 und, falls aktiviert,
     * Uhrzeit, Position und Genauigkeit am Nachrichtenende.
     */
    public void setStatusAndLocation(boolean onOff, boolean cancel, boolean elv,
            boolean chip, boolean requestCard, Location location) {
        // Raw frames carry no header, so byte 13 and the trailer are left alone.
        if (rawFormat) {
            return;
        }
        // Byte 13 bits: 0x01 on/off, 0x04 chip, 0x10 cancel, 0x20 request card, 0x80 elv; each
        // clear mask keeps the other bits.
        if (onOff) {
            data[13] |= 1;
        } else {
            data[13] &= 0xFE;
        }
        if (chip) {
            data[13] |= 4;
        } else {
            data[13] &= 0xFB;
        }
        if (cancel) {
            data[13] |= 0x10;
        } else {
            data[13] &= 0xEF;
        }
        if (requestCard) {
            data[13] |= 0x20;
        } else {
            data[13] &= 0xDF;
        }
        if (elv) {
            data[13] |= 0x80;
        } else {
            data[13] &= 0x7F;
        }
        // The trailer is written only after initPadding has enabled it; otherwise only the status
        // bits change.
        if (!locationEnabled || location == null) {
            return;
        }

        // Koordinaten
        int pos = data.length;
        // Trailer offsets count from the end: time at -15..-13, latitude -12..-9, longitude
        // -8..-5, accuracy -4..-3. These all fall in the 16 padded bytes, and -16, -2 and -1 stay
        // 0xFF.
        Date d = new Date(location.getTime());
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(d);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        data[pos - 15] = (byte) hour;
        int min = cal.get(Calendar.MINUTE);
        data[pos - 14] = (byte) min;
        int sec = cal.get(Calendar.SECOND);
        data[pos - 13] = (byte) sec;

        // Degrees become milliarcseconds, written big-endian as the low 32 bits: 1.0 degree gives
        // 3,600,000 (0x0036EE80). Negative values keep their two's-complement bytes.
        long lat = (long) (location.getLatitude() * 3600.0 * 1000.0);
        data[pos - 9] = (byte) (lat & 255L);
        lat >>>= 8;
        data[pos - 10] = (byte) (lat & 255L);
        lat >>>= 8;
        data[pos - 11] = (byte) (lat & 255L);
        lat >>>= 8;
        data[pos - 12] = (byte) (lat & 255L);

        long lon = (long) (location.getLongitude() * 3600.0 * 1000.0);
        data[pos - 5] = (byte) (lon & 255);
        lon >>>= 8;
        data[pos - 6] = (byte) (lon & 255);
        lon >>>= 8;
        data[pos - 7] = (byte) (lon & 255);
        lon >>>= 8;
        data[pos - 8] = (byte) (lon & 255);

        // Accuracy in whole metres, capped at 65535 to fit two bytes.
        int h = (int) location.getAccuracy();
        if (h > 65535) {
            h = 65535;
        }
        data[pos - 3] = (byte) (h & 255);
        h >>>= 8;
        data[pos - 4] = (byte) (h & 255);
    }


    /**
     * Wartet bis auf die Nachricht geantwortet wurde. Gedacht für Anfragen.
     * @return false wenn nicht erreichbar.
     * @throws InterruptedException
     */
    public boolean awaitResponse() throws InterruptedException {
        if (responseLatch == null) {
            return true; // not waiting
        }
        // Waits at most 20 s; false means no matching response arrived in that time.
        if (responseLatch.await(20000, TimeUnit.MILLISECONDS)) {
            return true;
        }
        return false;
    }


    /**
     * Prüft, ob Antwort auf die eigene Nachricht
     * @param response Antwortmessage
     * @return true bei Erfolg
     */
    public boolean matchResponse(ResponseFrame response) {
        // Matches against this frame's subcommand byte; the countdown releases awaitResponse.
        boolean ok = response.isResponseTo(getSubCommand());
        if (ok && responseLatch != null) {
            responseLatch.countDown();
        }
        return ok;
    }

    /**
     * Wiederum versuch. Default 3.
     * @return false wenn zu Oft versucht.
     */
    public boolean canRetry() {
        // Counts every call: the first three return true, the fourth and later false.
        ++retryCount;
        return retryCount <= 3;
    }


    public byte[] getBytes() {return data; }

    public boolean isRawFormat() { return rawFormat; }

    public Object getUserData() { return userData; }

    /**
     * Füllt die letzten 16 Byte mit 255 und aktiviert das Schreiben von Zeit und Position.
     */
    public void initPadding() {
        // Must run after allocate; the last 16 bytes stay 0xFF until setStatusAndLocation fills
        // them.
        locationEnabled=true;
        for (int i = data.length - 16; i < data.length; ++i) {
            data[i] = (byte)255;
        }
    }


    /**
     * Schreibt den Zeitstempel (byte 6,10,11) mit Stunde, Minute, Sekunde
     */
    public void setTimestamp() {
        // Uses UTC, the same zone as the location trailer.
        Calendar cal =Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int s = cal.get(Calendar.SECOND);
        int m = cal.get(Calendar.MINUTE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        data[10] = (byte)m;
        data[11] = (byte)s;
        data[6] = (byte)h;
    }

    /**
     * Schreibt Daten in die Nachricht
     * @param pos Startposition
     */
    public void writeBytes(byte[] buff, int pos) {
        // Copies all of buff, so pos plus buff.length must not exceed data.length.
        System.arraycopy(buff, 0, data, pos, buff.length + pos - pos);
    }

    public void setCommand(int cmd) {
        data[2] = (byte)cmd;
    }


    public void setRawFormat(boolean format) { rawFormat = format; }

    public void setUserData(Object data) {
        this.userData = data;
    }

    /**
     * Byte 5 bit 0 is the bit Frame.isFlagSet reads; passing false keeps any latch already
     * created.
     */
    public void setAwaitResponse(boolean resp) {
        if (resp) {
            if (responseLatch == null) {
                responseLatch=new CountDownLatch(1);
            }
        }
        data[5] = (byte)(resp ? 1 : 0);
    }

    public void setSubCommand(byte s) { data[3]=s; }

    public void setAction(int action) { data[14] = (byte)action; }

}
