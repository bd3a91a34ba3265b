/*
 * Holds one offer's fields and records whether any setter changed a value since the dirty flag was
 * last reset. Identity and order both come from offerId alone, so equals agrees with compareTo and
 * a sorted list can be binary-searched with a probe item that has only its id set. Setters only
 * raise the dirty flag; it is cleared only when a caller calls setDirty(false).
 */
package welvorix.sboxapp;

/**
 * An offer entry, ordered by its offer id
 */
public class OfferItem implements Comparable
{
    private long time;
    /**
     * -1 means no id yet, so any positive id passed to setOfferId differs from it and marks a new
     * item dirty.
     */
    private long offerId = -1;
    private int rating = 0;
    private int labelIndex;
    private final String reserved = null;
    private int longitude;
    private int latitude;
    private String label1;
    private String label2;
    private long deadline;
    private boolean dirty;

    OfferItem()
    {
    }

    /**
     * Returns the sign of the id difference, e.g. 7 against 3 gives 1 and 3 against 7 gives -1.
     */
    public int compareOfferId(OfferItem rhs)
    {
        long result = offerId - rhs.offerId;
        if (result > 0)
            return 1;
        if (result == 0)
            return 0;
        return -1;
    }

    long getTime() { return time; }

    public long getOfferId() { return offerId; }

    @Override
    public int compareTo(Object o) {return compareOfferId((OfferItem)o);}

    @Override
    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass() &&
                (obj == this || offerId == ((OfferItem)obj).offerId);
    }

    int getRating() { return rating; }

    public int getLabelIndex() { return labelIndex; }

    public String getLabel1() { return label1; }

    String getLabel2() { return label2; }

    public String getReserved() { return reserved; }

    long getDeadline() { return deadline; }

    public boolean isDirty() { return dirty; }

    public void setTime(long time)
    {
        if (time != this.time)
            setDirty(true);
        this.time = time;
    }

    /**
     * Returns this for chaining. While labelIndex is still 0 it takes the low 16 bits of the id,
     * e.g. 0x12345 gives 0x2345 (9029); an index already set is kept.
     */
    public OfferItem setOfferId(long offerId)
    {
        if (offerId != this.offerId)
            setDirty(true);
        this.offerId = offerId;
        if (labelIndex == 0)
            labelIndex = (int)(offerId & 0xffff);
        return this;
    }

    void setRating(int rating)
    {
        if (rating != this.rating)
            setDirty(true);
        this.rating = rating;
    }

    void setDirty(boolean dirty) { this.dirty = dirty; }

    public void setLabelIndex(int labelIndex)
    {
        if (labelIndex != this.labelIndex)
            setDirty(true);
        this.labelIndex = labelIndex;
    }

    public void setLatitude(int latitude)
    {
        if (latitude != this.latitude)
            setDirty(true);
        this.latitude = latitude;
    }

    /**
     * Only a non-null value that differs from the stored one marks the item dirty; null still
     * overwrites the label without doing so.
     */
    public void setLabel1(String label1)
    {
        if ((label1 != null && this.label1 == null) ||
                (label1 != null && !label1.equals(this.label1)))
            setDirty(true);
        this.label1 = label1;
    }

    void setLabel2(String label2)
    {
        if ((label2 != null && this.label2 == null) ||
                (label2 != null && !label2.equals(this.label2)))
            setDirty(true);
        this.label2 = label2;
    }

    public void setLongitude(int longitude)
    {
        if (longitude != this.longitude)
            setDirty(true);
        this.longitude = longitude;
    }

    void setDeadline(long deadline)
    {
        if (deadline != this.deadline)
            setDirty(true);
        this.deadline = deadline;
    }
}
