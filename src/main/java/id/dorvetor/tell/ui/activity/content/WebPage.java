/*
 * A StoryListPresenter that differs from its parent only by returning story type 4.
 */
package id.dorvetor.tell.ui.activity.content;

import id.dorvetor.tell.support.base.BaseActivity;

public final class WebPage extends StoryListPresenter {
    public WebPage(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public int getStoryType() {
        return 4;
    }
}
