/*
 * Fetches the like count through LikeApi as soon as it is constructed, so no separate start call
 * is needed. The outcome is pushed to the TellLoveActivity it was built with. On success the count
 * is set on the activity before addCount(1) is called.
 */
package id.dorvetor.tell.ui.activity.content;

import kotlin.jvm.internal.Intrinsics;

import id.dorvetor.tell.callback.KeyValueCallback;
import id.dorvetor.tell.chat.api.LikeApi;
import id.dorvetor.tell.support.base.ActivityController;
import id.dorvetor.tell.support.base.BaseActivity;
import id.dorvetor.tell.ui.activity.TellLoveActivity;

public final class LovePresenter extends ActivityController {
    private final TellLoveActivity loveActivity;

    public LovePresenter(BaseActivity baseActivity) {
        super(baseActivity);
        // The cast requires the given activity to be a TellLoveActivity; any other type throws
        // ClassCastException here.
        this.loveActivity = (TellLoveActivity) baseActivity;
        fetchLoveCount();
    }

    // Registers for the love count; errors go to the activity, results update it.
    private final void fetchLoveCount() {
        LikeApi.requests.fetchLikes(new KeyValueCallback<Integer>() {
            @Override
            public void onError(int code, String message) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                LovePresenter.this.loveActivity.showErrorDialog(code, message);
            }

            @Override
            public void onSuccess(String message, Integer count) {
                Intrinsics.checkParameterIsNotNull(message, "message");
                LovePresenter.this.loveActivity.setLoveCount(count.intValue());
                LovePresenter.this.addCount(1);
            }
        });
    }
}
