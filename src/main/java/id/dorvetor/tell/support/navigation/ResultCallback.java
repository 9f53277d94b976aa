/*
 * Generic callback that receives one result of type T.
 */
package id.dorvetor.tell.support.navigation;

public interface ResultCallback<T> {
    void onResult(T result);
}
