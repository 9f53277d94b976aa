/*
 * Holds one announcement's seven values and carries them through an Android Parcel. The no-arg
 * constructor gives empty values, and setters then fill them in, as DashboardApi does for each
 * banner. writeToParcel and CREATOR must agree on one order: six strings, then one long.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An announcement: a pushed message or a dashboard banner, with its image and the link it opens.
 */
public final class AnnouncementModel implements Parcelable {
    /**
     * Android rebuilds instances through a public static field named CREATOR. It reads fields in
     * exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<AnnouncementModel> CREATOR = new Parcelable.Creator<AnnouncementModel>() {
        @Override
        public AnnouncementModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills id, the second
            // fills title, and so on down to dateTime. readLong supplies timeMillis last.
            return new AnnouncementModel(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public AnnouncementModel[] newArray(int size) {
            return new AnnouncementModel[size];
        }
    };

    private String id;
    private String title;
    private String message;
    private String urlImage;
    private String urlClick;
    private String dateTime;
    private long timeMillis;

    public AnnouncementModel(String id, String title, String message, String urlImage, String urlClick, String dateTime, long timeMillis) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.urlImage = urlImage;
        this.urlClick = urlClick;
        this.dateTime = dateTime;
        this.timeMillis = timeMillis;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public AnnouncementModel(String id, String title, String message, String urlImage, String urlClick, String dateTime, long timeMillis, int mask, DefaultConstructorMarker marker) {
        // Mask 127 (0x7F) sets all seven bits, giving six empty strings and timeMillis 0. Mask
        // 0x40 alone keeps the six strings as passed and zeroes only timeMillis.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? "" : message,
                (mask & 8) != 0 ? "" : urlImage, (mask & 0x10) != 0 ? "" : urlClick,
                (mask & 0x20) != 0 ? "" : dateTime, (mask & 0x40) != 0 ? 0L : timeMillis);
    }

    public AnnouncementModel() {
        // Mask 127 overrides every argument, so the nulls passed here never reach the fields. A
        // new instance holds empty strings, not null.
        this(null, null, null, null, null, null, 0L, 127, null);
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getUrlImage() {
        return urlImage;
    }

    public final void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public final String getUrlClick() {
        return urlClick;
    }

    public final void setUrlClick(String urlClick) {
        this.urlClick = urlClick;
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
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new field must be added here and in createFromParcel at the same position. A mismatch
        // shifts every later value into the wrong field.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeString(urlImage);
        parcel.writeString(urlClick);
        parcel.writeString(dateTime);
        parcel.writeLong(timeMillis);
    }
}
