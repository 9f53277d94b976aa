package id.dorvetor.tell.support.extension;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKt {
    /**
     * Returns the stored string for key, or defaultValue when the key is absent.
     */
    public static final String getPreferenceString(SharedPreferences receiver$0, String key, String defaultValue) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
        return receiver$0.getString(key, defaultValue);
    }
}
