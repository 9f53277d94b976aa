/*
 * Checks that the JSON parsers for stories, comments, chat rooms and chat messages map each server
 * key onto the model's getters, and turn "date_time" text into epoch milliseconds. Each test
 * builds a payload with org.json, hands it to a parser reached through its holder object, and
 * reads the model back. setUp stores user id "7" first, because a story's ownership is judged
 * against that stored id.
 */
package id.dorvetor.tell.chat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.model.TellStoryModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the data layer needs no more of the app than its context
@Config(application = Application.class)
public class ParsersTest {
    // "2020-01-02 03:04:05" at +07:00
    private static final long TIME = 1577909045000L;

    @Before
    public void setUp() {
        // Preferences must be bound to a context before any value is written to them.
        AppPreferences.accessor.initialize(RuntimeEnvironment.getApplication());
        // A story whose "user_id" equals this stored id counts as the user's own post; "8" in the
        // next test does not.
        AppPreferences.accessor.setIdUser("7");
    }

    @Test
    public void storyReadsIntFlagsOwnerAndTime() throws Exception {
        // Flags arrive as ints, and counts as ints, all in one object as the server sends a story.
        TellStoryModel story = StoryApi.requests.parseStory(new JSONObject()
                .put("id", "s1").put("post", "hello").put("district", "Menteng").put("user_id", "7")
                .put("is_like", 1).put("likes", 3).put("comments", 2).put("is_private", 1)
                .put("is_subscribe", 0).put("is_bookmark", 1).put("is_official", 2)
                .put("date_time", "2020-01-02 03:04:05"));

        assertEquals("s1", story.getStoryId());
        assertEquals("hello", story.getPost());
        assertEquals("Menteng", story.getDistrict());
        assertTrue(story.isMyPost());
        assertTrue(story.isLike());
        assertEquals(3, story.getLikes());
        assertEquals(2, story.getComments());
        assertTrue(story.isPrivate());
        assertFalse(story.isSubscribe());
        assertTrue(story.isBookmark());
        // "is_official" is 2 here and reads as false, while 1 reads as true elsewhere, so a flag
        // is not simply any non-zero value.
        assertFalse(story.isOfficial());
        // The "date_time" text is converted at the +07:00 offset noted on TIME.
        assertEquals(TIME, story.getTimeMillis());
    }

