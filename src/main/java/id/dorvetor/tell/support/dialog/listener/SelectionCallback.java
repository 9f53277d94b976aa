/*
 * Callback contract receiving a name and whether it is selected.
 */
package id.dorvetor.tell.support.dialog.listener;

public interface SelectionCallback {
    void onSelect(String name, boolean isSelected);
}
