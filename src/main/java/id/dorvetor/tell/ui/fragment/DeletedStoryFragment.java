package id.dorvetor.tell.ui.fragment;

import android.view.View;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellStoryModel;
import id.dorvetor.tell.support.base.BaseFragment;
import id.dorvetor.tell.support.base.Presenter;
import id.dorvetor.tell.support.view.KivoTextView;
import id.dorvetor.tell.ui.fragment.controller.DeleteController;

import java.util.HashMap;

/**
 * Fragment showing a message for a deleted story.
 */
public final class DeletedStoryFragment extends BaseFragment {
    /**
     * Show story at Deleted Layout Notification
     *
     * @param storyTitle Title of the story
     * @param storyMessage Story message
     * @param model Story model
     * @param placeAndTime Place and time
     */
    public final void showDeletedStory(final String storyTitle,
                                       final String storyMessage,
                                       final TellStoryModel model,
                                       final String placeAndTime) {
        // All four arguments go through checkParameterIsNotNull before any view is touched, so nothing is updated
        // unless every argument passes.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(storyTitle, "title");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(storyMessage, "message");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(placeAndTime, "time");
        // These views are looked up through getFragmentView() on each call, not through
        // findViewCached.
        KivoTextView deletedTitleTextView = (KivoTextView) getFragmentView().findViewById(R.id.deletedTitleTextView);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(deletedTitleTextView, "fragmentView.deletedTitleTextView");
        deletedTitleTextView.setText(storyTitle);
        KivoTextView deletedDescriptionTextView = (KivoTextView) getFragmentView().findViewById(R.id.deletedDescriptionTextView);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(deletedDescriptionTextView, "fragmentView.deletedDescriptionTextView");
        deletedDescriptionTextView.setText(storyMessage);
        KivoTextView deletedPlaceAndTimeTextView = (KivoTextView) getFragmentView().findViewById(R.id.deletedPlaceAndTimeTextView);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(deletedPlaceAndTimeTextView, "fragmentView.deletedPlaceAndTimeTextView");
        deletedPlaceAndTimeTextView.setText(placeAndTime);
        // The story body comes from model.getPost(). storyMessage fills the description view, not
        // this one.
        KivoTextView deletedStoryTextView = (KivoTextView) getFragmentView().findViewById(R.id.deletedStoryTextView);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(deletedStoryTextView, "fragmentView.deletedStoryTextView");
        deletedStoryTextView.setText(model.getPost());
    }

    @Override
    protected Presenter createPresenter() {
        return new DeleteController(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delete;
    }
    /**
     * View cache keyed by view id. It is created on the first lookup and emptied by clearViews.
     */
    private HashMap viewCache;

    @Override
    public void clearViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(viewId);
        // A null result is stored too, but get then returns null again, so a missing view is
        // searched for on every call.
        if (view == null) {
            // When getView() returns null, nothing is cached and null is returned, so a later call tries
            // again.
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView(), so later findViewCached calls look views up again instead of
        // returning earlier ones.
        clearViews();
    }
}
