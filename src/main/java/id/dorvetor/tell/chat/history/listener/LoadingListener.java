/*
 * Loading callbacks; ChatHistoryPresenter passes its hasMore flag to onLoadingChanged after each
 * page.
 */
package id.dorvetor.tell.chat.history.listener;

public interface LoadingListener<T> {
    void onError(int code, String message);
    void onLoadingChanged(boolean hasMore);
    void onLoadStart();
    void onLoadEnd();
}
