/*
 * Callback that reports a newly chosen position in a list.
 */
package id.dorvetor.tell.support.adapter.listener;

public interface IndexListener {
   void onIndexChanged(int position);
}
