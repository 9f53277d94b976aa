/*
 * Keeps a counter and several flags in the private preferences file kivo_share_screen behind a
 * static companion accessor. initialize must run first, because it sets the static
 * SharedPreferences handle that all accessor methods read. Each setter opens an editor, writes one
 * key and applies it.
 */
package id.dorvetor.tell.data.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class ShareScreenPrefs {

    private static ShareScreenPrefs instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static final ShareScreenPrefsAccessor companion = new ShareScreenPrefsAccessor();

    public ShareScreenPrefs(Context context) {
        preferences = context.getSharedPreferences("kivo_share_screen", Context.MODE_PRIVATE);
    }

    public static final class ShareScreenPrefsAccessor {

        /**
         * Stores the value as given with no arithmetic; counting up means reading getCounter,
         * which returns 0 when unset, adding and writing back.
         */
        public final void setCounter(int counter) {
            ShareScreenPrefs.editor = ShareScreenPrefs.preferences.edit();
            ShareScreenPrefs.editor.putInt("counter", counter);
            ShareScreenPrefs.editor.apply();
        }

        public final int getCounter() {
            return ShareScreenPrefs.preferences.getInt("counter", 0);
        }

        public final void initialize(Context context) {
            ShareScreenPrefs.instance = new ShareScreenPrefs(context);
        }

        public final void setAds(boolean ads) {
            ShareScreenPrefs.editor = ShareScreenPrefs.preferences.edit();
            ShareScreenPrefs.editor.putBoolean("ads", ads);
            ShareScreenPrefs.editor.apply();
        }

        /**
         * Defaults to true, so it reports first time until markFirstTimeDone stores false.
         */
        public final boolean isFirstTime() {
            return ShareScreenPrefs.preferences.getBoolean("first_time", true);
        }

        public final void setMustChangeLocation(boolean mustChangeLocation) {
            ShareScreenPrefs.editor = ShareScreenPrefs.preferences.edit();
            ShareScreenPrefs.editor.putBoolean("is_must_change_location", mustChangeLocation);
            ShareScreenPrefs.editor.apply();
        }

        /**
         * Reads false when never set.
         */
        public final boolean isAds() {
            return ShareScreenPrefs.preferences.getBoolean("ads", false);
        }

        public final void markFirstTimeDone() {
            ShareScreenPrefs.editor = ShareScreenPrefs.preferences.edit();
            ShareScreenPrefs.editor.putBoolean("first_time", false);
            ShareScreenPrefs.editor.apply();
        }

        /**
         * Unlike ads, this flag defaults to true, so it reads true until
         * setMustChangeLocation(false) is stored.
         */
        public final boolean isMustChangeLocation() {
            return ShareScreenPrefs.preferences.getBoolean("is_must_change_location", true);
        }

        private ShareScreenPrefsAccessor() {
        }
    }
}
