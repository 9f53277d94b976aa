/*
 * Tests a story's detail screen: the story header in row 0 with comments below, new comments,
 * replies and their preview, likes, loading older comments, the jump button, the comment thread
 * opened for a result, and refused or failed comments. The static helpers fill the backend through
 * direct calls: stories through the story backend, comments and replies through a separate comment
 * service, each returning the new item's id from values. feedStory fetches the story the way a
 * feed returns it and parses it with the app's own parser, and open() puts that model in the
 * intent as a list would, then waits until the comments have loaded. Each test builds its data
 * first, then opens the screen as the app session's user.
 */
package id.dorvetor.tell.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.chat.api.StoryApi;
import id.dorvetor.tell.data.analytics.ActivityPrefs;
import id.dorvetor.tell.model.TellStoryModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A story's detail screen: header, comments, replies, likes, paging and the comment thread. */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailTest {
    /**
     * Body text of every story posted in these tests; the header test compares against it.
     */
    private static final String TEXT = "A story about the river near the old market";
    private String me;
    private String other;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The other user only gets a token for direct calls, while loginApp makes the app session
        // the screen acts for.
        other = Backend.login("other", "Other").getString("token");
        me = Backend.loginApp("me", "Me").getString("token");
    }

    static String story(String token, String text, int isPrivate) throws Exception {
        // is_private is sent as a number, 1 for a private story and 0 for a public one, and the
        // district is always Menteng, which the header shows.
        return Backend.call("https://backend.example/v1/story/insert", new JSONObject().put("post", text)
                .put("district", "Menteng").put("is_private", isPrivate).toString(), token)
                .getJSONObject("values").getString("id");
    }

    static String comment(String token, String storyId, String text) throws Exception {
        // Comments go to the comment service, not the story backend; the new comment's id comes
        // back in values.id.
        return Backend.call("https://rest-comment.service.example/v1/comments/insert", new JSONObject()
                .put("post_id", storyId).put("comment", text).toString(), token).getJSONObject("values").getString("id");
    }

    static String reply(String token, String commentId, String text) throws Exception {
        // Replies hang off a comment id rather than a story id.
        return Backend.call("https://rest-comment.service.example/v1/comments/sub/insert", new JSONObject()
                .put("comment_id", commentId).put("comment", text).toString(), token).getJSONObject("values").getString("id");
    }

    /** The story as the signed-in user's feed hands it to the screen; null once it is gone. */
    static TellStoryModel feedStory(String token, String storyId) throws Exception {
        // Only the first page of the newest feed is read, with start 0 and an empty query, so null
        // also comes back for a story that is not on that page.
        JSONArray feed = Backend.call("https://backend.example/v1/story/new", "{\"start\":\"0\",\"q\":\"\"}", token)
                .getJSONObject("values").getJSONArray("data");
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("id").equals(storyId)) {
                // Parsing with the app's own parser gives the same model a list would hand the
                // screen.
                return StoryApi.requests.parseStory(feed.getJSONObject(i));
            }
        }
        return null;
    }

    /** Opens the story as a list does (request 12) and waits for its comments. */
    static TellDetailStoryActivity open(String token, String storyId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TellDetailStoryActivity.class)
                .putExtra("data", feedStory(token, storyId)).putExtra("position", 3).putExtra("type", 2);
        TellDetailStoryActivity activity = Robolectric.buildActivity(TellDetailStoryActivity.class, intent).setup().get();
        // The loading row is hidden once the comments have arrived; settling afterwards lets the
        // rows be laid out before a test reads them.
        Backend.await(() -> activity.findViewById(R.id.detailStoryLoadingCommentLinearLayout).getVisibility() == View.GONE);
        Ui.settle();
        return activity;
    }

    static RecyclerView list(TellDetailStoryActivity activity) {
        return activity.findViewById(R.id.detailStoryListRecyclerView);
    }

    private static void send(TellDetailStoryActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.detailStoryCommentEditText)).setText(text);
        activity.findViewById(R.id.detailStorySendButtonTextView).performClick();
    }

    private static int heart(View row, int id) {
        // The heart is identified by the drawable resource it was created from, so it can be
        // compared with the like and unlike icons.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int previewHeight(TellDetailStoryActivity activity) {
        // The preview card is shown by a WRAP_CONTENT height and hidden by a height of 0, as the
        // reply test asserts.
        return activity.findViewById(R.id.detailStoryPreviewCommentCardView).getLayoutParams().height;
    }

    @Test
    public void storyShowsItsHeaderAndCommentsAndTakesANewComment() throws Exception {
        String storyId = story(other, TEXT, 1);
        comment(other, storyId, "First comment here");
        TellDetailStoryActivity activity = open(me, storyId);
        RecyclerView list = list(activity);

        // Row 0 is the story header; comments start at row 1.
        View header = Ui.row(list, 0);
        assertEquals(TEXT, Ui.text(header, R.id.adapterDetailStoryTextView));
        // The place and time line joins the district with a relative time.
        assertEquals("Menteng, Few seconds ago", Ui.text(header, R.id.adapterDetailStoryPlaceAndTimeTextView));
        assertEquals("0 Like", Ui.text(header, R.id.adapterDetailStoryLoveCountTextView));
        // One comment gives the singular "1 comment".
        assertEquals("1 comment", Ui.text(header, R.id.adapterDetailStoryCommentCountTextView));
        // The lock shows because this story was posted private.
        assertEquals(View.VISIBLE, header.findViewById(R.id.adapterDetailStoryLockImageView).getVisibility());
        assertEquals("First comment here", Ui.text(Ui.row(list, 1), R.id.adapterCommentTextView));

        send(activity, "Lovely, thank you");
        // Header plus the old and the new comment make three rows, with the new comment added
        // last.
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Lovely, thank you", Ui.text(Ui.row(list, 2), R.id.adapterCommentTextView));
        assertEquals("2 comments", Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryCommentCountTextView));
        // The box is emptied after a successful send, and the backend's count for the story rises
        // to 2 as well.
        assertEquals("", ((EditText) activity.findViewById(R.id.detailStoryCommentEditText)).getText().toString());
        assertEquals(2, feedStory(me, storyId).getComments());
    }

    @Test
    public void replyShowsItsPreviewWhichXClearsAndGoesUnderThatComment() throws Exception {
        String storyId = story(other, TEXT, 0);
        String first = comment(other, storyId, "First comment here");
        comment(other, storyId, "Second comment here");
        TellDetailStoryActivity activity = open(me, storyId);
        RecyclerView list = list(activity);
        // A public story shows no lock.
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.adapterDetailStoryLockImageView).getVisibility());

        // Reply on the first comment opens a preview of it above the input.
        Ui.row(list, 1).findViewById(R.id.adapterCommentReplyTextView).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, previewHeight(activity));
        assertEquals("First comment here", Ui.text(activity.getWindow().getDecorView(), R.id.detailStoryStoryPreviewTextView));
        // The X closes the preview by setting its height to 0.
        activity.findViewById(R.id.detailStoryDeletePreviewCommentImageView).performClick();
        assertEquals(0, previewHeight(activity));

        Ui.row(list, 1).findViewById(R.id.adapterCommentReplyTextView).performClick();
        send(activity, "A reply to the first");
        // The reply goes directly under the comment it answers, at row 2, pushing the second
        // comment down to row 3.
        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("A reply to the first", Ui.text(Ui.row(list, 2), R.id.adapterCommentTextView));
        assertEquals("Second comment here", Ui.text(Ui.row(list, 3), R.id.adapterCommentTextView));
        // The preview closes after the reply is sent.
        assertEquals(0, previewHeight(activity));
        // The backend's reply list for the first comment holds the new reply.
        JSONArray replies = Backend.call("https://rest-comment.service.example/v1/comments/sub",
                new JSONObject().put("comment_id", first).toString(), me).getJSONArray("values");
        assertEquals("A reply to the first", replies.getJSONObject(0).getString("comment"));
    }

    @Test
    public void heartsLikeAndUnlikeTheStoryAndAComment() throws Exception {
        String storyId = story(other, TEXT, 0);
        comment(other, storyId, "First comment here");
        TellDetailStoryActivity activity = open(me, storyId);
        RecyclerView list = list(activity);

        // The story heart changes the count to "1 Like" and the icon to the liked one once the
        // backend answers; the feed then reports the story as liked.
        Ui.row(list, 0).findViewById(R.id.adapterDetailStoryLoveImageView).performClick();
        Backend.await(() -> Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryLoveCountTextView).equals("1 Like"));
        assertEquals(R.drawable.ic_love_ketupat, heart(Ui.row(list, 0), R.id.adapterDetailStoryLoveImageView));
        assertTrue(feedStory(me, storyId).isLike());
        // A second tap unlikes it and the count goes back to "0 Like".
        Ui.row(list, 0).findViewById(R.id.adapterDetailStoryLoveImageView).performClick();
        Backend.await(() -> Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryLoveCountTextView).equals("0 Like"));

        // A comment's heart toggles the same way, checked by its icon alone.
        Ui.row(list, 1).findViewById(R.id.adapterCommentLoveImageView).performClick();
        Backend.await(() -> heart(Ui.row(list, 1), R.id.adapterCommentLoveImageView) == R.drawable.ic_love_ketupat);
        Ui.row(list, 1).findViewById(R.id.adapterCommentLoveImageView).performClick();
        Backend.await(() -> heart(Ui.row(list, 1), R.id.adapterCommentLoveImageView) == R.drawable.ic_unlove_ketupat);
    }

    @Test
    public void loadPreviousBringsOlderCommentsAndTheButtonJumpsToBothEnds() throws Exception {
        String storyId = story(other, TEXT, 0);
        // Eleven comments are one more than the first load shows.
        for (int i = 1; i <= 11; i++) {
            comment(other, storyId, "Comment number " + i);
        }
        TellDetailStoryActivity activity = open(me, storyId);
        RecyclerView list = list(activity);
        // Twelve rows: the header, a load-previous row at 1, and the newest ten comments, 2 to 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Comment number 2", Ui.text(Ui.row(list, 2), R.id.adapterCommentTextView));
        View fab = activity.findViewById(R.id.detailStoryScrollUpBottomFab);
        // The jump button stays hidden until older comments are loaded.
        assertEquals(View.GONE, fab.getVisibility());

        Ui.row(list, 1).findViewById(R.id.adapterDetailStoryLoadMoreButton).performClick();
        // The count stays 12 as the load row makes way for comment 1 (header plus 11 comments), so
        // the wait also checks that row 1 now has view type 4.
        Backend.await(() -> list.getAdapter().getItemCount() == 12 && activity.adapter.getItemViewType(1) == 4);
        assertEquals("Comment number 1", Ui.text(Ui.row(list, 1), R.id.adapterCommentTextView));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Asking for row 0 puts the list at its top, so the first tap on the button jumps to the
        // end, position 11, and the second goes back to position 0.
        Ui.row(list, 0);
        fab.performClick();
        Ui.settle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(11, layout.findLastVisibleItemPosition());
        fab.performClick();
        Ui.settle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void moreRepliesOpensTheThreadWhoseResultUpdatesTheList() throws Exception {
        String storyId = story(other, TEXT, 0);
        String first = comment(other, storyId, "First comment here");
        // Four replies under one comment show as a load-more link with their count, and they do
        // not raise the story's comment count.
        for (int i = 1; i <= 4; i++) {
            reply(other, first, "Reply number " + i);
        }
        TellDetailStoryActivity activity = open(me, storyId);
        RecyclerView list = list(activity);
        assertEquals("1 comment", Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryCommentCountTextView));
        View more = Ui.row(list, 1).findViewById(R.id.adapterCommentLoadMoreTextView);
        assertEquals("Load More ... (4)", ((TextView) more).getText().toString());

        more.performClick();
        ShadowActivity.IntentForResult thread = shadowOf(activity).getNextStartedActivityForResult();
        // The thread screen is started for a result with request code 309.
        assertEquals(309, thread.requestCode);
        assertEquals(TellDetailCommentActivity.class.getName(), thread.intent.getComponent().getClassName());
        // the dashboard under the screens is running
        ActivityPrefs.companion.setHomeContainerActive(true);
        TellDetailCommentActivity comment = Robolectric.buildActivity(TellDetailCommentActivity.class, thread.intent).setup().get();
        // The thread is waited on to load, and after the send one more row is expected.
        Backend.await(() -> comment.adapter.getItemCount() == 5);
        ((EditText) comment.findViewById(R.id.detailCommentEditText)).setText("Reply number 5");
        comment.findViewById(R.id.detailCommentSendButtonTextView).performClick();
        Backend.await(() -> comment.adapter.getItemCount() == 6);
        // Going back sets the result the test then hands to the detail screen.
        comment.onBackPressed();

        // Robolectric does not pass results between activities, so the recorded result code and
        // intent are delivered by hand.
        shadowOf(activity).receiveResult(thread.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // After the result the link counts five replies and the new reply shows at row 4.
        assertEquals("Load More ... (5)", Ui.text(Ui.row(list, 1), R.id.adapterCommentLoadMoreTextView));
        assertEquals("Reply number 5", Ui.text(Ui.row(list, 4), R.id.adapterCommentTextView));
        // replies are not counted, by the screen as by the backend
        assertEquals("1 comment", Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryCommentCountTextView));
        assertEquals(1, feedStory(me, storyId).getComments());

        // Result code 501 takes the comment off the list, leaving only the header and a count of
        // "0 comment".
        shadowOf(activity).receiveResult(thread.intent, 501, shadowOf(comment).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0 comment", Ui.text(Ui.row(list, 0), R.id.adapterDetailStoryCommentCountTextView));
    }

    @Test
    public void aCommentUnderFourCharactersIsRefused() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);

        // Three characters are refused with a toast and nothing is added.
        send(activity, "abc");
        Ui.settle();
        assertEquals(activity.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFailedPostKeepsTheTextToSendAgain() throws Exception {
        String storyId = story(other, TEXT, 0);
        TellDetailStoryActivity activity = open(me, storyId);
        // The author deletes the story behind the open screen, so the next comment fails with the
        // backend's "Story not found" toast.
        Backend.call("https://backend.example/v1/story/delete", new JSONObject().put("post_id", storyId).toString(), other);

        send(activity, "Anyone there?");
        Backend.await(() -> "Story not found".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the typed text is kept for another try and the list is left unchanged.
        assertEquals("Anyone there?", ((EditText) activity.findViewById(R.id.detailStoryCommentEditText)).getText().toString());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }
}
