/*
 * Callback returning a message with one typed value, or an error code and text.
 */
package id.dorvetor.tell.callback;

public interface KeyValueCallback<T> {
    void onSuccess(String message, T value);
    void onError(int errorCode, String errorMessage);
}
