/*
 * Shows the given favorites as a plain list of "city (country)" names. On a tap, the dialog closes
 * itself and tells the BaseActivity to switch to the chosen city. Names are built in the order of
 * the addresses, so the tapped position indexes straight into the address list.
 */
package com.ixdalio.meteocommon.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite cities in a dialog (tablets); choosing one switches to it.
 */
public class FavoritesDialog extends Dialog {

    public FavoritesDialog(final Activity activity, final List<MeteoAddress> addresses) {
        super(activity);
        setTitle(R.string.favorites);
        ListView list = new ListView(activity);
        List<String> names = new ArrayList<String>();
        for (MeteoAddress address : addresses) {
            names.add(address.getCity() + " (" + address.getCountryISO2() + ")");
        }
        // Row i shows addresses.get(i), so the address list must keep its order while the dialog
        // is open.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before onAddressChanged runs. The activity must be a
                // BaseActivity, or the cast throws on the first tap.
                dismiss();
                ((BaseActivity) activity).onAddressChanged(addresses.get(position));
            }
        });
        setContentView(list);
    }
}
