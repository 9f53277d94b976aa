/*
 * A StoryListPresenter that differs from its parent only by returning story type 5.
 */
package id.dorvetor.tell.ui.activity.content;

import id.dorvetor.tell.support.base.BaseActivity;

public final class LovePage extends StoryListPresenter {
    public LovePage(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public int getStoryType() {
        return 5;
    }
}
