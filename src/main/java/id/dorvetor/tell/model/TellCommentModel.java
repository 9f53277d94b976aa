/*
 * Holds one comment, with its author and display flags, timing fields and a list of nested replies
 * of the same type, and carries it across Android Parcel boundaries. writeToParcel and
 * CommentCreator.createFromParcel must agree on one field order. Replies are written as a count
 * followed by each reply in the same layout, so a whole reply tree travels in one parcel. equals
 * and hashCode take every field into account, including the reply list, so two models compare
 * equal only when their whole reply trees do. Every constructor path ends in the checking
 * constructor, and the setters reject null too, so the String fields and the list are never null.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TellCommentModel implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel also calls it to read
     * each nested reply.
     */
    public static final Parcelable.Creator CREATOR = new CommentCreator();

    private String commentId;
    private String userId;
    private String comment;
    private boolean isAuthor;
    private String iconId;
    private String colorId;
    private String dateTime;
    private long timeMillis;
    private boolean isBlocked;
    private boolean isOfficial;
    private boolean isLove;
    private int totalSubComment;
    /**
     * Holds the very list passed in at construction, so later changes made through the caller's
     * list or through getCommentChildList show up here and in equals, hashCode and the parcel.
     */
    private final List<TellCommentModel> commentChildList;

    public final String getCommentId() {
        return this.commentId;
    }

    public final void setCommentId(String commentId) {
        // Rejects null, keeping the String fields non-null as the constructor does.
        Intrinsics.checkParameterIsNotNull(commentId, "<set-?>");
        this.commentId = commentId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        this.userId = userId;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setComment(String comment) {
        Intrinsics.checkParameterIsNotNull(comment, "<set-?>");
        this.comment = comment;
    }

    public final boolean isAuthor() {
        return this.isAuthor;
    }

    public final void setAuthor(boolean isAuthor) {
        this.isAuthor = isAuthor;
    }

    public final String getIconId() {
        return this.iconId;
    }

    public final void setIconId(String iconId) {
        Intrinsics.checkParameterIsNotNull(iconId, "<set-?>");
        this.iconId = iconId;
    }

    public final String getColorId() {
        return this.colorId;
    }

    public final void setColorId(String colorId) {
        Intrinsics.checkParameterIsNotNull(colorId, "<set-?>");
        this.colorId = colorId;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final void setDateTime(String dateTime) {
        Intrinsics.checkParameterIsNotNull(dateTime, "<set-?>");
        this.dateTime = dateTime;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public final void setOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    public final boolean isLove() {
        return this.isLove;
    }

    public final void setLove(boolean isLove) {
        this.isLove = isLove;
    }

    public final int getTotalSubComment() {
        return this.totalSubComment;
    }

    public final void setTotalSubComment(int totalSubComment) {
        this.totalSubComment = totalSubComment;
    }

    /**
     * Returns the stored list itself, not a copy; adding to it changes what writeToParcel writes
     * and what equals compares.
     */
    public final List<TellCommentModel> getCommentChildList() {
        return this.commentChildList;
    }

    @Override
    public int describeContents() {
        // Zero reports that the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes fields in a fixed order that createFromParcel reads back one by one, with booleans
     * sent as ints 1 or 0. Changing, adding or reordering a write here without the same change in
     * CommentCreator shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.commentId);
        parcel.writeString(this.userId);
        parcel.writeString(this.comment);
        parcel.writeInt(this.isAuthor ? 1 : 0);
        parcel.writeString(this.iconId);
        parcel.writeString(this.colorId);
        parcel.writeString(this.dateTime);
        parcel.writeInt(this.isBlocked ? 1 : 0);
        parcel.writeInt(this.isOfficial ? 1 : 0);
        parcel.writeLong(this.timeMillis);
        parcel.writeInt(this.isLove ? 1 : 0);
        parcel.writeInt(this.totalSubComment);
        List<TellCommentModel> children = this.commentChildList;
        // The child count goes first so the reader knows how many nested records follow; a model
        // with no replies writes just 0 here.
        parcel.writeInt(children.size());

        for (TellCommentModel child : children) {
            // Each reply writes its own fields and then its own replies, so the tree is flattened
            // depth-first: a reply that has two replies writes 2 and then both of them before the
            // next sibling starts.
            child.writeToParcel(parcel, 0);
        }
    }

    @Override
    public String toString() {
        return "TellCommentModel(id=" + this.commentId + ", userId=" + this.userId + ", comment=" + this.comment + ", isAuthor=" + this.isAuthor + ", iconId=" + this.iconId + ", colorId=" + this.colorId + ", dateTime=" + this.dateTime + ", isBlocked=" + this.isBlocked + ", isOfficial=" + this.isOfficial + ", timeMillis=" + this.timeMillis + ", isLove=" + this.isLove + ", totalSubComment=" + this.totalSubComment + ", commentChildList=" + this.commentChildList + ")";
    }

    /**
     * Mixes the fields in the same order as equals with a multiplier of 31, booleans counting as 1
     * or 0, so models that are equal by equals get the same hash.
     */
    @Override
    public int hashCode() {
        int result = (this.commentId != null ? this.commentId.hashCode() : 0) * 31;
        result = (result + (this.userId != null ? this.userId.hashCode() : 0)) * 31;
        result = (result + (this.comment != null ? this.comment.hashCode() : 0)) * 31;
        result = (result + (this.isAuthor ? 1 : 0)) * 31;
        result = (result + (this.iconId != null ? this.iconId.hashCode() : 0)) * 31;
        result = (result + (this.colorId != null ? this.colorId.hashCode() : 0)) * 31;
        result = (result + (this.dateTime != null ? this.dateTime.hashCode() : 0)) * 31;
        result = (result + (this.isBlocked ? 1 : 0)) * 31;
        result = (result + (this.isOfficial ? 1 : 0)) * 31;
        // Folds the long into an int by XORing its upper and lower 32 bits; for timeMillis
        // 0x100000002 that is 1 XOR 2, giving 3.
        result = (result + (int) (this.timeMillis ^ this.timeMillis >>> 32)) * 31;
        result = (result + (this.isLove ? 1 : 0)) * 31 + this.totalSubComment;
        // The list hash comes from each reply's hashCode, so a deep reply tree costs a walk over
        // every node.
        return result * 31 + (this.commentChildList != null ? this.commentChildList.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (object instanceof TellCommentModel) {
                TellCommentModel other = (TellCommentModel) object;
                // The reply lists compare element by element through equals, which recurses into
                // each reply's own fields and replies.
                if (Intrinsics.areEqual(this.commentId, other.commentId)
                        && Intrinsics.areEqual(this.userId, other.userId)
                        && Intrinsics.areEqual(this.comment, other.comment)
                        && this.isAuthor == other.isAuthor
                        && Intrinsics.areEqual(this.iconId, other.iconId)
                        && Intrinsics.areEqual(this.colorId, other.colorId)
                        && Intrinsics.areEqual(this.dateTime, other.dateTime)
                        && this.isBlocked == other.isBlocked
                        && this.isOfficial == other.isOfficial
                        && this.timeMillis == other.timeMillis
                        && this.isLove == other.isLove
                        && this.totalSubComment == other.totalSubComment
                        && Intrinsics.areEqual(this.commentChildList, other.commentChildList)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Main constructor, where every other constructor ends. It rejects null for each String and
     * for the list, then stores the list as given.
     */
    public TellCommentModel(String id, String userId, String comment, boolean isAuthor, String iconId, String colorId, String dateTime, boolean isBlocked, boolean isOfficial, long timeMillis, boolean isLove, int totalSubComment, List<TellCommentModel> commentChildList) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(comment, "comment");
        Intrinsics.checkParameterIsNotNull(iconId, "iconId");
        Intrinsics.checkParameterIsNotNull(colorId, "colorId");
        Intrinsics.checkParameterIsNotNull(dateTime, "dateTime");
        Intrinsics.checkParameterIsNotNull(commentChildList, "commentChildList");
        this.commentId = id;
        this.userId = userId;
        this.comment = comment;
        this.isAuthor = isAuthor;
        this.iconId = iconId;
        this.colorId = colorId;
        this.dateTime = dateTime;
        this.isBlocked = isBlocked;
        this.isOfficial = isOfficial;
        this.timeMillis = timeMillis;
        this.isLove = isLove;
        this.totalSubComment = totalSubComment;
        this.commentChildList = commentChildList;
    }

    public TellCommentModel() {
        // The mask 8191 is 0x1FFF, with all thirteen low bits set, so every null and zero here is
        // replaced by its default before the null checks in the main constructor run.
        this(null, null, null, false, null, null, null, false, false, 0L, false, 0, null, 8191, null);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public TellCommentModel(String id, String userId, String comment, boolean isAuthor, String iconId, String colorId, String dateTime, boolean isBlocked, boolean isOfficial, long timeMillis, boolean isLove, int totalSubComment, List commentChildList, int mask, DefaultConstructorMarker marker) {
        // Defaults are empty strings, false flags, zero numbers, "0" for dateTime and a new empty
        // ArrayList for the replies. For example, mask 0x40 alone keeps every argument but swaps
        // dateTime for "0". The totalSubComment test is written the other way round but has the
        // same effect.
        this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? "" : userId, (mask & 4) != 0 ? "" : comment,
                (mask & 8) != 0 ? false : isAuthor, (mask & 0x10) != 0 ? "" : iconId,
                (mask & 0x20) != 0 ? "" : colorId, (mask & 0x40) != 0 ? "0" : dateTime,
                (mask & 0x80) != 0 ? false : isBlocked, (mask & 0x100) != 0 ? false : isOfficial,
                (mask & 0x200) != 0 ? 0L : timeMillis, (mask & 0x400) != 0 ? false : isLove,
                (mask & 0x800) == 0 ? totalSubComment : 0,
                (mask & 0x1000) != 0 ? (List) new ArrayList() : commentChildList);
    }

    /**
     * Reverses writeToParcel, so its reads must happen in exactly that order.
     */
    public static final class CommentCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            String id = in.readString();
            String userId = in.readString();
            String comment = in.readString();
            boolean isAuthor = in.readInt() != 0;
            String iconId = in.readString();
            String colorId = in.readString();
            String dateTime = in.readString();
            boolean isBlocked = in.readInt() != 0;
            boolean isOfficial = in.readInt() != 0;
            long timeMillis = in.readLong();
            boolean isLove = in.readInt() != 0;
            int totalSubComment = in.readInt();
            int childCount = in.readInt();
            // The list is presized to the count just read.
            ArrayList<TellCommentModel> children = new ArrayList<>(childCount);

            // Counts down from childCount, reading one full reply record per pass; a count of zero
            // leaves the list empty.
            for (; childCount != 0; --childCount) {
                // Each reply is read by the same creator, so its own replies are read before the
                // next sibling's fields, matching the depth-first order of writeToParcel.
                children.add(((TellCommentModel) TellCommentModel.CREATOR.createFromParcel(in)));
            }

            // Going through the checking constructor means a null string read from the parcel is
            // rejected here rather than stored.
            return new TellCommentModel(id, userId, comment, isAuthor, iconId, colorId, dateTime, isBlocked, isOfficial, timeMillis, isLove, totalSubComment, children);
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new TellCommentModel[size];
        }
    }
}
