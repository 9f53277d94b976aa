/*
 * A TextView that can draw its own text fully justified, stretching each wrapped line to the
 * view's measured width. When justification is off, drawing is left to TextView. When it is on,
 * onDraw takes the line breaks from the view's Layout and moves a baseline down by a line height
 * computed from the font metrics and the layout's spacing. Every line except the last, and except
 * lines ending in a newline, goes to drawJustifiedLine, which draws one character at a time with
 * equal extra spacing. onDraw stores the view width and the baseline in fields that
 * drawJustifiedLine reads.
 */
package id.dorvetor.tell.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    /**
     * Starts false, so the view draws like a plain TextView until setJustifyLeftRight(true) is
     * called.
     */
    private boolean justifyLeftRight = false;
    /** The measured width of this view in pixels. */
    private int measuredWidth;
    /** The y position of the baseline of the line being drawn. */
    private int baseline;

    public JustifiedTextView(Context context) {
        super( context );
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
    }

    /**
     * The caller must set baseline and measuredWidth first, since both are read here.
     * desiredWidthOfLineToDraw is the natural width of the whole line as it came from the layout.
     */
    private void drawJustifiedLine( Canvas canvas, int positionOfStartingCharacterInText, String lineToDrawAsJustified, float desiredWidthOfLineToDraw ) {
        float wordPositionAsMovingOffsetAcrossTextViewInX = 0;

        // If the line starts with two spaces, treat it as a paragraph indent.
        String space = " ";
        String specialSpace = "　";
        int specialSpaceCount = 2;

        // Two leading ASCII spaces are drawn at x = 0 and removed from the string, so they are not
        // stretched.
        if ( hasSpaceIndent( positionOfStartingCharacterInText, lineToDrawAsJustified ) ) {
            canvas.drawText( space + space, 0, baseline, getPaint() );
            wordPositionAsMovingOffsetAcrossTextViewInX += StaticLayout.getDesiredWidth(
                    space + space, this.getPaint() );
            lineToDrawAsJustified = lineToDrawAsJustified.substring( 2 );
        }

        // Counts the gaps between characters: a line of 11 characters has 10 gaps. It is taken
        // after any ASCII indent is removed but before the specialSpace pair is skipped.
        int wordsInLineToDraw = lineToDrawAsJustified.length() - 1;

        // A leading pair of specialSpace characters is drawn at its natural width, and the loop
        // below then starts after it.
        if ( lineToDrawAsJustified.length() > specialSpaceCount &&
                lineToDrawAsJustified.charAt( 0 ) == specialSpace.charAt( 0 ) &&
                lineToDrawAsJustified.charAt( 1 ) == specialSpace.charAt( 0 ) ) {
            String spaces = lineToDrawAsJustified.substring( 0, specialSpaceCount );
            float spacesWidth = StaticLayout.getDesiredWidth( spaces, this.getPaint() );

            canvas.drawText( spaces, wordPositionAsMovingOffsetAcrossTextViewInX, baseline, getPaint() );
            wordPositionAsMovingOffsetAcrossTextViewInX += spacesWidth;
        } else {
            // With no leading pair, the loop starts at the first character.
            specialSpaceCount = 0;
        }


        float characterWidth;
        // All unused width is spread evenly over the gaps. For example, with a view width of 300,
        // a line width of 270 and 10 gaps, each character is followed by 3 extra pixels.
        float justifiedExtraSpacing = ( measuredWidth - desiredWidthOfLineToDraw ) / wordsInLineToDraw;

        for ( int i = specialSpaceCount; i < lineToDrawAsJustified.length(); i++ ) {
            String character = String.valueOf( lineToDrawAsJustified.charAt( i ) );

            characterWidth = StaticLayout.getDesiredWidth( character, this.getPaint() );

            canvas.drawText( character, wordPositionAsMovingOffsetAcrossTextViewInX, baseline, getPaint() );
            wordPositionAsMovingOffsetAcrossTextViewInX += characterWidth + justifiedExtraSpacing;
        }

    }

    /**
     * Only the string is checked; the position argument does not affect the result. Lines of three
     * characters or fewer never count as indented.
     */
    private boolean hasSpaceIndent( int positionOfStartingCharacterInText, String lineToDraw ) {
        String space = " ";

        return lineToDraw.length() > 3 && lineToDraw.charAt( 0 ) == space.charAt( 0 ) &&
                lineToDraw.charAt( 1 ) == space.charAt( 0 );
    }

    /**
     * Rejects null, empty and newline-terminated lines, so the last line of a paragraph keeps its
     * natural spacing.
     */
    private boolean isJustifiableLineOfText( String lineToAnalyze ) {
        return lineToAnalyze != null && lineToAnalyze.length() != 0 && lineToAnalyze.charAt(
                lineToAnalyze.length() - 1 ) != '\n';
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        if ( !justifyLeftRight ) {
            super.onDraw( canvas );
            return;
        }

        TextPaint textPaint = getPaint();
        // The text is painted by hand, so the paint must carry the current text color and drawable
        // state that TextView would normally apply.
        textPaint.setColor( getCurrentTextColor() );
        textPaint.drawableState = getDrawableState();

        this.measuredWidth = this.getMeasuredWidth();

        String nextPartOfParagraph = getText().toString();
        int positionOfStartingCharacterInText = 0;

        baseline = 0;
        // The first baseline sits one text size below the top of the view.
        baseline = ( int ) ( baseline + ( float ) ( getTextSize() ) );

        int nextLineCharacterLimit;
        Layout layout = getLayout();

        // Before the first layout pass there are no line breaks, so nothing is drawn.
        if ( layout == null ) {
            return;
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int desiredLineHeight = ( int ) Math.ceil( metrics.descent - metrics.ascent );

        // For example, ascent -20 and descent 5 give 25; with a multiplier of 1.2 and no added
        // spacing, each line moves down 30 pixels.
        int lineHeight = ( int ) ( desiredLineHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd() );

        for ( int i = 0; i < layout.getLineCount(); i++ ) {
            positionOfStartingCharacterInText = layout.getLineStart( i );
            float desiredWidthOfLineToDraw;
            nextLineCharacterLimit = layout.getLineEnd( i );

            desiredWidthOfLineToDraw = StaticLayout.getDesiredWidth(
                    nextPartOfParagraph,
                    positionOfStartingCharacterInText,
                    nextLineCharacterLimit,
                    this.getPaint()
            );

            String lineToDraw = nextPartOfParagraph.substring(
                    positionOfStartingCharacterInText,
                    nextLineCharacterLimit
            );

            // The last layout line is never justified, even when it does not end in a newline.
            if ( isJustifiableLineOfText( lineToDraw ) && i < layout.getLineCount() - 1 ) {
                drawJustifiedLine( canvas, positionOfStartingCharacterInText, lineToDraw, desiredWidthOfLineToDraw );
            } else {
                canvas.drawText( lineToDraw, 0, baseline, textPaint );
            }

            baseline += lineHeight;
        }
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
    }

    public void setJustifyLeftRight( boolean justifyLeftRight ) {
        this.justifyLeftRight = justifyLeftRight;
    }
}
