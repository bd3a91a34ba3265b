/*
 * Pairs a name with a raw parameter map, keeping both exactly as passed, without copying the map.
 */
package cardreader;

import java.util.Map;

public class KeyedParams {
    private final String name;

    private final Map params;

    public KeyedParams(String pName, Map pParams) {
        this.name = pName;
        this.params = pParams;
    }

    public String getName() {
        return this.name;
    }

    public Map getParams() {
        return this.params;
    }
}
