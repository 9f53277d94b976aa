/*
 * Renders a menu list whose row kinds come from each TellMenuModel's getType value. Type 1 is a
 * MenuItemViewHolder, 2 a BannerViewHolder, 3 a ThreeMenuViewHolder, 4 a LocationViewHolder, and
 * any other value a PlaceholderViewHolder. onCreateViewHolder inflates the layout for the type and
 * passes the PageHost and banner callback to the holders that take them. onBindViewHolder then
 * feeds the item at that position to its holder.
 */
package id.dorvetor.tell.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import id.dorvetor.tell.R;
import id.dorvetor.tell.model.TellPopUpModel;
import id.dorvetor.tell.model2.TellMenuModel;
import id.dorvetor.tell.support.navigation.ResultCallback;
import id.dorvetor.tell.support.adapter.listener.PageHost;
import id.dorvetor.tell.support.viewholder.BannerViewHolder;
import id.dorvetor.tell.support.viewholder.LocationViewHolder;
import id.dorvetor.tell.support.viewholder.MenuItemViewHolder;
import id.dorvetor.tell.support.viewholder.PlaceholderViewHolder;
import id.dorvetor.tell.support.viewholder.ThreeMenuViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final List<TellMenuModel> menuItems;
    /**
     * Passed to the banner, three-menu and location holders when they are created.
     */
    private final PageHost listener;
    /**
     * Only the banner holder receives this callback.
     */
    private final ResultCallback<TellPopUpModel> viewPagerListener;

    public MenuAdapter(@NotNull List<TellMenuModel> menuList, @NotNull PageHost listenerItem,
                       @NotNull ResultCallback<TellPopUpModel> viewPagerListenerItem) {
        menuItems = menuList;
        listener = listenerItem;
        viewPagerListener = viewPagerListenerItem;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data, so the model decides the layout; values 1 to 4
        // have layouts of their own.
        return menuItems.get(position).getType();
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View menu = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_text_menu, parent, false);
                return new MenuItemViewHolder(menu);
            case 2:
                View externalMenu = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_menu_view_pager,
                    parent, false);
                return new BannerViewHolder(externalMenu, listener, viewPagerListener);
            case 3:
                View places = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_three_menu, parent, false);
                return new ThreeMenuViewHolder(places, listener);
            case 4:
                View location = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_location_header,
                    parent, false);
                return new LocationViewHolder(location, listener);
            // Any type outside 1 to 4 lands here, so an unexpected model type still produces a
            // row.
            default:
                View nullable = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_nullable, parent, false);
                return new PlaceholderViewHolder(nullable);
        }
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The location row binds without its menu item, and placeholder rows are not bound at all.
        if (holder instanceof LocationViewHolder) {
            ((LocationViewHolder) holder).bindLocationText();
        } else if (holder instanceof MenuItemViewHolder) {
            ((MenuItemViewHolder) holder).bind(menuItems.get(position));
        } else if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bindModel(menuItems.get(position));
        } else if (holder instanceof ThreeMenuViewHolder) {
            ((ThreeMenuViewHolder) holder).bindMenu(menuItems.get(position));
        }
    }
}
