/*
 * Parses hppos.csv into rows of three integers, two hexadecimal coordinates and a label, and
 * copies the coordinates onto LocationItem objects. Each load rereads the file through
 * FileBackedData, clears the rows and rebuilds them from the text; applyPositions then matches
 * rows to items by slot.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Struktur der Datei Hppos.csv:
 * <p>
 * 7,1,1,71DF66C0,25C8D1C0,Bezeichnung
 * ! ! ! !          !          !
 * ! ! ! !          !          ! Platzhalter fuer die Bezeichnung der Kooridnaten
 * ! ! ! !          ! Platzhalter fuer Y (Breitengrad)
 * ! ! ! ! Platzhalter fuer X (Laengengrad)
 * ! ! ! Startfeld
 * ! ! Spaltennummer
 * ! Zeile
 */
public class PositionTable extends FileBackedData
{
    private static class Row
    {
        int rowId;
        int columnId;
        int slot;
        int startTime;
        int endTime;
        String label;
    }

    private final ArrayList rows = new ArrayList();

    public PositionTable()
    {
        fileName = "hppos.csv";
    }

    @Override
    public boolean load(Context context)
    {
        boolean result = super.load(context);
        rows.clear();
        String str = null;

        if ((data != null) && (data.length > 0)) {
            try {
                str = new String(data, "ISO-8859-1");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (str == null) {
            return result;
        }
        // Lines are split on CRLF only and fields on every comma, so a label containing a comma
        // keeps only its first part; lines with fewer than six fields are skipped.
        String[] lines = str.split("\r\n");
        for (String s : lines) {
            String[] cols = s.split(",");
            try {
                if (cols.length >= 6) {
                    Row row = new Row();
                    row.rowId = Integer.parseInt(cols[0]);
                    row.columnId = Integer.parseInt(cols[1]);
                    row.slot = Integer.parseInt(cols[2]);
                    // The fourth and fifth fields are hex; a malformed value, or one above
                    // 7FFFFFFF that does not fit an int, drops only that line.
                    row.startTime = Integer.parseInt(cols[3], 16);
                    row.endTime = Integer.parseInt(cols[4], 16);
                    row.label = cols[5];
                    rows.add(row);
                }
            }
            catch (NumberFormatException e) {
                Log.e("HPPOS", "Fehler beim parsen von " + s, e);
            }
        }
        return result;
    }

    public void applyPositions(LocationItem item)
    {
        for (int x = 0; x < rows.size(); x++) {
            Row row = (Row) rows.get(x);
            // Slots are compared with the item's number plus one, and values are divided by
            // 3600000, so hex 36EE80 (3600000) becomes 1.0; a later matching row overwrites an
            // earlier one.
            if (row.slot == (item.getNumber() + 1)) {
                item.setLongitude(row.startTime / 3600000.0D);
                item.setLatitude(row.endTime / 3600000.0D);
            }
        }
    }
}
