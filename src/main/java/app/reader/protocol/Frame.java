package app.reader.protocol;

/**
 * Wire frame: bytes 0-1 hold a big-endian payload length, 2 the command, 3 the subcommand, 5 a
 * flag bit, 14 the action; the readers assume data is set and long enough.
 */
public abstract class Frame {

    public byte[] data;

    /**
     * Liest ein Byte von der gegebenen Position (ohne Vorzeichen)
     * @param pos Position
     * @return Byte als int.
     */
    public int byteAt(int pos) {
        return data[pos] & 0xFF;
    }


    public byte[] getData() { return data; }

    /**
     * @return Nachrichtentyp
     */
    public int getCommand() {
        return byteAt(2);
    }

    /**
     * @return Subcommand
     */
    public int getSubCommand() {
        return byteAt(3);
    }


    /**
     * @return Gesamtlänge des Messages.
     */
    public int getLength() {
        return data.length;
    }

    /**
     * @return Action-Byte
     */
    public int getAction() { return byteAt(14); }

    /**
     * ließt eine 16 Bit-Ganzzahl
     * @param pos Startpost.
     */
    public int readUInt16(int pos) {
        // Big-endian: bytes 0x01, 0x2C give 300.
        return 256*byteAt(pos) + byteAt(pos + 1);
    }

    /**
     * Prüft, ob das Message gueltig ist.
     * @return false bei Fehler
     */
    public boolean isValid() {
        if (data == null || data.length < 14) {
            return false;
        }
        // The header length excludes the 14 header bytes, as written by allocate.
        int len = (data[0]&0xFF) * 256 + (data[1]&0xFF);
        if (len >= 2048) {
            return false;
        }
        return true;
    }

    /**
     * Reserviert Speicher mit der angegebenen Länge.
     * Im Header wird die Länge eingetragen.
     * @param len Nachrichtenlänge, ohne Header
     */
    public void allocate(int len) {
        // The header takes 14 bytes: allocate(34) gives a 48-byte array with 0x00, 0x22 in bytes
        // 0-1.
        data = new byte[len + 14];
        int hi = len/256;
        int lo = len%256;
        data[0] = (byte) hi;
        data[1] = (byte)lo;
    }

    /**
     * @param subCommand Subcommand (Folgenummer) der Anfrage, negativ für beliebig.
     * @return true, wenn es eine Antwort (0xA1) auf diese Anfrage ist.
     */
    public boolean isResponseTo(int subCommand) {
        // Only frames whose command byte is 0xA1 count as responses.
        if (byteAt(2) != 0xA1) {
            return false;
        }
        if (subCommand < 0) {
            return true;
        }
        return getSubCommand() == subCommand;
    }

    /**
     * @param sn Seriennummer
     */
    public void setSerialNumber(String sn) {
        // Any length other than 5 leaves the frame unchanged.
        if (sn.length() != 5) {
            return;
        }
        // Each pair of hex digits becomes one byte, with "8" put before the first digit: "12345"
        // yields 0x81, 0x23, 0x45. Non-hex characters throw NumberFormatException.
        int hi = Integer.parseInt("8" + sn.charAt(0), 16);
        data[7] = (byte)hi;
        data[8] = (byte)Integer.parseInt(sn.substring(1, 3), 16);
        data[9] = (byte)Integer.parseInt(sn.substring(3, 5), 16);
    }

    public boolean isFlagSet() {
        return (data[5]&(byte)0x01) != 0;
    }
}
