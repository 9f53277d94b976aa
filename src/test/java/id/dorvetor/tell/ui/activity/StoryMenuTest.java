/*
 * Robolectric tests that drive the toolbar menu of the detail screen, first on a story the
 * signed-in user wrote and then on a story someone else wrote. They check which choices appear,
 * what each choice changes on the backend, the toast it shows, and the result code and extras the
 * screen returns when it closes. Each test seeds data through Backend and the StoryDetailTest
 * helpers, opens the screen as `me`, opens the menu with menu(), then picks an entry through Ui.
 */
package id.dorvetor.tell.ui.activity;

import static id.dorvetor.tell.ui.activity.StoryDetailTest.comment;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.feedStory;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.open;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.dialog.ConfirmationDialog;
import id.dorvetor.tell.support.dialog.PostStoriesDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The story menu of the detail screen, on one's own story and on another's. */
@RunWith(RobolectricTestRunner.class)
public class StoryMenuTest {
    /**
     * Used both as the seeded story text and as the text expected back in the edit field and on
     * the clipboard.
     */
    private static final String TEXT = "A story about the river near the old market";
    private String me;
    private String other;

    /**
     * Backend.reset runs first so that no story from an earlier test reaches these lists. Screens
     * are only ever opened with `me`, so `me` is always the viewer, and stories seeded with
     * `other` are another user's.
     */
    @Before
    public void setUp() throws Exception {
        Backend.reset();
        other = Backend.login("other", "Other").getString("token");
        me = Backend.loginApp("me", "Me").getString("token");
    }

    /**
     * Ui.settle runs after the click so the menu's choices are on screen before Ui.choices or
     * Ui.pick reads them.
     */
    private static void menu(TellDetailStoryActivity activity) {
        activity.findViewById(R.id.toolbarMenuRightImageButton).performClick();
        Ui.settle();
    }

    /**
     * Only the latest toast is compared, so a toast that appears later would hide the one being
     * waited for.
     */
    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownStoryIsEditedInADialogLabelledEdit() throws Exception {
        String storyId = story(me, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        // A story of one's own offers delete and edit, and no report or bookmark entries (compare
        // the list checked for another's story).
        assertEquals(Arrays.asList("Delete story", "Edit story", "Copy text"), Ui.choices());

        Ui.pick("Edit story");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PostStoriesDialog);
        EditText text = dialog.findViewById(R.id.dialogPostStoriesContentEditText);
        assertEquals(TEXT, text.getText().toString());
        // The send button of the posting dialog reads "Edit" here, which is how the test tells
        // this dialog apart from one that posts a new story.
        assertEquals("Edit", Ui.text(dialog.getWindow().getDecorView(), R.id.dialogPostStoriesSendTextView));
        text.setText("The river story, now with more detail");
        dialog.findViewById(R.id.dialogPostStoriesSendTextView).performClick();
        awaitToast("Your story is updated");

        // The detail row shows the new text before the screen closes, and the backend feed has it
        // as well.
        assertEquals("The river story, now with more detail",
                Ui.text(Ui.row(StoryDetailTest.list(activity), 0), R.id.adapterDetailStoryTextView));
        assertEquals("The river story, now with more detail", feedStory(me, storyId).getPost());
        activity.onBackPressed();
        // After an edit, closing gives code 92 with the edited model under "data_model".
        // TimelineJobTest shows the timeline replacing its row from that model.
        assertEquals(92, shadowOf(activity).getResultCode());
        assertEquals("The river story, now with more detail",
                ((TellStoryModel) shadowOf(activity).getResultIntent().getParcelableExtra("data_model")).getPost());
    }

    @Test
    public void ownStoryIsDeletedAfterConfirmationAndTheListGets91() throws Exception {
        String storyId = story(me, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        Ui.pick("Delete story");
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation instanceof ConfirmationDialog);
        assertEquals("Delete this story?", Ui.text(confirmation.getWindow().getDecorView(), R.id.dialogConfirmationMessageTextView));

        // Nothing is deleted until Yes is tapped. After that the screen finishes by itself, so the
        // test waits for isFinishing rather than for a toast.
        confirmation.findViewById(R.id.dialogConfirmationYesTextView).performClick();
        Backend.await(activity::isFinishing);
        assertEquals(91, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The position and type extras tell the timeline which row to drop. Type 2 is the value
        // TimelineJobTest uses for its NEW list.
        assertEquals(3, result.getIntExtra("position", -1));
        assertEquals(2, result.getIntExtra("type", -1));
        assertEquals(storyId, ((TellStoryModel) result.getParcelableExtra("data_model")).getStoryId());
        assertNull(feedStory(me, storyId));
    }

    @Test
    public void anotherStoryIsReportedWithAReason() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        assertEquals(Arrays.asList("Report story", "Add to bookmark", "Copy text"), Ui.choices());

        Ui.pick("Report story");
        // The reasons appear as a second list only after "Report story" is picked, so the test
        // waits for that list before reading it.
        Backend.await(() -> Ui.choices().contains("Harassment"));
        assertEquals(Arrays.asList("Spam", "Hate speech", "Harassment", "Sexual content", "Other"), Ui.choices());
        Ui.pick("Harassment");
        awaitToast("Thank you, your report is sent");
    }

    @Test
    public void aSubscribedStoryIsMuted() throws Exception {
        String storyId = story(other, TEXT, 0);
        // The comment by `me` comes before the screen opens. With it, the menu gains "Mute story",
        // which the list for an uncommented story lacks.
        comment(me, storyId, "I follow this one");
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        assertEquals(Arrays.asList("Report story", "Mute story", "Add to bookmark", "Copy text"), Ui.choices());

        Ui.pick("Mute story");
        awaitToast("Story muted");
        // Muting removes the story from `me`'s feed.
        assertNull(feedStory(me, storyId));
    }

    @Test
    public void bookmarkIsAddedThenRemovedAndTheListGets93() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        Ui.pick("Add to bookmark");
        awaitToast("Story bookmarked");
        assertEquals(1, bookmarks().length());

        menu(activity);
        // Once the story is bookmarked, the same menu slot offers removal instead of adding.
        assertEquals(Arrays.asList("Report story", "Remove from bookmark", "Copy text"), Ui.choices());
        Ui.pick("Remove from bookmark");
        awaitToast("Bookmark removed");
        assertEquals(0, bookmarks().length());
        activity.onBackPressed();
        // Adding and then removing a bookmark leaves code 93 as the result.
        assertEquals(93, shadowOf(activity).getResultCode());
    }

    /**
     * Asks for `me`'s bookmarked stories from start 0 and returns the "data" array under "values".
     * Only that first page is counted.
     */
    private org.json.JSONArray bookmarks() throws Exception {
        return Backend.call("https://backend.example/v1/story/bookmarked", "{\"start\":\"0\"}", me)
                .getJSONObject("values").getJSONArray("data");
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        menu(activity);
        Ui.pick("Copy text");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // This toast is read without waiting, because copying shows it straight away in this test.
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMenuRequestShowsTheServerMessage() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        // The author deletes the story after the screen has opened, so the bookmark request made
        // from the menu fails and the screen toasts the server's "Story not found".
        Backend.call("https://backend.example/v1/story/delete", new JSONObject().put("post_id", storyId).toString(), other);
        menu(activity);
        Ui.pick("Add to bookmark");
        awaitToast("Story not found");
        activity.onBackPressed();
        // A failed menu request still ends with code 92.
        assertEquals(92, shadowOf(activity).getResultCode());
    }
}
