/*
 * Drives TellChatActivity opened the way the rooms list opens it: open the list, tap the first
 * row, build the chat from the intent the list started for a result, and wait until its loading
 * wrapper is gone. setUp logs in two users and has "other" open one room with "me" about POST, so
 * each test starts with that room and no messages. Tests post messages through the Backend helper,
 * act on the screen, and check both the rows (position 0 is the newest message) and what the
 * backend then holds, such as sent chats, unread counts or a deleted room.
 */
package id.dorvetor.tell.ui.activity;

import static id.dorvetor.tell.ui.activity.ChatRoomsTest.room;
import static id.dorvetor.tell.ui.activity.ChatRoomsTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.ShareScreenPrefs;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.support.click.ResponseMapper;
import id.dorvetor.tell.support.click.TellUtils;
import id.dorvetor.tell.support.viewholder.ChatLeftHolder;
import id.dorvetor.tell.support.viewholder.ChatRightHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screen: the room, its messages, sending, the message menu, ending the chat, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String POST = "The river at dawn";
    private String me;
    private String meId;
    private String other;
    /**
     * Id of the room made in setUp; unread() and the backend checks assume it is the only room of
     * "me".
     */
    private String roomId;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        other = Backend.login("other", "Other").getString("token");
        JSONObject login = Backend.loginApp("me", "Me");
        me = login.getString("token");
        meId = login.getString("id");
        // Only this room exists when a test starts, so openChat's first row is it unless a test
        // creates a newer room.
        roomId = room(other, meId, POST);
    }

    /** Opens the room from the rooms list, as a tap there does (request 304). */
    private ActivityController<TellChatActivity> openChat() {
        // Each call opens a new rooms list, so a test can open the chat more than once.
        TellRoomChatListActivity rooms = ChatRoomsTest.open();
        Ui.row(ChatRoomsTest.list(rooms), 0).performClick();
        // The recorded intent carries the room as the list would pass it to the chat.
        Intent intent = shadowOf(rooms).getNextStartedActivityForResult().intent;
        // The controller is returned, not just the activity, so a test can drive the lifecycle, as
        // pause does below.
        ActivityController<TellChatActivity> controller = Robolectric.buildActivity(TellChatActivity.class, intent).setup();
        TellChatActivity chat = controller.get();
        Backend.await(() -> chat.findViewById(R.id.chatLoadingDataTextWrapper).getVisibility() == View.GONE);
        // Lets the loaded messages lay out before any row is read.
        Ui.settle();
        return controller;
    }

    private static RecyclerView list(TellChatActivity chat) {
        return chat.findViewById(R.id.loadMoreListRecyclerView);
    }

    private static String message(TellChatActivity chat, int position) {
        // The row is reached first so the list has laid out its holder;
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        Ui.row(list(chat), position);
        RecyclerView.ViewHolder holder = list(chat).findViewHolderForAdapterPosition(position);
        // Own messages use the right holder and others' the left, each with its own text view.
        return holder instanceof ChatRightHolder ? Ui.text(holder.itemView, R.id.adapterChatRightMessageTextView)
                : Ui.text(holder.itemView, R.id.adapterChatLeftMessageTextView);
    }

    private JSONObject unread() throws Exception {
        // Reads the first room of "me" from the backend, which is this test's room since it is the
        // only one.
        return Backend.call("https://messaging.example/v1/rooms", "{\"start\":\"0\"}", me).getJSONArray("values").getJSONObject(0);
    }

    private static void send(TellChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatMessageEditText)).setText(text);
        chat.findViewById(R.id.chatSendButtonTextView).performClick();
    }

    @Test
    public void chatShowsTheRoomAndItsMessagesAndSendsOne() throws Exception {
        JSONObject hello = say(other, roomId, "Hello from the river");
        // Sent last, "Hi there" from "me" is the newest message and so sits at position 0.
        say(me, roomId, "Hi there");
        TellChatActivity chat = openChat().get();

        assertEquals(POST, Ui.text(chat.getWindow().getDecorView(), R.id.toolbarTitleTextView));
        assertEquals(POST, Ui.text(chat.getWindow().getDecorView(), R.id.chatInfoPostTextView));
        View mine = Ui.row(list(chat), 0);
        assertTrue(list(chat).getChildViewHolder(mine) instanceof ChatRightHolder);
        assertEquals("Hi there", Ui.text(mine, R.id.adapterChatRightMessageTextView));
        View theirs = Ui.row(list(chat), 1);
        assertTrue(list(chat).getChildViewHolder(theirs) instanceof ChatLeftHolder);
        assertEquals("Hello from the river", Ui.text(theirs, R.id.adapterChatLeftMessageTextView));
        // The row shows the message's stored time as hours and minutes.
        assertEquals(TellUtils.INSTANCE.formatDate("HH:mm", TellUtils.INSTANCE.parseTimestamp(hello.getString("date_time"))),
                Ui.text(theirs, R.id.adapterChatLeftTimeTextView));

        send(chat, "How is the water?");
        // Two loaded messages plus the sent one gives three.
        Backend.await(() -> chat.adapter.getDataSize() == 3);
        assertEquals("How is the water?", message(chat, 0));
        // The input is cleared once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatMessageEditText)).getText().toString());
        // Reading the room as the other user checks that the message reached the backend, newest
        // first.
        JSONArray chats = Backend.call("https://rest-chat.chatservice.example/v1/chats/get",
                new JSONObject().put("room_id", roomId).put("start", "0").toString(), other).getJSONArray("values");
        assertEquals("How is the water?", chats.getJSONObject(0).getString("message"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        TellChatActivity chat = openChat().get();

        send(chat, "");
        // An empty message only shows a toast and adds nothing to the list.
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.adapter.getDataSize());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the text, so a long story takes several lines
    public void theExpanderOpensTheStoryPreview() throws Exception {
        StringBuilder story = new StringBuilder("A long story");
        // The story is grown to at least 250 characters so it wraps over several lines.
        while (story.length() < 250) {
            story.append(", and then the river rose over the old market");
        }
        // This second room is newer than the one from setUp, so openChat opens it.
        room(other, meId, story.toString());
        TellChatActivity chat = openChat().get();
        TextView preview = chat.findViewById(R.id.chatInfoPostTextView);
        assertEquals(story.toString(), preview.getText().toString());
        // The preview starts collapsed to one line with the expander shown.
        assertEquals(1, preview.getMaxLines());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatPostExpanderImageView).getVisibility());

        chat.findViewById(R.id.chatPostExpanderImageView).performClick();
        // Each tap on the expander toggles the preview between 99 lines and one.
        assertEquals(99, preview.getMaxLines());
        chat.findViewById(R.id.chatPostExpanderImageView).performClick();
        assertEquals(1, preview.getMaxLines());
    }

    @Test
    public void olderMessagesLoadFifteenAPageFromTheFooterAndAtTheTop() throws Exception {
        // With 31 messages the first page holds the newest fifteen, numbers 31 down to 17, so
        // position 14 is number 17.
        for (int i = 1; i <= 31; i++) {
            say(other, roomId, "Message number " + i);
        }
        TellChatActivity chat = openChat().get();
        assertEquals(15, chat.adapter.getDataSize());
        assertEquals("Message number 17", message(chat, 14));

        // Position 15 is the footer; its button loads numbers 16 down to 2, so 30 rows end with
        // number 2 at position 29.
        Ui.row(list(chat), 15).findViewById(R.id.adapterLoadMoreButton).performClick();
        Backend.await(() -> chat.adapter.getDataSize() == 30);
        assertEquals("Message number 2", message(chat, 29));

        // Reaching the last row loads the one message left, number 1, at position 30.
        Ui.row(list(chat), 29);
        Backend.await(() -> chat.adapter.getDataSize() == 31);
        assertEquals("Message number 1", message(chat, 30));
    }

    @Test
    public void longPressReportsAnotherMessageOrCopiesOwn() throws Exception {
        say(other, roomId, "Hello from the river");
        say(me, roomId, "Hi there");
        TellChatActivity chat = openChat().get();

        // Position 1 holds the other user's message and position 0 this user's own.
        Ui.row(list(chat), 1).findViewById(R.id.adapterChatLeftMessageTextView).performLongClick();
        // Another user's message offers both reporting and copying.
        assertEquals(Arrays.asList("Report chat", "Copy text"), Ui.choices());
        Ui.pick("Report chat");
        // The reasons list opens only after the report choice, so the test waits for it.
        Backend.await(() -> Ui.choices().contains("Spam"));
        assertEquals(Arrays.asList("Spam", "Harassment", "Sexual content", "Other"), Ui.choices());
        Ui.pick("Spam");
        Backend.await(() -> "Thank you, your report is sent".equals(ShadowToast.getTextOfLatestToast()));

        Ui.row(list(chat), 0).findViewById(R.id.adapterChatRightMessageTextView).performLongClick();
        // An own message offers only copying.
        assertEquals(Arrays.asList("Copy text"), Ui.choices());
        Ui.pick("Copy text");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the other ends the chat: a report of its message is refused, and not counted as sent
        Backend.call("https://rest-chat.chatservice.example/v1/rooms/delete", "{\"room_id\":\"" + roomId + "\"}", other);
        Ui.row(list(chat), 1).findViewById(R.id.adapterChatLeftMessageTextView).performLongClick();
        Ui.pick("Report chat");
        Backend.await(() -> Ui.choices().contains("Spam"));
        // The counter is read just before the refused report, so an unchanged value shows the
        // refusal was not counted.
        int counted = ShareScreenPrefs.companion.getCounter();
        Ui.pick("Spam");
        Backend.await(() -> "Message not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(counted, ShareScreenPrefs.companion.getCounter());
    }

    @Test
    public void aSwipeOpensTheMessageMenu() throws Exception {
        say(other, roomId, "Hello from the river");
        TellChatActivity chat = openChat().get();
        RecyclerView list = list(chat);
        View row = Ui.row(list, 0);
        // An off-screen bitmap gives the list a canvas to draw into during the drag.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // The touch runs along the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();

        // The swipe starts at x 10 and moves right 15 pixels every 10 ms for ten steps, ending at
        // 160.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 15, y, 0));
            // The list is drawn after each move, as it would be between frames on a device.
            list.draw(canvas);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, 160, y, 0));
        Ui.settle();
        // The swipe brings up the same menu as a long press on another user's message.
        assertEquals(Arrays.asList("Report chat", "Copy text"), Ui.choices());
    }

    @Test
    public void endChatAsksThenDeletesTheRoomAndReturns501() throws Exception {
        TellChatActivity chat = openChat().get();

        chat.findViewById(R.id.toolbarMenuRightImageButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Ui.pick("End chat");
        // Picking a choice closes the picker before the confirmation opens.
        assertTrue(!picker.isShowing());
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals("Leave this conversation?", Ui.text(confirmation.getWindow().getDecorView(), R.id.dialogConfirmationMessageTextView));
        // Answering no closes the confirmation and leaves the chat open.
        confirmation.findViewById(R.id.dialogConfirmationNoTextView).performClick();
        assertTrue(!confirmation.isShowing());

        chat.findViewById(R.id.toolbarMenuRightImageButton).performClick();
        Ui.pick("End chat");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmationYesTextView).performClick();
        Backend.await(chat::isFinishing);
        assertEquals("Chat ended", ShadowToast.getTextOfLatestToast());
        // The test expects result code 501 with the ended room in the "data" extra, which is what
        // the rooms list uses to remove the row.
        assertEquals(501, shadowOf(chat).getResultCode());
        assertEquals(roomId, ((ChatRoomModel) shadowOf(chat).getResultIntent().getParcelableExtra("data")).getId());
        // The backend no longer lists any room for "me".
        assertEquals(0, Backend.call("https://messaging.example/v1/rooms", "{\"start\":\"0\"}", me).getJSONArray("values").length());
    }

    @Test
    public void openingAndLeavingMarkTheRoomSeen() throws Exception {
        say(other, roomId, "Hello from the river");
        // The other user's message leaves one unread before the chat opens.
        assertEquals(1, unread().getInt("unread_messages"));
        ActivityController<TellChatActivity> controller = openChat();
        // Opening the chat should bring the count to zero; the lambda turns unread()'s checked
        // exception into an AssertionError so a failed call fails the test.
        Backend.await(() -> {
            try {
                return unread().getInt("unread_messages") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A message that arrives while the chat is open must be marked seen again when the screen
        // pauses.
        say(other, roomId, "Are you there?");
        controller.pause();
        Backend.await(() -> {
            try {
                return unread().getInt("unread_messages") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aChatBroadcastForThisRoomAddsTheMessageOnce() throws Exception {
        // Opened while the room has no messages, so any row must come from the broadcast.
        TellChatActivity chat = openChat().get();
        JSONObject sent = say(other, roomId, "Sunrise was lovely");
        Map<String, String> data = new HashMap<>();
        data.put("room_id", roomId);
        data.put("room_name", POST);
        data.put("id", sent.getString("id"));
        data.put("message", sent.getString("message"));
        data.put("sender", sent.getString("sender"));
        data.put("date_time", sent.getString("date_time"));

        // The broadcast carries the room as "data1" and the message as "data", both mapped from
        // the same payload fields a push has.
        chat.sendBroadcast(new Intent("chat").putExtra("data1", ResponseMapper.instance.toChatRoom(data))
                .putExtra("data", ResponseMapper.instance.toMessage(data)));
        Ui.settle();
        // The message also exists on the backend, yet the test expects exactly one row.
        assertEquals(1, chat.adapter.getDataSize());
        assertEquals("Sunrise was lovely", message(chat, 0));
    }

    @Test
    public void theBannerIsKeptForAdsOnlyWhenTheFlagIsOn() {
        // The flag is set before the chat opens, since the test expects the banner to be sized for
        // it.
        ShareScreenPrefs.companion.setAds(true);
        TellChatActivity withAds = openChat().get();
        assertTrue(withAds.findViewById(R.id.chatAdView).getLayoutParams().height > 0);

        ShareScreenPrefs.companion.setAds(false);
        TellChatActivity without = openChat().get();
        // With the flag off the banner is collapsed to zero height.
        assertEquals(0, without.findViewById(R.id.chatAdView).getLayoutParams().height);
    }
}
