package id.dorvetor.tell.support.extension;

import kotlin.jvm.internal.Intrinsics;

public final class StringsKt {
    /**
     * Returns the input unchanged unless the tail starting at character exceeds maxLength.
     */
    public static final String truncateAfter(String receiver$0, String character, int maxLength) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(character, "character");
        CharSequence $receiver = receiver$0;
        // The same position is computed again below; the length check and the cut must use one
        // position.
        String str = receiver$0.substring(kotlin.text.StringsKt.indexOf((CharSequence) $receiver, character, 0, false), receiver$0.length());
        Intrinsics.checkExpressionValueIsNotNull((Object) str, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        if (str.length() > maxLength) {
            // The cut keeps six characters past that position, whatever maxLength is.
            String str2 = receiver$0.substring(0, kotlin.text.StringsKt.indexOf((CharSequence) $receiver, character, 0, false) + 6);
            Intrinsics.checkExpressionValueIsNotNull((Object) str2, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            return str2;
        }
        return receiver$0;
    }
}
