/*
 * Static helper that returns a new StringBuilder already holding the given string.
 */
package app.reader.listener;

public abstract class StringBuilderUtil {
    public static StringBuilder newBuilder(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }

}
