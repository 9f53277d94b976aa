/*
 * Creates Android intents from one activity. The stored activity is the context for every explicit
 * intent aimed at a screen class, while viewUrlIntent builds an implicit VIEW intent that any app
 * handling the URI can answer. Optional Boolean arguments become extras only when non-null, so a
 * receiving screen can tell an absent value from an explicit false. The $default helper is the
 * entry used when Kotlin callers omit those arguments.
 */
package id.dorvetor.tell.support.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.ui.activity.TellBookmarkActivity;
import id.dorvetor.tell.ui.activity.TellDashboardActivity;
import id.dorvetor.tell.ui.activity.TellLocationPickerActivity;
import id.dorvetor.tell.ui.activity.TellLoginActivity;
import id.dorvetor.tell.ui.activity.TellLoveActivity;
import id.dorvetor.tell.ui.activity.TellRoomChatListActivity;
import id.dorvetor.tell.ui.activity.TellSettingActivity;
import id.dorvetor.tell.ui.activity.TellStoryContainerActivity;
import id.dorvetor.tell.ui.activity.TellSubscribeActivity;
import id.dorvetor.tell.ui.activity.TellWebViewActivity;

/**
 * Builds the intents that open the app's screens.
 */
public final class IntentFactory {

    /**
     * Every explicit intent takes its component package from this activity.
     */
    private final Activity activity;

    public IntentFactory(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    // Default-argument form: bits set in mask leave the matching argument null.
    public static Intent locationPickerIntent$default(IntentFactory intentFactory, Boolean isFirstTime, Boolean showBackButton, int mask, Object marker) {
        // Example: mask 1 drops isFirstTime and keeps showBackButton, and mask 3 drops both, so
        // the intent carries no extras. The marker is never read.
        return intentFactory.locationPickerIntent((mask & 1) != 0 ? null : isFirstTime, (mask & 2) != 0 ? null : showBackButton);
    }

    public final Intent loginIntent() {
        return new Intent(activity, TellLoginActivity.class);
    }

    public final Intent dashboardIntent(Boolean isFirstTime) {
        Intent intent = new Intent(activity, TellDashboardActivity.class);
        // Leaving the extra out when null marks the value as unspecified rather than false.
        if (isFirstTime != null)
            intent.putExtra("is_first_time", isFirstTime.booleanValue());
        return intent;
    }

    public final Intent locationPickerIntent(Boolean isFirstTime, Boolean showBackButton) {
        Intent intent = new Intent(activity, TellLocationPickerActivity.class);
        // This is the same is_first_time key that dashboardIntent writes.
        if (isFirstTime != null)
            intent.putExtra("is_first_time", isFirstTime.booleanValue());
        if (showBackButton != null)
            intent.putExtra("is_show_back_button", showBackButton.booleanValue());
        return intent;
    }

    public final Intent viewUrlIntent(String urlLink) {
        Intrinsics.checkParameterIsNotNull(urlLink, "urlLink");
        // Implicit intent with no component: the system chooses an app able to view the URI, and
        // the stored activity is not used.
        return new Intent("android.intent.action.VIEW", Uri.parse(urlLink));
    }

    public final Intent webViewIntent(String urlLink, String title) {
        Intrinsics.checkParameterIsNotNull(urlLink, "urlLink");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intent intent = new Intent(activity, TellWebViewActivity.class);
        // The keys "url" and "title" must match what the web view screen reads.
        intent.putExtra("url", urlLink);
        intent.putExtra("title", title);
        return intent;
    }

    public final Intent storyIntent() {
        return new Intent(activity, TellStoryContainerActivity.class);
    }

    public final Intent bookmarkIntent() {
        return new Intent(activity, TellBookmarkActivity.class);
    }

    public final Intent subscribeIntent() {
        return new Intent(activity, TellSubscribeActivity.class);
    }

    public final Intent loveIntent() {
        return new Intent(activity, TellLoveActivity.class);
    }

    public final Intent roomChatListIntent() {
        return new Intent(activity, TellRoomChatListActivity.class);
    }

    public final Intent settingIntent() {
        return new Intent(activity, TellSettingActivity.class);
    }
}
