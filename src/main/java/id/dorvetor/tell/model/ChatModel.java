/*
 * Holds one chat message and carries it through an Android Parcel. Objects start from the no-arg
 * constructor with empty values, or from the full constructor. The parcel order is four strings,
 * the int status, a string, then a long, and CREATOR reads back in that same order.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One chat message of a room. The fields follow the table_chat columns.
 */
public final class ChatModel implements Parcelable {
    public static final Parcelable.Creator<ChatModel> CREATOR = new Parcelable.Creator<ChatModel>() {
        @Override
        public ChatModel createFromParcel(Parcel in) {
            // The reads follow the write order: sender before receiver, then an int for status,
            // then dateTime and timeMillis. Swapping two string reads would silently exchange
            // those fields.
            return new ChatModel(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readLong());
        }

        @Override
        public ChatModel[] newArray(int size) {
            return new ChatModel[size];
        }
    };

    private String id;
    private String sender;
    private String receiver;
    private String message;
    private int status;
    private String dateTime;
    private long timeMillis;

    public ChatModel(String id, String sender, String receiver, String message, int status, String dateTime, long timeMillis) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.status = status;
        this.dateTime = dateTime;
        this.timeMillis = timeMillis;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public ChatModel(String id, String sender, String receiver, String message, int status, String dateTime, long timeMillis, int mask, DefaultConstructorMarker marker) {
        // Bit 0x10 covers status, whose default is 0 rather than "". For example, mask 0x12 resets
        // sender to "" and status to 0 and keeps the other five arguments.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? "" : sender, (mask & 4) != 0 ? "" : receiver,
                (mask & 8) != 0 ? "" : message, (mask & 0x10) != 0 ? 0 : status,
                (mask & 0x20) != 0 ? "" : dateTime, (mask & 0x40) != 0 ? 0L : timeMillis);
    }

    public ChatModel() {
        // 127 sets all seven bits, so a new ChatModel has empty strings, status 0 and timeMillis
        // 0.
        this(null, null, null, null, 0, null, 0L, 127, null);
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getSender() {
        return sender;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final String getReceiver() {
        return receiver;
    }

    public final void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getDateTime() {
        return dateTime;
    }

    public final void setDateTime(String dateTime) {
        this.dateTime = dateTime;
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
        parcel.writeString(sender);
        parcel.writeString(receiver);
        parcel.writeString(message);
        // status is the only int in the record. It travels between message and dateTime, and
        // createFromParcel reads it at that same point.
        parcel.writeInt(status);
        parcel.writeString(dateTime);
        parcel.writeLong(timeMillis);
    }
}
