/*
 * Holds a fixed integer resource id for one theme style as a constant.
 */
package resourceids;

public abstract class StyleIds
{

    public static final int themeId = 2132082688;
}
