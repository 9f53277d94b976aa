/*
 * Holds one story post and carries it across Android Parcel boundaries: its author, text and
 * district, like and comment counts, per-viewer flags such as like, bookmark and subscription, and
 * timing fields. writeToParcel and StoryCreator.createFromParcel share one fixed field order, with
 * booleans sent as ints 1 or 0. equals and hashCode use every field, including the top-post flag,
 * which is set only through the constructors. Every constructor path ends in the checking
 * constructor, and the setters also reject null, so the five String fields are never null.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class TellStoryModel implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new StoryCreator();

    private String storyId;
    private String userId;
    private String post;
    private String district;
    private int likes;
    private int comments;
    private boolean isLike;
    private boolean isPrivate;
    private boolean isMyPost;
    private boolean isSubscribe;
    private String dateTime;
    private boolean isBlocked;
    private boolean isBookmark;
    private long timeMillis;
    private boolean isOfficial;
    /**
     * Set only through the constructors, yet it still takes part in the parcel, equals and
     * hashCode.
     */
    private boolean isTopPost;

    public final String getStoryId() {
        return this.storyId;
    }

    public final void setStoryId(String storyId) {
        // Rejects null, matching the constructor's checks.
        Intrinsics.checkParameterIsNotNull(storyId, "<set-?>");
        this.storyId = storyId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        this.userId = userId;
    }

    public final String getPost() {
        return this.post;
    }

    public final void setPost(String post) {
        Intrinsics.checkParameterIsNotNull(post, "<set-?>");
        this.post = post;
    }

    public final String getDistrict() {
        return this.district;
    }

    public final void setDistrict(String district) {
        Intrinsics.checkParameterIsNotNull(district, "<set-?>");
        this.district = district;
    }

    public final int getLikes() {
        return this.likes;
    }

    public final void setLikes(int likes) {
        this.likes = likes;
    }

    public final int getComments() {
        return this.comments;
    }

    public final void setComments(int comments) {
        this.comments = comments;
    }

    public final boolean isLike() {
        return this.isLike;
    }

    public final void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public final boolean isPrivate() {
        return this.isPrivate;
    }

    public final void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public final boolean isMyPost() {
        return this.isMyPost;
    }

    public final void setMyPost(boolean isMyPost) {
        this.isMyPost = isMyPost;
    }

    public final boolean isSubscribe() {
        return this.isSubscribe;
    }

    public final void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final void setDateTime(String dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.dateTime = dateTime;
    }

    public final boolean isBlocked() {
        return this.isBlocked;
    }

    public final void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public final boolean isBookmark() {
        return this.isBookmark;
    }

    public final void setBookmark(boolean isBookmark) {
        this.isBookmark = isBookmark;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final boolean isOfficial() {
        return this.isOfficial;
    }

    public final void setOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    @Override
    public int describeContents() {
        // Zero reports that the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes in the exact order StoryCreator reads; moving any line, or adding a field on one side
     * only, shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.storyId);
        parcel.writeString(this.userId);
        parcel.writeString(this.post);
        parcel.writeString(this.district);
        parcel.writeInt(this.likes);
        parcel.writeInt(this.comments);
        parcel.writeInt(this.isLike ? 1 : 0);
        parcel.writeInt(this.isPrivate ? 1 : 0);
        parcel.writeInt(this.isMyPost ? 1 : 0);
        parcel.writeInt(this.isSubscribe ? 1 : 0);
        parcel.writeString(this.dateTime);
        parcel.writeInt(this.isBlocked ? 1 : 0);
        parcel.writeInt(this.isBookmark ? 1 : 0);
        // The only eight-byte value; StoryCreator reads it with readLong at the same position, and
        // reading it as an int would misalign every field after it.
        parcel.writeLong(this.timeMillis);
        parcel.writeInt(this.isOfficial ? 1 : 0);
        parcel.writeInt(this.isTopPost ? 1 : 0);
    }

    @Override
    public String toString() {
        return "TellStoryModel(id=" + this.storyId + ", userId=" + this.userId + ", post=" + this.post + ", district=" + this.district + ", likes=" + this.likes + ", comments=" + this.comments + ", isLike=" + this.isLike + ", isPrivate=" + this.isPrivate + ", isMyPost=" + this.isMyPost + ", isSubscribe=" + this.isSubscribe + ", dateTime=" + this.dateTime + ", isBlocked=" + this.isBlocked + ", isBookmark=" + this.isBookmark + ", timeMillis=" + this.timeMillis + ", isOfficial=" + this.isOfficial + ", isTopPost=" + this.isTopPost + ")";
    }

    /**
     * Mixes fields in equals order with a multiplier of 31 and booleans as 1 or 0, so equal models
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = (this.storyId != null ? this.storyId.hashCode() : 0) * 31;
        result = (result + (this.userId != null ? this.userId.hashCode() : 0)) * 31;
        result = (result + (this.post != null ? this.post.hashCode() : 0)) * 31;
        // Folds district, likes and comments in one expression, with the ints entering the sum
        // unchanged. With likes 3 and comments 5, the step adds 3, multiplies by 31, then adds 5
        // and multiplies by 31 again.
        result = (((result + (this.district != null ? this.district.hashCode() : 0)) * 31 + this.likes) * 31 + this.comments) * 31;
        result = (result + (this.isLike ? 1 : 0)) * 31;
        result = (result + (this.isPrivate ? 1 : 0)) * 31;
        result = (result + (this.isMyPost ? 1 : 0)) * 31;
        result = (result + (this.isSubscribe ? 1 : 0)) * 31;
        result = (result + (this.dateTime != null ? this.dateTime.hashCode() : 0)) * 31;
        result = (result + (this.isBlocked ? 1 : 0)) * 31;
        result = (result + (this.isBookmark ? 1 : 0)) * 31;
        // XORs the upper and lower 32 bits of the long into one int.
        result = (result + (int) (this.timeMillis ^ this.timeMillis >>> 32)) * 31;
        result = (result + (this.isOfficial ? 1 : 0)) * 31;
        return result + (this.isTopPost ? 1 : 0);
    }

    /**
     * Every field must match; Strings compare through Intrinsics.areEqual, which treats two nulls
     * as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (object instanceof TellStoryModel) {
                TellStoryModel other = (TellStoryModel) object;
                if (Intrinsics.areEqual(this.storyId, other.storyId)
                        && Intrinsics.areEqual(this.userId, other.userId)
                        && Intrinsics.areEqual(this.post, other.post)
                        && Intrinsics.areEqual(this.district, other.district)
                        && this.likes == other.likes
                        && this.comments == other.comments
                        && this.isLike == other.isLike
                        && this.isPrivate == other.isPrivate
                        && this.isMyPost == other.isMyPost
                        && this.isSubscribe == other.isSubscribe
                        && Intrinsics.areEqual(this.dateTime, other.dateTime)
                        && this.isBlocked == other.isBlocked
                        && this.isBookmark == other.isBookmark
                        && this.timeMillis == other.timeMillis
                        && this.isOfficial == other.isOfficial
                        && this.isTopPost == other.isTopPost) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Main constructor, where every other path ends. It rejects null for the five Strings; the
     * ints and flags take any value, including negative counts.
     */
    public TellStoryModel(String storyId, String userId, String post, String district, int likes, int comments, boolean isLike, boolean isPrivate, boolean isMyPost, boolean isSubscribe, String dateTime, boolean isBlocked, boolean isBookmark, long timeMillis, boolean isOfficial, boolean isTopPost) {
        Intrinsics.checkParameterIsNotNull(storyId, "id");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(post, "post");
        Intrinsics.checkParameterIsNotNull(district, "district");
        Intrinsics.checkParameterIsNotNull(dateTime, "dateTime");
        this.storyId = storyId;
        this.userId = userId;
        this.post = post;
        this.district = district;
        this.likes = likes;
        this.comments = comments;
        this.isLike = isLike;
        this.isPrivate = isPrivate;
        this.isMyPost = isMyPost;
        this.isSubscribe = isSubscribe;
        this.dateTime = dateTime;
        this.isBlocked = isBlocked;
        this.isBookmark = isBookmark;
        this.timeMillis = timeMillis;
        this.isOfficial = isOfficial;
        this.isTopPost = isTopPost;
    }

    public TellStoryModel() {
        // The mask 65535 is 0xFFFF, with all sixteen low bits set, so every argument is replaced
        // by its default before the null checks run.
        this(null, null, null, null, 0, 0, false, false, false, false, null, false, false, 0L, false, false, 65535, null);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public TellStoryModel(String storyId, String userId, String post, String district, int likes, int comments, boolean isLike, boolean isPrivate, boolean isMyPost, boolean isSubscribe, String dateTime, boolean isBlocked, boolean isBookmark, long timeMillis, boolean isOfficial, boolean isTopPost, int mask, DefaultConstructorMarker marker) {
        // Defaults are empty strings, zero counts and false flags, except isSubscribe, which
        // defaults to true, and timeMillis, which takes the current time from new Date(). Two
        // default-built models made at different moments therefore differ in timeMillis, and so in
        // equals.
        this((mask & 1) != 0 ? "" : storyId, (mask & 2) != 0 ? "" : userId, (mask & 4) != 0 ? "" : post,
                (mask & 8) != 0 ? "" : district, (mask & 0x10) != 0 ? 0 : likes, (mask & 0x20) != 0 ? 0 : comments,
                (mask & 0x40) != 0 ? false : isLike, (mask & 0x80) != 0 ? false : isPrivate,
                (mask & 0x100) != 0 ? false : isMyPost, (mask & 0x200) != 0 ? true : isSubscribe,
                (mask & 0x400) != 0 ? "" : dateTime, (mask & 0x800) != 0 ? false : isBlocked,
                (mask & 0x1000) != 0 ? false : isBookmark, (mask & 0x2000) != 0 ? new Date().getTime() : timeMillis,
                (mask & 0x4000) != 0 ? false : isOfficial, (mask & 0x8000) != 0 ? false : isTopPost);
    }

    /**
     * Rebuilds a model by reading fields in the order writeToParcel wrote them.
     */
    public static final class StoryCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Java evaluates the arguments left to right, so each read lines up with the matching
            // write; a null String in the parcel is rejected by the constructor's checks.
            return new TellStoryModel(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readString(), in.readInt() != 0, in.readInt() != 0, in.readLong(), in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new TellStoryModel[size];
        }
    }
}
