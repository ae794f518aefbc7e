package com.ixdalio.android.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixdalio.android.DoubleSlideHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a side menu. Rows are inserted and removed in place; the animate flags are taken
 * for the plain change.
 */
public class MenuListAdapter extends BaseAdapter {

    protected List<MenuListItem> items = new ArrayList<MenuListItem>();
    private DoubleSlideHolder slideHolder;
    private boolean closeOnClick;

    /**
     * closeOnClick: a tap on a row closes the menu after the row's action.
     */
    public MenuListAdapter(DoubleSlideHolder slideHolder, boolean closeOnClick) {
        this.slideHolder = slideHolder;
        this.closeOnClick = closeOnClick;
    }

    public DoubleSlideHolder getSlideHolder() {
        return slideHolder;
    }

    public void insert(MenuListItem item, boolean animate) {
        insert(items.size(), item, animate);
    }

    public void insert(int position, MenuListItem item, boolean animate) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void insert(MenuListItem item, int position, boolean animate) {
        insert(position, item, animate);
    }

    public void remove(MenuListItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void remove(int position, boolean animate) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /** -1 when the item is not in the menu. */
    public int getPosition(MenuListItem item) {
        return items.indexOf(item);
    }

    public void onItemClick(int position) {
        items.get(position).onClick();
        if (closeOnClick) {
            slideHolder.close();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows keep their own views, so the list must not recycle them. */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(parent);
    }
}
