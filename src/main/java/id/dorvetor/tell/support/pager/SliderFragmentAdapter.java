package id.dorvetor.tell.support.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import id.dorvetor.tell.support.pager.listener.SliderNextListener;

import java.util.ArrayList;

/**
 * One intro page per text. Only the last page gets the listener, so its next button ends the
 * intro.
 */
public final class SliderFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<String> slides;
    private SliderNextListener listener;

    public SliderFragmentAdapter(FragmentManager fragmentManager, ArrayList<String> slides) {
        super(fragmentManager);
        this.slides = slides;
    }

    /**
     * Pages read the listener when they are created, so set it before the adapter reaches the
     * pager.
     */
    public final void setListener(SliderNextListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Fragment getItem(int position) {
        SliderPageFragment page = new SliderPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("data", slides.get(position));
        page.setArguments(arguments);
        if (position == slides.size() - 1) {
            page.setListener(listener);
        }
        return page;
    }
}