    @Test
    public void storyKeepsAnUnreadableDateAndNeedsIdAndPost() throws Exception {
        TellStoryModel story = StoryApi.requests.parseStory(new JSONObject()
                .put("id", "s1").put("post", "p").put("user_id", "8").put("date_time", "soon"));
        // An unparsable date does not fail the parse; the raw text is kept.
        assertEquals("soon", story.getDateTime());
        assertFalse(story.isMyPost());

        try {
            // Only "post" is missing here, and the parse must throw JSONException instead of
            // returning a story.
            StoryApi.requests.parseStory(new JSONObject().put("id", "s1"));
            fail("a story without post was parsed");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void commentsParseRepliesReversedAndDateOverStamp() throws Exception {
        JSONObject reply1 = new JSONObject().put("id", "r1").put("user_id", "u2").put("comment", "first");
        JSONObject reply2 = new JSONObject().put("id", "r2").put("user_id", "u3").put("comment", "second");
        JSONArray page = new JSONArray().put(new JSONObject()
                .put("id", "c1").put("user_id", "u1").put("comment", "text").put("is_author", 1)
                .put("icon_id", "bear").put("color_id", "reef").put("time_stamp", 5L)
                .put("date_time", "2020-01-02 03:04:05").put("total_sub_comment", 2)
                .put("sub_comment", new JSONArray().put(reply1).put(reply2)));

        // The parser takes the raw array text, not a JSONArray.
        List<TellCommentModel> comments = CommentApi.INSTANCE.parseComments(page.toString(), false);

        TellCommentModel comment = comments.get(0);
        assertEquals("c1", comment.getCommentId());
        assertEquals("u1", comment.getUserId());
        assertEquals("text", comment.getComment());
        assertTrue(comment.isAuthor());
        assertEquals("bear", comment.getIconId());
        assertEquals("reef", comment.getColorId());
        // Both "time_stamp" 5 and "date_time" are present; the time is taken from "date_time", not
        // from the stamp.
        assertEquals(TIME, comment.getTimeMillis());
        assertEquals(2, comment.getTotalSubComment());
        // Replies sent as r1, r2 come back as r2, r1: the child list is reversed.
        assertEquals("r2", comment.getCommentChildList().get(0).getCommentId());
        assertEquals("r1", comment.getCommentChildList().get(1).getCommentId());
        // Empty text yields an empty list rather than an exception.
        assertTrue(CommentApi.INSTANCE.parseComments("", false).isEmpty());
        // The second argument replaces the JSON's "comment" text, so "first" becomes "typed".
        assertEquals("typed", CommentApi.INSTANCE.parseComment(reply1, "typed").getComment());
    }

    @Test
    public void roomListReadsNameUnreadAndBothTimes() throws Exception {
        JSONArray rooms = new JSONArray().put(new JSONObject()
                .put("id", "r1").put("name", "Ann").put("last_message", "hi").put("is_unread", 1)
                .put("unread_messages", 4).put("post", "story").put("date_time", "2020-01-02 03:04:05")
                .put("last_message_time", "2020-01-02 03:04:06"));

        // The room-list parser is reached through the service instance and returns an untyped
        // list, hence the cast.
        ChatRoomModel room = (ChatRoomModel) RoomApi.RoomService.access$parseRooms(RoomApi.service, rooms).get(0);

        assertEquals("r1", room.getId());
        assertEquals("Ann", room.getRoomName());
        assertEquals("hi", room.getLastMessage());
        // "is_unread" 1 is what sets isPinned.
        assertTrue(room.isPinned());
        assertEquals(4, room.getUnreadCount());
        assertEquals("story", room.getPost());
        assertEquals(TIME, room.getLastUpdated());
        // lastUpdated comes from "date_time" and timeMillis from "last_message_time", one second
        // later, so TIME + 1000 tells the two apart.
        assertEquals(TIME + 1000, room.getTimeMillis());
    }

    @Test
    public void createdRoomTakesRoomNameAndSkipsABadDate() throws Exception {
        // A single created room is read from "room_name", not from "name" as in the list.
        ChatRoomModel room = RoomApi.RoomService.access$parseRoom(RoomApi.service, new JSONObject()
                .put("id", "r1").put("room_name", "Ann").put("date_time", "soon"));

        assertEquals("Ann", room.getRoomName());
        assertEquals("soon", room.getDateTime());
        // A bad date leaves lastUpdated at 0 instead of throwing.
        assertEquals(0L, room.getLastUpdated());
    }

    @Test
    public void chatListKeepsOrderAndReadsEveryKey() throws Exception {
        JSONArray chats = new JSONArray()
                .put(new JSONObject().put("id", "m2").put("sender", "7").put("receiver", "8")
                        .put("message", "yo").put("date_time", "2020-01-02 03:04:05"))
                .put(new JSONObject().put("id", "m1").put("date_time", "soon"));

        // The array order is kept, so m2 stays first even though it is listed as the newer
        // message.
        List<?> list = ChatApi.ChatRequests.parseChatList(ChatApi.requests, chats);

        ChatModel chat = (ChatModel) list.get(0);
        assertEquals("m2", chat.getId());
        assertEquals("7", chat.getSender());
        assertEquals("8", chat.getReceiver());
        assertEquals("yo", chat.getMessage());
        assertEquals(TIME, chat.getTimeMillis());
        ChatModel older = (ChatModel) list.get(1);
        assertEquals("m1", older.getId());
        assertEquals("soon", older.getDateTime());
        // The second message has only an id and a bad date; the raw text is kept and timeMillis
        // stays 0.
        assertEquals(0L, older.getTimeMillis());
    }
}
