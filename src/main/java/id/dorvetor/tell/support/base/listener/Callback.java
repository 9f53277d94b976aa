/*
 * Delivers one result of type T back to the code that asked for it.
 */
package id.dorvetor.tell.support.base.listener;

public interface Callback<T> {
    public void onResult(T result);
}
