/*
 * A JustifiedTextView that chooses its font file and, optionally, a named text size, either from
 * XML attributes or from setFontType. The chosen name is loaded from the assets fonts/ folder.
 * Each change reloads the typeface and applies the size again.
 */
package id.dorvetor.tell.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import id.dorvetor.tell.R;
import id.dorvetor.tell.support.click.TellUtils;

@SuppressLint("AppCompatCustomView")
public final class KivoTextView extends JustifiedTextView {

    /**
     * This field is separate from the private flag in JustifiedTextView. It holds only the parsed
     * attribute, which is passed on through setJustifyLeftRight.
     */
    private boolean justifyLeftRight;
    private String fontName;
    private String textSizeName;

    public KivoTextView(Context context) {
        this( context, null, 0 );
    }

    public KivoTextView(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public KivoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        // Set before reading attributes, so it remains the font used when no attribute set is
        // given.
        fontName = context.getString( R.string.fontNormal );
        if ( attrs == null ) {
            applyFontTypeface();
        } else {
            readAttributes( attrs );
        }
    }

    private void applyFontTypeface() {
        setTypeface( Typeface.createFromAsset( getContext().getAssets(), "fonts/" + fontName ) );

        if ( textSizeName != null ) {
            // The value returned by TellUtils is applied in raw pixels. When textSizeName is null,
            // the current text size is kept.
            setTextSize( TypedValue.COMPLEX_UNIT_PX, TellUtils.INSTANCE.getTextSizeDimension(
                    getContext(), textSizeName ) );
        }
    }

    private void readAttributes( AttributeSet attrs ) {
        TypedArray typedArray = getContext().obtainStyledAttributes( attrs, R.styleable.KivoTextView );
        // Indices in the KivoTextView styleable: 2 font name, 3 text size name, 4 justify flag.
        fontName = typedArray.hasValue( 2 ) ? typedArray.getString( 2 )
                : getContext().getString( R.string.fontNormal );
        textSizeName =
                typedArray.hasValue( 3 ) ? typedArray.getString( 3 ) : null;
        justifyLeftRight = typedArray.hasValue( 4 ) && typedArray.getBoolean(
                4,
                false
        );
        // The TypedArray is released only after all three values have been read from it.
        typedArray.recycle();

        setJustifyLeftRight( justifyLeftRight );
        applyFontTypeface();
    }

    public void setFontType( FontType fontType ) {
        switch ( fontType ) {
            // Placing default with NORMAL means any other value falls back to the normal font.
            default:
            case NORMAL:
                fontName = getContext().getString( R.string.fontNormal );
                break;
            case BOLD:
                fontName = getContext().getString( R.string.fontBold );
                break;
            case ITALIC:
                fontName = getContext().getString( R.string.fontItalic );
                break;
        }
        applyFontTypeface();
    }

    public enum FontType {
        NORMAL, BOLD, ITALIC
    }
}
