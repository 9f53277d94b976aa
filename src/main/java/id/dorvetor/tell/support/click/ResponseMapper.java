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
    public static final ResponseMapper instance = new ResponseMapper();

    private ResponseMapper() {
    }

    /**
     * Absent keys keep the model defaults; only present values overwrite them.
     */
    public final ChatRoomModel toChatRoom(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Mask 511 sets all nine bits, one per argument, so every field starts at its default.
        ChatRoomModel chatRoomModel = new ChatRoomModel((String) null, (String) null, (String) null, false, 0, (String) null, 0L, null, 0L, 511, null);
        String str = data.get("room_id");
        if (str != null) {
            chatRoomModel.setId(str);
        }
        String str2 = data.get("room_name");
        if (str2 != null) {
            chatRoomModel.setRoomName(str2);
        }
        String str3 = data.get("unread_messages");
        if (str3 != null) {
            // A non-numeric count throws NumberFormatException out of this method.
            chatRoomModel.setUnreadCount(Integer.parseInt(str3));
        }
        String str4 = data.get("room_date_time");
        if (str4 != null) {
            chatRoomModel.setDateTime(str4);
            // Unlike toPost, this date failure is swallowed, and the raw string is still stored.
            try {
                chatRoomModel.setLastUpdated(TellUtils.INSTANCE.parseTimestamp(chatRoomModel.getDateTime()));
            } catch (Exception e) {
                // an unparsable date keeps the default time
            }
        }
        String str5 = data.get("post");
        if (str5 != null) {
            chatRoomModel.setPost(str5);
        }
        return chatRoomModel;
    }

    /**
     * Same pattern as toChatRoom: missing keys stay at their defaults, and a bad date is ignored.
     */
    public final ChatModel toMessage(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Mask 127 covers all seven arguments, so every field takes its default.
        ChatModel chatModel = new ChatModel((String) null, (String) null, (String) null, (String) null, 0, (String) null, 0L, 127, null);
        String str = data.get("id");
        if (str != null) {
            chatModel.setId(str);
        }
        String str2 = data.get("message");
        if (str2 != null) {
            chatModel.setMessage(str2);
        }
        String str3 = data.get("sender");
        if (str3 != null) {
            chatModel.setSender(str3);
        }
        String str4 = data.get("receiver");
        if (str4 != null) {
            chatModel.setReceiver(str4);
        }
        String str5 = data.get("date_time");
        if (str5 != null) {
            chatModel.setDateTime(str5);
            try {
                chatModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(chatModel.getDateTime()));
            } catch (Exception e) {
                // an unparsable date keeps the default time
            }
        }
        return chatModel;
    }

    /**
     * Maps a post payload; numeric and date fields are parsed without a guard, so malformed values
     * throw.
     */
    public final TellStoryModel toPost(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Mask 65535 sets all sixteen bits, one per argument.
        TellStoryModel tellStoryModel = new TellStoryModel((String) null, (String) null, (String) null, (String) null, 0, 0, false, false, false, false, null, false, false, 0L, false, false, 65535, null);
        String str = data.get("id");
        if (str != null) {
            tellStoryModel.setStoryId(str);
        }
        String str2 = data.get("post");
        if (str2 != null) {
            tellStoryModel.setPost(str2);
        }
        String str3 = data.get("district");
        if (str3 != null) {
            tellStoryModel.setDistrict(str3);
        }
        String str4 = data.get("user_id");
        if (str4 != null) {
            tellStoryModel.setUserId(str4);
            tellStoryModel.setMyPost(Intrinsics.areEqual((Object) tellStoryModel.getUserId(), (Object) AppPreferences.accessor.getIdUser()));
        }
        String str5 = data.get("is_like");
        if (str5 != null) {
            // Only the value 1 counts as true; 0 or any other number gives false.
            tellStoryModel.setLike(Integer.parseInt(str5) == 1);
        }
        String str6 = data.get("comments");
        if (str6 != null) {
            tellStoryModel.setComments(Integer.parseInt(str6));
        }
        String str7 = data.get("likes");
        if (str7 != null) {
            tellStoryModel.setLikes(Integer.parseInt(str7));
        }
        String str8 = data.get("is_private");
        if (str8 != null) {
            tellStoryModel.setPrivate(Integer.parseInt(str8) == 1);
        }
        String str9 = data.get("date_time");
        if (str9 != null) {
            tellStoryModel.setDateTime(str9);
            // No try here: an unparsable date propagates to the caller.
            tellStoryModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellStoryModel.getDateTime()));
        }
        String str10 = data.get("is_official");
        if (str10 != null) {
            tellStoryModel.setOfficial(Integer.parseInt(str10) == 1);
        }
        return tellStoryModel;
    }

    /**
     * Every failure, including a JSONException from sub_comment, leaves this method as an
     * undeclared throw.
     */
    public final TellCommentModel toComment(Map<String, String> data) {
        try {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Mask 8191 sets all thirteen bits, one per argument.
            TellCommentModel tellCommentModel = new TellCommentModel((String) null, (String) null, (String) null, false, (String) null, (String) null, (String) null, false, false, 0L, false, 0, null, 8191, null);
            String str2 = data.get("comment_id");
            if (str2 != null) {
                tellCommentModel.setCommentId(str2);
            }
            String str3 = data.get("comment_user_id");
            if (str3 != null) {
                tellCommentModel.setUserId(str3);
            }
            String str4 = data.get("comment_comment");
            if (str4 != null) {
                tellCommentModel.setComment(str4);
            }
            String str5 = data.get("comment_color_id");
            if (str5 != null) {
                tellCommentModel.setColorId(str5);
            }
            String str6 = data.get("comment_icon_id");
            if (str6 != null) {
                tellCommentModel.setIconId(str6);
            }
            String str7 = data.get("comment_is_official");
            if (str7 != null) {
                tellCommentModel.setOfficial(Integer.parseInt(str7) == 1);
            }
            String str8 = data.get("comment_date_time");
            if (str8 != null) {
                tellCommentModel.setDateTime(str8);
                tellCommentModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellCommentModel.getDateTime()));
            }
            String str9 = data.get("sub_comment");
            if (str9 != null) {
                // A single child comment is appended to whatever list the model starts with.
                tellCommentModel.getCommentChildList().add(CommentApi.INSTANCE.parseComment(new JSONObject(str9), null));
            }
            return tellCommentModel;
        } catch (Throwable thrown) {
            // Checked exceptions pass through unwrapped, so callers catching the original type
            // still match.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads only the post text and its date, and ignores every other key.
     */
    public final TellStoryModel toDatedPost(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        TellStoryModel tellStoryModel = new TellStoryModel((String) null, (String) null, (String) null, (String) null, 0, 0, false, false, false, false, null, false, false, 0L, false, false, 65535, null);
        String str = data.get("post");
        if (str != null) {
            tellStoryModel.setPost(str);
        }
        String str2 = data.get("date_time");
        if (str2 != null) {
            tellStoryModel.setDateTime(str2);
            tellStoryModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(tellStoryModel.getDateTime()));
        }
        return tellStoryModel;
    }

    public final AnnouncementModel toAnnouncement(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        AnnouncementModel announcementModel = new AnnouncementModel((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 0L, 127, null);
        String str = data.get("id");
        if (str != null) {
            announcementModel.setId(str);
        }
        String str2 = data.get("announcement_title");
        if (str2 != null) {
            announcementModel.setTitle(str2);
        }
        String str3 = data.get("announcement_message");
        if (str3 != null) {
            announcementModel.setMessage(str3);
        }
        String str4 = data.get("url_image");
        if (str4 != null) {
            announcementModel.setUrlImage(str4);
        }
        String str5 = data.get("url_click");
        if (str5 != null) {
            announcementModel.setUrlClick(str5);
        }
        String str6 = data.get("date_time");
        if (str6 != null) {
            announcementModel.setDateTime(str6);
            // Date parsing is unguarded here, so a malformed date_time throws.
            announcementModel.setTimeMillis(TellUtils.INSTANCE.parseTimestamp(announcementModel.getDateTime()));
        }
        return announcementModel;
    }

    /**
     * The time fields are never derived here, so timeMillis keeps its default even when date_time
     * is present.
     */
    public final AnnouncementModel toAnnouncementLink(Map<String, String> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        AnnouncementModel announcementModel = new AnnouncementModel((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 0L, 127, null);
        String str = data.get("url");
        if (str != null) {
            announcementModel.setUrlClick(str);
        }
        String str2 = data.get("date_time");
        if (str2 != null) {
            announcementModel.setDateTime(str2);
        }
        return announcementModel;
    }

    // Lets a checked exception such as JSONException pass without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked at run time, so the original throwable is thrown as is and this
        // never returns.
        throw (T) thrown;
    }
}
