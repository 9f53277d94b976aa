/*
 * Holds one chat room's summary, nine values in all, and carries it through an Android Parcel.
 * Instances come from the full constructor or the masked one, and setters adjust them afterwards.
 * The parcel order is three strings, two ints, a string, a long, a string and a long, and CREATOR
 * reads them back in that order.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One chat room. pinned marks a room with unread messages; lastUpdated is the time of date_time and
 * timeMillis the time of the last message.
 */
public final class ChatRoomModel implements Parcelable {
    public static final Parcelable.Creator<ChatRoomModel> CREATOR = new Parcelable.Creator<ChatRoomModel>() {
        @Override
        public ChatRoomModel createFromParcel(Parcel in) {
            // pinned travels as an int, and any nonzero value reads back as true. writeToParcel
            // only ever writes 1 or 0.
            return new ChatRoomModel(in.readString(), in.readString(), in.readString(), in.readInt() != 0, in.readInt(), in.readString(), in.readLong(), in.readString(), in.readLong());
        }

        @Override
        public ChatRoomModel[] newArray(int size) {
            return new ChatRoomModel[size];
        }
    };

    private String id;
    private String roomName;
    private String lastMessage;
    private boolean pinned;
    private int unreadCount;
    private String dateTime;
    private long lastUpdated;
    private String post;
    private long timeMillis;

    public ChatRoomModel(String id, String roomName, String lastMessage, boolean pinned, int unreadCount, String dateTime, long lastUpdated, String post, long timeMillis) {
        this.id = id;
        this.roomName = roomName;
        this.lastMessage = lastMessage;
        this.pinned = pinned;
        this.unreadCount = unreadCount;
        this.dateTime = dateTime;
        this.lastUpdated = lastUpdated;
        this.post = post;
        this.timeMillis = timeMillis;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ChatRoomModel(String id, String roomName, String lastMessage, boolean pinned, int unreadCount, String dateTime, long lastUpdated, String post, long timeMillis, int mask, DefaultConstructorMarker marker) {
        // Nine bits run from 0x1 to 0x100, so resetting every argument takes 0x1FF (511). For
        // example, mask 0x180 resets post to "" and timeMillis to 0 and keeps the other seven
        // values as passed.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? "" : roomName, (mask & 4) != 0 ? "" : lastMessage,
                (mask & 8) != 0 ? false : pinned, (mask & 0x10) != 0 ? 0 : unreadCount,
                (mask & 0x20) != 0 ? "" : dateTime, (mask & 0x40) != 0 ? 0L : lastUpdated,
                (mask & 0x80) != 0 ? "" : post, (mask & 0x100) != 0 ? 0L : timeMillis);
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getRoomName() {
        return roomName;
    }

    public final void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public final String getLastMessage() {
        return lastMessage;
    }

    public final void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final String getDateTime() {
        return dateTime;
    }

    public final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    public final void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public final String getPost() {
        return post;
    }

    public final void setPost(String post) {
        this.post = post;
    }

    public final long getTimeMillis() {
        return timeMillis;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(roomName);
        parcel.writeString(lastMessage);
        // pinned is written as the int 1 or 0, to match the nonzero test in createFromParcel.
        parcel.writeInt(pinned ? 1 : 0);
        parcel.writeInt(unreadCount);
        parcel.writeString(dateTime);
        // Both times are longs, with lastUpdated written before post and timeMillis after it.
        // Swapping either the writes or the reads would exchange the two times without any error.
        parcel.writeLong(lastUpdated);
        parcel.writeString(post);
        parcel.writeLong(timeMillis);
    }
}
