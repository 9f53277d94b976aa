/*
 * An EditText whose three constructors all set the typeface from the asset fonts/FontNormal.ttf,
 * so every instance uses that font however it is created.
 */
package id.dorvetor.tell.support.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public final class KivoEditText extends EditText {
    public KivoEditText(Context context) {
        super( context );
        applyFontTypeface();
    }

    public KivoEditText(Context context, AttributeSet attrs) {
        super( context, attrs );
        applyFontTypeface();
    }

    public KivoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        applyFontTypeface();
    }

    private void applyFontTypeface() {
        setTypeface( Typeface.createFromAsset( getContext().getAssets(), "fonts/FontNormal.ttf" ) );
    }
}
