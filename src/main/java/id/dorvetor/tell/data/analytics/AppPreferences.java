/*
 * Keeps the app's user settings, login data and location in one private SharedPreferences file,
 * read and written through typed getters and setters on the static accessor object. Calling
 * accessor.initialize with a Context builds an AppPreferences whose constructor opens the file and
 * places it in the static sharedPreferences field, which every other accessor method reads, so
 * initialize has to run first. Each setter opens a fresh editor, writes one key and applies it.
 * String getters go through PreferencesKt.getPreferenceString with a per-key default, while
 * boolean and int getters call SharedPreferences directly with their own defaults.
 */
package id.dorvetor.tell.data.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import id.dorvetor.tell.support.TellLocationConfig;
import id.dorvetor.tell.support.extension.PreferencesKt;
import org.jetbrains.annotations.NotNull;

public final class AppPreferences {
    /**
     * The single entry point for callers; Accessor's constructor is private, so this is the only
     * instance of it.
     */
    public static final Accessor accessor = new Accessor();
    /**
     * Assigned by the constructor and read by every Accessor method; it stays null until
     * initialize runs, so any getter or setter called earlier throws NullPointerException.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Holds the editor from the most recent setter or clear call; each of those replaces it with a
     * new one before using it, so nothing carries over between calls.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Set by initialize to the object it creates; none of the shown methods read it.
     */
    private static AppPreferences instance;

