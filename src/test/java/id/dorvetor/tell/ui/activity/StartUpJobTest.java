/*
 * Tests the splash screen's start-up path and the screens and prompts it can lead to. Each test
 * resets the backend, may set the version it reports or go offline, starts the splash as a
 * launcher would, then waits for the next recorded intent or a showing dialog. The outcomes
 * covered are intro on first run and login afterwards, maintenance, a normal update prompt shown
 * only once, an urgent prompt whose buttons close the app or open the store, re-checking a session
 * the backend has dropped, and a refresh text after checks fail offline. next(), screen() and the
 * text helpers are static and package-visible, and other tests call text(Activity, int).
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up: the splash, its version and session checks, where it goes next, and the maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that failed midway, so the offline flag set by the
        // refresh test is off for the next one.
        Backend.offline(false);
    }

    static TellSplashScreenActivity start() {
        // The launcher intent gives the splash the same start as a tap on the home screen icon.
        return Robolectric.buildActivity(TellSplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The next screen the app opens, waited for. */
    static Intent next() {
        // A one-element array lets the lambda keep the intent it found, since it cannot assign a
        // local; each poll takes the next recorded intent off the queue.
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String screen(Intent intent) {
        // Implicit intents such as the store's VIEW have no component, so their action is
        // returned; otherwise the short class name, such as ".ui.activity.TellLoginActivity".
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog awaitDialog() {
        // The wait needs a dialog that is showing, not just one that was created.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashShowsQuoteAndVersionThenIntroOnFirstRunElseLogin() {
        TellSplashScreenActivity splash = start();
        // The quote is only checked to be non-empty, not for its words.
        assertFalse(text(splash, R.id.splashScreenSmartTextView).isEmpty());
        assertEquals("version 1.0", text(splash, R.id.splashScreenVersionTextView));

        // On a first run the splash goes to the intro and finishes itself.
        assertEquals(".ui.activity.TellSliderIntroActivity", screen(next()));
        assertTrue(splash.isFinishing());

        // Once first run is marked done, a fresh start goes to login.
        ShareScreenPrefs.companion.markFirstTimeDone();
        start();
        assertEquals(".ui.activity.TellLoginActivity", screen(next()));
    }

    @Test
    public void maintenanceOpensMaintenanceScreenWhoseBackTextClosesIt() {
        // With the backend reporting this version, the splash goes to maintenance instead of going
        // on.
        Backend.setVersion(1, 0, 1);
        start();
        Intent maintenance = next();
        assertEquals(".ui.activity.TellMaintenanceActivity", screen(maintenance));

        TellMaintenanceActivity screen = Robolectric.buildActivity(TellMaintenanceActivity.class, maintenance).setup().get();
        // The maintenance screen's back text closes it.
        screen.findViewById(R.id.backButtonTextView).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void normalUpdatePromptShowsOnceAndCancelGoesOn() {
        Backend.setVersion(2, 0, 0);
        start();
        Dialog prompt = awaitDialog();
        assertEquals("A new version of Tell is available. Update now?", text(prompt, R.id.dialogConfirmationMessageTextView));
        // Choosing No on a normal update prompt closes it and start-up goes on.
        prompt.findViewById(R.id.dialogConfirmationNoTextView).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(".ui.activity.TellSliderIntroActivity", screen(next()));

        // Clearing the recorded dialogs makes the null check below prove that no prompt came up on
        // the second start.
        ShadowDialog.reset();
        start();
        // For the same reported version the normal prompt is not shown again.
        assertEquals(".ui.activity.TellSliderIntroActivity", screen(next()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void urgentUpdatePromptCancelClosesTheAppAndConfirmOpensTheStore() {
        Backend.setVersion(2, 1, 0);
        TellSplashScreenActivity splash = start();
        Dialog prompt = awaitDialog();
        assertEquals("This version of Tell is no longer supported. Please update to go on.",
                text(prompt, R.id.dialogConfirmationMessageTextView));
        // Choosing No on the urgent prompt finishes the splash, closing the app.
        prompt.findViewById(R.id.dialogConfirmationNoTextView).performClick();
        assertTrue(splash.isFinishing());

        ShadowDialog.reset();
        start();
        // Choosing Yes on the urgent prompt opens the store page through a VIEW intent.
        awaitDialog().findViewById(R.id.dialogConfirmationYesTextView).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=id.kivo.tell", store.getDataString());
    }

    @Test
    public void urgentPromptForTheSameOrANewerVersionShowsAfterANormalOne() {
        Backend.setVersion(2, 0, 0);
        start();
        // Dismiss the normal prompt first, then drain the intent that follows, so the later waits
        // see only new dialogs.
        awaitDialog().findViewById(R.id.dialogConfirmationNoTextView).performClick();
        next();

        Backend.setVersion(2, 1, 0);
        ShadowDialog.reset();
        start();
        // An urgent prompt still shows although a normal one was dismissed before.
        assertEquals("This version of Tell is no longer supported. Please update to go on.",
                text(awaitDialog(), R.id.dialogConfirmationMessageTextView));

        Backend.setVersion(3, 1, 0);
        ShadowDialog.reset();
        start();
        // A newer reported version gets the urgent prompt too.
        assertEquals("This version of Tell is no longer supported. Please update to go on.",
                text(awaitDialog(), R.id.dialogConfirmationMessageTextView));
    }

    @Test
    public void endedSessionIsCheckedAgainWithTheAppKeyAndGoesOn() {
        Backend.loginApp("start-1", "Ann");
        // The reset ends the session on the backend while the app keeps its stored one, so the
        // splash has to check again and still reaches the intro.
        Backend.reset();
        start();
        assertEquals(".ui.activity.TellSliderIntroActivity", screen(next()));
    }

    @Test
    public void secondFailedCheckShowsRefreshTextAndToastAndTapTriesAgain() {
        Backend.loginApp("start-2", "Ann");
        Backend.offline(true);
        TellSplashScreenActivity splash = start();
        View refresh = splash.findViewById(R.id.splashScreenRefreshTextView);
        // Offline, the refresh text appears once the checks fail, and the loading row is hidden.
        Backend.await(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splashScreenLoadingWrapperLinearLayout).getVisibility());
        assertEquals("Please turn on your connectivity", ShadowToast.getTextOfLatestToast());

        Backend.offline(false);
        // The tap hides the refresh text at once and runs the checks again, now online.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(".ui.activity.TellSliderIntroActivity", screen(next()));
    }

    /**
     * Overload of text for dialogs, used to read the update prompt's message.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
