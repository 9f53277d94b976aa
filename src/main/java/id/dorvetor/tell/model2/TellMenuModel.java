/*
 * Menu entry that can hold nested entries in childList, forming a tree whose equality and hash
 * cover every field and recurse through the children by List equality and hashing. Only title and
 * value can change after construction; the other six fields are final. The primary constructor
 * accepts null for every reference field. The mask constructor substitutes defaults for flagged
 * arguments, and the no-argument constructor flags all of them.
 */
package id.dorvetor.tell.model2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Handle model for menu
 *
 **/

public final class TellMenuModel {
    private final int id;
    private final Integer imageId;
    private String title;
    private String value;
    private final String linkClicked;
    private final int type;
    private final String imageUrl;
    private final List<TellMenuModel> childList;

    public final int getId() {
        return this.id;
    }

    /**
     * One of only two setters. Changing title or value after the entry is stored in a hash-based
     * collection changes its hash code.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final Integer getImageId() {
        return this.imageId;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getLinkClicked() {
        return this.linkClicked;
    }

    public final int getType() {
        return this.type;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final List<TellMenuModel> getChildList() {
        return this.childList;
    }

    public TellMenuModel(int id, Integer imageId, String title, String value, String linkClicked, int type, String imageUrl, List<TellMenuModel> childList) {
        this.id = id;
        this.imageId = imageId;
        this.title = title;
        this.value = value;
        this.linkClicked = linkClicked;
        this.type = type;
        this.imageUrl = imageUrl;
        this.childList = childList;
    }

    // Uses defaults for the arguments flagged in mask
    public TellMenuModel(int id, Integer imageId, String title, String value, String linkClicked, int type, String imageUrl, List<TellMenuModel> childList, int mask, DefaultConstructorMarker marker) {
        // Bits 1 to 128 map in order to id 0, imageId 0, null title, null value, null linkClicked,
        // type 1, null imageUrl and a fresh empty ArrayList. For mask 160 (32 + 128) only type and
        // childList are defaulted.
        this((mask & 1) != 0 ? 0 : id,
                (mask & 2) != 0 ? Integer.valueOf(0) : imageId,
                (mask & 4) != 0 ? null : title,
                (mask & 8) != 0 ? null : value,
                (mask & 16) != 0 ? null : linkClicked,
                (mask & 32) != 0 ? 1 : type,
                (mask & 64) != 0 ? null : imageUrl,
                (mask & 128) != 0 ? new ArrayList<TellMenuModel>() : childList);
    }

    public TellMenuModel() {
        // Mask 255 sets all eight bits, so every argument passed here is discarded; type ends up
        // 1, not the 0 written here.
        this(0, 0, null, null, null, 0, null, null, 255, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            boolean result;
            if (other instanceof TellMenuModel) {
                TellMenuModel that = (TellMenuModel)other;
                // Ids and types compare as ints and the rest null-safely; childList equality
                // compares the children in order, each through this same method.
                if ((this.id == that.id ? 1 : 0) != 0 && Intrinsics.areEqual(this.imageId, that.imageId) && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.value, that.value) && Intrinsics.areEqual(this.linkClicked, that.linkClicked) && (this.type == that.type ? 1 : 0) != 0 && Intrinsics.areEqual(this.imageUrl, that.imageUrl) && Intrinsics.areEqual(this.childList, that.childList)) {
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
        int idValue = this.id;
        Integer imageIdValue = this.imageId;
        // Starts at 0 so that a null childList adds nothing.
        int childHash = 0;
        int imageIdHash;
        if (imageIdValue != null) {
            imageIdHash = imageIdValue.hashCode();
        } else {
            imageIdHash = 0;
        }

        String text = this.title;
        int titleHash;
        if (text != null) {
            titleHash = text.hashCode();
        } else {
            titleHash = 0;
        }

        text = this.value;
        int valueHash;
        if (text != null) {
            valueHash = text.hashCode();
        } else {
            valueHash = 0;
        }

        text = this.linkClicked;
        int linkHash;
        if (text != null) {
            linkHash = text.hashCode();
        } else {
            linkHash = 0;
        }

        text = this.imageUrl;
        int imageUrlHash;
        if (text != null) {
            imageUrlHash = text.hashCode();
        } else {
            imageUrlHash = 0;
        }

        List<TellMenuModel> children = this.childList;
        if (children != null) {
            childHash = children.hashCode();
        }

        // The nested expression is the usual fold result*31 + next over id, imageId, title, value,
        // linkClicked, type, imageUrl and childList, and int overflow wraps. For the no-argument
        // instance, id 0, imageId 0 and three nulls give 0. Type then gives 0*31 + 1 = 1, imageUrl
        // gives 1*31 + 0 = 31, and the empty child list, which hashes to 1, gives 31*31 + 1 = 962.
        return ((imageUrlHash + ((linkHash + ((valueHash + ((titleHash + (imageIdHash + idValue * 31) * 31)) * 31)) * 31) * 31 + this.type) * 31)) * 31 + childHash;
    }

    @Override
    public String toString() {
        return "TellMenuModel(id=" + this.id + ", imageId=" + this.imageId + ", title=" + this.title + ", value=" + this.value + ", linkClicked=" + this.linkClicked + ", type=" + this.type + ", imageUrl=" + this.imageUrl + ", childList=" + this.childList + ")";
    }
}
