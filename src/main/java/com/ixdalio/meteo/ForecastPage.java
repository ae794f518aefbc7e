/*
 * Shows one ForecastView per day, wrapped in a LinearLayout so that every lifecycle callback finds
 * it as child 0. Setters cache the data sets and raise force-refresh flags. onCreateView builds a
 * new view from that cache, and refresh pushes the cache into an existing view, passing each flag
 * along. The flags stay raised until setRefreshDone, so every page refreshed in between sees them.
 * The day 0 page also receives the bulletin, waters, slopes, pollens, pollutants and all media
 * lists.
 */
package com.ixdalio.meteo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.Page;

import java.util.List;

public class ForecastPage extends Page {

	private static final boolean LOG = false;
	
	/**
	 * Read once from resources in the constructor and applied only to day 0 views.
	 */
	private int diapositiveHeightPx = 0;
	
	/**
	 * Must be set before onCreateView or refresh, because both dereference it without a null
	 * check.
	 */
	private Forecasts forecast = null;
	
	/**
	 * Selected hour of the day; refresh divides it by the forecast's cumulation to pick the
	 * period.
	 */
	private int hour = 0;
	
	/**
	 * The unit values are kept only to detect a change and are never passed to the view here.
	 */
	private int temperatureUnit;
	private int speedUnit;
	private int elevationUnit;
	
	private String language;
	
	private List<Water> waters = null;
	
	private List<Slope> slopes = null;
	
	private List<Video> webcams = null;
	
	private List<Video> videos = null;
	
	private List<Video> maps = null;
	
	private List<Video> animations = null;
	
	private Bulletin bulletin = null;
	
	private List<Astronomy> astronomies = null;
	
	private List<ScaleForecast> pollens;
	
	private List<ScaleForecast> pollutants;
	
	/**
	 * Setters OR their force argument into these flags, and unit and language changes set them
	 * directly.
	 */
	private boolean forceRefreshForecast = false;
	private boolean forceRefreshMaps = false;
	private boolean forceRefreshVideos = false;
	private boolean forceRefreshWebcams = false;
	private boolean forceRefreshAnimations = false;
	private boolean forceRefreshWaters = false;
	private boolean forceRefreshSlopes = false;
	private boolean forceRefreshPollens = false;
	private boolean forceRefreshPollutants = false;
	
	private OnActionListener onActionListener = null;
	private ForecastView.OnPeriodChangeListener onPeriodChangeListener = null;
	private MainInformationsView.OnClickListener mainInformationsClickListener = null;
	
	private BaseActivity activity;
	
	public ForecastPage(BaseActivity activity) {
		this.activity = activity;
		diapositiveHeightPx = activity.getResources().getDimensionPixelSize(R.dimen.diapositiveview_height);
	}
	
	public void setForecast(Forecasts forecast) {
		setForecast(forecast, false);
	}
	
	public void setWaters(List<Water> waters) {
		setWaters(waters, false);
	}
	
	public void setSlopes(List<Slope> slopes) {
		setSlopes(slopes, false);
	}
	
	public void setWebcams(List<Video> webcams) {
		setWebcams(webcams, false);
	}
	
	public void setVideos(List<Video> videos) {
		setVideos(videos, false);
	}
	
	public void setMaps(List<Video> maps) {
		setMaps(maps, false);
	}
	
	/**
	 * The argument must not be null. A change raises only five flags, so waters, slopes, pollens
	 * and pollutants keep their current ones.
	 */
	public void setLanguage(String language) {
		if (!language.equals(this.language)) {
			this.language = language;
			forceRefreshForecast = true;
			forceRefreshMaps = true;
			forceRefreshVideos = true;
			forceRefreshWebcams = true;
			forceRefreshAnimations = true;
		}
	}
	
