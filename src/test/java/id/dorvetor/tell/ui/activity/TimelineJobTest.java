/*
 * Robolectric tests that run the timeline screen, whose pager holds one fragment per story list;
 * each fragment is told apart by the int stored under "data" in its arguments. The tests check
 * what each list shows, tab changes by tap and by swipe, paging, likes, the empty message, pull to
 * refresh, the rating prompt, and the results that come back from the detail screen. Static
 * helpers find a tab's fragment, page view or RecyclerView and read the story texts its rows show.
 * Each test posts stories through Backend first, opens the screen, and waits with Backend.await
 * until a list has rows before checking it.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.dialog.RateUsDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Timeline: the Mine/New/Best tabs and their story lists. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobTest {
    /**
     * These are the values under "data" in each tab fragment's arguments. The pager index is one
     * less: index 1 is NEW, tapping index 2 draws BEST and tapping index 0 draws MINE.
     */
    static final int MINE = 1, NEW = 2, BEST = 3;
    String me;
    String other;

    @Before
    public void setUp() {
        Backend.reset();
        me = Backend.loginApp("reader", "Reader").optString("token");
        other = Backend.login("teller", "Teller").optString("token");
        // The rating prompt is allowed in every test, which the load-more counting test relies on.
        AppPreferences.accessor.setCanAskRateUs(true);
    }

    /**
     * setup() takes the activity through create, start and resume. Each call builds a new screen,
     * which the rating test uses to start its count over.
     */
    static TellStoryContainerActivity open() {
        return Robolectric.buildActivity(TellStoryContainerActivity.class).setup().get();
    }

    static View page(TellStoryContainerActivity timeline, int type) {
        return tab(timeline, type).getView();
    }

    /**
     * Scans every fragment the manager holds. It throws AssertionError when none has that type,
     * for example after the NEW fragment is removed.
     */
    static Fragment tab(TellStoryContainerActivity timeline, int type) {
        for (Fragment fragment : timeline.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("data") == type) {
                return fragment;
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    static RecyclerView list(TellStoryContainerActivity timeline, int type) {
        return page(timeline, type).findViewById(R.id.loadMoreListRecyclerView);
    }

    /** The story texts a list shows, top first. */
    static List<String> stories(RecyclerView list) {
        // Settling first lets pending layout bind the rows before their text views are read.
        Ui.settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Ui.row(list, i);
            TextView text = row.findViewById(R.id.storyLineTextView);
            // Rows that lack the line text view are read through the bookmark text view instead.
            if (text == null) {
                text = row.findViewById(R.id.storyBookmarkTextView);
            }
            // Rows with neither view are skipped, so the result can be shorter than the item
            // count. With 16 items whose last row holds the load-more button, it gives 15 texts.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void tapTab(TellStoryContainerActivity timeline, int index) {
        // The index is the child's position among the switcher's buttons (0, 1, 2), not a
        // MINE/NEW/BEST type value.
        ViewGroup buttons = timeline.findViewById(R.id.buttonSwitcherContainerLinearLayout);
        buttons.getChildAt(index).performClick();
        Ui.settle();
    }

    /**
     * Stories are numbered 1 to count and all posted by `other`. Newest comes first, so "Story
     * number 1" ends up last in NEW.
     */
    void post(int count) {
        for (int i = 1; i <= count; i++) {
            Backend.postStory(other, "Story number " + i + " told near here");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pages are added with the pager's layout transition, as on a device
    public void eachTabListsItsStoriesAndATapChangesTab() {
        String liked = Backend.postStory(other, "An old story from the market");
        Backend.postStory(other, "A story nobody liked yet");
        Backend.postStory(me, "My own story about the rain");
        // The single like from "fan" is what puts the oldest story first in BEST.
        LoveJobTest.like("fan", liked);

        TellStoryContainerActivity timeline = open();
        ViewPager pager = timeline.findViewById(R.id.timeLineContentViewPager);
        assertEquals(1, pager.getCurrentItem());
        // Only NEW is waited on. stories() settles before reading MINE and BEST.
        Backend.await(() -> list(timeline, NEW).getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("My own story about the rain", "A story nobody liked yet", "An old story from the market"),
                stories(list(timeline, NEW)));
        assertEquals(Arrays.asList("My own story about the rain"), stories(list(timeline, MINE)));
        assertEquals(Arrays.asList("An old story from the market", "My own story about the rain", "A story nobody liked yet"),
                stories(list(timeline, BEST)));
        // The third BEST row shows "3" in its bookmark number view.
        assertEquals("3", Ui.text(Ui.row(list(timeline, BEST), 2), R.id.storyBookmarkNumberTextView));

        tapTab(timeline, 2);
        assertEquals(2, pager.getCurrentItem());
        assertDrawn(timeline, BEST, "An old story from the market");
        tapTab(timeline, 0);
        assertEquals(0, pager.getCurrentItem());
        assertDrawn(timeline, MINE, "My own story about the rain");
    }

    /** The tab's page is drawn, not only filled: opaque, with its first row shown. */
    static void assertDrawn(TellStoryContainerActivity timeline, int type, String firstStory) {
        // An alpha of exactly 1 means the page has finished fading in under the layout transition,
        // not merely been filled.
        assertEquals(1f, page(timeline, type).getAlpha(), 0f);
        assertTrue(list(timeline, type).getChildAt(0).isShown());
        assertEquals(firstStory, stories(list(timeline, type)).get(0));
    }

    @Test
    public void aSwipeChangesTabAndTappingTheCurrentTabScrollsToTheTop() {
        post(16);
        TellStoryContainerActivity timeline = open();
        ViewPager pager = timeline.findViewById(R.id.timeLineContentViewPager);
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() > 0);

        // The drag goes leftwards by 70% of the pager width, past half a page, so the pager
        // settles on the next page: index 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        Ui.settle();
        assertEquals(2, pager.getCurrentItem());
        tapTab(timeline, 1);
        assertEquals(1, pager.getCurrentItem());

        // Bringing row 14 into view leaves the first visible position above 0. Tapping the tab
        // that is already current then scrolls back to 0 instead of switching page.
        Ui.row(newest, 14);
        assertTrue(((LinearLayoutManager) newest.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        tapTab(timeline, 1);
        assertEquals(0, ((LinearLayoutManager) newest.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Sixteen stories give a first page of 15 story rows plus a load-more row at position 15.
        post(16);
        TellStoryContainerActivity timeline = open();
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() == 16);
        assertTrue(Ui.row(newest, 15).findViewById(R.id.adapterLoadMoreButton) != null);

        // Reaching row 14 loads the next page. Afterwards 16 story rows show and the button row is
        // gone, so the item count is still 16.
        Ui.row(newest, 14);
        Backend.await(() -> stories(newest).size() == 16);
        assertEquals("Story number 1 told near here", stories(newest).get(15));
        assertEquals(16, newest.getAdapter().getItemCount());
    }

    @Test
    public void aNextPageRefusedOnceItsTabIsGoneIsDropped() {
        post(16);
        TellStoryContainerActivity timeline = open();
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() == 16);
        // The reset also drops the tokens, so the next-page request is refused.
        Backend.reset(); // the session ends, so the next page is refused

        // the app's answers come on the main looper: it runs one step at a time until the request
        // for the next page is out, and the tab is left before its answer is handled
        Dialog shown = ShadowDialog.getLatestDialog();
        newest.scrollToPosition(14);
        // At most 100 tasks are run; a change of the latest dialog is taken as the request being
        // out. The assertion after the loop fails if the dialog never changed.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == shown; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowDialog.getLatestDialog() != shown);
        // commitNow removes the fragment synchronously, before the refused answer is handled.
        timeline.getSupportFragmentManager().beginTransaction().remove(tab(timeline, NEW)).commitNow();
        // One second of wall-clock time is given for the answer to arrive. A null toast afterwards
        // means it was dropped without a message.
        long answered = System.currentTimeMillis() + 1000;
        Backend.await(() -> System.currentTimeMillis() > answered);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeartLikesAndUnlikes() {
        Backend.postStory(other, "A story worth a heart");
        TellStoryContainerActivity timeline = open();
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() == 1);

        // The counter updates asynchronously, so each tap is followed by a wait rather than a
        // direct assertion.
        Ui.row(newest, 0).findViewById(R.id.storyLineLoveImageView).performClick();
        Backend.await(() -> "1".equals(Ui.text(Ui.row(newest, 0), R.id.storyLineLoveCounterTextView)));
        Ui.row(newest, 0).findViewById(R.id.storyLineLoveImageView).performClick();
        Backend.await(() -> "0".equals(Ui.text(Ui.row(newest, 0), R.id.storyLineLoveCounterTextView)));
    }

    @Test
    public void aTabWithoutStoriesSaysSo() {
        Backend.postStory(other, "A story by someone else");
        TellStoryContainerActivity timeline = open();
        Backend.await(() -> list(timeline, NEW).getAdapter().getItemCount() == 1);
        Ui.settle();

        // `me` posted nothing, so MINE shows the no-stories text while NEW, which has a story,
        // keeps it hidden.
        TextView empty = page(timeline, MINE).findViewById(R.id.storiesLineNoStoriesFoundTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(timeline.getString(R.string.no_stories_found), empty.getText().toString());
        assertEquals(View.GONE, page(timeline, NEW).findViewById(R.id.storiesLineNoStoriesFoundTextView).getVisibility());
    }

    /**
     * A pull down on a list as a finger makes it: the list hands its overscroll to its refresh layout,
     * and the frames that follow play the spinner to its end.
     */
    static void pull(SwipeRefreshLayout layout) {
        // The list inside the refresh layout acts as the nested-scroll child that offers the
        // overscroll.
        View list = layout.findViewById(R.id.loadMoreListRecyclerView);
        if (layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL)) {
            layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
            // A negative unconsumed dy equal to the layout height is an overscroll past the top,
            // as long as a full-height pull down.
            layout.onNestedScroll(list, 0, 0, 0, -layout.getHeight());
            layout.onStopNestedScroll(list);
        }
        // Advancing the main looper by one second runs the spinner's delayed frames and the
        // refresh they trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsButNotOnBest() {
        // The real-draw switch is static, so the finally block turns it off again and later tests
        // do not inherit it.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            Backend.postStory(other, "The first story");
            TellStoryContainerActivity timeline = open();
            RecyclerView newest = list(timeline, NEW);
            Backend.await(() -> newest.getAdapter().getItemCount() == 1);
            // This story is posted after the first load, so only a refresh can bring it in.
            Backend.postStory(other, "A story told since");

            pull(page(timeline, NEW).findViewById(R.id.storiesLineListLoadMoreRecyclerView));
            Backend.await(() -> stories(newest).equals(Arrays.asList("A story told since", "The first story")));

            Backend.postStory(other, "One more story");
            pull(page(timeline, BEST).findViewById(R.id.storiesLineListLoadMoreRecyclerView));
            // After the pull, BEST still shows a single story, so no reload took place.
            assertEquals(1, stories(list(timeline, BEST)).size());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /** Scrolls a list to its end as often as asked, each time waiting for the page that follows. */
    static void loadMore(RecyclerView list, int times) {
        // Each round scrolls to row shown − 2, which is the last story row when the last row is
        // the load-more button. It then waits until the item count grows, so a page that never
        // comes leaves the wait unfinished.
        for (int i = 0; i < times; i++) {
            int shown = list.getAdapter().getItemCount();
            Ui.row(list, shown - 2);
            Backend.await(() -> list.getAdapter().getItemCount() > shown);
        }
    }

    static RateUsDialog rateUs() {
        // Only a rating dialog that is still showing counts; otherwise the result is null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RateUsDialog && dialog.isShowing()) {
                return (RateUsDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void everyFourthLoadMoreAsksForARatingWhileAllowed() {
        post(76);
        TellStoryContainerActivity timeline = open();
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() == 16);

        // Three next pages bring no prompt, and the fourth brings it.
        loadMore(newest, 3);
        assertEquals(null, rateUs());
        loadMore(newest, 1);
        RateUsDialog dialog = rateUs();
        dialog.findViewById(R.id.dialogRateUsRateNowTextView).performClick();
        // "Rate now" starts a VIEW intent whose data is the store page for the app.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=id.kivo.tell", store.getDataString());
        // "Later" closes the dialog but keeps asking: on a fresh screen, four more next pages show
        // the prompt again.
        dialog.findViewById(R.id.dialogRateUsLaterTextView).performClick();
        assertFalse(dialog.isShowing());

        timeline = open();
        RecyclerView again = list(timeline, NEW);
        Backend.await(() -> again.getAdapter().getItemCount() == 16);
        loadMore(again, 4);
        // "Don't ask me again" closes it for good: a third screen after four next pages shows
        // none.
        rateUs().findViewById(R.id.dialogRateDontAskMeAgainTextView).performClick();
        assertEquals(null, rateUs());

        timeline = open();
        RecyclerView last = list(timeline, NEW);
        Backend.await(() -> last.getAdapter().getItemCount() == 16);
        loadMore(last, 4);
        assertEquals(null, rateUs());
    }

    @Test
    public void aTapOpensTheStoryAndItsResultUpdatesTheList() {
        Backend.postStory(other, "The older story");
        Backend.postStory(other, "The newer story");
        TellStoryContainerActivity timeline = open();
        RecyclerView newest = list(timeline, NEW);
        Backend.await(() -> newest.getAdapter().getItemCount() == 2);

        // Tapping a row's card starts the detail screen for a result with request code 12 and the
        // row's story under "data".
        Ui.row(newest, 0).findViewById(R.id.storyLineBaseCardView).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(timeline).getNextStartedActivityForResult();
        assertEquals(12, detail.requestCode);
        assertEquals(TellDetailStoryActivity.class.getName(), detail.intent.getComponent().getClassName());
        TellStoryModel story = detail.intent.getParcelableExtra("data");
        assertEquals("The newer story", story.getPost());

        story.setPost("The newer story, edited");
        // Code 92 with a model under "data_model" replaces the text of the row at "position" in
        // the list of "type".
        shadowOf(timeline).receiveResult(detail.intent, 92, new Intent().putExtra("position", 0).putExtra("type", NEW)
                .putExtra("data_model", story));
        assertEquals(Arrays.asList("The newer story, edited", "The older story"), stories(newest));
        // Code 93 without a model leaves the list unchanged.
        shadowOf(timeline).receiveResult(detail.intent, 93, new Intent().putExtra("position", 0).putExtra("type", NEW));
        assertEquals(2, stories(newest).size());
        // Code 91 removes the row at "position", leaving only the older story.
        shadowOf(timeline).receiveResult(detail.intent, 91, new Intent().putExtra("position", 0).putExtra("type", NEW));
        assertEquals(Arrays.asList("The older story"), stories(newest));
    }
}
