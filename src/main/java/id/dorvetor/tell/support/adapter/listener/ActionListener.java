/*
 * Callbacks for tapping or dismissing an action element.
 */
package id.dorvetor.tell.support.adapter.listener;

public interface ActionListener {
   void onActionClick();

   void onActionDismiss();
}