	@Override
	public void showPage(View page, int pageIndex, int dayIndex) {
		// Each lifecycle callback does nothing for a null page or an empty container.
		if (page != null) {
			LinearLayout contentView = (LinearLayout) page;
			if (contentView.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) contentView.getChildAt(0);
				forecastView.resumeAdViews();
			}
		}
	}
	
	@Override
	public void startAnimations(View page, int pageIndex, int dayIndex) {
		if (page != null) {
			LinearLayout contentView = (LinearLayout) page;
			if (contentView.getChildCount() > 0) {
				final ForecastView forecastView = (ForecastView) contentView.getChildAt(0);
				// The flag is read when the runnable runs, 100 ms later, so a setRefreshDone in
				// between makes the animations start with false.
				forecastView.postDelayed(new Runnable() {
					@Override
					public void run() {
						forecastView.startAnimations(forceRefreshForecast);
					}
				}, 100);
			}
		}
	}

	@Override
	public void hidePage(View page, int pageIndex, int dayIndex) {
		if (page != null) {
			LinearLayout contentView = (LinearLayout) page;
			if (contentView.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) contentView.getChildAt(0);
				forecastView.hideDrawings();
			}
		}
	}
	
	@Override
	public void stopAnimations(View page, int pageIndex, int dayIndex) {
		if (page != null) {
			LinearLayout contentView = (LinearLayout) page;
			if (contentView.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) contentView.getChildAt(0);
				forecastView.stopAnimations();
			}
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			int pageIndex, int dayIndex, boolean withSteering) {
		// forecast must already be set, and the new view starts on the currently selected hour and
		// always receives a forced forecast.
		LinearLayout contentView = new LinearLayout(parent.getContext());
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// The top content is just a ForecastView
		ForecastView forecastView = new ForecastView(activity, forecast.getAddress(), dayIndex, hour, forecast.isWinter());
    	forecastView.setSectionListener(sectionListener); /* in hosting class */
    	forecastView.setOnActionListener(onActionListener);
    	forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
    	forecastView.setMainInformationsViewListener(mainInformationsClickListener);
    	
    	// set the forecast
    	forecastView.setForecast(forecast.getDayForecast(dayIndex), true);
    	// set the astronomy
    	if (astronomies != null && astronomies.size() > dayIndex) {
    		// Reached only when the list has more than dayIndex entries, for example at least 6
    		// entries for day 5.
    		forecastView.setAstronomy(astronomies.get(dayIndex));
    	}

    	// Specific info only on the first day
    	if (dayIndex == 0) {
    		forecastView.setDiapositiveHeight(diapositiveHeightPx);
    		forecastView.setBulletin(bulletin);
	    	forecastView.setWaters(waters);
	    	forecastView.setSlopes(slopes);
	    	forecastView.setPollens(pollens);
	    	forecastView.setPollutants(pollutants);
	    	// The media lists are forced here because the view is new; refresh passes the sticky
	    	// flags instead.
	    	forecastView.setWebcams(webcams, true);
	    	forecastView.setAnimations(animations, true);
	    	forecastView.setMaps(maps, true);
	    	forecastView.setVideos(videos, true);
    	}
    	
    	contentView.addView(forecastView);
    	return contentView;
	}

	@Override
	public void onDestroyView(View page, int pageIndex, int dayIndex) {
		if (page != null) {
			LinearLayout contentView = (LinearLayout) page;
			if (contentView.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) contentView.getChildAt(0);
				forecastView.destroy();
			}
		}
	}

	/**
	 * Reuses the existing ForecastView: it reattaches the listeners, updates the hour and pushes
	 * the cached data. When the selected period has no forecast, nothing after the hour update
	 * changes.
	 */
	@Override
	public void refresh(View page, int pageIndex, int dayIndex) {
		if (page != null) {
			LinearLayout pageContent = (LinearLayout) page;
			if (pageContent.getChildCount() > 0) {
		    	ForecastView forecastView = (ForecastView) pageContent.getChildAt(0);
		    	forecastView.setSectionListener(sectionListener); /* in hosting class */
			    forecastView.setOnActionListener(onActionListener);
			    forecastView.setOnPeriodChangeListener(onPeriodChangeListener);
			    forecastView.setMainInformationsViewListener(mainInformationsClickListener);
				
				// Refresh the hour
				int lastHour = forecastView.getHour();
				if (hour != lastHour) {
					forecastView.setHour(hour, true);
				}
				
				int lastCode = forecastView.getCode();
				boolean lastDaylight = forecastView.isDaylight();
				MeteoAddress lastAddress = forecastView.getAddress();
				int cumulation = forecast.getCumulation();
				// Period index; for example, hour 14 with a cumulation of 3 gives period 4.
				int index = hour / cumulation;
		    	PeriodForecast pf = forecast.getDayForecast(dayIndex).getPeriodForecast(index);
		    	if (pf != null) {
		    		int symbol = pf.getSymbol();

					Astronomy a = null;
			    	// set the astronomy
			    	if (astronomies != null && astronomies.size() > dayIndex) {
			    		a = astronomies.get(dayIndex);
			    	}
	    			
		    		// Put not animated the forecast view, if there's no changes on day (or address)
		    		// Need to be before all setXXX calls
		    		boolean daylight = MeteoUtil.isDaylight(index, forecast.getCumulation(), a);
		    		
	    			MeteoAddress newAddress = forecast.getAddress();
	    			// equals is called on the view's current address, so the view must already
	    			// hold one.
	    			boolean addressChanged = !lastAddress.equals(newAddress);
	    			
	    			// Stop animations only if we going to start them again (else, alerts will be loading again)
	    			boolean symbolOrDaylightChanged = lastCode != symbol || lastDaylight != daylight;
	    			boolean restart = false;
	    			// Animations are stopped only when the view is animated and the symbol,
	    			// daylight or address changed. In every other case running animations
	    			// continue through the updates below.
	    			if (forecastView.isAnimated() && (symbolOrDaylightChanged || addressChanged)) {
	    				// If the view is animated and between two viewing, we stop and restart all animations
	    				stopAnimations(page, pageIndex, dayIndex);
	    				restart = true;
	    			}
	    			
					// But still set forecast to be able to show the change
		    		forecastView.setAlerts(null);
					// The forecast is pushed even while animations keep running, and the sticky
					// flag carries unit or language changes to the view.
					forecastView.setForecast(forecast.getDayForecast(dayIndex), forceRefreshForecast);

					// setting astronomy as before
					forecastView.setAstronomy(a);
					
					// specific info only on the first day
	    			if (dayIndex == 0) {
		    			// Only day 0 applies a new address in refresh, but a changed address still
		    			// restarts animations on every day.
		    			if (addressChanged) {
		    				forecastView.setAddress(newAddress);
		    				// Close extra when the address change
		    				forecastView.hideExtraLayout(true);
	    				}
		    			// the bulletin can change
		    			forecastView.setBulletin(bulletin);
			    		// Each section gets its own flag, so a temperature unit change, for
			    		// example, forces waters but not slopes.
			    		forecastView.setWaters(waters, forceRefreshWaters);
			    		forecastView.setSlopes(slopes, forceRefreshSlopes);
			    		forecastView.setWebcams(webcams, forceRefreshWebcams);
			    		forecastView.setAnimations(animations, forceRefreshAnimations);
			    		forecastView.setMaps(maps, forceRefreshMaps);
			    		forecastView.setVideos(videos, forceRefreshVideos);
	    				forecastView.setPollens(pollens, forceRefreshPollens);
	    				forecastView.setPollutants(pollutants, forceRefreshPollutants);
	    			}
					// Restarts only what was stopped above, after all data is in place, so the
					// animations use the new symbol, daylight and address.
					if (restart) {
						startAnimations(page, pageIndex, dayIndex);
					}
		    	}	    			
			}
		}
	}
	
	@Override
	public void closeSection(View page, int pageIndex, int dayIndex, int index) {
		if (page != null) {
			LinearLayout pageContent = (LinearLayout) page;
			if (pageContent.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) pageContent.getChildAt(0);
				forecastView.closeSection(index);
			}
		}
	}

	@Override
	public void openSection(View page, int pageIndex, int dayIndex, int index) {
		if (page != null) {
			LinearLayout pageContent = (LinearLayout) page;
			if (pageContent.getChildCount() > 0) {
				ForecastView forecastView = (ForecastView) pageContent.getChildAt(0);
				forecastView.openSection(index);
			}
		}
	}
	
	/**
	 * force is OR-ed in, so a later call with false cannot cancel a pending forced refresh.
	 */
	public void setAnimations(List<Video> animations, boolean force) {
		this.animations = animations;
		forceRefreshAnimations |= force;
	}

	public void setAstronomies(List<Astronomy> astronomies) {
		this.astronomies = astronomies;
	}
	
	public void setBulletin(Bulletin bulletin) {
		this.bulletin = bulletin;
	}

	public void setElevationUnit(int elevationUnit) {
		if (this.elevationUnit != elevationUnit) {
			this.elevationUnit = elevationUnit;
			forceRefreshForecast = true;
		}
	}

	/**
	 * Leaves astronomies untouched; the three-argument overload replaces both.
	 */
	public void setForecast(Forecasts forecast, boolean force) {
		this.forecast = forecast;
		forceRefreshForecast |= force;
	}

	public void setForecast(Forecasts forecast, boolean force, List<Astronomy> astronomies) {
		this.forecast = forecast;
		this.astronomies = astronomies;
		forceRefreshForecast |= force;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMainInformationsClickListener(MainInformationsView.OnClickListener mainInformationsClickListener) {
		this.mainInformationsClickListener = mainInformationsClickListener;
	}
	
	public void setMaps(List<Video> maps, boolean force) {
		this.maps = maps;
		forceRefreshMaps |= force;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public void setOnPeriodChangeListener(ForecastView.OnPeriodChangeListener onPeriodChangeListener) {
		this.onPeriodChangeListener = onPeriodChangeListener;
	}

	/**
	 * Unlike the two-argument overload, this one leaves forceRefreshPollens as it is.
	 */
	public void setPollens(List<ScaleForecast> pollens) {
		this.pollens = pollens;
	}

	public void setPollens(List<ScaleForecast> pollens, boolean force) {
		this.pollens = pollens;
		forceRefreshPollens |= force;
	}

	public void setPollutants(List<ScaleForecast> pollutants) {
		this.pollutants = pollutants;
	}
	
	public void setPollutants(List<ScaleForecast> pollutants, boolean force) {
		this.pollutants = pollutants;
		forceRefreshPollutants |= force;
	}

	/**
	 * Clears all nine flags at once, so later refreshes pass false until a setter or a unit or
	 * language change raises them again.
	 */
	@Override
	public void setRefreshDone() {
		forceRefreshForecast = false;
		forceRefreshMaps = false;
		forceRefreshVideos = false;
		forceRefreshWebcams = false;
		forceRefreshAnimations = false;
		forceRefreshSlopes = false;
		forceRefreshWaters = false;
		forceRefreshPollens = false;
		forceRefreshPollutants = false;
	}

	public void setSlopes(List<Slope> slopes, boolean force) {
		this.slopes = slopes;
		forceRefreshSlopes |= force;
	}

	public void setSpeedUnit(int speedUnit) {
		if (this.speedUnit != speedUnit) {
			this.speedUnit = speedUnit;
			forceRefreshForecast = true;
		}
	}

	/**
	 * Temperature affects both forecast and water values, so both are forced; speed and elevation
	 * changes force only the forecast.
	 */
	public void setTemperatureUnit(int temperatureUnit) {
		if (this.temperatureUnit != temperatureUnit) {
			this.temperatureUnit = temperatureUnit;
			forceRefreshForecast = true;
			forceRefreshWaters = true;
		}
	}

	public void setVideos(List<Video> videos, boolean force) {
		this.videos = videos;
		forceRefreshVideos |= force;
	}

	public void setWaters(List<Water> waters, boolean force) {
		this.waters = waters;
		forceRefreshWaters |= force;
	}

	public void setWebcams(List<Video> webcams, boolean force) {
		this.webcams = webcams;
		forceRefreshWebcams |= force;
	}
}
