/*
 * Mutable set of five texts for a screen: header, subtitle, image URL, button text and button URL,
 * each starting as the empty string. Every setter rejects null with an exception, so the getters
 * never return null and an unset value reads as empty.
 */
package id.dorvetor.tell.model2;

import kotlin.jvm.internal.Intrinsics;

/**
 *
 * Objective: Text configuration
 *
 **/

public final class TellTextConfig {
    private String headerText = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String buttonText = "";
    private String buttonUrl = "";

    public final String getHeaderText() {
        return this.headerText;
    }

    public final void setHeaderText(String headerText) {
        Intrinsics.checkParameterIsNotNull(headerText, "<set-?>");
        this.headerText = headerText;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        Intrinsics.checkParameterIsNotNull(subtitle, "<set-?>");
        this.subtitle = subtitle;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        Intrinsics.checkParameterIsNotNull(imageUrl, "<set-?>");
        this.imageUrl = imageUrl;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final void setButtonText(String buttonText) {
        Intrinsics.checkParameterIsNotNull(buttonText, "<set-?>");
        this.buttonText = buttonText;
    }

    public final String getButtonUrl() {
        return this.buttonUrl;
    }

    /**
     * Follows the same null rule as the other setters; any non-null string, including an empty
     * one, is stored as given with no format check.
     */
    public final void setButtonUrl(String buttonUrl) {
        Intrinsics.checkParameterIsNotNull(buttonUrl, "<set-?>");
        this.buttonUrl = buttonUrl;
    }
}
