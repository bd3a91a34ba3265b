/*
 * One page of a print job as taken from a response frame: its 1-based number, the total page count
 * and the raw bytes, which PrintSpooler collects and joins.
 */
package app.device;

/**
 * Holds parts of one printer job-batch.
 */
public class PrintChunk
{
    private int pageNumber;
    private int pageCount;
    private byte[] data;
    private boolean flag;

    public int getPageCount() { return pageCount; }

    public int getPageNumber() { return pageNumber;}

    public byte[] getData() { return data;}

    public void setFlag(boolean flag) { this.flag = flag; }

    public void setPageCount(int pageCount) { this.pageCount = pageCount;}

    public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber;}

    public void setData(byte[] data) { this.data = data;}
}
