/*
 * Drives the comment thread screen under Robolectric against the in-process Backend, with two
 * users, one story and comments or replies seeded through the StoryDetailTest helpers before the
 * screen opens. thread() finds the comment in the backend's list and builds the launch Intent, and
 * open() starts the activity from it and waits until the first page has loaded. Each test then
 * compares RecyclerView rows with records read back through comments(), covering reply paging,
 * sending, likes, both comment menus, the result codes on leaving, and reply pushes delivered
 * through TellMessageService. setUp must run first, because every helper relies on the token and
 * story id it stores.
 */
package id.dorvetor.tell.ui.activity;

import static id.dorvetor.tell.ui.activity.StoryDetailTest.comment;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.feedStory;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.reply;
import static id.dorvetor.tell.ui.activity.StoryDetailTest.story;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.chat.api.CommentApi;
import id.dorvetor.tell.data.analytics.ActivityPrefs;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.service.TellMessageService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.google.firebase.messaging.RemoteMessage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The comment thread: the comment, its replies, a reply, likes and the comment menu. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadTest {
    /**
     * The story body; the private-message test expects the opened chat room's post to equal it.
     */
    private static final String TEXT = "A story about the river near the old market";
    /**
     * Token from loginApp; comments() and feedStory read as this user, and only the two
     * own-comment tests write as it.
     */
    private String me;
    /**
     * Token of the second user, who writes the story and most comments and replies, so the screen
     * treats them as someone else's.
     */
    private String other;
    private String storyId;
    /**
     * Kept so a test can drive the activity's lifecycle after open(), as the late-push test does
     * with pause().
     */
    private ActivityController<TellDetailCommentActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Clears the backend before the logins, so ids and counts such as the expected 12 replies
        // never include another test's data.
        Backend.reset();
        other = Backend.login("other", "Other").getString("token");
        me = Backend.loginApp("me", "Me").getString("token");
        storyId = story(other, TEXT, 0);
    }

    /**
     * Posts {parameter: id} to url with the me token and returns the "values" array: ("post_id",
     * storyId, the comments url) lists a story's comments, and ("comment_id", id, the sub url)
     * lists a comment's replies.
     */
    private JSONArray comments(String parameter, String id, String url) throws Exception {
        return Backend.call(url, new JSONObject().put(parameter, id).toString(), me).getJSONArray("values");
    }

    /** Opens the thread of this comment as the story screen does, over a running dashboard. */
    private TellDetailCommentActivity open(String commentId) throws Exception {
        // setup() takes the activity through create, start and resume, so loading begins before
        // the wait below.
        screen = Robolectric.buildActivity(TellDetailCommentActivity.class, thread(commentId)).setup();
        TellDetailCommentActivity activity = screen.get();
        // Polls until the loading layout is hidden, which marks the end of the first page load.
        Backend.await(() -> activity.findViewById(R.id.detailCommentLoadingLinearLayout).getVisibility() == View.GONE);
        Ui.settle();
        return activity;
    }

    private Intent thread(String commentId) throws Exception {
        // Reads the story's comments fresh from the backend, so the model carries the current
        // reply count and children.
        JSONArray list = comments("post_id", storyId, "https://rest-comment.service.example/v1/comments");
        TellCommentModel model = null;
        for (int i = 0; i < list.length(); i++) {
            // The loop has no break, so the last matching entry wins; if none matches, model stays
            // null and the Intent carries a null "data".
            if (list.getJSONObject(i).getString("id").equals(commentId)) {
                model = CommentApi.INSTANCE.parseComment(list.getJSONObject(i), null);
            }
        }
        // Set before the Intent is returned, so the flag is already in place when the activity is
        // built from it.
        ActivityPrefs.companion.setHomeContainerActive(true);
        return new Intent(RuntimeEnvironment.getApplication(), TellDetailCommentActivity.class)
                .putExtra("data", model).putExtra("story_data", feedStory(me, storyId));
    }

    private static RecyclerView list(TellDetailCommentActivity activity) {
        return activity.findViewById(R.id.detailCommentRecyclerView);
    }

    /**
     * Returns the resource id the heart icon's drawable was created from, which the like tests
     * compare with ic_love_ketupat and ic_unlove_ketupat.
     */
    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.adapterCommentLoveImageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only fills the field and taps send; callers wait on the adapter or a toast for the result.
     */
    private static void send(TellDetailCommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.detailCommentEditText)).setText(text);
        activity.findViewById(R.id.detailCommentSendButtonTextView).performClick();
    }

    /**
     * Polls the latest toast, since toasts from backend replies appear only after the request
     * finishes.
     */
    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void threadShowsTheCommentAndItsRepliesPageByPageTakesAReplyAndReturns500() throws Exception {
        // Eleven replies are one more than the first page shows, so a load-more row appears.
        String first = comment(other, storyId, "First comment here");
        for (int i = 1; i <= 11; i++) {
            reply(other, first, "Reply number " + i);
        }
        TellDetailCommentActivity activity = open(first);
        RecyclerView list = list(activity);
        assertEquals("First comment here", Ui.text(Ui.row(list, 0), R.id.adapterCommentTextView));
        // 12 rows = the comment at 0, the load-more row at 1, and the ten newest replies ("Reply
        // number 2" to "Reply number 11") at 2 to 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Reply number 2", Ui.text(Ui.row(list, 2), R.id.adapterCommentTextView));
        assertEquals("Reply number 11", Ui.text(Ui.row(list, 11), R.id.adapterCommentTextView));

        Ui.row(list, 1).findViewById(R.id.adapterDetailStoryLoadMoreButton).performClick();
        // Waits until the adapter reports view type 5 at position 1; from then on, row 1 holds the
        // oldest reply instead of the load-more button.
        Backend.await(() -> activity.adapter.getItemViewType(1) == 5);
        assertEquals("Reply number 1", Ui.text(Ui.row(list, 1), R.id.adapterCommentTextView));

        send(activity, "Thanks everyone");
        // The sent reply is appended at the end, taking the count from 12 to 13 at position 12.
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Thanks everyone", Ui.text(Ui.row(list, 12), R.id.adapterCommentTextView));
        assertEquals("", ((EditText) activity.findViewById(R.id.detailCommentEditText)).getText().toString());

        // Leaving sets result code 500 and returns the updated comment model as "data".
        activity.onBackPressed();
        assertEquals(500, shadowOf(activity).getResultCode());
        TellCommentModel result = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals(first, result.getCommentId());
        // 12 = 11 seeded replies + the one sent here; the check below confirms the backend holds
        // the same total.
        assertEquals(12, result.getTotalSubComment());
        assertEquals("Thanks everyone", result.getCommentChildList().get(2).getComment());
        assertEquals(12, comments("post_id", storyId, "https://rest-comment.service.example/v1/comments")
                .getJSONObject(0).getInt("total_sub_comment"));
    }

    @Test
    public void aReplyUnderFourCharactersIsRefused() throws Exception {
        TellDetailCommentActivity activity = open(comment(other, storyId, "First comment here"));

        // "ok!" has three characters, so it is refused with a toast and no reply row is added.
        send(activity, "ok!");
        assertEquals(activity.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        // One row: the comment alone, with no replies and so no load-more row.
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void heartsLikeAndUnlikeTheCommentAndAReply() throws Exception {
        String first = comment(other, storyId, "First comment here");
        reply(other, first, "Reply number 1");
        RecyclerView list = list(open(first));

        // Row 1 is the only reply; a tap likes it, and the backend's reply list then shows 1 like.
        Ui.row(list, 1).findViewById(R.id.adapterCommentLoveImageView).performClick();
        Backend.await(() -> heart(Ui.row(list, 1)) == R.drawable.ic_love_ketupat);
        assertEquals(1, comments("comment_id", first, "https://rest-comment.service.example/v1/comments/sub")
                .getJSONObject(0).getInt("likes"));
        // A second tap on the same heart unlikes it.
        Ui.row(list, 1).findViewById(R.id.adapterCommentLoveImageView).performClick();
        Backend.await(() -> heart(Ui.row(list, 1)) == R.drawable.ic_unlove_ketupat);

        // Row 0 is the comment itself, which has its own heart.
        Ui.row(list, 0).findViewById(R.id.adapterCommentLoveImageView).performClick();
        Backend.await(() -> heart(Ui.row(list, 0)) == R.drawable.ic_love_ketupat);
    }

    @Test
    public void privateMessageOpensTheChatWithTheReplysWriter() throws Exception {
        String first = comment(other, storyId, "First comment here");
        reply(other, first, "Reply number 1");
        TellDetailCommentActivity activity = open(first);

        // The reply was written by the other user, so the long press offers all four choices.
        Ui.row(list(activity), 1).performLongClick();
        assertEquals(Arrays.asList("Send private message", "Report comment", "Block user", "Copy text"), Ui.choices());
        Ui.pick("Send private message");
        // Starting the chat waits on a backend call, so the test polls for the started activity.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TellChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatRoomModel room = chat.getParcelableExtra("data1");
        // The new room is the first in the other user's room list (start "0"), and its post is the
        // story text.
        JSONObject rooms = Backend.call("https://messaging.example/v1/rooms", "{\"start\":\"0\"}", other)
                .getJSONArray("values").getJSONObject(0);
        assertEquals(rooms.getString("id"), room.getId());
        assertEquals(TEXT, room.getPost());
    }

    @Test
    public void deletingOwnReplyRemovesThatReplyOnly() throws Exception {
        String first = comment(other, storyId, "First comment here");
        reply(other, first, "Reply number 1");
        // Two replies and no load-more row, so my own reply sits at row 2.
        reply(me, first, "My own reply");
        TellDetailCommentActivity activity = open(first);
        RecyclerView list = list(activity);

        Ui.row(list, 2).performLongClick();
        // On one's own reply, the menu offers only Delete and Copy.
        assertEquals(Arrays.asList("Delete comment", "Copy text"), Ui.choices());
        Ui.pick("Delete comment");
        awaitToast("Comment deleted");
        // Two rows remain: the comment and the other user's reply, which the backend also keeps as
        // the only reply.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Reply number 1", Ui.text(Ui.row(list, 1), R.id.adapterCommentTextView));
        JSONArray replies = comments("comment_id", first, "https://rest-comment.service.example/v1/comments/sub");
        assertEquals(1, replies.length());
        assertEquals("Reply number 1", replies.getJSONObject(0).getString("comment"));
    }

    @Test
    public void deletingTheCommentReturns501() throws Exception {
        String mine = comment(me, storyId, "My own comment");
        TellDetailCommentActivity activity = open(mine);

        // The toolbar menu acts on the thread's comment, which here is my own.
        activity.findViewById(R.id.toolbarMenuRightImageButton).performClick();
        Ui.pick("Delete comment");
        // Deleting finishes the screen with result 501, returning the deleted model, and the story
        // then has no comments.
        Backend.await(activity::isFinishing);
        assertEquals(501, shadowOf(activity).getResultCode());
        assertEquals(mine, ((TellCommentModel) shadowOf(activity).getResultIntent().getParcelableExtra("data")).getCommentId());
        assertEquals(0, comments("post_id", storyId, "https://rest-comment.service.example/v1/comments").length());
    }

    @Test
    public void commentMenuBlocksReportsAndCopies() throws Exception {
        // The comment belongs to the other user, so the toolbar menu offers Block, Report and
        // Copy.
        TellDetailCommentActivity activity = open(comment(other, storyId, "First comment here"));
        View menu = activity.findViewById(R.id.toolbarMenuRightImageButton);

        menu.performClick();
        Ui.pick("Block user");
        awaitToast("User blocked");
        menu.performClick();
        Ui.pick("Report comment");
        // Report opens a second list of reasons, which appears only after a wait.
        Backend.await(() -> Ui.choices().contains("Spam"));
        Ui.pick("Spam");
        awaitToast("Thank you, your report is sent");
        menu.performClick();
        Ui.pick("Copy text");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("First comment here", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
        // Blocking is stored on the backend as the comment's is_blocked flag.
        assertEquals(true, comments("post_id", storyId, "https://rest-comment.service.example/v1/comments")
                .getJSONObject(0).getBoolean("is_blocked"));
    }

    @Test
    public void aReplyPushBeforeTheFirstPageIsShownAfterIt() throws Exception {
        String first = comment(other, storyId, "First comment here");
        Intent intent = thread(first);
        // The reply exists on the backend before the screen opens, and its insert answer is reused
        // as the push payload.
        JSONObject answer = Backend.call("https://rest-comment.service.example/v1/comments/sub/insert", new JSONObject()
                .put("comment_id", first).put("comment", "A reply pushed early").toString(), other).getJSONObject("values");
        // Offline keeps the first page from loading, so the adapter sits at two rows while the
        // push arrives.
        Backend.offline(true);
        TellDetailCommentActivity activity = Robolectric.buildActivity(TellDetailCommentActivity.class, intent).setup().get();
        Backend.await(() -> activity.adapter.getItemCount() == 2);
        pushReply(first, answer);
        Backend.offline(false);

        // Back online, the load-more tap fetches the page; a count of 3 shows the early-pushed
        // reply only once, at row 2.
        Ui.row(list(activity), 1).findViewById(R.id.adapterDetailStoryLoadMoreButton).performClick();
        Backend.await(() -> activity.adapter.getItemCount() == 3);
        assertEquals("A reply pushed early", Ui.text(Ui.row(list(activity), 2), R.id.adapterCommentTextView));
    }

    @Test
    public void aReplyPushIsNotifiedAgainOnceTheThreadIsLeft() throws Exception {
        String first = comment(other, storyId, "First comment here");
        open(first);
        // Pausing leaves the thread in the background before the push arrives.
        screen.pause();

        JSONObject answer = Backend.call("https://rest-comment.service.example/v1/comments/sub/insert", new JSONObject()
                .put("comment_id", first).put("comment", "A late reply").toString(), other).getJSONObject("values");
        pushReply(first, answer);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With the thread paused, the reply push is posted as exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    /** FCM hands the service a reply's push (the device's part). */
    private static void pushReply(String commentId, JSONObject answer) throws Exception {
        // Data map as delivered by FCM: the type "child_comment", the parent comment's id and
        // text, the replier's id, and the full insert answer as a JSON string under "sub_comment".
        Map<String, String> push = new HashMap<>();
        push.put("notification_type", "child_comment");
        push.put("comment_id", commentId);
        push.put("comment_user_id", answer.getString("user_id"));
        push.put("comment_comment", "First comment here");
        push.put("sub_comment", answer.toString());
        // A fresh service instance is created and fed the message directly, the way Firebase hands
        // a push to it.
        Robolectric.buildService(TellMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("tell").setData(push).build());
    }
}
