/*
 * Mutable holder for one action's numeric id, title and description, read and changed through
 * getters and setters. The String setters and the two-argument constructor reject null with an
 * exception, so neither String field is ever null.
 */
package id.dorvetor.tell.model2;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Handle model for action
 *
 **/

public final class ActionItem {
    private int actionId;
    private String description = "";
    private String actionTitle = "";

    public final int getActionId() {
        return this.actionId;
    }

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public final void setDescription(String description) {
        Intrinsics.checkParameterIsNotNull(description, "<set-?>");
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Leaves description as the empty string; only the id and the title come from the caller.
     */
    public ActionItem(int actionId, String actionTitle) {
        Intrinsics.checkParameterIsNotNull(actionTitle, "actionTitle");
        this.actionId = actionId;
        this.actionTitle = actionTitle;
    }
    public final void setActionTitle(String actionTitle) {
        Intrinsics.checkParameterIsNotNull(actionTitle, "<set-?>");
        this.actionTitle = actionTitle;
    }

    public final String getActionTitle() {
        return this.actionTitle;
    }
    /**
     * Yields action id 0 with an empty title and an empty description.
     */
    public ActionItem() {
    }
}
