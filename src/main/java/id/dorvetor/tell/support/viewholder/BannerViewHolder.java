/*
 * Binds a menu model's child list into a ViewPager whose pages are ImageViews built in code. Each
 * bind installs a new adapter, so a recycled row replaces the previous row's pages. A tap turns
 * the banner's id, image and link into a TellPopUpModel and hands it to the callback given at
 * construction.
 */
package id.dorvetor.tell.support.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellPopUpModel;
import id.dorvetor.tell.model2.TellMenuModel;
import id.dorvetor.tell.support.adapter.listener.PageHost;
import id.dorvetor.tell.support.navigation.ResultCallback;

import java.util.List;

/**
 * Menu row with a pager of banners, one page per child of the model. A tap on a banner reports
 * its image and link.
 */
public final class BannerViewHolder extends RecyclerView.ViewHolder {
    private final ResultCallback<TellPopUpModel> viewPagerListener;

    public BannerViewHolder(View view, PageHost listener, ResultCallback<TellPopUpModel> viewPagerListener) {
        super(view);
        this.viewPagerListener = viewPagerListener;
    }

    public final void bindModel(TellMenuModel model) {
        // The adapter reads this list live for its count and its pages. It is never copied.
        final List<TellMenuModel> banners = model.getChildList();
        ViewPager pager = itemView.findViewById(R.id.bannerViewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the ImageView itself, so comparing by identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final TellMenuModel banner = banners.get(position);
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundResource(R.color.list_background);
                // Picasso refuses an empty path, so a banner without an image keeps the background.
                if (banner.getImageUrl() != null && !banner.getImageUrl().isEmpty()) {
                    Picasso.get().load(banner.getImageUrl()).into(image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        // The id is passed as text, followed by the image URL and the link, with
                        // null for the other three arguments.
                        viewPagerListener.onResult(new TellPopUpModel(String.valueOf(banner.getId()), null,
                                banner.getImageUrl(), null, null, banner.getLinkClicked()));
                    }
                });
                // The page is added before it is returned. destroyItem removes this same view, so
                // pages do not pile up in the container.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the ImageView that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
    }
}
