/*
 * Holds fixed integer resource ids for two strings as compile-time constants.
 */
package resourceids;

public abstract class StringIds
{

    public static final int primaryStringId = 2131886335;
    public static final int secondaryStringId = 2131886340;
}
