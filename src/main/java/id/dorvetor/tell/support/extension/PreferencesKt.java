package id.dorvetor.tell.support.extension;

import android.content.SharedPreferences;

import b.c.b.d_2;

public final class PreferencesKt {
    /**
     * Returns the stored string for key, or defaultValue when the key is absent.
     */
    public static final String getPreferenceString(SharedPreferences receiver$0, String key, String defaultValue) {
        d_2.b(receiver$0, "receiver$0");
        d_2.b(key, "key");
        d_2.b(defaultValue, "defaultValue");
        return receiver$0.getString(key, defaultValue);
    }
}
