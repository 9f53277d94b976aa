/*
 * Value object grouping a title, a description and a list of AnnouncementModel banners, with
 * equality, hashing and text form built from all three fields. The public constructor rejects a
 * null argument with an exception, and the mask constructor swaps in defaults for flagged
 * arguments before delegating to it, so no field starts out null. Title and description can be
 * replaced later. The banner list has no setter and is kept as the same reference the caller
 * passed, so changes the caller makes to that list show through here.
 */
package id.dorvetor.tell.model2;

import java.util.ArrayList;
import java.util.List;

import id.dorvetor.tell.model.AnnouncementModel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Data model for the dashboard
 *
 **/

public final class TellDashboardDataModel {
    private String title;
    private String description;
    private List<AnnouncementModel> banner;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        Intrinsics.checkParameterIsNotNull(description, "<set-?>");
        this.description = description;
    }

    public final List<AnnouncementModel> getBanner() {
        return this.banner;
    }

    public TellDashboardDataModel(String title, String description, List<AnnouncementModel> banner) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(banner, "banner");
        this.title = title;
        this.description = description;
        this.banner = banner;
    }

    // Uses defaults for the arguments flagged in mask
    public TellDashboardDataModel(String title, String description, List<AnnouncementModel> banner, int mask, DefaultConstructorMarker marker) {
        // Bit 1 selects an empty title, bit 2 an empty description and bit 4 a fresh empty
        // ArrayList; for mask 5 only the description argument is kept. The marker argument is
        // ignored.
        this((mask & 1) != 0 ? "" : title,
                (mask & 2) != 0 ? "" : description,
                (mask & 4) != 0 ? new ArrayList<AnnouncementModel>() : banner);
    }

    public TellDashboardDataModel() {
        // Mask 7 sets all three bits, so every null passed here is replaced before the null checks
        // run.
        this(null, null, null, 7, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            boolean result;
            if (other instanceof TellDashboardDataModel) {
                TellDashboardDataModel that = (TellDashboardDataModel)other;
                // Fields are compared null-safely; the banner lists compare through List.equals,
                // so they need the same elements in the same order.
                if (Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.description, that.description) && Intrinsics.areEqual(this.banner, that.banner)) {
                    result = true;
                    return result;
                }
            }

            result = false;
            return result;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String text = this.title;
        int bannerHash;
        int result;
        if (text != null) {
            result = text.hashCode();
        } else {
            result = 0;
        }

        // Folds the field hashes as (title*31 + description)*31 + banner, with null counting as 0.
        // For example, title "a" (97), an empty description and an empty list give (97*31 + 0)*31
        // + 1 = 93218.
        result *= 31;
        text = this.description;
        int descriptionHash;
        if (text != null) {
            descriptionHash = text.hashCode();
        } else {
            descriptionHash = 0;
        }

        result = (result + descriptionHash) * 31;
        List<AnnouncementModel> list = this.banner;
        if (list != null) {
            bannerHash = list.hashCode();
        } else {
            bannerHash = 0;
        }

        return result + bannerHash;
    }

    @Override
    public String toString() {
        return "TellDashboardDataModel(title=" + this.title + ", description=" + this.description + ", banner=" + this.banner + ")";
    }
}
