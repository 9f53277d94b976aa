/*
 * Drives the first-run intro slider under Robolectric. It checks that there are three slides and
 * three indicator dots, then searches the pager's view tree for a visible Next button before and
 * after moving to the last slide. Clicking that button must open login, finish the intro and clear
 * the first-run flag. StartUpJobTest's helpers read the next started activity, once after the
 * click and again after a fresh start.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro slides on first run, and leaving them for login. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Depth-first walk that collects each visible view with the slideNextButton id. It appends to
     * found without clearing it, so the second call in the test adds to the list the first call
     * left empty.
     */
    static void nextButtons(View view, List<View> found) {
        if (view.getId() == R.id.slideNextButton && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                nextButtons(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void lastSlidesNextOpensLoginAndTheNextStartSkipsTheIntro() {
        TellSliderIntroActivity intro = Robolectric.buildActivity(TellSliderIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.sliderIntroContentViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((CircleIndicator) intro.findViewById(R.id.sliderIntroCircleIndicator)).getChildCount());
        List<View> next = new ArrayList<>();
        nextButtons(pager, next);
        // On slide 0 the tree holds no visible Next button.
        assertTrue(next.isEmpty());

        pager.setCurrentItem(2);
        // Idling the main looper lets the page change and its layout run before the tree is
        // searched again.
        shadowOf(Looper.getMainLooper()).idle();
        nextButtons(pager, next);
        assertEquals(1, next.size());
        next.get(0).performClick();

        // The helper's result is compared with a class name relative to the package.
        assertEquals(".ui.activity.TellLoginActivity", StartUpJobTest.screen(StartUpJobTest.next()));
        assertTrue(intro.isFinishing());
        assertFalse(ShareScreenPrefs.companion.isFirstTime());
        // A fresh start with the first-run flag already cleared must go straight to login instead
        // of the intro.
        StartUpJobTest.start();
        assertEquals(".ui.activity.TellLoginActivity", StartUpJobTest.screen(StartUpJobTest.next()));
    }
}
