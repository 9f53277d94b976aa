/*
 * Declares one callback, onSelected, which takes no arguments and returns nothing.
 */
package id.dorvetor.tell.support.listener;

public interface ClickListener {
    void onSelected();
}
