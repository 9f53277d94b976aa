/*
 * Keeps screen-state names and flags in the private preferences file activity_shared_preferences,
 * reached through the static companion accessor. Constructing an instance, normally through
 * companion.initialize, stores the SharedPreferences handle in a static field that every accessor
 * method reads. initialize must therefore run before any getter or setter, or they fail on a null
 * handle. Each setter opens a fresh editor into the shared static editor field, writes one key and
 * calls apply, which updates memory at once and writes to disk in the background.
 */
package id.dorvetor.tell.data.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import id.dorvetor.tell.support.extension.PreferencesKt;

public final class ActivityPrefs {

    private static ActivityPrefs instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    /**
     * The single entry point: the accessor's constructor is private, so this instance is the only
     * way to reach the preferences.
     */
    public static final ActivityPrefsAccessor companion = new ActivityPrefsAccessor();

    /**
     * Overwrites the shared static handle, so the preferences opened here serve every later
     * accessor call from any caller.
     */
    public ActivityPrefs(Context context) {
        preferences = context.getSharedPreferences("activity_shared_preferences", Activity.MODE_PRIVATE);
    }

    public static final class ActivityPrefsAccessor {
        public final String getActiveActivity() {
            // Passes an empty default to the PreferencesKt helper for when active_activity was
            // never written; clearActivity also leaves it empty.
            return PreferencesKt.getPreferenceString(ActivityPrefs.preferences, "active_activity", "");
        }

        public final void initialize(Context context) {
            ActivityPrefs.instance = new ActivityPrefs(context);
        }

        public final void setActiveActivity(String activityName) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putString("active_activity", activityName);
            ActivityPrefs.editor.apply();
        }

        public final void setHomeActive(boolean active) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putBoolean("home_active", active);
            ActivityPrefs.editor.apply();
        }

        /**
         * Same empty-string default as getActiveActivity, and clearActivity also resets this key
         * to empty.
         */
        public final String getActivityState() {
            return PreferencesKt.getPreferenceString(ActivityPrefs.preferences, "activity_state", "");
        }

        public final void setActivityState(String activityName) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putString("activity_state", activityName);
            ActivityPrefs.editor.apply();
        }

        public final void setHomeContainerActive(boolean active) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putBoolean("home_container_active", active);
            ActivityPrefs.editor.apply();
        }

        /**
         * Reads false until setHomeContainerActive(true) has been stored.
         */
        public final boolean isHomeContainerActive() {
            return ActivityPrefs.preferences.getBoolean("home_container_active", false);
        }

        public final void setBookmark(boolean bookmark) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putBoolean("key_bookmark", bookmark);
            ActivityPrefs.editor.apply();
        }

        /**
         * Reads false when the key has never been written.
         */
        public final boolean isBookmark() {
            return ActivityPrefs.preferences.getBoolean("key_bookmark", false);
        }

        public final void setSubscribe(boolean subscribe) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putBoolean("key_subscribe", subscribe);
            ActivityPrefs.editor.apply();
        }

        public final boolean isSubscribe() {
            return ActivityPrefs.preferences.getBoolean("key_subscribe", false);
        }

        public final void setDetailStory(boolean detailStory) {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putBoolean("detail_story", detailStory);
            ActivityPrefs.editor.apply();
        }

        public final boolean isDetailStory() {
            return ActivityPrefs.preferences.getBoolean("detail_story", false);
        }

        /**
         * Writes empty strings rather than removing the keys, so both getters return empty either
         * way; every boolean flag is left as it is, and all four puts land in one apply.
         */
        public final void clearActivity() {
            ActivityPrefs.editor = ActivityPrefs.preferences.edit();
            ActivityPrefs.editor.putString("active_activity", "");
            ActivityPrefs.editor.putString("activity_state", "");
            ActivityPrefs.editor.apply();
        }

        private ActivityPrefsAccessor() {
        }
    }
}
