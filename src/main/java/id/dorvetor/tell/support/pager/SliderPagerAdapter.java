package id.dorvetor.tell.support.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import id.dorvetor.tell.model2.TellSwitchItem;
import id.dorvetor.tell.ui.fragment.StoriesLineFragment;

import java.util.List;

/**
 * One story list page per tab. Each page gets the tab's item type as its "data" argument, which
 * picks the stories it lists.
 */
public final class SliderPagerAdapter extends FragmentPagerAdapter {
    private final List<TellSwitchItem> tabs;

    public SliderPagerAdapter(FragmentManager fragmentManager, List<TellSwitchItem> tabs) {
        super(fragmentManager);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        StoriesLineFragment page = new StoriesLineFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("data", tabs.get(position).getItemType());
        page.setArguments(arguments);
        return page;
    }
}
