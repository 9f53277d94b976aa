/*
 * Mutable status record pairing an int status, starting at 0, with a title and a message. Both
 * strings start empty, and their setters reject null with an exception, so readers never receive
 * null text.
 */
package id.dorvetor.tell.state;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Holds a status with a title and a message
 *
 **/

public final class TellState {

    private int status;
    private String title = "";
    private String message = "";

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }
}
