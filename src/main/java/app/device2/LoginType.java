/*
 * Lists three login kinds, each paired with a fixed key string that getKey returns.
 */
package app.device2;

public enum LoginType {
    ID("loginKey"),
    DRV("driverKey"),
    ADMIN("adminKey");
    private final String key;
    private LoginType(String key) {
        this.key = key;
    }
    public String getKey() { return this.key; }
}
