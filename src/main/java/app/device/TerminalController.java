/*
 * Lifecycle of a terminal: initialize with context and mapper, start, submit input, reset, apply
 * configuration, switch active and give a formatter.
 */
package app.device;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class TerminalController {

    public abstract void setActive(boolean isActive);

    public abstract HtmlFormatter getFormatter();

    public abstract void initialize(Context context, ObjectMapper mapper);

    public abstract void start();
    public abstract void submit(String mode, String staging, String param);

    public abstract void reset();

    public abstract void handleConfig(JsonNode cfgnode);
}
