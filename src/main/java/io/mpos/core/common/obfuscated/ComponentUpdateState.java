/*
 * Mutable holder for one component of the update report: whether its step ran, the target version,
 * and the items describing it. The fields stay false and null until the update workflow fills
 * them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.accessory.ConfigurationItem;

/**
 * Helper class to store the states of the Update workflow
 */
public class ComponentUpdateState {

    private boolean checked;

    private String version;

    /**
     * Null means nothing has been filled in yet; an empty array is a real, empty list.
     */
    private ConfigurationItem[] items;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItems(ConfigurationItem[] items) {
        this.items = items;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getVersion() {
        return this.version;
    }

    public ConfigurationItem[] getItems() {
        return this.items;
    }
}
