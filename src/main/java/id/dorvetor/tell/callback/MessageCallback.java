/*
 * Callback that gets either a plain message string or an error code with text.
 */
package id.dorvetor.tell.callback;

public interface MessageCallback {
    public void onMessage(String message);
    public void onError(int errorCode, String error);
}
