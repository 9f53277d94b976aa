/*
 * Turns incoming push messages into system notifications and in-app broadcasts. onMessageReceived
 * reads the data map and calls parsePushNotifData, which picks a builder by notification_type, but
 * only for a user with a non-empty token and push enabled. It then passes the same type to
 * dataBroadcast whenever that key is present. Both paths read
 * ActivityPrefs.companion.activeActivity and activityState, which hold the screen that is showing
 * and the chat room, story or comment it shows. For chats and comments, a notification is skipped
 * exactly when a broadcast can deliver the item to the open screen.
 */
package id.dorvetor.tell.service

import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import id.dorvetor.tell.R
import id.dorvetor.tell.data.analytics.ActivityPrefs
import id.dorvetor.tell.data.analytics.AppPreferences
import id.dorvetor.tell.chat.api.StoryApi
import id.dorvetor.tell.model.ChatModel
import id.dorvetor.tell.model.ChatRoomModel
import id.dorvetor.tell.model.TellCommentModel
import id.dorvetor.tell.model.TellStoryModel
import id.dorvetor.tell.support.click.ResponseMapper.instance as ResponseMapper
import id.dorvetor.tell.support.click.TellUtils
import id.dorvetor.tell.ui.activity.TellChatActivity
import id.dorvetor.tell.ui.activity.TellDetailCommentActivity
import id.dorvetor.tell.ui.activity.TellDetailStoryActivity
import id.dorvetor.tell.ui.activity.TellMessageActivity
import id.dorvetor.tell.ui.activity.TellSplashScreenActivity
import org.json.JSONObject

/**
 * Runs as a Firebase messaging service; every other member is a private helper reached from
 * onMessageReceived.
 */
class TellMessageService : FirebaseMessagingService() {
    // Forwards the payload to the screen that currently shows the matching chat or story
    private fun dataBroadcast(type: String, data: MutableMap<String, String>) {
        // Types match ignoring case, and a type other than these three sends no broadcast.
        if (type.equals("chats", true)) {
            val chatRoom: ChatRoomModel = ResponseMapper.toChatRoom(data)
            val message: ChatModel = ResponseMapper.toMessage(data)
            // Since && binds tighter than ||, this reads as (chat screen open on this room id) or
            // (chat room list showing), so the list receives messages for every room.
            if (ActivityPrefs.companion.activeActivity.equals(
                    "TellChatActivity",
                    true
                ) && ActivityPrefs.companion.activityState.equals(
                    chatRoom.id,
                    true
                ) || ActivityPrefs.companion.activeActivity.equals(
                    "TellListChatRoomFragment", true
                )
            ) {
                val intent = Intent("chat")
                // Only this app's receivers get the broadcast.
                intent.setPackage(packageName)
                // The extras use the keys "data1" for the room and "data" for the message, the
                // same keys showChatNotification puts on its activity intent.
                intent.putExtra("data1", chatRoom)
                intent.putExtra("data", message)
                sendBroadcast(intent)
            }
        } else if (type.equals("comments", true)) {
            val post: TellStoryModel = ResponseMapper.toPost(data)
            val comment: TellCommentModel = ResponseMapper.toComment(data)
            // The comment is marked as the author's when its userId equals the post's userId, for
            // example a writer replying under their own story.
            comment.isAuthor = (comment.userId == post.userId)
            // Only a story detail screen whose activityState equals this story id gets the new
            // comment.
            if (ActivityPrefs.companion.activeActivity.equals(
                    "TellDetailStoryActivity",
                    true
                ) && ActivityPrefs.companion.activityState.equals(post.storyId, true)
            ) {
                val intent = Intent("comment")
                intent.setPackage(packageName)
                intent.putExtra("data", comment)
                sendBroadcast(intent)
            }
        } else if (type.equals("child_comment", true)) {
            val comment: TellCommentModel = ResponseMapper.toComment(data)
            // A reply goes only to the comment thread whose activityState equals its commentId;
            // screens on other threads get nothing.
            if (ActivityPrefs.companion.activeActivity.equals(
                    "TellDetailCommentActivity",
                    true
                ) && ActivityPrefs.companion.activityState.equals(comment.commentId, true)
            ) {
                val intent = Intent("child_comment")
                intent.setPackage(packageName)
                intent.putExtra("data", comment)
                sendBroadcast(intent)
            }
        }
    }

