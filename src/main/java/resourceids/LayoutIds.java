/*
 * Holds fixed integer resource ids for two layouts as compile-time constants.
 */
package resourceids;

public abstract class LayoutIds
{
    public static final int primaryId = 2131558454;
    public static final int secondaryId = 2131558469;
}
