/*
 * Reads a string preference with a fallback. Kotlin's parameter checks reject a null receiver, key
 * or default before SharedPreferences.getString is called.
 */
package id.dorvetor.tell.support.extension;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKt {
    public static final String getPreferenceString(SharedPreferences preferences, String key, String defaultValue) {
        Intrinsics.checkParameterIsNotNull(preferences, "receiver$0");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
        return preferences.getString(key, defaultValue);
    }
}