    /**
     * Builds a notification that opens TellDetailStoryActivity with the parsed post, unless that
     * same story is already on screen.
     */
    private fun showCommentNotification(data: MutableMap<String, String>) {
        val post: TellStoryModel = ResponseMapper.toPost(data)
        val intent = Intent(this, TellDetailStoryActivity::class.java)
        intent.putExtra("data", post)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (!(ActivityPrefs.companion.activeActivity.equals(
                "TellDetailStoryActivity",
                true
            ) && ActivityPrefs.companion.activityState.equals(post.storyId, true))
        ) {
            val message: String
            // The post's owner gets a fixed text, and anyone else sees the first 20 characters of
            // post.post plus "... ", so this branch needs post.post to be non-null.
            if (post.userId.equals(
                    AppPreferences.accessor.idUser
                )
            ) message = getString(R.string.someone_comment_your_post) else {
                message =
                    getString(R.string.someone_comment_on) + " " + post.post!!.take(
                        20
                    ) + "... "
            }
            // timeMillis.toInt() keeps only the low 32 bits of the timestamp; that value and 302
            // are passed to showNotification.
            TellUtils.showNotification(applicationContext, intent, getString(R.string.app_name), message, post.timeMillis.toInt(), 302)
        }
    }

    /**
     * Opens TellDetailCommentActivity with the reply under "data" and the parent story under
     * "story_data".
     */
    private fun showChildCommentNotification(data: MutableMap<String, String>) {
        val comment: TellCommentModel = ResponseMapper.toComment(data)
        var post: TellStoryModel = TellStoryModel()
        // The story arrives as a JSON string; without it an empty TellStoryModel is sent, and a
        // malformed string makes the JSONObject constructor throw.
        val storyData = data.get("story_data")
        if (storyData != null) {
            post = StoryApi.requests.parseStory(JSONObject(storyData))
        }
        val intent = Intent(this, TellDetailCommentActivity::class.java)
        intent.putExtra("story_data", post)
        intent.putExtra("data", comment)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (!(ActivityPrefs.companion.activeActivity.equals(
                "TellDetailCommentActivity",
                true
            ) && ActivityPrefs.companion.activityState.equals(comment.commentId, true))
        ) {
            val message: String
            // The fixed text is chosen when the comment's userId is the logged-in user; others see
            // the first 20 characters of the comment, which must be non-null here.
            if (comment.userId.equals(
                    AppPreferences.accessor.idUser
                )
            ) message = getString(R.string.reply_comment_notification) else {
                message =
                    getString(R.string.reply_comment_not_author_notification) + " " + comment.comment!!.take(
                        20
                    ) + "... "
            }
            TellUtils.showNotification(applicationContext, intent, getString(R.string.app_name), message, comment.timeMillis.toInt(), 308)
        }
    }

    private fun showChatNotification(data: MutableMap<String, String>) {
        val chatRoom: ChatRoomModel = ResponseMapper.toChatRoom(data)
        val intent = Intent(this, TellChatActivity::class.java)
        intent.putExtra("data1", chatRoom)
        intent.putExtra("data", ResponseMapper.toMessage(data))
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The two nested checks drop the notification in the same two cases where dataBroadcast
        // delivers the chat in-app: this room is open, or the room list is showing.
        if (!(ActivityPrefs.companion.activeActivity.equals(
                "TellChatActivity",
                true
            ) && ActivityPrefs.companion.activityState.equals(chatRoom.id, true))) {
            if (!(ActivityPrefs.companion.activeActivity.equals(
                    "TellListChatRoomFragment",
                    true
                ))
            ) {
                // The room's lastUpdated, cut to Int, is passed with 301.
                TellUtils.showNotification(applicationContext, intent, getString(R.string.app_name), getString(R.string.you_have_a_new_message), chatRoom.lastUpdated.toInt(), 301)
            }
        }
    }

    /**
     * The payload's message and title are used when present; otherwise the text falls back to a
     * generic line and the title to the app name.
     */
    private fun showDeletedNotification(data: MutableMap<String, String>) {
        val appName: String = getString(R.string.app_name)
        var messageString: String = "You have a notification"
        if (data.containsKey("message") && data.get("message") != null) {
            messageString = data.get("message")!!
        }
        var messageTitle: String = appName
        if (data.containsKey("title") && data.get("title") != null) {
            messageTitle = data.get("title")!!
        }
        val item = ResponseMapper.toDatedPost(data)
        val intentMessage = Intent(this, TellMessageActivity::class.java)
        // The type extra "deleted" separates this case from announcements, which open the same
        // activity and also pass 305.
        intentMessage.putExtra("type", "deleted")
        intentMessage.putExtra("title", messageTitle)
        intentMessage.putExtra("message", messageString)
        intentMessage.putExtra("data", item)
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        TellUtils.showNotification(applicationContext, intentMessage, messageTitle, messageString, item.timeMillis.toInt(), 305)
    }

