/*
 * Lets the user write a new story or edit an existing one, with a character counter, a
 * private-post switch and the stored district as the location label. The constructor fixes the
 * mode, which only changes the send button's label. Callers set the text, privacy flag and
 * listener before the first show, because bindViews copies them into the views once from onCreate.
 * On send the text must be non-empty and pass CharCountWatcher.isMinReached. The text and privacy
 * flag then go to the SelectionCallback, the field is cleared and the dialog dismisses.
 */
package id.dorvetor.tell.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import id.dorvetor.tell.R;
import id.dorvetor.tell.ads.CharCountWatcher;
import id.dorvetor.tell.data.analytics.AppPreferences;
import id.dorvetor.tell.support.dialog.listener.SelectionCallback;
import id.dorvetor.tell.support.view.KivoEditText;
import id.dorvetor.tell.support.view.KivoTextView;

public final class PostStoriesDialog extends AlertDialog implements View.OnClickListener {
    private static final int MODE_EDIT = 20;
    private static final int MODE_SEND = 21;
    public static final PostStoriesDialog.Companion Companion = new PostStoriesDialog.Companion((DefaultConstructorMarker)null);
    private String storiesText = "";
    private SelectionCallback listener;
    /**
     * Set once in a constructor. MODE_EDIT makes the button read the edit string, and any other
     * value gives the send string.
     */
    private final int mode;
    /**
     * Created anew in every bindViews call, so it exists only after onCreate has run.
     */
    private CharCountWatcher editTextManager;
    /**
     * Kept in step with the switch by its change listener and passed to onSelect on send.
     */
    private boolean privatePost;

    private final void bindViews() {
        Switch dialogPostStoriesPrivatePostSwitch = (Switch)findViewById(R.id.dialogPostStoriesPrivatePostSwitch);
        Intrinsics.checkExpressionValueIsNotNull(dialogPostStoriesPrivatePostSwitch, "dialogPostStoriesPrivatePostSwitch");
        // The switch gets its starting state before the change listener is attached at the end of
        // this method.
        dialogPostStoriesPrivatePostSwitch.setChecked(privatePost);
        ((KivoEditText)findViewById(R.id.dialogPostStoriesContentEditText)).setText(storiesText);
        KivoTextView dialogPostStoriesLocationTextView = (KivoTextView)findViewById(R.id.dialogPostStoriesLocationTextView);
        Intrinsics.checkExpressionValueIsNotNull(dialogPostStoriesLocationTextView, "dialogPostStoriesLocationTextView");
        // The location label is read from preferences each time the dialog is created.
        dialogPostStoriesLocationTextView.setText(AppPreferences.accessor.getDistrict());
        ((KivoTextView)findViewById(R.id.dialogPostStoriesSendTextView)).setOnClickListener((View.OnClickListener) this);
        editTextManager = new CharCountWatcher();
        CharCountWatcher manager = this.editTextManager;
        CharCountWatcher textManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editTextManager");
        }