    /**
     * MODE_PRIVATE limits the file to this app; all keys below live in this one named file.
     */
    public AppPreferences(@NotNull Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "kivo_shared_preferences",
                        Context.MODE_PRIVATE);
        // Though written through this, the target is the static field, so the constructor's effect
        // is shared by every Accessor method rather than tied to this instance.
        this.sharedPreferences = sharedPreferences;
    }

    public static final class Accessor {
        /**
         * Call once, before any other accessor method; a later call reopens the same named file.
         */
        public final void initialize(@NotNull Context context) {
            AppPreferences.instance = new AppPreferences(context);
        }

        public final void setTextTheme(@NotNull String textTheme) {
            // edit() hands out a new editor; it is stored in the static field and read back, so
            // the put and the apply both act on this same editor.
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("text_theme", textTheme);
            currentEditor = AppPreferences.editor;

            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getter called right after sees the new value even before the file is written.
            currentEditor.apply();
        }

        @NotNull
        public final String getTextTheme() {
            // "text_theme_normal" is passed as the default for when the key has never been stored,
            // such as on first launch or after clear.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "text_theme",
                            "text_theme_normal");
            return value;
        }

        @NotNull
        public final String getEmail() {
            // The default is an empty string, so a caller sees the same result for an email never
            // set and one saved as "".
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences, "email", "");
            return value;
        }

        public final void setEmail(@NotNull String email) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("email", email);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getCountry() {
            // Country, district and town each pass their own fixed default, so before any of their
            // setters run the three name one preset place together.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences, "country", "Indonesia");
            return value;
        }

        public final void setCountry(@NotNull String country) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("country", country);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getDistrict() {
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences, "district", "Kebon Kelapa");
            return value;
        }

        public final void setDistrict(@NotNull String district) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("district", district);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getTown() {
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences, "town", "Jakarta");
            return value;
        }

        public final void setTown(@NotNull String town) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("town", town);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getLatitude() {
            // The default is rebuilt on every call with String.valueOf of TellLocationConfig's
            // current latitude, so an unset key follows that config while a stored value stays
            // exactly the string given to setLatitude.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "lat",
                            String.valueOf(TellLocationConfig.INSTANCE.getLatitude()));
            return value;
        }

        /**
         * Stored as a string with no check that it parses as a number; getLatitude returns it
         * unchanged.
         */
        public final void setLatitude(@NotNull String latitude) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("lat", latitude);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final void setFromLogin(boolean fromLogin) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            // Writes the same key that isFromLogin reads.
            currentEditor.putBoolean("is_from_login", fromLogin);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getLongitude() {
            // Same rule as getLatitude under the key "long": the default comes from
            // TellLocationConfig's longitude on each call until setLongitude stores a string.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "long",
                            String.valueOf(TellLocationConfig.INSTANCE.getLongitude()));
            return value;
        }

        public final void setLongitude(@NotNull String longitude) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("long", longitude);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final boolean isCanAskRateUs() {
            // Defaults to true, so this reports the prompt as allowed until setCanAskRateUs(false)
            // is stored.
            return AppPreferences.sharedPreferences.getBoolean("is_can_ask_rate_us", true);
        }

        public final void setCanAskRateUs(boolean canAskRateUs) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putBoolean("is_can_ask_rate_us", canAskRateUs);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final boolean isFromLogin() {
            // Defaults to true when never stored, so a fresh install or a cleared file reports the
            // same as after setFromLogin(true).
            return AppPreferences.sharedPreferences.getBoolean("is_from_login", true);
        }

        @NotNull
        public final String getUserToken() {
            // "user_token" and "token" are separate keys; setting one leaves the other as it was.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences, "user_token", "");
            return value;
        }

        public final void setUserToken(@NotNull String userToken) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("user_token", userToken);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getToken() {
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "token",
                            "");
            return value;
        }

        public final void setToken(@NotNull String token) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("token", token);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final void setDeviceId(@NotNull String deviceId) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("device_id", deviceId);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getDeviceId() {
            // Empty string when no device id has been stored.
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "device_id",
                            "");
            return value;
        }

        public final void setIdUser(@NotNull String idUser) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putString("id_user", idUser);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        @NotNull
        public final String getIdUser() {
            String value =
                    PreferencesKt.getPreferenceString(
                            AppPreferences.sharedPreferences,
                            "id_user",
                            "");
            return value;
        }

        // The name sent at login, stored with the token once the login succeeds.
        public final void setUserName(@NotNull String userName) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            AppPreferences.editor.putString("user_name", userName);
            AppPreferences.editor.apply();
        }

        @NotNull
        public final String getUserName() {
            // Same path as the other string getters, with an empty default.
            return PreferencesKt.getPreferenceString(AppPreferences.sharedPreferences, "user_name", "");
        }

        public final void setVersion(int version) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            // Stored with putInt, so it must be read back with getInt as getVersion does; reading
            // this key with another typed getter throws ClassCastException.
            currentEditor.putInt("version", version);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final int getVersion() {
            // Returns 0 when nothing is stored, which compares below any positive version number
            // passed to setVersion.
            return AppPreferences.sharedPreferences.getInt(
                    "version", 0);
        }

        public final void setAskedLatestVersion(boolean askedLatestVersion) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putBoolean("is_asked_latest_version", askedLatestVersion);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        public final boolean isAskedLatestVersion() {
            // Defaults to false, unlike the other boolean flags here, which default to true.
            return AppPreferences.sharedPreferences.getBoolean("is_asked_latest_version", false);
        }

        public final boolean isPushNotifActive() {
            // Defaults to true, so this reports notifications as on until
            // setPushNotifActive(false) is stored.
            return AppPreferences.sharedPreferences.getBoolean("is_push_notif_active", true);
        }

        public final void setPushNotifActive(boolean pushNotifActive) {
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.putBoolean("is_push_notif_active", pushNotifActive);
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        // Removes every stored preference.
        public final void clear() {
            // The editor's clear affects only keys in this one file; once applied, the direct
            // getters return their defaults again, for example isFromLogin gives true and
            // getVersion gives 0.
            AppPreferences.editor = AppPreferences.sharedPreferences.edit();
            SharedPreferences.Editor currentEditor = AppPreferences.editor;

            currentEditor.clear();
            currentEditor = AppPreferences.editor;

            currentEditor.apply();
        }

        /**
         * Private so that the static accessor field holds the only Accessor.
         */
        private Accessor() {}
    }
}
