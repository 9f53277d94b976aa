/*
 * Checks the post-story dialog opened from the timeline's add icon. Before each test a writer
 * signs in with a district stored, another user posts one story, and the timeline is opened and
 * waited on until its newest list holds that story. The main test fills the dialog, marks the
 * story private, sends it, and checks where the new story shows up across the newest, own and best
 * lists. The other test checks that an empty text and a short text are refused with their own
 * toasts and that the dialog stays open.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting a story from the timeline's add icon. */
@RunWith(RobolectricTestRunner.class)
public class PostStoryJobTest {
    /**
     * The timeline opened in setUp; openDialog and both tests act on it.
     */
    TellStoryContainerActivity timeline;

    @Before
    public void setUp() {
        Backend.reset();
        Backend.loginApp("writer", "Writer");
        // The district is stored before the timeline opens, and the dialog's location text is
        // expected to show it.
        AppPreferences.accessor.setDistrict("Kebayoran");
        // The other user's story is posted before the timeline loads, so its first fetch returns
        // exactly one story to compare against later.
        Backend.postStory(Backend.login("teller", "Teller").optString("token"), "A story by someone nearby");
        timeline = TimelineJobTest.open();
        // Waiting for that first load means the later list checks are not racing the initial
        // fetch.
        Backend.await(() -> TimelineJobTest.list(timeline, TimelineJobTest.NEW).getAdapter().getItemCount() == 1);
    }

    Dialog openDialog() {
        timeline.findViewById(R.id.timeLineAddPostImageView).performClick();
        // The latest dialog is the one the add icon just opened.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostedStoryTopsTheOpenListsOnce() {
        Dialog dialog = openDialog();
        assertEquals("Kebayoran", text(dialog, R.id.dialogPostStoriesLocationTextView));
        ((EditText) dialog.findViewById(R.id.dialogPostStoriesContentEditText)).setText("It rained all day on the old market");
        // The counter is read straight after setText with no wait, so it updates with the text
        // itself; this 35-character text makes it read 28.
        assertEquals("28", text(dialog, R.id.dialogPostStoriesCounterTextView));
        // The click turns the private switch on; the lock icon on the new row checks it below.
        dialog.findViewById(R.id.dialogPostStoriesPrivatePostSwitch).performClick();

        dialog.findViewById(R.id.dialogPostStoriesSendTextView).performClick();
        // The dialog closes as soon as send is tapped; the success toast that follows is awaited
        // separately.
        assertFalse(dialog.isShowing());
        Backend.await(() -> timeline.getString(R.string.success_create_story).equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView newest = TimelineJobTest.list(timeline, TimelineJobTest.NEW);
        // The new story comes first and the earlier story still follows, each exactly once.
        assertEquals(Arrays.asList("It rained all day on the old market", "A story by someone nearby"),
                TimelineJobTest.stories(newest));
        assertEquals(View.VISIBLE, Ui.row(newest, 0).findViewById(R.id.storyLineLockImageView).getVisibility());
        assertEquals(Arrays.asList("It rained all day on the old market"),
                TimelineJobTest.stories(TimelineJobTest.list(timeline, TimelineJobTest.MINE)));
        // With one own story, the own list's no-stories text must be hidden.
        assertEquals(View.GONE, TimelineJobTest.page(timeline, TimelineJobTest.MINE)
                .findViewById(R.id.storiesLineNoStoriesFoundTextView).getVisibility());
        // The best list is unchanged: the new story does not enter it.
        assertEquals(Arrays.asList("A story by someone nearby"),
                TimelineJobTest.stories(TimelineJobTest.list(timeline, TimelineJobTest.BEST)));
    }

    @Test
    public void anEmptyOrShortStoryIsRefused() {
        Dialog dialog = openDialog();
        // Sending with no text gives the empty-story error.
        dialog.findViewById(R.id.dialogPostStoriesSendTextView).performClick();
        assertEquals(timeline.getString(R.string.error_no_story), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.dialogPostStoriesContentEditText)).setText("Too short a story");
        // This 17-character text is refused with a different message than an empty one.
        dialog.findViewById(R.id.dialogPostStoriesSendTextView).performClick();
        assertEquals(timeline.getString(R.string.error_twenty_character), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the dialog open so the text can be edited.
        assertTrue(dialog.isShowing());
    }
}
