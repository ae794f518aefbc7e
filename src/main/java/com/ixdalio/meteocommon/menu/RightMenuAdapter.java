/*
 * Builds the search side menu as one list. A fixed first row holds a text field and a button, then
 * come the current search results, then the favorites. The lists results and favorites record
 * which rows belong to each group, so either group can be removed and replaced without touching
 * the other or the search row. The button forwards to the BaseActivity. Results arrive through
 * setSearchResult, which also hides the progress dialog. The activity is cast both to
 * DoubleSideMenuActivity and to BaseActivity.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The search menu: a search field and button, the cities found, then the favorites.
 */
public class RightMenuAdapter extends MenuListAdapter implements SearchInterface {

    private final Activity activity;
    private final ResultItem.OnResultSelectedListener listener;
    private final List<MenuListItem> results = new ArrayList<MenuListItem>();
    private final List<MenuListItem> favorites = new ArrayList<MenuListItem>();
    private EditText searchText;

    public RightMenuAdapter(final Activity activity, List<MeteoAddress> addresses, ResultItem.OnResultSelectedListener listener) {
        // The slide holder comes from the activity, so any activity that is not a
        // DoubleSideMenuActivity throws ClassCastException here.
        super(((DoubleSideMenuActivity) activity).getSlideHolder(), true);
        this.activity = activity;
        this.listener = listener;
        insert(new MenuListItem(activity) {
            @Override
            protected View createView(ViewGroup parent) {
                LinearLayout row = new LinearLayout(activity);
                searchText = new EditText(activity);
                searchText.setHint(R.string.search_hint);
                searchText.setSingleLine();
                row.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                Button button = new Button(activity);
                button.setText(R.string.search);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) activity).onClickOnSearchButton(v);
                    }
                });
                row.addView(button);
                return row;
            }
        }, false);
        // Builds the search row's view at once, so searchText is set before getSearchText can be
        // called. Without this, searchText would stay null until the list first drew the row.
        getItem(0).getView(null);
        setFavorites(addresses);
    }

    /** The field's text; when empty, the last search saved (so that it is repeated), if any. */
    @Override
    public String getSearchText() {
        String text = searchText.getText().toString().trim();
        // Example: a field of "  " trims to "", so a saved last search "Bern" is returned. A field
        // of "Zug" returns "Zug" whatever was saved.
        String last = new AddressDao(activity).getLastSearch();
        return text.isEmpty() && last != null ? last : text;
    }

    @Override
    public void setSearchResult(List<MeteoAddress> addresses) {
        // Old result rows are removed first, so each call replaces the results rather than adding
        // to them. An empty list leaves no result rows.
        removeSearchResult();
        for (MeteoAddress address : addresses) {
            results.add(new ResultItem(activity, address, listener));
            // Position results.size() counts the search row as 0, so the first result goes to 1
            // and the second to 2, ahead of the favorites.
            insert(results.size(), results.get(results.size() - 1), false);
        }
        ((BaseActivity) activity).setShowProgressDialog(false);
    }

    @Override
    public void removeSearchResult() {
        for (MenuListItem item : results) {
            remove(item);
        }
        results.clear();
    }

    @Override
    public void setFavorites(List<MeteoAddress> addresses) {
        // Rows are removed from the adapter before the list is cleared, because this list is the
        // only record of which rows are favorites.
        for (MenuListItem item : favorites) {
            remove(item);
        }
        favorites.clear();
        for (MeteoAddress address : addresses) {
            favorites.add(new ResultItem(activity, address, listener));
            // Favorites are inserted without a position, unlike the results, which are given one.
            insert(favorites.get(favorites.size() - 1), false);
        }
    }

    @Override
    public void refreshItems() {
        // Only asks the list to redraw; the rows are not rebuilt.
        notifyDataSetChanged();
    }
}
