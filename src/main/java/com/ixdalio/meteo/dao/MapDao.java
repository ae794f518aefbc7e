package com.ixdalio.meteo.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.util.Log;

import com.ixdalio.android.util.DebugUtil;
import com.ixdalio.meteocommon.dao.RadarDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

/**
 * Used to cache maps that have been downloaded.<br>
 * Maps are stored into a cache directory managed by the system.
 */
public class MapDao {
	private static final boolean LOG = false;
	public static final String MAPS_DIRECTORY = "maps";
	
	private static final String PREFIX_MAP = "map_";

	
	private Context context;
	
	public MapDao(Context context) {
		this.context = context;
	}
	
	
	/**
	 * The preferences file is named after the package, so map entries share it with other
	 * settings. Every map key starts with "map_", and deleteMaps relies on that prefix.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Map files live directly under the "maps" cache subdirectory, the one deleteMaps empties. For
	 * example, mapid "3" gives <cacheDir>/maps/3.map.
	 */
	private File getFileForMap(String mapid) {
		return new File(context.getCacheDir(), MAPS_DIRECTORY+"/"+mapid+".map");
	}
	
	public Radar getRadarForMapid(String mapid) {
		Log.d("DEBUGDEV", "MapDao.getRadarForMapid: mapid="+mapid);
		RadarDao radarDao = new RadarDao(context);
		return radarDao.getRadar(getFileForMap(mapid));
		
	}
	
	/**
	 * Must be called off the main thread; the radar is written to the mapid's file.
	 */
	public void saveRadar(String mapid, Radar radar) {
		DebugUtil.assertBackgroundThread();
		RadarDao radarDao = new RadarDao(context);
		radarDao.saveRadar(radar, getFileForMap(mapid));
	}
	
	
	/**
	 * Returns a map for the given mapid. Retrieves it from cache if it exists
	 * @param mapid
	 * @return the map, or null if none is stored for the mapid
	 */
	public RadarVideo getMapByMapid(String mapid) {
		Log.d("DEBUGDEV", "MapDao.getMapByMapid: mapid="+mapid);
		RadarVideo map = null;
		List<RadarVideo> maps = getMaps();
		if (maps != null && maps.size() > 0) {
			// The loop stops at the first entry with a matching mapid. Only that entry gets its
			// radar loaded from the cache file.
			for (int i=0; map == null && i < maps.size(); i++) {
				if (maps.get(i).getMapid().equals(mapid)) {
					map = maps.get(i);
					map.setRadar(getRadarForMapid(mapid));
				}
			}
		}
		
		return map;
	}
	
	
	/**
	 * Returns the list of maps that should be displayed to the user
	 */
	public List<RadarVideo> getMaps() {
		List<RadarVideo> maps = new ArrayList<RadarVideo>();
		Set<String> keys = getPreferences().getAll().keySet();
		for (String key : keys) {
			// map_geonameid and map_updated share the prefix but hold metadata, not maps.
			if (key.startsWith(PREFIX_MAP) && !key.startsWith("map_geonameid") && !key.startsWith("map_updated")) {
				// For example, "map_2" gives "2".
				String mapName = key.substring(PREFIX_MAP.length());
				try {
					// Only keys with a numeric suffix hold a map
					Integer.parseInt(mapName);
					String json = getPreferences().getString(key, null);
					try {
						// A map that fails to parse is logged and skipped, and the rest still
						// load. Order follows the preferences key set, not the key index.
						maps.add(RadarVideo.fromJson(json));
						
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("IDMOBILE", "MapDao.JSONException getting map", e);
					} catch (ParseException e) {
						e.printStackTrace();
						Log.e("IDMOBILE", "MapDao.ParseException getting map", e);
					}
				} catch (NumberFormatException e) {
					// Do nothing, not a map name
				}
			} 
		}
		
		return maps;
	}
	
	public void saveMap(final RadarVideo map) {
		// On the main thread this starts a new thread that calls it again, so the file and
		// preference writes always happen in the background.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			new Thread(new Runnable() {

				public void run() {
					saveMap(map);
					
				}
			}).start();
		} else {
			DebugUtil.assertBackgroundThread();
			String mapid = map.getMapid();
			saveRadar(mapid, map.getRadar());
			String mapName = PREFIX_MAP + mapid;

			Editor editor = getPreferences().edit();
			try {
				// The key is "map_" plus the mapid. getMaps lists it only when the mapid is
				// numeric.
				editor.putString(mapName, map.getJson().toString());
				
				editor.commit();
			} catch (JSONException e) {
				Log.e("IDMOBILE", "MapDao.saveMap: JSONException saving map", e);
			}
		}
	}
	
	/**
	 * Save maps in the SharedPreferences
	 * @param mapsList
	 */
	public void saveMaps(String geonameid, List<RadarVideo> mapsList) {
		DebugUtil.assertBackgroundThread();
		// A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
		// Locale.US keeps the text stable across device locales, and getMapsUpdatedDate parses the
		// same pattern.
		SimpleDateFormat STORE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US );
		Editor editor = getPreferences().edit();
		
		// Save maps: keys are map_0 to map_n
		try {
			for (int i=0; i < mapsList.size(); i++) {
				// Keys use the list index, not the mapid. Keys from an earlier, longer list stay
				// unless they were removed first.
				editor.putString(PREFIX_MAP + i, mapsList.get(i).getJson().toString());
			}
			
			// Save current date
			editor.putString("map_updated", STORE_DATE_FORMAT.format(new Date()));
			
			// Save geonameid to check if the map has been downloaded for the same city
			// (to detect if it changed)
			editor.putString("map_geonameid", geonameid);
		} catch (JSONException e) {
			// A JSONException skips the remaining maps, the date and the geonameid. Entries
			// already put are still committed below.
			Log.e("IDMOBILE", "MapDao.saveMaps: JSONException saving map", e);
			e.printStackTrace();
		}
		
		editor.commit();
	}
	
	
	/**
	 * Delete the maps stored in SharedPreferences and their cached files
	 */
	public void deleteMaps() {
		DebugUtil.assertBackgroundThread();
		Editor editor = getPreferences().edit();
		
		// Remove the map names
		Set<String> keys = getPreferences().getAll().keySet();
		for (String key : keys) {
			if (key.startsWith(PREFIX_MAP)) {
				editor.remove(key);
			}
		}
		
		editor.commit();
		
		// Delete files from cache
		File mapsDir = new File(context.getCacheDir(), MAPS_DIRECTORY);
		if (mapsDir.exists()) {
			File[] files = mapsDir.listFiles();
			for (int i=0; i < files.length; i++) {
				// Only files directly inside the maps directory are deleted. The delete result is
				// not checked.
				files[i].delete();
			}
		}
		
		
	}
	 
	/**
	 * Returns a date representing the last time the maps were updated
	 * @return the date or null if no maps available for the city
	 */
	public Date getMapsUpdatedDate() {
		SimpleDateFormat STORE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US );
		Date date = null;
		String dateStr = getPreferences().getString("map_updated", null);
		if (dateStr == null) {
			return null;
		}
		
		try {
			// An unparseable value is logged and null is returned, the same as when no value is
			// stored.
			date = STORE_DATE_FORMAT.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("IDMOBILE", "MapDao.ParseException parsing date "+dateStr, e);
		}
		return date;
	}
	
	
	/**
	 * Returns the geonameid of the city the maps have been downloaded for,
	 * or null if no maps are available
	 */
	public String getMapsGeonameid() {
		return getPreferences().getString("map_geonameid", null);
	}

}
