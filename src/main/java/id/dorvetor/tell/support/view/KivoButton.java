/*
 * A Button that shows its text exactly as set, with no all-caps transformation, in the typeface
 * from the asset fonts/FontNormal.ttf. The two shorter constructors pass to the three-argument
 * one, so every instance gets both settings.
 */
package id.dorvetor.tell.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public final class KivoButton extends Button {
    public KivoButton(Context context) {
        this( context, null, 0 );
    }

    public KivoButton(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public KivoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        // The typeface is loaded from assets again each time a button is built.
        removeTransformation();
        applyFontTypeface();
    }

    private void applyFontTypeface() {
        setTypeface( Typeface.createFromAsset( getContext().getAssets(), "fonts/FontNormal.ttf" ) );
    }

    private void removeTransformation() {
        setTransformationMethod( null ); // remove all caps
    }
}
