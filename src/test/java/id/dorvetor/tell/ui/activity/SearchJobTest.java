/*
 * Tests searching from the timeline: search() opens the search bar, types a keyword and taps the
 * search icon, which starts a separate results screen. Before each test three stories are posted
 * by another user, two of them containing the keyword with different capitalisation, and the
 * timeline is opened. One test builds the results screen from the recorded intent and checks the
 * keyword, the matches and cancel; the other checks that a two-letter keyword is refused and
 * nothing is started.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching stories from the timeline's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    TellStoryContainerActivity timeline;

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("seeker", "Seeker");
        String other = Backend.login("teller", "Teller").optString("token");
        Backend.postStory(other, "The night market sells durian");
        Backend.postStory(other, "A quiet morning by the river");
        Backend.postStory(other, "Durian season is here again");
        timeline = TimelineJobTest.open();
    }

    void search(String keyword) {
        // The search icon opens the bar before its text field and button are used.
        timeline.findViewById(R.id.timeLineSearchImageView).performClick();
        ((EditText) timeline.findViewById(R.id.searchEditText)).setText(keyword);
        timeline.findViewById(R.id.searchImageView).performClick();
    }

    @Test
    public void theResultsHoldTheKeyword() {
        search("durian");
        // Robolectric only records the started activity, so the results screen is built from that
        // intent by the test.
        Intent results = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TellSearchStoryContainerActivity screen =
                Robolectric.buildActivity(TellSearchStoryContainerActivity.class, results).setup().get();

        assertEquals("durian", ((TextView) screen.findViewById(R.id.searchResultKeywordTextView)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.loadMoreListRecyclerView);
        // Two of the three stories match "durian", one of them with a capital D, so the match
        // ignores case.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // Matches come newest first.
        assertEquals(Arrays.asList("Durian season is here again", "The night market sells durian"),
                TimelineJobTest.stories(list));

        // Cancel must finish the results screen.
        screen.findViewById(R.id.cancelTextView).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fewerThanThreeCharactersAreRefused() {
        search("du");
        assertEquals(timeline.getString(R.string.error_search), ShadowToast.getTextOfLatestToast());
        // No recorded activity means the refused search launched nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
