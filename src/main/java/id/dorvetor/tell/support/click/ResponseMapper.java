/*
 * Turns flat maps of string keys and values into model objects for chat rooms, messages, posts,
 * comments and announcements. Each mapper first builds a model with every constructor argument
 * defaulted. It then copies only the keys that are present, so a missing key leaves that field at
 * its default. Counts and flags go through Integer.parseInt, and a flag is true only when the
 * number is 1. Date strings are stored and, in most mappers, also parsed through
 * TellUtils.parseTimestamp; only the chat room and message mappers catch a failed parse.
 */
package id.dorvetor.tell.support.click;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.chat.api.CommentApi;
import id.dorvetor.tell.model.AnnouncementModel;
import id.dorvetor.tell.model.ChatModel;
import id.dorvetor.tell.model.ChatRoomModel;
import id.dorvetor.tell.model.TellCommentModel;
import id.dorvetor.tell.model.TellStoryModel;

import java.util.Map;

import org.json.JSONObject;

public final class ResponseMapper {
    /**
     * Single shared instance, and the private constructor prevents any other. The mapper keeps no
     * fields, so every call depends only on its map argument.
     */
    public static final ResponseMapper instance = new ResponseMapper();

    private ResponseMapper() {
    }

    public final ChatRoomModel toChatRoom(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // The trailing 511 and null select Kotlin's default-argument constructor. 511 sets one bit
        // for each of the nine arguments, so every field takes its declared default and the nulls
        // and zeros passed here are ignored.
        ChatRoomModel chatRoomModel = new ChatRoomModel((String) null, (String) null, (String) null, false, 0, (String) null, 0L, null, 0L, 511, null);
        String id = data.get("room_id");
        if (id != null) {
            chatRoomModel.setId(id);
        }
        String roomName = data.get("room_name");
        if (roomName != null) {
            chatRoomModel.setRoomName(roomName);
        }
        String unreadCount = data.get("unread_messages");
        if (unreadCount != null) {
            // A non-numeric count such as "abc" makes parseInt throw NumberFormatException, and
            // nothing here catches it.
            chatRoomModel.setUnreadCount(Integer.parseInt(unreadCount));
        }
        String dateTime = data.get("room_date_time");
        if (dateTime != null) {
            chatRoomModel.setDateTime(dateTime);
            try {
                // The time is parsed from the string just stored, so after a successful parse
                // lastUpdated and dateTime describe the same moment.
                chatRoomModel.setLastUpdated(TellUtils.INSTANCE.parseTimestamp(chatRoomModel.getDateTime()));
            } catch (Exception e) {
                // an unparsable date keeps the default time
            }
        }
        String post = data.get("post");
        if (post != null) {
            chatRoomModel.setPost(post);
        }
        return chatRoomModel;
    }

