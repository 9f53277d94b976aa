/*
 * Stores the tag of the active fragment in its own private preferences file,
 * fragment_shared_preferences, through a static companion accessor. initialize must run first,
 * because it sets the static SharedPreferences handle that every accessor method uses.
 */
package id.dorvetor.tell.data.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class FragmentPrefs {

    private static FragmentPrefs instance;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static final FragmentPrefsAccessor companion = new FragmentPrefsAccessor();

    public FragmentPrefs(Context context) {
        preferences = context.getSharedPreferences("fragment_shared_preferences", Activity.MODE_PRIVATE);
    }

    public static final class FragmentPrefsAccessor {

        /**
         * Removes every key in this file, not just active_fragment. ActivityPrefs uses a separate
         * file, so this does not touch it.
         */
        public final void clearFragment() {
            FragmentPrefs.editor = FragmentPrefs.preferences.edit();
            FragmentPrefs.editor.clear();
            FragmentPrefs.editor.apply();
        }

        public final void initialize(Context context) {
            FragmentPrefs.instance = new FragmentPrefs(context);
        }

        public final void setActiveFragment(String tag) {
            FragmentPrefs.editor = FragmentPrefs.preferences.edit();
            FragmentPrefs.editor.putString("active_fragment", tag);
            FragmentPrefs.editor.apply();
        }

        private FragmentPrefsAccessor() {
        }
    }
}
