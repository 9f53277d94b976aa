/*
 * Callback contract with two no-argument methods, cancel and confirm.
 */
package id.dorvetor.tell.support.dialog.listener;

public interface DualActionCallback {
    void onCancel();

    void onConfirm();
}
