/*
 * Tests the settings screen. The first test checks the account email, the version, the text-size
 * picker and the push switch, then opens a second settings screen to show the choices were stored
 * and read back. The second test follows each link from the screen (site, privacy page, store
 * page) and the back arrow. click() taps a view and returns the intent it started, or null if
 * nothing was started.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: text size, push switch, account, links and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("settings", "Gus");
    }

    static TellSettingActivity open() {
        return Robolectric.buildActivity(TellSettingActivity.class).setup().get();
    }

    static float textSize(TellSettingActivity settings) {
        // This text view's size stands for the size text views take from the chosen theme.
        return ((TextView) settings.findViewById(R.id.settingAboutUsTextView)).getTextSize();
    }

    static Intent click(TellSettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Robolectric records started activities instead of running them, so the test reads the
        // next recorded intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void largeTextSizeIsSavedAndTakenByTextViewsAndPushSwitchIsKept() {
        TellSettingActivity settings = open();
        assertEquals("settings@mail.example", StartUpJobTest.text(settings, R.id.settingEmailTextView));
        assertEquals("1.0", StartUpJobTest.text(settings, R.id.settingVersionTextView));
        // Before any choice the text uses the normal size; a delta of 0 asks for an exact match.
        assertEquals(settings.getResources().getDimension(R.dimen.normal_normal_text), textSize(settings), 0);

        ViewGroup picker = settings.findViewById(R.id.settingTextSizeButtonPicker);
        assertEquals("Large", ((TextView) picker.getChildAt(1)).getText().toString());
        // The picker's second child is the Large button.
        picker.getChildAt(1).performClick();
        assertEquals("Text size changed", ShadowToast.getTextOfLatestToast());
        // The choice is stored as a text theme value, not as a size.
        assertEquals("text_theme_large", AppPreferences.accessor.getTextTheme());
        Switch push = settings.findViewById(R.id.settingPushNotificationSwitch);
        // Push starts on; the click turns it off.
        assertTrue(push.isChecked());
        push.performClick();

        // A new screen instance has to read the saved choices back: large text size, only the
        // second button activated, push off.
        TellSettingActivity again = open();
        assertEquals(settings.getResources().getDimension(R.dimen.large_normal_text), textSize(again), 0);
        ViewGroup newPicker = again.findViewById(R.id.settingTextSizeButtonPicker);
        assertTrue(newPicker.getChildAt(1).isActivated());
        assertFalse(newPicker.getChildAt(0).isActivated());
        assertFalse(((Switch) again.findViewById(R.id.settingPushNotificationSwitch)).isChecked());
    }

    @Test
    public void linksOpenTheSiteThePrivacyPageAndTheStoreAndBackCloses() {
        TellSettingActivity settings = open();
        // About us opens the site through a VIEW intent.
        Intent about = click(settings, R.id.settingAboutUsTextView);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://app.example", about.getDataString());

        Intent privacy = click(settings, R.id.settingPrivacyPolicyTextView);
        // The privacy page opens in the app's own web view screen, built here from the recorded
        // intent.
        TellWebViewActivity page = Robolectric.buildActivity(TellWebViewActivity.class, privacy).setup().get();
        assertEquals("Privacy policy", StartUpJobTest.text(page, R.id.toolbarTitleTextView));
        assertEquals("https://app.example/privacy-policy",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewContainer)).getLastLoadedUrl());

        // Rate us opens the app's store page through a VIEW intent.
        Intent rate = click(settings, R.id.settingRateUsTextView);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=id.kivo.tell", rate.getDataString());

        settings.findViewById(R.id.toolbarBackImageView).performClick();
        assertTrue(settings.isFinishing());
    }
}
