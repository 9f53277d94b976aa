package id.dorvetor.tell.ui.activity.content;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.api.LikeApi;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.ui.activity.TellLoveActivity;

public final class LovePresenter extends ActivityController {
    private final TellLoveActivity activity3;

    public LovePresenter(BaseActivity baseActivity) {
        super(baseActivity);
        // Throws ClassCastException unless the activity is a TellLoveActivity.
        this.activity3 = (TellLoveActivity) baseActivity;
        // Registration starts as soon as the presenter is built.
        showAdIfDue();
    }

    // Registers for the love count; errors go to the activity, results update it.
    private final void showAdIfDue() {
        LikeApi.EventRegistry.fetchLikes(new KeyValueCallback<Integer>() {
            @Override
            public void onError(int i, String str) {
                Intrinsics.checkParameterIsNotNull(str, "message");
                LovePresenter.this.activity3.showErrorDialog(i, str);
            }

            @Override
            public void onSuccess(String str, Integer num) {
                Intrinsics.checkParameterIsNotNull(str, "message");
                // Unboxing throws NullPointerException if the count arrives as null.
                LovePresenter.this.activity3.setLoveCount(num.intValue());
                // Runs only after the count is set on the activity.
                LovePresenter.this.addCount(1);
            }
        });
    }
}
