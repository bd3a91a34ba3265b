/*
 * Treats hp.sub as fixed 31-byte records whose first 14 bytes are the name. Cell values arrive
 * either as a plain nibble list (parseInfoPage) or as a run-length nibble stream (parseSequence).
 * Both write through setCell, which flags each record whose value actually changes. Each parse
 * clears the flags first and then calls collectRecords, which builds LocationItem objects with
 * coordinates from the PositionTable and puts offer items in front. The record count comes from
 * the SetupFile given to setSetup.
 */
package app.device;

import app.reader.protocol.ResponseFrame;
import welvorix.sboxapp.OfferItem;
import welvorix.sboxapp.OfferManager;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the record names from hp.sub and keeps four value rows per record,
 * updated from device frames.
 */
public class SubTableReader extends FileBackedData
{
    /**
     * cells[row][pos] holds a value from 0 to 15 for record pos.
     */
    private final byte[][] cells;
    /**
     * One flag per record, set only when setCell changes a value and cleared at the start of each
     * parse.
     */
    private final boolean[] changed;
    private RunDecoder cursor;
    /**
     * Set from outside; 0 makes isActive false, and a value from 1 up selects record column-1 in
     * getCurrentLabel.
     */
    private int column;
    private PositionTable positions;
    private SetupFile setup;

    public SubTableReader()
    {
        fileName = "hp.sub";
        cells = new byte[4][250];
        changed = new boolean[250];
    }

    private void clearChanged()
    {
        Arrays.fill(changed, false);
    }

    private void setCell(int row, int pos, int value)
    {
        // Out-of-range coordinates are ignored, and writing an equal value does not flag the
        // record.
        if ((row >= 0) && (row < cells.length) && (pos >= 0) && (pos < cells[0].length) && (cells[row][pos] != (byte) value)) {
            cells[row][pos] = (byte) value;
            changed[pos] = true;
        }
    }

    public int findColumn(String label)
    {
        // Returns the first index, below the setup record count, whose 14-byte name starts with
        // label, or -1 if none does.
        for (int column = 0; column < setup.getStatusByte(); column++) {
            if (readLabel(column, -1).startsWith(label)) {
                return column;
            }
        }
        return -1;
    }

