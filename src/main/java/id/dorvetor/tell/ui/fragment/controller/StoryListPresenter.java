/*
 * Ties a fragment to BaseStoryController and adds only the fixed story type value 6, which it
 * reports.
 */
package id.dorvetor.tell.ui.fragment.controller;

import id.dorvetor.tell.support.base.BaseFragment;

public final class StoryListPresenter extends BaseStoryController {
    public StoryListPresenter(BaseFragment fragment) {
        super(fragment);
    }

    // List type handled by this presenter
    @Override
    public int storyType() {
        return 6;
    }
}
