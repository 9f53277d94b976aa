/*
 * Drives the push service end to end under Robolectric. Each test creates users and content
 * through Backend, builds the data map a push carries, and hands it to TellMessageService. It then
 * checks either the notification that was posted and the screen its tap opens, or that a screen
 * already showing that chat, story or thread got the item with no notification. The helpers chain:
 * room() and comment() create content, chatPush, commentPush and replyPush flatten it into push
 * keys, receive delivers it, and tap() reads and clears the single notification so the next check
 * starts from none.
 */
package id.dorvetor.tell.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import id.dorvetor.tell.Backend;
import id.dorvetor.tell.model.AnnouncementModel;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.click.ResponseMapper;
import id.dorvetor.tell.ui.activity.TellChatActivity;
import id.dorvetor.tell.ui.activity.TellDetailCommentActivity;
import id.dorvetor.tell.ui.activity.TellDetailStoryActivity;
import id.dorvetor.tell.ui.activity.TellSettingActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push notifications. FCM delivery is the device's part: the test hands the service each data
 * message as FCM would, with the stand-in's data in it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject me;
    private JSONObject other;

    @Before
    public void setUp() {
        // Starts each test with empty backend state; "me" signs in through loginApp as the
        // device's user, while "other" is only a backend account that posts and writes.
        Backend.reset();
        other = Backend.login("push-other", "Bea");
        me = Backend.loginApp("push-me", "Al");
    }

    /**
     * Gives the reply's "values" object, or null when the reply has none.
     */
    static JSONObject values(String url, String body, String token) {
        return Backend.call(url, body, token).optJSONObject("values");
    }

    /**
     * Each push goes to a freshly created service instance, built with the given data map.
     */
    static void receive(Map<String, String> data) {
        Robolectric.buildService(TellMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("tell").setData(data).build());
    }

    List<Notification> notifications() {
        // Every notification still posted, as recorded by the shadow NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The package that the latest broadcast is limited to: none reaches another app's receivers. */
    String lastBroadcastPackage() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Fails with an index error if no broadcast was sent at all.
        return sent.get(sent.size() - 1).getPackage();
    }

    /** The screen that a tap on the only notification opens. */
    Intent tap() {
        // Exactly one notification must be showing.
        assertEquals(1, notifications().size());
        // The intent saved in the notification's PendingIntent is what a tap would start.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return open;
    }

    static String screen(Intent intent) {
        // Explicit intents give their class name relative to the package, with a leading dot; an
        // implicit one such as ACTION_VIEW gives its action.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A room between this device's user and the other, about the other's story. */
    JSONObject room() {
        // The other user posts a public story.
        JSONObject story = values("https://backend.example/v1/story/insert",
                "{\"post\":\"The rain came early to the market today\",\"is_private\":0}", other.optString("token"));
        // This device's user opens a room with the other about that story.
        return values("https://messaging.example/v1/rooms/create", new JSONObject(Map.of("receiver", other.optString("id"),
                "post_id", story.optString("id"), "post", story.optString("post"))).toString(), me.optString("token"));
    }

    /** The other user's message in the room, and its push as the backend sends it. */
    Map<String, String> chatPush(JSONObject room, String text) {
        // The other user sends the message into the room.
        JSONObject chat = values("https://rest-chat.chatservice.example/v1/chats",
                new JSONObject(Map.of("room_id", room.optString("id"), "message", text)).toString(), other.optString("token"));
        // The keys are split over two Map.of calls, seven and five pairs, because Map.of takes at
        // most ten; the HashMap makes the first map writable for putAll.
        Map<String, String> data = new HashMap<>(Map.of("notification_type", "chats", "room_id", room.optString("id"),
                "room_name", room.optString("room_name"), "unread_messages", "1", "room_date_time", chat.optString("date_time"),
                "post", room.optString("post")));
        data.putAll(Map.of("id", chat.optString("id"), "message", text, "sender", chat.optString("sender"),
                "receiver", chat.optString("receiver"), "date_time", chat.optString("date_time")));
        return data;
    }

    @Test
    public void chatPushShowsANotificationWhoseTapOpensTheChat() {
        JSONObject room = room();
        receive(chatPush(room, "Are you still there?"));

        // The content text is fixed; the message itself is not in it.
        assertEquals("You have a new message", shadowOf(notifications().get(0)).getContentText());
        Intent open = tap();
        assertEquals(".ui.activity.TellChatActivity", screen(open));
        // The room is passed under "data1" and the message under "data".
        assertEquals(room.optString("id"), ((ChatRoomModel) open.getParcelableExtra("data1")).getId());
        assertEquals("Are you still there?", ((ChatModel) open.getParcelableExtra("data")).getMessage());
        TellChatActivity chat = Robolectric.buildActivity(TellChatActivity.class, open).setup().get();
        // Waits for the condition, since the chat screen fills in after setup.
        Backend.await(() -> shows(chat.getWindow().getDecorView(), "Are you still there?"));
    }

    @Test
    public void chatPushForTheOpenChatIsDeliveredToItAndNotNotified() {
        JSONObject room = room();
        Intent open = new Intent(app, TellChatActivity.class)
                .putExtra("data1", ResponseMapper.instance.toChatRoom(Map.of("room_id", room.optString("id"),
                        "room_name", room.optString("room_name"), "post", room.optString("post"))));
        TellChatActivity chat = Robolectric.buildActivity(TellChatActivity.class, open).setup().get();
        // Waiting for the loading wrapper to hide ensures the chat is on screen before the push
        // arrives.
        Backend.await(() -> chat.findViewById(id.dorvetor.tell.R.id.chatLoadingDataTextWrapper).getVisibility() == View.GONE);

        receive(chatPush(room, "Just arrived"));
        assertEquals(0, notifications().size());
        // The push reached the open chat through a broadcast limited to this app's package.
        assertEquals(app.getPackageName(), lastBroadcastPackage());
        Backend.await(() -> shows(chat.getWindow().getDecorView(), "Just arrived"));
    }

    @Test
    public void eachOtherTypeShowsANotificationThatOpensItsScreenWithItsData() throws Exception {
        String token = me.optString("token");
        // This device's user owns the story, so the other's comment on it is a push to the owner.
        JSONObject story = values("https://backend.example/v1/story/insert",
                "{\"post\":\"I found a lost cat near the station\",\"is_private\":0}", token);
        receive(commentPush(story, comment("insert", "post_id", story.optString("id"), "Is it grey?")));
        assertEquals("Someone commented on your story", shadowOf(notifications().get(0)).getContentText());
        Intent open = tap();
        assertEquals(".ui.activity.TellDetailStoryActivity", screen(open));
        assertEquals(story.optString("id"), ((TellStoryModel) open.getParcelableExtra("data")).getStoryId());

        // This device's user comments on the story so the other can reply to that comment.
        JSONObject mine = values("https://rest-comment.service.example/v1/comments/insert",
                new JSONObject(Map.of("post_id", story.optString("id"), "comment", "Thank you all")).toString(), token);
        receive(replyPush(story, mine, comment("sub/insert", "comment_id", mine.optString("id"), "You are welcome")));
        assertEquals("Someone replied to your comment", shadowOf(notifications().get(0)).getContentText());
        open = tap();
        assertEquals(".ui.activity.TellDetailCommentActivity", screen(open));
        assertEquals(mine.optString("id"), ((TellCommentModel) open.getParcelableExtra("data")).getCommentId());
        // The thread screen also gets the story, under "story_data".
        assertEquals(story.optString("id"), ((TellStoryModel) open.getParcelableExtra("story_data")).getStoryId());

        // A deletion push carries the removed story's text under "post".
        receive(Map.of("notification_type", "deleted", "title", "Story removed", "message", "It broke the rules",
                "post", "A story that broke the rules", "date_time", "2024-05-01 10:30:00"));
        open = tap();
        assertEquals(".ui.activity.TellMessageActivity", screen(open));
        assertEquals("deleted", open.getStringExtra("type"));
        assertEquals("Story removed", open.getStringExtra("title"));
        assertEquals("A story that broke the rules", ((TellStoryModel) open.getParcelableExtra("data")).getPost());

        receive(Map.of("notification_type", "announcement", "title", "News", "message", "Read this", "id", "9",
                "announcement_title", "New tiles", "announcement_message", "Six of them", "url_image",
                "https://backend.example/banners/1.png", "url_click", "https://backend.example/about", "date_time",
                "2024-05-01 10:30:00"));
        // The announcement's fields arrive parceled under "data".
        open = tap();
        assertEquals("announcement", open.getStringExtra("type"));
        assertEquals("https://backend.example/about", ((AnnouncementModel) open.getParcelableExtra("data")).getUrlClick());

        receive(Map.of("notification_type", "announcement_url", "title", "Read", "message", "Our rules",
                "url", "https://backend.example/rules", "date_time", "2024-05-01 10:30:00"));
        open = tap();
        // An "announcement_url" push opens its "url" in whatever app handles ACTION_VIEW, not a
        // screen of this app.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://backend.example/rules", open.getDataString());

        receive(Map.of("notification_type", "open_apps", "title", "Come back", "message", "New stories near you"));
        // For "open_apps", the push's own title is shown.
        assertEquals("Come back", shadowOf(notifications().get(0)).getContentTitle());
        assertEquals(".ui.activity.TellSplashScreenActivity", screen(tap()));
    }

    /** A push about a comment on a story, as the backend sends it. */
    static Map<String, String> commentPush(JSONObject story, JSONObject comment) {
        // Story fields are copied flat under their own names; optString gives "" for any key the
        // story lacks.
        Map<String, String> push = new HashMap<>(Map.of("notification_type", "comments"));
        for (String key : new String[] {"id", "post", "district", "user_id", "is_like", "comments", "likes", "is_private",
                "date_time", "is_official"}) {
            push.put(key, story.optString(key));
        }
        putComment(push, comment);
        return push;
    }

    /** A push about a reply to a comment, as the backend sends it. */
    static Map<String, String> replyPush(JSONObject story, JSONObject comment, JSONObject reply) {
        // The reply and the story are each sent whole, as JSON text under one key.
        Map<String, String> push = new HashMap<>(Map.of("notification_type", "child_comment", "sub_comment", reply.toString(),
                "story_data", story.toString()));
        putComment(push, comment);
        return push;
    }

    JSONObject comment(String url, String key, String id, String text) {
        // Written by the other user; the URL suffix chooses comment or reply, and the key names
        // the story or comment it belongs to.
        return values("https://rest-comment.service.example/v1/comments/" + url,
                new JSONObject(Map.of(key, id, "comment", text)).toString(), other.optString("token"));
    }

    @Test
    public void commentPushesForTheOpenStoryOrThreadAreDeliveredToItAndNotNotified() {
        JSONObject story = values("https://backend.example/v1/story/insert",
                "{\"post\":\"I found a lost cat near the station\",\"is_private\":0}", me.optString("token"));
        receive(commentPush(story, comment("insert", "post_id", story.optString("id"), "Is it grey?")));
        // The tap's intent opens the story detail screen.
        ActivityController<TellDetailStoryActivity> detail = Robolectric.buildActivity(TellDetailStoryActivity.class, tap()).setup();
        Backend.await(() -> shows(detail.get().getWindow().getDecorView(), "Is it grey?"));
        JSONObject second = comment("insert", "post_id", story.optString("id"), "It has a white paw");
        // A second comment arrives while that story is on screen.
        receive(commentPush(story, second));
        assertEquals(0, notifications().size());
        assertEquals(app.getPackageName(), lastBroadcastPackage());
        Backend.await(() -> shows(detail.get().getWindow().getDecorView(), "It has a white paw"));
        // Pausing takes the story screen out of the foreground, so the reply push that follows
        // posts a notification, which tap() requires.
        detail.pause();

        receive(replyPush(story, second, comment("sub/insert", "comment_id", second.optString("id"), "Yes, the left one")));
        TellDetailCommentActivity thread = Robolectric.buildActivity(TellDetailCommentActivity.class, tap()).setup().get();
        Backend.await(() -> shows(thread.getWindow().getDecorView(), "Yes, the left one"));
        // A second reply arrives while the thread is on screen.
        receive(replyPush(story, second, comment("sub/insert", "comment_id", second.optString("id"), "And a blue collar")));
        assertEquals(0, notifications().size());
        assertEquals(app.getPackageName(), lastBroadcastPackage());
        Backend.await(() -> shows(thread.getWindow().getDecorView(), "And a blue collar"));
    }

    static void putComment(Map<String, String> push, JSONObject comment) {
        // Comment fields get a "comment_" prefix so they do not clash with story keys of the same
        // name, such as "id", "user_id" and "date_time"; "comment_is_official" is always "0".
        push.put("comment_id", comment.optString("id"));
        push.put("comment_user_id", comment.optString("user_id"));
        push.put("comment_comment", comment.optString("comment"));
        push.put("comment_color_id", comment.optString("color_id"));
        push.put("comment_icon_id", comment.optString("icon_id"));
        push.put("comment_is_official", "0");
        push.put("comment_date_time", comment.optString("date_time"));
    }

    @Test
    public void theSettingsSwitchTurnsNotificationsOffAndOn() {
        TellSettingActivity settings = Robolectric.buildActivity(TellSettingActivity.class).setup().get();
        Switch push = settings.findViewById(id.dorvetor.tell.R.id.settingPushNotificationSwitch);
        Map<String, String> comeBack = Map.of("notification_type", "open_apps", "title", "Come back", "message", "Hi");
        // Each click flips the switch: the first turns pushes off, as no notification follows, and
        // the second turns them back on.
        push.performClick();
        receive(comeBack);
        assertEquals(0, notifications().size());

        push.performClick();
        receive(comeBack);
        assertEquals(1, notifications().size());
    }

    @Test
    public void loggedOutDeviceShowsNoNotification() {
        // Clearing preferences logs the device out; a push then shows nothing.
        id.dorvetor.tell.data.analytics.AppPreferences.accessor.clear();
        receive(Map.of("notification_type", "open_apps", "title", "Come back", "message", "New stories near you"));
        assertEquals(0, notifications().size());
    }
}
