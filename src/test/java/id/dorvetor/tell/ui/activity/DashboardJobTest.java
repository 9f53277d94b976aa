/*
 * Runs TellDashboardActivity under Robolectric with a backend session from loginApp and a stored
 * district and town. openMenu waits until the headline row has loaded, and the tests then read
 * rows by position: 0 location, 1 headline, 2 banner pager, and 3 and 4 the two three-tile rows
 * leading to six sections. The tests cover the battery-optimisation request at start, banner
 * images and clicks, the location picker round trip, leaving by pressing Back twice, and closing
 * when no session token is stored.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Dashboard: location row, headline, banners, the six sections, Back twice, the session check. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {
    /**
     * Records started activities in order; getNextStartedActivity pops them, so the battery
     * request must be taken before any later one.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("home", "Home");
        // The location row shows "district, town", here "Menteng, Jakarta".
        AppPreferences.accessor.setDistrict("Menteng");
        AppPreferences.accessor.setTown("Jakarta");
        // the device starts the image loader's provider with the app, as its merged manifest says
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The dashboard with its headline loaded. */
    static RecyclerView openMenu(TellDashboardActivity dashboard) {
        RecyclerView menu = dashboard.findViewById(R.id.homeRecyclerView);
        // Polls until row 1's title holds the headline, which arrives from the backend after the
        // screen opens.
        Backend.await(() -> "Stories told near you".equals(Ui.text(Ui.row(menu, 1), R.id.textMenuTitleTextView)));
        return menu;
    }

    static Bitmap image(ViewPager banners, int index) {
        Drawable drawable = ((ImageView) banners.getChildAt(index)).getDrawable();
        // Null until the loader has put a bitmap in place, so callers keep polling.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the banners' pixels are real
    public void theDashboardShowsItsRowsAndOpensEachSection() {
        TellDashboardActivity dashboard = Robolectric.buildActivity(TellDashboardActivity.class).setup().get();
        // The battery-optimisation request is the first activity the dashboard starts.
        Intent battery = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:id.dorvetor.tell", battery.getDataString());
        RecyclerView menu = openMenu(dashboard);

        assertFalse(dashboard.isFinishing());
        assertEquals("Menteng, Jakarta", Ui.text(Ui.row(menu, 0), R.id.locationHeaderTextView));
        assertEquals("Read what the people around you tell, and tell your own story.",
                Ui.text(Ui.row(menu, 1), R.id.textMenuValueTextView));
        // the pager lays out its pages in a later frame, and the row may be bound again meanwhile
        Backend.await(() -> ((ViewPager) Ui.row(menu, 2).findViewById(R.id.bannerViewPager)).getChildCount() > 0);
        ViewPager banners = Ui.row(menu, 2).findViewById(R.id.bannerViewPager);
        assertEquals(2, banners.getAdapter().getCount());
        // each banner shows its own image, loaded from the backend (the loader hands results over after a delay)
        Backend.await(() -> {
            Ui.settle();
            return image(banners, 0) != null && image(banners, 1) != null;
        });
        // Different corner pixels show that each banner got its own image rather than a shared
        // one.
        assertNotEquals(image(banners, 0).getPixel(0, 0), image(banners, 1).getPixel(0, 0));
        banners.getChildAt(0).performClick();
        Intent browser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://backend.example/about", browser.getDataString());

        Class<?>[] sections = {TellStoryContainerActivity.class, TellBookmarkActivity.class, TellSubscribeActivity.class,
                TellLoveActivity.class, TellRoomChatListActivity.class, TellSettingActivity.class};
        for (int i = 0; i < sections.length; i++) {
            // i / 3 picks row 3 or 4 and i % 3 the tile; e.g. i = 4 opens row 4, tile 1, which is
            // TellLoveActivity.
            ViewGroup tiles = Ui.row(menu, 3 + i / 3).findViewById(R.id.threeMenuContainerLinearLayout);
            tiles.getChildAt(i % 3).performClick();
            assertEquals(sections[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theLocationRowOpensThePickerAndShowsTheNewPlace() {
        TellDashboardActivity dashboard = Robolectric.buildActivity(TellDashboardActivity.class).setup().get();
        RecyclerView menu = openMenu(dashboard);

        Ui.row(menu, 0).findViewById(R.id.locationHeaderChangeTextView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(307, picker.requestCode);
        assertEquals(TellLocationPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is asked to show its back button, as opened from the dashboard.
        assertTrue(picker.intent.getBooleanExtra("is_show_back_button", false));

        // the picker stores the place it resolved and answers 502
        AppPreferences.accessor.setDistrict("Kuningan");
        // Result 502 makes the dashboard reread the stored place; only the district changed, so
        // the row reads "Kuningan, Jakarta".
        shadowOf(dashboard).receiveResult(picker.intent, 502, null);
        assertEquals("Kuningan, Jakarta", Ui.text(Ui.row(menu, 0), R.id.locationHeaderTextView));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        TellDashboardActivity dashboard = Robolectric.buildActivity(TellDashboardActivity.class).setup().get();

        // The first Back only shows the tap-twice toast.
        dashboard.onBackPressed();
        assertEquals(dashboard.getString(R.string.tap_twice_to_exit), ShadowToast.getTextOfLatestToast());
        // 2.3 s passes the two-second window, so the next Back starts a new window instead of
        // leaving.
        Thread.sleep(2300);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // A third Back within the new window finishes the dashboard.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void withoutASessionTokenItCloses() {
        // An empty stored token makes the dashboard finish during setup.
        AppPreferences.accessor.setUserToken("");
        assertTrue(Robolectric.buildActivity(TellDashboardActivity.class).setup().get().isFinishing());
    }
}
