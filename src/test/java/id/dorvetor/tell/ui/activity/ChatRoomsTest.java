/*
 * Drives TellRoomChatListActivity against the Backend test helper: one user "other" opens rooms
 * with "me" about new stories and posts messages, then the list is opened as "me" and its rows are
 * read through Ui helpers. Results from a chat screen are handed back with receiveResult, and
 * pushes go straight into TellMessageService.onMessageReceived. The static helpers room, say, open
 * and list are also used by ChatTest, whose chats are opened from this list.
 */
package id.dorvetor.tell.ui.activity;

import static id.dorvetor.tell.ui.activity.StoryDetailTest.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.service.TellMessageService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat rooms list: order, rows, opening a chat and its results, refresh, paging and pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest {
    /**
     * Session token of the user the app is logged in as.
     */
    private String me;
    private String meId;
    /**
     * Session token of the user who creates rooms and sends messages to "me".
     */
    private String other;

    @Before
    public void setUp() throws Exception {
        // Resetting first gives each test no users, stories, rooms or chats.
        Backend.reset();
        other = Backend.login("other", "Other").getString("token");
        // loginApp's token is the one the activity's requests carry;
        // afterAFailedLoadPullToRefreshStillLoads replaces it and then puts it back.
        JSONObject login = Backend.loginApp("me", "Me");
        me = login.getString("token");
        meId = login.getString("id");
    }

    /** A room the other user opens with me about their story (named after its text). */
    static String room(String token, String receiverId, String storyText) throws Exception {
        // The room refers to this story by id and by its text, and the list shows that text as the
        // room's title.
        String storyId = story(token, storyText, 0);
        // Returns the id from the create call's "values", which later calls use as the room id.
        return Backend.call("https://messaging.example/v1/rooms/create", new JSONObject().put("receiver", receiverId)
                .put("post_id", storyId).put("post", storyText).toString(), token).getJSONObject("values").getString("id");
    }

    /**
     * Returns the stored chat's "values", whose id, message, sender and date_time feed the push
     * payloads built in the tests.
     */
    static JSONObject say(String token, String roomId, String text) throws Exception {
        return Backend.call("https://rest-chat.chatservice.example/v1/chats", new JSONObject().put("room_id", roomId)
                .put("message", text).toString(), token).getJSONObject("values");
    }

    static TellRoomChatListActivity open() {
        // setup runs the activity through create, start and resume; the await then waits until the
        // view with the refresh layout id stops refreshing, which marks the first load as done.
        TellRoomChatListActivity activity = Robolectric.buildActivity(TellRoomChatListActivity.class).setup().get();
        Backend.await(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.roomChatListRecyclerView)).isRefreshing());
        // Lets the list lay out and bind the rows the load delivered before any assert reads them.
        Ui.settle();
        return activity;
    }

    static RecyclerView list(TellRoomChatListActivity activity) {
        return activity.findViewById(R.id.loadMoreListRecyclerView);
    }

    private static String font(View row, int id) {
        // Reads the family name Robolectric records for the row's typeface, which tells bold text
        // from normal text.
        return shadowOf(((TextView) row.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    /**
     * Drags the list down from its top, as a finger pulls to refresh. The spinner reports the
     * refresh when the framework ends its view animation; Robolectric runs view animations without
     * that call, so the test makes it as the framework does.
     */
    private static void pull(TellRoomChatListActivity activity) throws Exception {
        View layout = activity.findViewById(R.id.roomChatListRecyclerView);
        long start = SystemClock.uptimeMillis();
        // The drag starts at y 20 and moves down 30 pixels every 10 ms for twenty steps, ending at
        // 620 after 300 ms: a 600 pixel pull.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP, x, 620, 0));
        Ui.settle();
        // onAnimationEnd is protected on View, so it is reached by reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only ImageView children get the call, since the spinner circle the refresh layout adds
        // is the ImageView among its children.
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            if (((ViewGroup) layout).getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(((ViewGroup) layout).getChildAt(i));
            }
        }
    }

    @Test
    public void roomsShowNewestFirstAndTheChatsResultsUpdateOrRemoveThem() throws Exception {
        // The river room is created first, but its message makes it the room with the latest
        // activity.
        String river = room(other, meId, "The river at dawn");
        room(other, meId, "The old market");
        say(other, river, "Hello from the river");
        TellRoomChatListActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        View first = Ui.row(list, 0);
        assertEquals("The river at dawn", Ui.text(first, R.id.adapterChatTitleTextView));
        assertEquals("Hello from the river", Ui.text(first, R.id.adapterChatLastMessageTextView));
        assertEquals("Few seconds ago", Ui.text(first, R.id.adapterChatTimeTextView));
        // One message from the other user leaves one unread in the river room.
        assertEquals("1", Ui.text(first, R.id.adapterChatUnreadMessageCountTextView));
        assertEquals(View.VISIBLE, first.findViewById(R.id.adapterChatUnreadMessageCountTextView).getVisibility());
        // The row with unread messages shows its last message in bold; the row without uses the
        // normal font.
        assertTrue(font(first, R.id.adapterChatLastMessageTextView).endsWith(activity.getString(R.string.fontBold)));
        View second = Ui.row(list, 1);
        assertEquals("The old market", Ui.text(second, R.id.adapterChatTitleTextView));
        assertEquals("No message yet", Ui.text(second, R.id.adapterChatLastMessageTextView));
        // A room with no messages hides its count as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.adapterChatUnreadMessageCountTextView).getVisibility());
        assertTrue(font(second, R.id.adapterChatLastMessageTextView).endsWith(activity.getString(R.string.fontNormal)));

        second.performClick();
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        // The test expects the list to start the chat for a result with request code 304.
        assertEquals(304, market.requestCode);
        // Robolectric only records the started activity, so the chat is built from the recorded
        // intent.
        TellChatActivity chat = Robolectric.buildActivity(TellChatActivity.class, market.intent).setup().get();
        Backend.await(() -> chat.findViewById(R.id.chatLoadingDataTextWrapper).getVisibility() == View.GONE);
        ((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Is the market open?");
        chat.findViewById(R.id.chatSendButtonTextView).performClick();
        Backend.await(() -> chat.adapter.getDataSize() == 1);
        // Going back sets the chat's result, which receiveResult then delivers to the list.
        chat.onBackPressed();
        shadowOf(activity).receiveResult(market.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        // The room that just got a message moves to the top with that message as its last one.
        assertEquals("The old market", Ui.text(Ui.row(list, 0), R.id.adapterChatTitleTextView));
        assertEquals("Is the market open?", Ui.text(Ui.row(list, 0), R.id.adapterChatLastMessageTextView));

        // After the market moved up, the river room is at position 1.
        Ui.row(list, 1).performClick();
        ShadowActivity.IntentForResult riverChat = shadowOf(activity).getNextStartedActivityForResult();
        TellChatActivity ending = Robolectric.buildActivity(TellChatActivity.class, riverChat.intent).setup().get();
        ending.findViewById(R.id.toolbarMenuRightImageButton).performClick();
        Ui.pick("End chat");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmationYesTextView).performClick();
        Backend.await(ending::isFinishing);
        // Handing back the ended chat's result removes its room, leaving only the market room.
        shadowOf(activity).receiveResult(riverChat.intent, shadowOf(ending).getResultCode(), shadowOf(ending).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("The old market", Ui.text(Ui.row(list, 0), R.id.adapterChatTitleTextView));
    }

    @Test
    public void pullToRefreshShowsNewRooms() throws Exception {
        room(other, meId, "The river at dawn");
        TellRoomChatListActivity activity = open();
        // This room is made after the list loaded, so only a refresh can show it.
        room(other, meId, "The old market");

        pull(activity);
        Backend.await(() -> list(activity).getAdapter().getItemCount() == 2);
        // The room made last comes back first after the refresh.
        assertEquals("The old market", Ui.text(Ui.row(list(activity), 0), R.id.adapterChatTitleTextView));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextFifteen() throws Exception {
        // Sixteen rooms: the first page holds fifteen, leaving one for the second page.
        for (int i = 1; i <= 16; i++) {
            room(other, meId, "Story number " + i);
        }
        TellRoomChatListActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals(15, list.getAdapter().getItemCount());

        // The row itself is unused; reaching row 14, the last of the first page, is what the test
        // expects to load the next page.
        Ui.row(list, 14);
        Backend.await(() -> list.getAdapter().getItemCount() == 16);
        // The oldest room, created first, ends up last at position 15.
        assertEquals("Story number 1", Ui.text(Ui.row(list, 15), R.id.adapterChatTitleTextView));
    }

    @Test
    public void aChatPushWhileTheListShowsMovesItsRoomToTheTop() throws Exception {
        String river = room(other, meId, "The river at dawn");
        room(other, meId, "The old market");
        TellRoomChatListActivity activity = open();
        // Before the push the market room, created later, is at the top.
        assertEquals("The old market", Ui.text(Ui.row(list(activity), 0), R.id.adapterChatTitleTextView));

        // The message is stored on the backend too, so the payload below carries the server's own
        // id, sender and time.
        JSONObject chat = say(other, river, "Sunrise was lovely");
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", "chats");
        data.put("room_id", river);
        data.put("room_name", "The river at dawn");
        data.put("unread_messages", "1");
        data.put("id", chat.getString("id"));
        data.put("message", chat.getString("message"));
        data.put("sender", chat.getString("sender"));
        data.put("receiver", meId);
        data.put("date_time", chat.getString("date_time"));
        // The service is built directly and handed the message, as FCM would deliver it.
        Robolectric.buildService(TellMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("tell").setData(data).build());
        Ui.settle();

        View first = Ui.row(list(activity), 0);
        assertEquals("The river at dawn", Ui.text(first, R.id.adapterChatTitleTextView));
        assertEquals("Sunrise was lovely", Ui.text(first, R.id.adapterChatLastMessageTextView));
        assertEquals("1", Ui.text(first, R.id.adapterChatUnreadMessageCountTextView));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // While the list shows, the push updates the row and the test expects no notification to
        // be posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void noRoomsShowsTheEmptyText() {
        TellRoomChatListActivity activity = open();

        assertEquals(0, list(activity).getAdapter().getItemCount());
        // With no rooms the empty text is shown over the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roomChatNoDataTextView).getVisibility());
    }

    @Test
    public void afterAFailedLoadPullToRefreshStillLoads() throws Exception {
        room(other, meId, "The river at dawn");
        // A token the backend does not know makes the first load fail with the session-ended
        // toast.
        AppPreferences.accessor.setUserToken("ended");
        TellRoomChatListActivity activity = open();
        assertEquals("Your session has ended, please log in again", ShadowToast.getTextOfLatestToast());

        // Putting the real token back lets the next load succeed without reopening the screen.
        AppPreferences.accessor.setUserToken(me);
        pull(activity);
        Backend.await(() -> list(activity).getAdapter().getItemCount() == 1);
        // A later successful load hides the empty text again.
        assertEquals(View.GONE, activity.findViewById(R.id.roomChatNoDataTextView).getVisibility());
    }
}