        textManager = manager;
        // The watcher receives the starting text before it is attached to the edit field and the
        // counter view.
        textManager.setText(this.storiesText);
         manager = this.editTextManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editTextManager");
        }

        textManager = manager;
        KivoEditText contentEditText = (KivoEditText)this.findViewById(R.id.dialogPostStoriesContentEditText);
        Intrinsics.checkExpressionValueIsNotNull(contentEditText, "dialogPostStoriesContentEditText");
        EditText editText = (EditText)contentEditText;
        KivoTextView counterTextView = (KivoTextView)this.findViewById(R.id.dialogPostStoriesCounterTextView);
        Intrinsics.checkExpressionValueIsNotNull(counterTextView, "dialogPostStoriesCounterTextView");
        textManager.attachTo(editText, (TextView)counterTextView);
        // Example: new PostStoriesDialog(context, true) stores MODE_EDIT, so this branch labels
        // the button with R.string.edit. The one-argument constructor always takes the else
        // branch.
        if (mode == MODE_EDIT) {
            KivoTextView sendTextView = (KivoTextView)this.findViewById(R.id.dialogPostStoriesSendTextView);
            Intrinsics.checkExpressionValueIsNotNull(sendTextView, "dialogPostStoriesSendTextView");
            sendTextView.setText(this.getContext().getText(R.string.edit));
        } else {
            KivoTextView sendTextView = (KivoTextView)this.findViewById(R.id.dialogPostStoriesSendTextView);
            Intrinsics.checkExpressionValueIsNotNull(sendTextView, "dialogPostStoriesSendTextView");
            sendTextView.setText(this.getContext().getText(R.string.send));
        }

        ((Switch)this.findViewById(R.id.dialogPostStoriesPrivatePostSwitch)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // Writes only the field; the choice reaches the callback when send is tapped.
                privatePost = checked;
            }
        }));
    }

    public final void setListener(@NotNull SelectionCallback listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * Read only by bindViews, so calls after the first show do not change the text field.
     */
    public final void setStoriesText(@NotNull String storiesText) {
        Intrinsics.checkParameterIsNotNull(storiesText, "storiesText");
        this.storiesText = storiesText;
    }

    public final void setPrivatePost(boolean privatePost) {
        this.privatePost = privatePost;
    }

    /**
     * Only the send view is handled; other ids fall through with no effect.
     */
    public void onClick(@NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        if (view.getId() == R.id.dialogPostStoriesSendTextView) {
            KivoEditText contentEditText = (KivoEditText)this.findViewById(R.id.dialogPostStoriesContentEditText);
            Intrinsics.checkExpressionValueIsNotNull(contentEditText, "dialogPostStoriesContentEditText");
            // The case-insensitive compare with "" catches only truly empty text, so
            // whitespace-only text passes on to the length check.
            if (StringsKt.equals(contentEditText.getText().toString(), "", true)) {
                Toast.makeText(this.getContext(), this.getContext().getString(R.string.error_no_story), Toast.LENGTH_SHORT).show();
            } else {
                CharCountWatcher manager = this.editTextManager;
                CharCountWatcher textManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("editTextManager");
                }

                textManager = manager;
                // With a null listener the field is still cleared and the dialog dismissed, so the
                // text is dropped without being reported.
                if (textManager.isMinReached()) {
                    if (this.listener != null) {
                        SelectionCallback callback = this.listener;
                        if (callback != null) {
                            KivoEditText editText = (KivoEditText)this.findViewById(R.id.dialogPostStoriesContentEditText);
                            Intrinsics.checkExpressionValueIsNotNull(editText, "dialogPostStoriesContentEditText");
                            callback.onSelect(editText.getText().toString(), this.privatePost);
                        }
                    }

                    ((KivoEditText)this.findViewById(R.id.dialogPostStoriesContentEditText)).setText("");
                    // Reached only after both checks pass; a failed check leaves the dialog open
                    // and shows a toast.
                    this.dismiss();
                } else {
                    Toast.makeText(this.getContext(), this.getContext().getString(R.string.error_twenty_character), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    protected void onCreate(@Nullable Bundle bundle) {
        // Window setup comes before super.onCreate and setContentView, because requestFeature is
        // only allowed before content is added.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
        }

        Window currentWindow = this.getWindow();
        if (currentWindow != null) {
            // 1: no title bar
            currentWindow.requestFeature(1);
        }

        super.onCreate(bundle);
        this.setContentView(R.layout.dialog_fragment_post_stories);
        currentWindow = this.getWindow();
        if (currentWindow != null) {
            // clears FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the keyboard can show
            currentWindow.clearFlags(131080);
        }

        // Runs last, after the layout is set, so bindViews looks up views of the inflated layout.
        this.bindViews();
    }

    public PostStoriesDialog(@NotNull Context appContext) {
        super(appContext);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        this.mode = MODE_SEND;
    }

    /**
     * With edit true the dialog edits a story and its button reads "Edit".
     */
    public PostStoriesDialog(@NotNull Context appContext, boolean edit) {
        super(appContext);
        this.mode = edit ? MODE_EDIT : MODE_SEND;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
