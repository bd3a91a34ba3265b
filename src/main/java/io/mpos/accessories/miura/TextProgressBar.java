/*
 * Renders upload progress as a bracketed text bar and as a percent string, both sized to a display
 * line.
 */
package io.mpos.accessories.miura;

public final class TextProgressBar {
    private final int barWidth;
    private int progress;
    private int total;

    public TextProgressBar(int lineWidth) {
        // Two columns are reserved here, and render draws barWidth - 2 cells inside its brackets.
        this.barWidth = lineWidth - 2;
    }

    /**
     * Integer percent, held at 100 when total is zero or when progress exceeds it; 50 of 200 gives
     * 25.
     */
    private int percent() {
        int total = this.total;
        if (total == 0) {
            return 100;
        }
        int progress = this.progress;
        if (progress > total) {
            return 100;
        }
        return (progress * 100) / total;
    }

    public final void advance(int amount) {
        this.progress += amount;
    }

    public final String getPercentText() {
        return Integer.toString(percent()) + "%";
    }

    public final String render() {
        // Number of filled cells. With line width 24 there are 20 cells, so 25 percent fills 5,
        // and cell 5 shows '>' until progress reaches total.
        int percent = (percent() * (this.barWidth - 2)) / 100;
        boolean complete = this.progress >= this.total;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < this.barWidth - 2; i++) {
            String str = "=";
            if (i >= percent) {
                str = i == percent ? complete ? str : ">" : " ";
            }
            sb.append(str);
        }
        sb.append("]");
        return sb.toString();
    }

    public final void setTotal(int total) {
        this.total = total;
    }
}
