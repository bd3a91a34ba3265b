/*
 * A 4-row byte grid that callers fill one row at a time through writeRow and read back as the live
 * array from getGrid.
 */
package app.device;

import java.util.Arrays;

/**
 * 4x15 byte grid, pre-filled with '0' characters; rows are written right-aligned.
 */
public class ByteGrid
{
    private final byte[][] grid;
    private HexFrame source;

    public ByteGrid()
    {
        grid = new byte[4][15];
        Arrays.fill(grid[0], (byte) '0');
        Arrays.fill(grid[1], (byte) '0');
        Arrays.fill(grid[2], (byte) '0');
        Arrays.fill(grid[3], (byte) '0');
    }

    public HexFrame getSource()
    {
        return source;
    }

    public byte[][] getGrid()
    {
        return grid;
    }

    /**
     * Writing "42" to row 1 sets columns 13 and 14 and keeps the rest of that row; a row of 4 or
     * more, or data over 15 bytes, is ignored.
     */
    public void writeRow(int row, byte[] data)
    {
        if ((row < grid.length) && (data.length <= grid[0].length)) {
            int src = data.length - 1;
            int x = grid[row].length - 1;
            while (src >= 0) {
                grid[row][x] = data[src];
                src--;
                x--;
            }
        }
    }
}
