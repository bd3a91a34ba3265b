/*
 * Holds a terminal's status code, text, operating mode and source frame; every field has a setter
 * and all but mode have a getter.
 */
package app.device;

public class TerminalState
{
    private HexFrame source;

    private String text;

    private OperatingMode mode;

    private int status;

    public int getStatus()
    {
        return status;
    }

    public HexFrame getSource()
    {
        return source;
    }

    public String getText()
    {
        return text;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setSource(HexFrame source)
    {
        this.source = source;
    }

    /**
     * Null is stored as MODE_UNKNOWN, so the mode is not null after any call.
     */
    public void setMode(OperatingMode mode)
    {
        if (mode != null) {
            this.mode = mode;
        } else {
            this.mode = OperatingMode.MODE_UNKNOWN;
        }
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
