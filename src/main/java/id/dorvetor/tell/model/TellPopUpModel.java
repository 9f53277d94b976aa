/*
 * Holds the data for one pop-up (an id, an optional numeric type, an image URL, text, a
 * description and a link) and carries it across Android Parcel boundaries. writeToParcel and
 * PopUpCreator.createFromParcel share one field order, with the nullable type written behind a
 * presence marker. Only the id is checked for null; the other String fields and the type may be
 * null, which toString, equals and hashCode all handle.
 */
package id.dorvetor.tell.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TellPopUpModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PopUpCreator();

    private String popUpId;
    /**
     * Boxed so it can be absent; the parcel keeps null apart from any stored number.
     */
    private Integer popUpType;
    private String imageUrl;
    private String text;
    private String description;
    private String link;

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getLink() {
        return this.link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.popUpId);
        Integer type = this.popUpType;
        int typeValue;
        // A present type is written as a 1 marker followed by its value; a missing one as a single 0.
        if (type != null) {
            parcel.writeInt(1);
            typeValue = type;
        } else {
            typeValue = 0;
        }

        // One write serves both branches: it emits the value after the 1 marker, or the lone 0
        // that the reader takes as the absent marker.
        parcel.writeInt(typeValue);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.text);
        parcel.writeString(this.description);
        parcel.writeString(this.link);
    }

    @Override
    public String toString() {
        return "TellPopUpModel(id=" + this.popUpId + ", type=" + this.popUpType + ", imageUrl=" + this.imageUrl + ", text=" + this.text + ", description=" + this.description + ", link=" + this.link + ")";
    }

    @Override
    public int hashCode() {
        // Runs a 31-multiplier chain over the same fields as equals, using 0 for each null.
        int result = (this.popUpId != null ? this.popUpId.hashCode() : 0) * 31;
        result = (result + (this.popUpType != null ? this.popUpType.hashCode() : 0)) * 31;
        result = (result + (this.imageUrl != null ? this.imageUrl.hashCode() : 0)) * 31;
        result = (result + (this.text != null ? this.text.hashCode() : 0)) * 31;
        result = (result + (this.description != null ? this.description.hashCode() : 0)) * 31;
        return result + (this.link != null ? this.link.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (object instanceof TellPopUpModel) {
                TellPopUpModel other = (TellPopUpModel) object;
                if (Intrinsics.areEqual(this.popUpId, other.popUpId)
                        && Intrinsics.areEqual(this.popUpType, other.popUpType)
                        && Intrinsics.areEqual(this.imageUrl, other.imageUrl)
                        && Intrinsics.areEqual(this.text, other.text)
                        && Intrinsics.areEqual(this.description, other.description)
                        && Intrinsics.areEqual(this.link, other.link)) {
                    return true;
                }
            }

            return false;
        }
    }

    public TellPopUpModel(String popUpId, Integer popUpType, String imageUrl, String text, String description, String link) {
        // Only the id is required; a null type stays null and goes into the parcel as absent.
        Intrinsics.checkParameterIsNotNull(popUpId, "id");
        this.popUpId = popUpId;
        this.popUpType = popUpType;
        this.imageUrl = imageUrl;
        this.text = text;
        this.description = description;
        this.link = link;
    }

    public TellPopUpModel() {
        // The mask 63 is 0x3F, with all six low bits set, so every argument takes its default:
        // empty strings and a type of 2.
        this(null, null, null, null, null, null, 63, null);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public TellPopUpModel(String popUpId, Integer popUpType, String imageUrl, String text, String description, String link, int mask, DefaultConstructorMarker marker) {
        // A set bit 2 gives the type a default of 2 rather than null; the other defaults are empty
        // strings.
        this((mask & 1) != 0 ? "" : popUpId, (mask & 2) != 0 ? Integer.valueOf(2) : popUpType,
                (mask & 4) != 0 ? "" : imageUrl, (mask & 8) != 0 ? "" : text,
                (mask & 0x10) != 0 ? "" : description, (mask & 0x20) != 0 ? "" : link);
    }

    public static final class PopUpCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Java evaluates arguments left to right, so the reads run in the written order. The
            // second readInt happens only when the marker is nonzero, so an absent type reads a
            // single int and the next readString starts at the image URL.
            return new TellPopUpModel(in.readString(), in.readInt() != 0 ? Integer.valueOf(in.readInt()) : null, in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new TellPopUpModel[size];
        }
    }
}
