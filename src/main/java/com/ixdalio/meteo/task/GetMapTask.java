/*
 * Downloads one map by id on a background thread, reads the server's JSON response as a stream,
 * and reports the result to a TaskListener. doInBackground calls loadMap, which fills the shared
 * map field, stamps it with the id and the current date and, when it carries radar data, caches it
 * through MapDao. It then calls publishProgress so that onProgressUpdate, on the UI thread,
 * reports success with the map or failure with code 0. Cancellation goes through onCancelled
 * instead.
 */
package com.ixdalio.meteo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GetMapTask extends AsyncTask<Object, Object, Object> {
	private static final boolean LOG = false;
	
	private Context context;
	private String mapid;
	private TaskListener listener;
	/**
	 * Written by loadMap on the background thread and read by onProgressUpdate; it stays null when
	 * the download or parsing fails, and that null is what leads to onFailed.
	 */
	private RadarVideo map = null;
	
	public GetMapTask(Context context, String mapid, TaskListener listener) {
		this.context = context;
		this.mapid = mapid;
		this.listener = listener;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		if (isCancelled()) {
			return null;
		}
		
		try {
			loadMap();
		} catch (IOException e) {
			Log.e("IDMOBILE", "GetMapTask.doInBackground: IOException loading map", e);
		} catch (ParseException e) {
			Log.e("IDMOBILE", "GetMapTask.doInBackground: ParseException loading map", e);
		}
		// Progress is published even after a caught exception so the listener always gets a
		// callback; a failed load leaves map null and becomes onFailed(0).
		publishProgress();
		return null;
	}
	
	private void loadMap() throws IOException, ParseException {
		// getProxyMapUrl returns null when the URI cannot be built; what happens then depends on
		// NetworkUtil.
		InputStream is = NetworkUtil.getInputStreamForUrl(getProxyMapUrl(context, mapid));
		JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
		try {
		// The response is expected to be an object with success, error (a string or null) and
		// content; only content.map becomes a map, and any other key is logged and skipped.
		jsonReader.beginObject();
	    while (jsonReader.hasNext()) {
	      String name = jsonReader.nextName();
	      if (name.equals("success")) {
	        jsonReader.nextBoolean();
	      } else if (name.equals("error")) {
	        if (jsonReader.peek() == JsonToken.NULL) {
	          jsonReader.nextNull();
	        } else {
	          jsonReader.nextString();
	        }
	      } else if (name.equals("content")) {
	    	  jsonReader.beginObject();
	    	  while (jsonReader.hasNext()) {
	    		  String contentName = jsonReader.nextName();
			      if (contentName.equals("map")) {
			    	  jsonReader.beginObject();
			    	  // The begin and end calls around this consume the braces of the map object,
			    	  // so the reader only has to read its fields.
			    	  map = Radar.getMapFromJsonReader(context, jsonReader, mapid);
			    	  jsonReader.endObject();
			      } else {
			    	  Log.w("IDMOBILE", "GetMapTask.loadMap: unsupported json property, name="+contentName);
			          jsonReader.skipValue();
				  }
	    	  }
			  jsonReader.endObject();
	      } else {
	    	  Log.w("IDMOBILE", "GetMapTask.loadMap: unsupported json property, name="+name);
	          jsonReader.skipValue();
	      }
	    }
	    jsonReader.endObject();
		} finally {
			// Closing the reader closes the connection's stream too.
			jsonReader.close();
		}
	    
	    // Set the mapid and the load date
	    if (map != null) {
	    	map.setMapid(mapid);
	    	map.setDate(new Date());
	    	// Only maps with radar data are cached; since this runs off the main thread, saveMap
	    	// writes the radar file and the JSON entry right away instead of starting a new
	    	// thread.
	    	if (map.getRadar() != null) {
	    		map.getRadar().setLoadDate(Calendar.getInstance());
	    		
				// Cache the map
	    		new MapDao(context).saveMap(map);
	        }
	    }
		    
	}
	
	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		// A task cancelled after publishing gives no success or failure callback, because
		// onCancelled covers that case.
		if (!isCancelled()) {
			if (map == null) {
				listener.onFailed(0);
			} else {
				listener.onSucceed(map);
			}
		}
	}
	
	/**
	 * Returns the url used to perform the request
	 * @param context
	 * @param mapid
	 * @return the url, or null if it could not be built
	 */
	public static String getProxyMapUrl(Context context, String mapid) {
		// For mapid 42 the query starts with cmd=map&id=42& and is followed by the checksum, app
		// version and language parameters.
		URI uri = MeteoUtil.getMeteoURI("cmd=map&id="+mapid+"&"+MeteoUtil.getChecksumAppVersionLangParams(context, MeteoUtil.getLanguage(context)));
		if (uri == null) {
			return null;
		}
		
		return uri.toASCIIString();
	}
	
	public String getMapid() {
		return mapid;
	}
	
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
}
