/*
 * Holds a switch row's item type, title and enabled flag. Only the flag can change after
 * construction, and the full constructor rejects a null title with an exception.
 */
package id.dorvetor.tell.model2;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Handle model for switch
 *
 **/

public final class TellSwitchItem {
    private int itemType;
    private String title = "";
    private boolean enabled;

    public final int getItemType() {
        return this.itemType;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public TellSwitchItem(int itemType, String title, boolean enabled) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.itemType = itemType;
        this.title = title;
        this.enabled = enabled;
    }

    /**
     * Gives item type 0, an empty title and enabled false.
     */
    public TellSwitchItem() {
    }
}
