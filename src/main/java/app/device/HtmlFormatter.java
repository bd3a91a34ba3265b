/*
 * Converts text into a styled Spanned for display.
 */
package app.device;

import android.text.Spanned;

public abstract class HtmlFormatter {
    public abstract Spanned toSpanned(String text);
}
