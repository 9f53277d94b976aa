/*
 * Callback contract returning a message with two typed values, or an error code and text.
 */
package id.dorvetor.tell.callback;

public interface ExtendedCallback<T, V> {
    void onSuccess(String message, T t, V v);
    void onError(int errorCode, String errorMessage);
}
