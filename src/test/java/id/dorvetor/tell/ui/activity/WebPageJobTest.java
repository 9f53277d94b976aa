/*
 * Drives the login screen's terms link through to the in-app web page under Robolectric. The tap's
 * started intent is captured and then used to build the web page screen, whose toolbar title,
 * loaded address and back button are checked.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page, opened from the login's terms link. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void termsLinkOpensTheInAppPageWithItsTitle() {
        TellLoginActivity login = Robolectric.buildActivity(TellLoginActivity.class).setup().get();
        login.findViewById(R.id.loginTOCTextView).performClick();
        // Robolectric only records this intent and launches nothing, so the web page screen is
        // built from it by hand below.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(".ui.activity.TellWebViewActivity", StartUpJobTest.screen(page));

        TellWebViewActivity web = Robolectric.buildActivity(TellWebViewActivity.class, page).setup().get();
        assertEquals("Terms and conditions", StartUpJobTest.text(web, R.id.toolbarTitleTextView));
        // The shadow WebView remembers the last address it was asked to load, without fetching it.
        assertEquals("https://app.example/terms-condition",
                shadowOf((WebView) web.findViewById(R.id.webViewContainer)).getLastLoadedUrl());
        web.findViewById(R.id.toolbarBackImageView).performClick();
        assertTrue(web.isFinishing());
    }
}