    public final ChatModel toMessage(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Mask 127 covers all seven arguments, so each message field starts at its default.
        ChatModel chatModel = new ChatModel((String) null, (String) null, (String) null, (String) null, 0, (String) null, 0L, 127, null);
        String id = data.get("id");
        if (id != null) {
            chatModel.setId(id);
        }
        String message = data.get("message");
        if (message != null) {
            chatModel.setMessage(message);
        }
        String sender = data.get("sender");
        if (sender != null) {
            chatModel.setSender(sender);
        }
        String receiver = data.get("receiver");
        if (receiver != null) {
            chatModel.setReceiver(receiver);
        }
        String dateTime = data.get("date_time");
        if (dateTime != null) {
            chatModel.setDateTime(dateTime);
            try {
                chatModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(chatModel.getDateTime()));
            } catch (Exception e) {
                // an unparsable date keeps the default time
            }
        }
        return chatModel;
    }

    public final TellStoryModel toPost(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Mask 65535 sets sixteen bits for the sixteen arguments, so the story starts fully
        // defaulted.
        TellStoryModel tellStoryModel = new TellStoryModel((String) null, (String) null, (String) null, (String) null, 0, 0, false, false, false, false, null, false, false, 0L, false, false, 65535, null);
        String storyId = data.get("id");
        if (storyId != null) {
            tellStoryModel.setStoryId(storyId);
        }
        String post = data.get("post");
        if (post != null) {
            tellStoryModel.setPost(post);
        }
        String district = data.get("district");
        if (district != null) {
            tellStoryModel.setDistrict(district);
        }
        String userId = data.get("user_id");
        if (userId != null) {
            tellStoryModel.setUserId(userId);
            // myPost is set only when user_id is present, by a null-tolerant comparison with the
            // id held in AppPreferences. For example, user_id "42" against a stored "42" gives
            // true. Without user_id, myPost keeps its default.
            tellStoryModel.setMyPost(Intrinsics.areEqual((Object) tellStoryModel.getUserId(), (Object) AppPreferences.accessor.getIdUser()));
        }
        String isLike = data.get("is_like");
        if (isLike != null) {
            // Only the number 1 counts as liked: "1" gives true, "0" or "2" give false, and a
            // non-numeric value throws.
            tellStoryModel.setLike(Integer.parseInt(isLike) == 1);
        }
        String comments = data.get("comments");
        if (comments != null) {
            tellStoryModel.setComments(Integer.parseInt(comments));
        }
        String likes = data.get("likes");
        if (likes != null) {
            tellStoryModel.setLikes(Integer.parseInt(likes));
        }
        String isPrivate = data.get("is_private");
        if (isPrivate != null) {
            tellStoryModel.setPrivate(Integer.parseInt(isPrivate) == 1);
        }
        String dateTime = data.get("date_time");
        if (dateTime != null) {
            tellStoryModel.setDateTime(dateTime);
            // Here a date that parseTimestamp rejects is not caught, so the whole mapping fails
            // and no model is returned.
            tellStoryModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellStoryModel.getDateTime()));
        }
        String isOfficial = data.get("is_official");
        if (isOfficial != null) {
            tellStoryModel.setOfficial(Integer.parseInt(isOfficial) == 1);
        }
        return tellStoryModel;
    }

    public final TellCommentModel toComment(Map<String, String> data) {
        // Every Throwable raised in the body, checked or not, is caught and rethrown as the same
        // object, so callers still see the original exception type.
        try {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Mask 8191 sets thirteen bits for the thirteen arguments, so the comment starts fully
            // defaulted.
            TellCommentModel tellCommentModel = new TellCommentModel((String) null, (String) null, (String) null, false, (String) null, (String) null, (String) null, false, false, 0L, false, 0, null, 8191, null);
            String commentId = data.get("comment_id");
            if (commentId != null) {
                tellCommentModel.setCommentId(commentId);
            }
            String userId = data.get("comment_user_id");
            if (userId != null) {
                tellCommentModel.setUserId(userId);
            }
            String comment = data.get("comment_comment");
            if (comment != null) {
                tellCommentModel.setComment(comment);
            }
            String colorId = data.get("comment_color_id");
            if (colorId != null) {
                tellCommentModel.setColorId(colorId);
            }
            String iconId = data.get("comment_icon_id");
            if (iconId != null) {
                tellCommentModel.setIconId(iconId);
            }
            String isOfficial = data.get("comment_is_official");
            if (isOfficial != null) {
                tellCommentModel.setOfficial(Integer.parseInt(isOfficial) == 1);
            }
            String dateTime = data.get("comment_date_time");
            if (dateTime != null) {
                tellCommentModel.setDateTime(dateTime);
                tellCommentModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellCommentModel.getDateTime()));
            }
            String subComment = data.get("sub_comment");
            if (subComment != null) {
                // sub_comment holds one JSON object, so each call adds at most one child. It is
                // parsed by CommentApi.parseComment with a null second argument and appended to
                // the list from getCommentChildList, which must therefore accept additions.
                // Malformed JSON throws JSONException.
                tellCommentModel.getCommentChildList().add(CommentApi.INSTANCE.parseComment(new JSONObject(subComment), null));
            }
            return tellCommentModel;
        } catch (Throwable thrown) {
            // The helper always throws, so this throw only lets the compiler see that the catch
            // branch never completes normally.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Copies just the post text and its date, leaving ids, counts and flags at their defaults.
     */
    public final TellStoryModel toDatedPost(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        TellStoryModel tellStoryModel = new TellStoryModel((String) null, (String) null, (String) null, (String) null, 0, 0, false, false, false, false, null, false, false, 0L, false, false, 65535, null);
        String post = data.get("post");
        if (post != null) {
            tellStoryModel.setPost(post);
        }
        String dateTime = data.get("date_time");
        if (dateTime != null) {
            tellStoryModel.setDateTime(dateTime);
            tellStoryModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellStoryModel.getDateTime()));
        }
        return tellStoryModel;
    }

    public final AnnouncementModel toAnnouncement(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        AnnouncementModel announcementModel = new AnnouncementModel((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 0L, 127, null);
        String id = data.get("id");
        if (id != null) {
            announcementModel.setId(id);
        }
        // Title and message use keys with an announcement_ prefix, while id, url_image, url_click
        // and date_time use unprefixed keys in the same map.
        String title = data.get("announcement_title");
        if (title != null) {
            announcementModel.setTitle(title);
        }
        String message = data.get("announcement_message");
        if (message != null) {
            announcementModel.setMessage(message);
        }
        String urlImage = data.get("url_image");
        if (urlImage != null) {
            announcementModel.setUrlImage(urlImage);
        }
        String urlClick = data.get("url_click");
        if (urlClick != null) {
            announcementModel.setUrlClick(urlClick);
        }
        String dateTime = data.get("date_time");
        if (dateTime != null) {
            announcementModel.setDateTime(dateTime);
            announcementModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(announcementModel.getDateTime()));
        }
        return announcementModel;
    }

    /**
     * The url key fills urlClick. date_time is stored but never parsed, so timeMillis stays at its
     * default.
     */
    public final AnnouncementModel toAnnouncementLink(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        AnnouncementModel announcementModel = new AnnouncementModel((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 0L, 127, null);
        String url = data.get("url");
        if (url != null) {
            announcementModel.setUrlClick(url);
        }
        String dateTime = data.get("date_time");
        if (dateTime != null) {
            announcementModel.setDateTime(dateTime);
        }
        return announcementModel;
    }

    // Lets a checked exception such as JSONException pass without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