    /**
     * Works like showDeletedNotification, with the type extra "announcement" and the item mapped
     * by toAnnouncement.
     */
    private fun showAnnouncementNotification(data: MutableMap<String, String>) {
        val appName = getString(R.string.app_name)
        var message: String = "You have a notification"
        if (data.containsKey("message") && data.get("message") != null) {
            message = data.get("message")!!
        }
        var title: String = appName
        if (data.containsKey("title") && data.get("title") != null) {
            title = data.get("title")!!
        }
        val item = ResponseMapper.toAnnouncement(data)
        val intentMessage = Intent(this, TellMessageActivity::class.java)
        intentMessage.putExtra("type", "announcement")
        intentMessage.putExtra("title", title)
        intentMessage.putExtra("message", message)
        intentMessage.putExtra("data", item)
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        TellUtils.showNotification(applicationContext, intentMessage, title, message, item.timeMillis.toInt(), 305)
    }

    private fun showAnnouncementUrlNotification(data: MutableMap<String, String>) {
        val appName: String = getString(R.string.app_name)
        var messageString: String = "You have a notification"
        if (data.containsKey("message") && data.get("message") != null) {
            messageString = data.get("message")!!
        }
        var messageTitle: String = appName
        if (data.containsKey("title") && data.get("title") != null) {
            messageTitle = data.get("title")!!
        }
        val item = ResponseMapper.toAnnouncementLink(data)
        // This intent is a plain ACTION_VIEW on item.urlClick, so a tap opens whatever app handles
        // that URI, and no CLEAR_TOP flag is set.
        val intentMessage = Intent(Intent.ACTION_VIEW, Uri.parse(item.urlClick))
        TellUtils.showNotification(applicationContext, intentMessage, messageTitle, messageString, item.timeMillis.toInt(), 306)
    }

    private fun showOpenAppsNotification(data: MutableMap<String, String>) {
        val appName: String = getString(R.string.app_name)
        var messageString: String = "You have a notification"
        if (data.containsKey("message") && data.get("message") != null) {
            messageString = data.get("message")!!
        }
        var messageTitle: String = appName
        if (data.containsKey("title") && data.get("title") != null) {
            messageTitle = data.get("title")!!
        }
        val intentMessage = Intent(this, TellSplashScreenActivity::class.java)
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The payload carries no time here, so the current clock time, cut to its low 32 bits, is
        // passed as the number.
        TellUtils.showNotification(applicationContext, intentMessage, messageTitle, messageString, System.currentTimeMillis().toInt(), 305)
    }

    /**
     * Dispatch ignores case. A missing key gives null, and Kotlin's nullable equals returns false
     * for it, so no branch runs; an unknown value shows nothing either.
     */
    private fun parsePushNotifData(data: MutableMap<String, String>) {
        if (data.get("notification_type").equals("comments", true)) {
            showCommentNotification(data)
        } else if (data.get("notification_type").equals(
                "chats",
                true
            )
        ) {
            showChatNotification(data)
        } else if (data.get("notification_type").equals(
                "deleted",
                true
            )
        ) {
            showDeletedNotification(data)
        } else if (data.get("notification_type").equals(
                "announcement",
                true
            )
        ) {
            showAnnouncementNotification(data)
        } else if (data.get("notification_type").equals(
                "announcement_url",
                true
            )
        ) {
            showAnnouncementUrlNotification(data)
        } else if (data.get("notification_type").equals(
                "open_apps",
                true
            )
        ) {
            showOpenAppsNotification(data)
        } else if (data.get("notification_type").equals(
                "child_comment",
                true
            )
        ) {
            showChildCommentNotification(data)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null) {
            val data: MutableMap<String, String>? = remoteMessage.getData()
            if (data != null) {
                // The notification is built before the broadcast is sent, only when logged in with
                // the push switch on. The broadcast depends on neither.
                if (AppPreferences.accessor.userToken != "" && AppPreferences.accessor.isPushNotifActive()) {
                    parsePushNotifData(data)
                }
                // A message without notification_type skips the broadcast, because dataBroadcast
                // needs a type.
                if (data.get("notification_type") != null) {
                    dataBroadcast(data.get("notification_type")!!, data)
                }
            }
        }
    }
}
