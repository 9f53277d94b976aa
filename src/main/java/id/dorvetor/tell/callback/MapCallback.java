/*
 * Single-method callback that hands back a HashMap of string pairs named headers.
 */
package id.dorvetor.tell.callback;

import java.util.HashMap;

public interface MapCallback {
    void onResult(HashMap<String, String> headers);
}
