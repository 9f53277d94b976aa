/*
 * Signals that an operation has finished, without passing any result value.
 */
package id.dorvetor.tell.ui.activity.callback;

public interface ResultCallback {
    void onComplete();
}
