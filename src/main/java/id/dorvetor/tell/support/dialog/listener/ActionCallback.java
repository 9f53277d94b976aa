/*
 * Callback contract with a single no-argument dismiss method for implementers.
 */
package id.dorvetor.tell.support.dialog.listener;

public interface ActionCallback {
    void onDismiss();
}
