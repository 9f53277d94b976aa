/*
 * Checks StoryAdapter's item count, view types and holders for lists of blank story models.
 * Turning the load-more footer on adds one position after the stories; the tests pin the footer's
 * type (101, or 102 once the action flag is on), type 200 for a tenth position, type 0 for other
 * rows, and which holder class onCreateViewHolder builds for a type. The adapter's second
 * constructor argument picks the bookmark holder for ordinary rows.
 */
package id.dorvetor.tell.support.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.adapter.loadmore.holder.LoadMoreHolder;
import id.dorvetor.tell.support.viewholder.StoryBookmarkHolder;
import id.dorvetor.tell.support.viewholder.StoryLineViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the rows need no more of the app than its context and preferences
@Config(application = Application.class)
public class StoryAdapterTest {
    private FrameLayout parent;

    @Before
    public void setUp() {
        // Preferences are set up before any holder is inflated from the parent.
        AppPreferences.accessor.initialize(RuntimeEnvironment.getApplication());
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    /**
     * The models are left empty: only their count and positions matter to the adapter's type
     * rules.
     */
    private static List<TellStoryModel> stories(int count) {
        List<TellStoryModel> stories = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            stories.add(new TellStoryModel());
        }
        return stories;
    }

    @Test
    public void footerKeepsItsTypeWhenTheListSizeIsAMultipleOfTen() {
        // Twenty stories put the footer at position 20, which is also a multiple of ten, so this
        // checks that the footer's type wins over the tenth-row type 200.
        StoryAdapter adapter = new StoryAdapter(stories(20), false);
        adapter.setLoadMoreVisible(true);

        // 20 stories plus 1 footer gives 21.
        assertEquals(21, adapter.getItemCount());
        assertEquals(101, adapter.getItemViewType(20));
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(20)) instanceof LoadMoreHolder);

        // The action flag changes the footer's type from 101 to 102 without adding a position.
        adapter.setActionVisible(true);
        assertEquals(102, adapter.getItemViewType(20));
    }

    @Test
    public void storyRowsGetStoryHoldersAndEveryTenthItsOwnType() {
        // Fifteen stories: positions 0 to 14 are rows and 15 is the footer.
        StoryAdapter adapter = new StoryAdapter(stories(15), false);
        adapter.setLoadMoreVisible(true);

        // Position 0 stays type 0 although 0 is a multiple of ten.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(200, adapter.getItemViewType(10));
        assertEquals(0, adapter.getItemViewType(14));
        assertEquals(101, adapter.getItemViewType(15));
        assertTrue(adapter.onCreateViewHolder(parent, 200) instanceof StoryLineViewHolder);
        // With the second argument true, the same type 0 builds the bookmark holder instead.
        assertTrue(new StoryAdapter(stories(15), true).onCreateViewHolder(parent, 0) instanceof StoryBookmarkHolder);
    }
}
