/*
 * Checks the single stored counter that activity and fragment presenters both advance, reading it
 * back from ShareScreenPrefs after setUp resets the backend and logs in. Each test presets the
 * counter just below 60 so one counted action crosses the wrap point. Opening TellLoveActivity
 * counts one action, and a fragment presenter's incrementCounter counts one more on the same
 * counter.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;
import id.dorvetor.tell.support.base.BaseFragment;
import id.dorvetor.tell.support.base.Presenter;
import id.dorvetor.tell.ui.activity.content.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Counted actions toward the interstitial. The ads stand-in shows nothing, so what is seen is the
 * stored counter: it drops to the rest only on the branch that asks AdsManager for the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialCountTest {

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("counter", "Dee");
    }

    /**
     * Reads the counter through the same prefs companion the presenters write, so each check sees
     * what they stored.
     */
    static int counter() {
        return ShareScreenPrefs.companion.getCounter();
    }

    @Test
    public void everySixtiethCountedActionAsksForTheInterstitialAndTheCounterKeepsTheRest() {
        ShareScreenPrefs.companion.setCounter(58);
        TellLoveActivity love = Robolectric.buildActivity(TellLoveActivity.class).setup().get();
        // Waits for the opening to be counted: the preset 58 plus one opening gives 59.
        Backend.await(() -> counter() == 59);
        Robolectric.buildActivity(TellLoveActivity.class).setup();
        // A second opening takes 59 to 60, which reaches the interstitial branch, and the counter
        // keeps the rest, 0.
        Backend.await(() -> counter() == 0);

        ShareScreenPrefs.companion.setCounter(59);
        // addCount(2) from 59 reaches 61, past 60, and the counter keeps the rest, 1 rather than
        // 0.
        new ActivityPresenter(love).addCount(2);
        assertEquals(1, counter());
    }

    @Test
    public void fragmentActionsCountTowardTheSameInterstitial() {
        TellMessageActivity screen = Robolectric.buildActivity(TellMessageActivity.class,
                new Intent().putExtra("type", "announcement")).setup().get();
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        ShareScreenPrefs.companion.setCounter(59);
        // An anonymous Presenter subclass over the screen's first fragment counts one action: 59
        // becomes 60 and wraps to 0, the same counter the activity side uses.
        new Presenter((BaseFragment) fragment) {
        }.incrementCounter();
        assertEquals(0, counter());
    }
}
