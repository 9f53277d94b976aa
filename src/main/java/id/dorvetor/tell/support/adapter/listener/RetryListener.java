/*
 * Retry callback; LoadMoreAdapter routes its load-more clicks to it.
 */
package id.dorvetor.tell.support.adapter.listener;

public interface RetryListener {
   void onRetry();
}
