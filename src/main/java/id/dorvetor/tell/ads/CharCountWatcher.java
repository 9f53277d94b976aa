package id.dorvetor.tell.ads;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import id.dorvetor.tell.support.click.TellUtils;

/**
 * Watches one input: keeps it to maxLength characters, shows the count of visible characters in an
 * optional counter view and tells whether minLength is reached. The defaults are those of a story
 * (PostStoriesDialog sets none): at least 20 characters, no maximum (0).
 */
public final class CharCountWatcher implements TextWatcher {
    private int maxLength = 0;
    private int minLength = 20;
    private String text = "";
    private EditText editText;
    private TextView counterView;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void attachTo(EditText editText) {
        attachTo(editText, null);
    }

    public void attachTo(EditText editText, TextView counterView) {
        this.editText = editText;
        this.counterView = counterView;
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.addTextChangedListener(this);
        showCount();
    }

    public boolean isMinReached() {
        return TellUtils.INSTANCE.countVisibleChars(text) >= minLength;
    }

    /**
     * Stops watching while the screen is paused; reattach watches again and reads the text anew.
     */
    public void detach() {
        if (editText != null) editText.removeTextChangedListener(this);
    }

    public void reattach() {
        if (editText == null) return;
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
        text = editText.getText().toString();
        showCount();
    }

    private void showCount() {
        if (counterView != null) counterView.setText(String.valueOf(TellUtils.INSTANCE.countVisibleChars(text)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        text = s.toString();
        showCount();
    }
}
