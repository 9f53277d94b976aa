/*
 * Tests the two saved-story screens, bookmarks and subscribed, which share one base layout with a
 * title, a description, a top-right icon, a paged list and a no-data text. Each test fills the
 * backend through direct calls made with two tokens, the app session's and a second user's, then
 * builds the screen and checks its header and list. The bookmark test also pages past the first
 * load, likes a row, opens a story's detail for result and hands back a result that removes the
 * top row; the last test checks the empty state.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowActivity;

/** The bookmarked and the subscribed stories. */
@RunWith(RobolectricTestRunner.class)
public class SavedStoriesJobTest {
    /**
     * Token of the signed-in app session; bookmarks and own stories are made with it.
     */
    String me;
    /**
     * Token of a second user, whose stories fill the lists without being its own.
     */
    String other;

    @Before
    public void setUp() {
        Backend.reset();
        me = Backend.loginApp("saver", "Saver").optString("token");
        other = Backend.login("teller", "Teller").optString("token");
    }

    void bookmark(String storyId) {
        // The request body is built by string concatenation, so storyId is put into the JSON as it
        // is.
        Backend.call("https://backend.example/v1/story/bookmark/post", "{\"post_id\":\"" + storyId + "\"}", me);
    }

    static String text(BaseStoryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theBookmarksListPagesLikesAndOpens() {
        // Unsaved stories posted before and after the bookmarked ones show that the list takes
        // only bookmarks.
        Backend.postStory(other, "A story nobody saved");
        // Sixteen bookmarks, so the list needs more than its first load to show them all.
        for (int i = 1; i <= 16; i++) {
            bookmark(Backend.postStory(other, "Bookmarked story " + i));
        }
        Backend.postStory(other, "Another story nobody saved");
        TellBookmarkActivity screen = Robolectric.buildActivity(TellBookmarkActivity.class).setup().get();
        assertEquals(screen.getString(R.string.bookmark), text(screen, R.id.baseStoryTitleTextView));
        assertEquals(screen.getString(R.string.here_s_your_bookmark_you_can_manage_your_bookmark),
                text(screen, R.id.baseStoryDescriptionTextView));
        assertEquals(R.drawable.ic_book_big, shadowOf(((ImageView) screen.findViewById(R.id.baseStoryImageTopRightImageView))
                .getDrawable()).getCreatedFromResId());
        RecyclerView list = screen.findViewById(R.id.loadMoreListRecyclerView);
        // The adapter's item count already reaches 16 here, before any paging.
        Backend.await(() -> list.getAdapter().getItemCount() == 16);
        // The most recently bookmarked story comes first.
        assertEquals("Bookmarked story 16", Ui.text(Ui.row(list, 0), R.id.storyLineTextView));

        // Asking for row 14 brings the list near its end, which is what makes it fetch the next
        // page.
        Ui.row(list, 14);
        // The wait is on stories, not adapter items, since the item count was already 16 before
        // paging.
        Backend.await(() -> TimelineJobTest.stories(list).size() == 16);
        // The oldest bookmark ends the list at index 15, so none was lost or duplicated across
        // pages.
        assertEquals("Bookmarked story 1", TimelineJobTest.stories(list).get(15));

        Ui.row(list, 0).findViewById(R.id.storyLineLoveImageView).performClick();
        // The like goes to the backend first, so the counter change on the row is awaited.
        Backend.await(() -> "1".equals(Ui.text(Ui.row(list, 0), R.id.storyLineLoveCounterTextView)));

        Ui.row(list, 0).findViewById(R.id.storyLineBaseCardView).performClick();
        // The detail screen is started for a result with request code 12 and type 4, the type this
        // list passes.
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(12, detail.requestCode);
        assertEquals(TellDetailStoryActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(4, detail.intent.getIntExtra("type", -1));
        // the story's bookmark is removed there: result 93
        shadowOf(screen).receiveResult(detail.intent, 93, new Intent().putExtra("position", 0).putExtra("type", 4));
        // With row 0 dropped, the next newest bookmark moves to the top.
        assertEquals("Bookmarked story 15", Ui.text(Ui.row(list, 0), R.id.storyLineTextView));
    }

    @Test
    public void theSubscribedListHoldsOnesOwnStories() {
        // Own stories are posted on either side of someone else's, so the list has to pick out its
        // own.
        Backend.postStory(me, "A story I told");
        Backend.postStory(other, "A story someone else told");
        Backend.postStory(me, "Another story I told");
        TellSubscribeActivity screen = Robolectric.buildActivity(TellSubscribeActivity.class).setup().get();
        assertEquals(screen.getString(R.string.subscibe), text(screen, R.id.baseStoryTitleTextView));
        assertEquals(screen.getString(R.string.subscribe_description), text(screen, R.id.baseStoryDescriptionTextView));
        assertEquals(R.drawable.ic_subscribe_big, shadowOf(((ImageView) screen.findViewById(R.id.baseStoryImageTopRightImageView))
                .getDrawable()).getCreatedFromResId());

        RecyclerView list = screen.findViewById(R.id.loadMoreListRecyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // Only the two own stories are listed, newest first.
        assertEquals(Arrays.asList("Another story I told", "A story I told"), TimelineJobTest.stories(list));
        // With stories present, the no-data text stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.baseStoryNoDataFoundTextView).getVisibility());
    }

    @Test
    public void anEmptyListSaysSo() {
        TellBookmarkActivity screen = Robolectric.buildActivity(TellBookmarkActivity.class).setup().get();
        View empty = screen.findViewById(R.id.baseStoryNoDataFoundTextView);
        // The no-data text turns visible only after the empty load returns, so it is awaited.
        Backend.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_data_bookmark), text(screen, R.id.baseStoryNoDataFoundTextView));
    }
}
