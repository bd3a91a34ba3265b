package app.device2;

import java.util.Objects;

public class ReceiptBuffer {
    public boolean active;
    // we allow for 4 lines;
    public String[] lines = new String[4];
    // how many lines are actually filled
    public int lineCount;
    public int bottomMargin;
    public Boolean[] flags;
    public boolean flipped;

    /**
     * Counts characters, not pixels: each filled line plus one for its break, then the margin.
     * Example: "abc", "de" and margin 1 give 4 + 3 + 1 = 8. lineCount must stay within 0 to 4.
     */
    public int totalHeight() {
        int sum = 0;
        for (int i = 0; i < lineCount; i++) {
            sum += lines[i].length()+1; // one extra per line
        }
        sum += bottomMargin;
        return sum;
    }
    /**
     * Joins all four slots whatever lineCount says.
     */
    public String toText()
    {
        return Objects.toString(lines[0], "") + "\n" + Objects.toString(lines[1], "") + "\n" + Objects.toString(lines[2], "") + "\n" + Objects.toString(lines[3], "");
    }
}
