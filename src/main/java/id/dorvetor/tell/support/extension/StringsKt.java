package id.dorvetor.tell.support.extension;

import b.c.b.d_2;
import b.g.f;

public final class StringsKt {
    /**
     * Returns the input unchanged unless the tail starting at character exceeds maxLength.
     */
    public static final String truncateAfter(String receiver$0, String character, int maxLength) {
        d_2.b(receiver$0, "receiver$0");
        d_2.b(character, "character");
        CharSequence $receiver = receiver$0;
        // The same position is computed again below; the length check and the cut must use one
        // position.
        String str = receiver$0.substring(f.a((CharSequence) $receiver, character, 0, false, 6, (Object) null), receiver$0.length());
        d_2.a((Object) str, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        if (str.length() > maxLength) {
            // The cut keeps six characters past that position, whatever maxLength is.
            String str2 = receiver$0.substring(0, f.a((CharSequence) $receiver, character, 0, false, 6, (Object) null) + 6);
            d_2.a((Object) str2, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            return str2;
        }
        return receiver$0;
    }
}
