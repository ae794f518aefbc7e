/*
 * Shows a full-screen, title-less help list that pairs each icon in a fixed table with its
 * caption. onCreate inflates the layout and gives the list an inner adapter. The adapter reads the
 * static table by position for every row and turns off row selection. The close handler just
 * finishes the activity.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class HelpActivity extends Activity {

	/**
	 * Array order is display order. Each entry pairs a drawable resource ID with a string resource
	 * ID, and getCount and getView index this array directly, so adding a row needs only a new
	 * entry here.
	 */
	private static final Item[] ITEMS = {
		// Alert
		new Item(R.drawable.ic_help_orange_alert, R.string.information),
		new Item(R.drawable.ic_help_red_alert, R.string.alert),
		// Forecast details
		new Item(R.drawable.ico_details_temp_min, R.string.min_temperature),
		new Item(R.drawable.ico_details_temp_ressentie, R.string.feel_temperature),
		new Item(R.drawable.ico_details_temp_max, R.string.max_temperature),
		new Item(R.drawable.ico_details_wind_direction, R.string.wind_direction),
		new Item(R.drawable.ico_details_wind_force, R.string.wind_speed),
		new Item(R.drawable.ico_details_wind_rafale, R.string.wind_gusts),
		new Item(R.drawable.ico_details_limit_zero, R.string.limit_zero),
		new Item(R.drawable.ico_details_limit_snow, R.string.limit_snow),
		new Item(R.drawable.ico_details_limit_fog, R.string.limit_fog),
		new Item(R.drawable.ico_details_rain_risk, R.string.prob_rain),
		new Item(R.drawable.ico_details_pluviometry, R.string.rain_quantity),
		new Item(R.drawable.ico_details_humidity, com.ixdalio.meteocommon.R.string.humidity),
		new Item(R.drawable.ico_details_fiabilite, R.string.fiabilite),
		new Item(R.drawable.ico_details_pression_atmo, com.ixdalio.meteocommon.R.string.pressure),
		// Sun and moon details
		new Item(R.drawable.ico_detailstab_matin, R.string.sunrise),
		new Item(R.drawable.ico_detailstab_aprem, R.string.sunset),
		new Item(R.drawable.ico_detailstab_soir, R.string.moonrise),
		new Item(R.drawable.ico_detailstab_nuit, R.string.moonset),
	// Water temperature
		new Item(com.ixdalio.meteocommon.R.drawable.ico_water_lake, R.string.water_lake),
		new Item(com.ixdalio.meteocommon.R.drawable.ico_water_river, R.string.water_river),
		new Item(com.ixdalio.meteocommon.R.drawable.ico_water_swim_pool, R.string.water_pool),
	// Winter sports
		new Item(com.ixdalio.meteocommon.R.drawable.ic_ski, R.string.help_ski),
		new Item(com.ixdalio.meteocommon.R.drawable.ic_crosscountryski, R.string.help_crosscountry),
		new Item(com.ixdalio.meteocommon.R.drawable.ic_sledge, R.string.help_toboggan),
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this comes
		// before setContentView; requesting a feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		((ListView) findViewById(R.id.list)).setAdapter(new HelpAdapter());
	}

	/**
	 * Has the public, single-View signature that a layout onClick attribute needs, and only
	 * finishes the activity.
	 */
	public void onClickOnClose(View view) {
		finish();
	}

	/**
	 * Both resource IDs are set once in the constructor and read directly by the adapter, which
	 * works because both classes are nested in the same outer class.
	 */
	private static class Item {
		private int drawable;
		private int text;
		public Item(int drawable, int text) {
			super();
			this.drawable = drawable;
			this.text = text;
		}
	}

	/**
	 * Rows are informational only: both enabling methods return false, so no row reacts to taps or
	 * shows a selection highlight.
	 */
	private class HelpAdapter extends BaseAdapter {
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public int getCount() {
			return ITEMS.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Item, and getItemId likewise returns the
			// position.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused with its old content, and only its icon and text are
			// rewritten, so every row must set both to avoid showing stale content.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_help_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.icon)).setBackgroundResource(ITEMS[position].drawable);
			((TextView) convertView.findViewById(R.id.text)).setText(ITEMS[position].text);
			return convertView;
		}
	}
}
