/*
 * Callback that LoadMoreHolder fires when its footer button is tapped.
 */
package id.dorvetor.tell.support.adapter.listener;

public interface LoadMoreListener {
   void onLoadMoreClick();
}