    public LocationItem readRecord(int index)
    {
        if ((data == null) || (data.length == 0)) {
            return null;
        }
        if (index >= 250) {
            return null;
        }
        // A record starts at byte index*31, so record 2 reads its name from bytes 62 to 75.
        if (data.length <= (index * 31 + 14)) {
            return null;
        }
        try {
            LocationItem item = new LocationItem();
            item.setNumber(index);
            item.setName(new String(data, index * 31, 14, "ISO-8859-1"));
            for (int y = 0; y < 4; y++) {
                item.setValue(y, cells[y][index]);
            }
            if (positions != null) {
                positions.applyPositions(item);
            }
            return item;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readLabel(int index, int column)
    {
        if ((data == null) || (data.length == 0)) {
            return fileName + " fehlt!";
        }
        if (data.length <= (index * 31 + 14)) {
            return "";
        }
        String name = "";
        try {
            name = new String(data, index * 31, 14, "ISO-8859-1");
            if (column > -1) {
                // Column 0 shows rows 0 and 1 and column 1 shows rows 2 and 3 as two-digit
                // numbers, so values 3 and 12 append " 03 12".
                int high = cells[column * 2][index];
                int low = cells[column * 2 + 1][index];
                name = name + String.format(" %02d %02d", high, low);
            }
            return name;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public ArrayList collectRecords(boolean onlyChanged, OfferManager offers)
    {
        if (setup == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        int count = setup.getStatusByte();
        for (int i = 0; i < count; i++) {
            LocationItem item = readRecord(i);
            // With onlyChanged, only flagged records are taken; items that are not valid are left
            // out in both modes.
            if ((item != null) && (item.isValid())) {
                if (onlyChanged) {
                    if (changed[i]) {
                        list.add(item);
                    }
                } else {
                    list.add(item);
                }
            }
        }
        if (offers != null) {
            List offerList = offers.getItems();
            if (offerList != null) {
                // Offers not already in the list are inserted at index 0 one by one, so they
                // precede the records in reverse list order.
                for (OfferItem offer : (List<OfferItem>) offerList) {
                    if (!list.contains(offer)) {
                        list.add(0, offer);
                    }
                }
            }
        }
        // When only changes were asked for and none exist, null is returned instead of an empty
        // list.
        if ((onlyChanged) && (list.isEmpty())) {
            list = null;
        }
        return list;
    }

    public int getColumn()
    {
        return column;
    }

    public String getCurrentLabel()
    {
        int col = getColumn();
        String label;
        if (col < 1) {
            // Column 0 uses the 20-byte string at setup offset 2735 instead of a record name.
            label = setup.readString(2735, 20);
        } else {
            label = readLabel(col - 1, -1);
        }
        return label;
    }

    public ArrayList parseInfoPage(ResponseFrame frame, OfferManager offers)
    {
        clearChanged();
        // Actions 16 to 19 select rows 0 to 3; any other action is logged, and because the flags
        // were just cleared, only offers or null come back.
        int column = frame.getAction() - 16;
        if ((column < 0) || (column > 3)) {
            Log.w("SBoxInfo", "infoPage: invalid column " + column);
            return collectRecords(true, offers);
        }
        int offset = 15;
        int pos = 0;
        // Each byte from offset 15 on fills two positions, high nibble first, so 0x3A sets
        // positions 0 and 1 to 3 and 10; setCell drops positions from 250 on.
        while (offset < frame.getLength()) {
            int value = frame.byteAt(offset);
            offset++;
            setCell(column, pos, (value & 0xF0) >> 4);
            setCell(column, pos + 1, value & 0xF);
            pos += 2;
        }
        return collectRecords(true, offers);
    }

    public ArrayList parseSequence(ResponseFrame frame, OfferManager offers)
    {
        clearChanged();
        if (cursor == null) {
            cursor = new RunDecoder();
        }
        // The reused decoder is reset to row 0, position 0 and the high nibble of byte 15 for
        // every frame.
        cursor.pos = 0;
        cursor.row = 0;
        cursor.phase = 0;
        cursor.offset = 15;
        cursor.source = frame;
        cursor.decode();
        return collectRecords(true, offers);
    }

    public boolean isActive()
    {
        return column != 0;
    }

    public void setPositions(PositionTable table)
    {
        positions = table;
    }

    public void setSetup(SetupFile value)
    {
        setup = value;
    }

    public void setColumn(int value)
    {
        column = value;
    }

    /**
     * Run-length decoder mapping compressed nibble sequences to hp.sub cells.
     */
    private class RunDecoder
    {
        private int limit;
        private int nibble;
        private int rawByte;
        public int offset;
        public int pos;
        public int row;
        public ResponseFrame source;
        public int phase;

        /**
         * Yields the high nibble and then the low nibble of each byte, moving offset forward after
         * the low one; returns false at the frame length.
         */
        private boolean nextNibble()
        {
            if (this.offset >= this.limit) {
                return false;
            }
            if (this.phase == 0) {
                this.rawByte = this.source.byteAt(this.offset);
                this.nibble = (this.rawByte >> 4);
                this.phase += 1;
            } else {
                this.nibble = (this.rawByte & 0xF);
                this.phase = 0;
                this.offset += 1;
            }
            return true;
        }

        /**
         * Moving past position 249 continues at position 0 of the next row.
         */
        private void advanceCell()
        {
            this.pos += 1;
            if (this.pos >= 250) {
                this.row += 1;
                this.pos = 0;
            }
        }

        public void decode()
        {
            this.limit = this.source.getLength();
            while (nextNibble()) {
                int v = this.nibble;
                // Nibbles 0 to 14 are literal cell values, and 15 escapes to a command nibble.
                if (v != 15) {
                    SubTableReader.this.setCell(this.row, this.pos, v);
                    advanceCell();
                } else {
                    if (!nextNibble()) {
                        break;
                    }
                    v = this.nibble;
                    // F followed by 0 to 3 jumps to that row, at a position taken from the next
                    // two nibbles, so F 1 0 5 moves to row 1, position 5.
                    if (v <= 3) {
                        this.row = v;
                        nextNibble();
                        this.pos = (this.nibble << 4);
                        nextNibble();
                        this.pos += this.nibble;
                    } else if (v == 4) {
                        nextNibble();
                        int count = (this.nibble << 4);
                        nextNibble();
                        count += this.nibble;
                        if (count > 250 - this.pos) {
                            count = 250 - this.pos;
                        }
                        for (int i = 0; i < count; i++) {
                            SubTableReader.this.setCell(this.row, this.pos, 0);
                            advanceCell();
                        }
                    } else if (v <= 12) {
                        int count = v - 2;
                        for (int i = 0; i < count; i++) {
                            SubTableReader.this.setCell(this.row, this.pos, 0);
                            advanceCell();
                        }
                    } else if (v == 15) {
                        SubTableReader.this.setCell(this.row, this.pos, v);
                        advanceCell();
                    }
                }
            }
            // Drops the frame reference so the decoder does not keep it after decoding.
            this.source = null;
        }
    }
}
