package app.device;

/**
 * Holds parts of one printer job-batch.
 */
public class PrintChunk
{
    private int total;
    private int index;
    private byte[] data;
    private boolean flag;

    public int getIndex() { return index; }

    public int getTotal() { return total;}

    public byte[] getData() { return data;}

    public void setFlag(boolean flag) { this.flag = flag; }

    public void setIndex(int index) { this.index = index;}

    public void setTotal(int total) { this.total = total;}

    public void setData(byte[] data) { this.data = data;}
}
