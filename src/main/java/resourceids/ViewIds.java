/*
 * Holds a fixed integer resource id for a web view as a constant.
 */
package resourceids;

public abstract class ViewIds
{
    public static final int webViewId = 2131362712;
}
