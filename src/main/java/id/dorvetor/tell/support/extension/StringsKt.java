/*
 * Shortens text that runs too long after the first occurrence of a marker string.
 */
package id.dorvetor.tell.support.extension;

import kotlin.jvm.internal.Intrinsics;

public final class StringsKt {
    public static final String truncateAfter(String text, String character, int maxLength) {
        Intrinsics.checkParameterIsNotNull(text, "receiver$0");
        Intrinsics.checkParameterIsNotNull(character, "character");
        String tail = text.substring(kotlin.text.StringsKt.indexOf(text, character, 0, false), text.length());
        Intrinsics.checkExpressionValueIsNotNull(tail, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        if (tail.length() > maxLength) {
            // Example: "Jakarta, Indonesia Raya" with "," and maxLength 10 has a 16-character
            // tail, so the result is "Jakarta, Indo", ending 6 characters past the marker start
            // regardless of maxLength. A marker that does not occur gives index -1 and substring
            // throws.
            String cut = text.substring(0, kotlin.text.StringsKt.indexOf(text, character, 0, false) + 6);
            Intrinsics.checkExpressionValueIsNotNull(cut, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            return cut;
        }
        return text;
    }
}
