/*
 * Tests the error sheet, TellBottomMenuActivity, reached either through a failed request while
 * offline or by broadcasting "error_dialog" with a type. StartUpJobTest.next takes the started
 * sheet Intent, open builds it and idles the main looper for the slide-in, and assertSheet
 * compares the icon resource and three text lines. tearDown turns offline mode back off, so later
 * tests reach the backend.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error sheet that TellBaseApplication opens on an "error_dialog" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ErrorSheetJobTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void tearDown() {
        Backend.offline(false);
    }

    static TellBottomMenuActivity open(Intent sheet) {
        TellBottomMenuActivity menu = Robolectric.buildActivity(TellBottomMenuActivity.class, sheet).setup().get();
        // the slide-in ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return menu;
    }

    static void assertSheet(TellBottomMenuActivity menu, int icon, String title, String first, String second) {
        // The icon is matched by the resource id its drawable was created from.
        assertEquals(icon, shadowOf(((ImageView) menu.findViewById(R.id.bottomMenuImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(title, StartUpJobTest.text(menu, R.id.bottomMenuErrorTitleTextView));
        assertEquals(first, StartUpJobTest.text(menu, R.id.bottomMenuErrorFirstLineTextView));
        assertEquals(second, StartUpJobTest.text(menu, R.id.bottomMenuErrorSecondLineTextView));
    }

    static Intent broadcast(String type) {
        // The app answers the broadcast by starting the sheet, whose Intent is returned.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("error_dialog").putExtra("type", type));
        return StartUpJobTest.next();
    }

    @Test
    public void requestWithoutConnectionShowsTheOfflineSheetAndItsBackTextSlidesItAway() {
        Backend.offline(true);
        // Opening TellLoveActivity while offline makes a request that fails and starts the offline
        // sheet.
        Robolectric.buildActivity(TellLoveActivity.class).setup();
        Intent sheet = StartUpJobTest.next();
        assertEquals(".ui.activity.TellBottomMenuActivity", StartUpJobTest.screen(sheet));

        TellBottomMenuActivity menu = open(sheet);
        assertSheet(menu, R.drawable.ic_connection_error, menu.getString(R.string.you_seem_to_be_offline),
                menu.getString(R.string.check_your_wi_fi_connection), menu.getString(R.string.or_cellular_data_and_try_again));
        menu.findViewById(R.id.bottomMenuBackTextView).performClick();
        // Idling lets the slide-out finish before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void serverErrorAndUnknownTypesShowTheTroubleSheetAndATapSlidesItAway() {
        TellBottomMenuActivity menu = open(broadcast("server_error"));
        assertSheet(menu, R.drawable.ic_broken_house, menu.getString(R.string.we_got_some_trouble_here),
                menu.getString(R.string.please_wait_until), menu.getString(R.string.our_team_fix_this_problem));

        Intent unknown = broadcast("something_else");
        // An unrecognised type is rewritten to "unidentified_error" in the sheet's Intent, which
        // gives a different icon but the same texts as a server error.
        assertEquals("unidentified_error", unknown.getStringExtra("type"));
        TellBottomMenuActivity other = open(unknown);
        assertSheet(other, R.drawable.ic_unidentified_error, menu.getString(R.string.we_got_some_trouble_here),
                menu.getString(R.string.please_wait_until), menu.getString(R.string.our_team_fix_this_problem));
        // A tap on the sheet's base layout also slides it away.
        other.findViewById(R.id.bottomMenuBaseRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(other.isFinishing());
    }
}
