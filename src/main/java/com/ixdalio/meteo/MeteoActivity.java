/*
 * Acts as the launch screen: it shows a splash and resolves whether the user has paid. It then
 * leads through consent, the privacy screen or a start-up interstitial before handing off to the
 * main screen. Every path ends in startMeteo, which checks isFinishing so that only the first
 * caller opens the next activity. A five-second timer and the interstitialCanceled flag limit how
 * long the interstitial may hold up start-up. The lifecycle methods pause, resume or release the
 * ad and the popup loader.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.Popup;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.ConsentHelper;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.util.AdUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeteoActivity extends Activity {

	private PrivacyDao privacyDao;
	private PopupManager popupManager;

	/**
	 * Created only when an interstitial is attempted. It fires startMeteo after five seconds, and
	 * onPause, startMeteo and a loaded ad each cancel it.
	 */
	private Timer waitTimer;
	// Set once the interstitial should no longer be waited for
	private boolean interstitialCanceled = false;

	private InterstitialAd interstitialAd;

	/**
	 * Set once in onCreate; when true, every consent and ad step is skipped.
	 */
	private boolean hasPaid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These static flags are shared with the ad library: test ads are forced off on each
		// launch, and logging is switched on only for devices that AppUtil recognises.
		AdFactory.TEST_ADS = false;
		if (AppUtil.isIdmobileDevice(this)) {
			AdFactory.LOG = true;
			PopupManager.LOG_POPUPS = true;
		}

		// The fullscreen flag is OR-ed into the existing window flags, so flags that are already
		// set stay in place.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		getWindow().setWindowAnimations(0);

		// Set locale
		AppUtil.setLocale(this, MeteoUtil.getLanguage(this));

		setupSplashscreen();

		privacyDao = new PrivacyDao(this);

		// A non-null Config.FORCE_PAID overrides the stored purchase state in either direction;
		// when it is null, the value saved by AdDao decides.
		if (com.ixdalio.meteocommon.Config.FORCE_PAID == null) {
			hasPaid = new AdDao(this).getPaid();
		} else {
			hasPaid = com.ixdalio.meteocommon.Config.FORCE_PAID.booleanValue();
		}
		if (!hasPaid) {
			Runnable privacyPopupRunnable = new Runnable() {
				@Override
				public void run() {
					setupPrivacyScreen();
				}
			};

			Runnable startRunnable = new Runnable() {
				@Override
				public void run() {
					showPrivacyScreenOrStartMainActivity();
				}
			};

			// ConsentHelper picks one of its two callbacks: one shows the privacy screen, and the
			// other continues with the normal privacy check and start.
			ConsentHelper consentHelper = new ConsentHelper(this, privacyPopupRunnable, startRunnable);
			consentHelper.checkConsent();
		} else {
			showPrivacyScreenOrStartMainActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (interstitialAd != null) {
			interstitialAd.resume();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the wait timer and marks the interstitial as no longer awaited.
		// The timer is not rescheduled on resume, so start-up after returning depends on the popup
		// and ad callbacks.
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		interstitialCanceled = true;
		if (interstitialAd != null) {
			interstitialAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (popupManager != null) {
			popupManager.abort();
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	private void showPrivacyScreenOrStartMainActivity() {
		// A fresh PrivacyDao replaces the one made in onCreate, and startMeteo and the dialogs
		// later read this instance.
		privacyDao = new PrivacyDao(this);
		if (privacyDao.getAcceptPrivacy()) {
			Boolean useIdentifiers = privacyDao.getUseIdentifiers();
			if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.onCreate: useIdentifier=" + useIdentifiers);
			// When no identifier choice is stored yet, the older opt-out flag is carried over:
			// optOut false gives true for both identifiers and location, and optOut true gives
			// false for both.
			if (useIdentifiers == null) {
				boolean optOut = privacyDao.getOptOut();
				if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.onCreate: optOut=" + optOut);
				privacyDao.setUseIdentifiers(!optOut);
				privacyDao.setUseLocation(!optOut);
			}
			if (hasPaid) {
				startMeteo();
			} else {
				setupInterstitialOrStartMainActivity();
			}
		} else {
			setupPrivacyScreen();
		}
	}

	private void setupSplashscreen() {
		if (!getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.splashscreen);
	}

	/**
	 * Falls back to startMeteo whenever there is nothing to show: a paid user, a null or empty ad
	 * cascade, or a first network that is null or NONE.
	 */
	private void setupInterstitialOrStartMainActivity() {
		if (hasPaid) {
			startMeteo();
			return;
		}
		AdDao adDao = new AdDao(getApplicationContext());
		List<AdNetwork> adNetworks = adDao.getAdCascade(2);
		if (adNetworks == null || adNetworks.size() == 0 || adNetworks.get(0) == null || adNetworks.get(0) == AdNetwork.NONE) {
			startMeteo();
			return;
		}

		// A second call while a popup manager exists returns without starting anything, so only
		// one load and one timer are active at a time.
		if (popupManager != null) {
			return;
		}

		// Give up waiting for the interstitial after 5 seconds
		waitTimer = new Timer();
		// Runs on the timer's thread, so the flag is set there and startMeteo is posted to the UI
		// thread. If the app has already started, startMeteo's isFinishing check makes this do
		// nothing.
		waitTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				interstitialCanceled = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startMeteo();
					}
				});
			}
		}, 5000L);

		String lang = MeteoUtil.getLanguage(getApplicationContext());

		AddressDao addressDao = new AddressDao(getApplicationContext());
		// The ad location comes from the stored current city via AdDao. It is final so that the ad
		// callback below can capture it.
		final Location location = adDao.getLocationForAd(addressDao.getCurrentCity());

		popupManager = new PopupManager(this, 0, lang, false);
		boolean loadingPopup = popupManager.load(false, new TaskListener() {
			@Override
			public void onSucceed(Object result) {
				// Counts this launch, then asks the manager for the start popup for that count. An
				// interstitial loads only when a popup exists, its type is 1 and the manager
				// agrees it should show; otherwise the app starts at once.
				int popupCount = popupManager.incrementPopupCount(1);
				final Popup popup = popupManager.getStartPopup(popupCount);
				boolean shouldPopup = popupManager.shouldPopupAtStart(popup, popupCount);
				if (popup != null && popup.getType() == 1 && shouldPopup) {
					interstitialAd = AdUtil.getInterstitialAndLoad(MeteoActivity.this, location, new AdListener() {
						@Override
						public void onAdLoaded(Ad ad) {
							// Too late: the wait already started the app.
							if (isFinishing()) {
								return;
							}
							// Records the show time before displaying the ad, then stops the timer
							// so it cannot start the app over the ad, and blanks the content
							// behind it. The app later starts from onAdEnded or onAdSkipped.
							popupManager.updateLastPopupTime(1);
							interstitialAd.show();
							if (!interstitialCanceled && waitTimer != null) {
								waitTimer.cancel();
							}

							setupCompliantScreen();
						}
						@Override
						public void onAdFailedToLoad(int error, String message) {
							startMeteo();
						}
						@Override
						public void onAdSkipped(Ad ad) {
							startMeteo();
						}
						@Override
						public void onAdEnded(Ad ad) {
							startMeteo();
						}
					});
				} else {
					startMeteo();
				}
			}
			@Override
			public void onCancelled() {
				startMeteo();
			}
			@Override
			public void onFailed(Object result) {
				startMeteo();
			}
		});

		// When load reports that nothing is loading, the app starts now instead of waiting on the
		// listener or the timer.
		if (!loadingPopup) {
			startMeteo();
		}
	}

	private void setupCompliantScreen() {
		if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.setupCompliantScreen");
		// Replaces the splash with an empty view while the interstitial covers the screen.
		setContentView(new View(this));
	}

	private void setupPrivacyScreen() {
		if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.setupPrivacyScreen: SDK_INT=" + Build.VERSION.SDK_INT);
		if (!getResources().getBoolean(com.ixdalio.meteocommon.R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(com.ixdalio.meteocommon.R.layout.privacy);

		View view = findViewById(com.ixdalio.meteocommon.R.id.privacy_root);

		// The icon is read from assets; on an IOException the image view keeps its layout default
		// and the rest of the screen is still set up.
		try {
			InputStream is = getAssets().open("icon_512.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			((ImageView) findViewById(com.ixdalio.meteocommon.R.id.privacy_icon)).setImageBitmap(bitmap);
			is.close();
		} catch (IOException e) {

		}

		Button btt = (Button) view.findViewById(com.ixdalio.meteocommon.R.id.privacy_button_ok);
		btt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acceptance is saved first, and then only the choices not already stored as true
				// are asked. If both are true, the app starts. If only location is true, the
				// identifier dialog opens. Otherwise the location dialog comes first and leads on
				// to the identifier dialog.
				privacyDao.saveAcceptPrivacy(true);
				Boolean useLocation = privacyDao.getUseLocation();
				Boolean useIdentifiers = privacyDao.getUseIdentifiers();
				if (useLocation != null && useLocation.booleanValue()) {
					if (useIdentifiers != null && useIdentifiers.booleanValue()) {
						startMeteo();
					} else {
						showPrivacyDeviceDialog();
					}
				} else {
					showPrivacyLocationDialog();
				}
			}
		});

		WebView text = (WebView) view.findViewById(com.ixdalio.meteocommon.R.id.privacy_text);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.shouldOverrideUrlLoading: url=" + url);

				Intent intent = null;
				if (url.equals("app:privacy")) {
					intent = new Intent(MeteoActivity.this, PrivacyActivity.class);
				} else if (url.equals("app:legal")) {
					intent = AppUtil.getUrlIntent(getString(com.ixdalio.android.R.string.privacy_url));
				} else {
					intent = AppUtil.getUrlIntent(url);
				}
				startActivity(intent);

				return true;
			}
		});
		float density = getResources().getDisplayMetrics().density;
		// Converts the pixel dimension back to density-independent units for the WebView font
		// size; for example, 32 px at density 2.0 gives 16.
		int size = Math.round(getResources().getDimensionPixelSize(com.ixdalio.android.R.dimen.privacy_text) / density);
		if (AdFactory.LOG) Log.d("IDMOBILE", "MeteoActivity.showPrivacyScreen: density=" + density + " size=" + size);
		text.getSettings().setDefaultFontSize(size);

		// Load privacy text
		text.loadData(getString(com.ixdalio.meteocommon.R.string.privacy_html, getString(R.string.app_name)), "text/html; charset=UTF-8", null);
	}

	private void showPrivacyLocationDialog() {
		// Either button stores the location choice and then opens the identifier dialog, so the
		// two questions come in a fixed order.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

		String appName = getString(R.string.app_name);
		builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_location_title, appName));
		builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_location_text, appName));
		builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseLocation(false);
				showPrivacyDeviceDialog();
			}
		});
		builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseLocation(true);
				showPrivacyDeviceDialog();
			}
		});
		builder.show();
	}

	private void showPrivacyDeviceDialog() {
		// Last step of the consent chain: either button stores the identifier choice and starts
		// the app.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

		String appName = getString(R.string.app_name);
		builder.setTitle(getString(com.ixdalio.meteocommon.R.string.privacy_device_title, appName));
		builder.setMessage(getString(com.ixdalio.meteocommon.R.string.privacy_device_text, appName));
		builder.setNegativeButton(com.ixdalio.meteocommon.R.string.privacy_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseIdentifiers(false);
				startMeteo();
			}
		});
		builder.setPositiveButton(com.ixdalio.meteocommon.R.string.privacy_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				privacyDao.setUseIdentifiers(true);
				startMeteo();
			}
		});
		builder.show();
	}

	/**
	 * Several paths reach this (the timer, ad callbacks, dialogs, the paid path). Only the first
	 * starts the app, as later ones find the activity finishing. It also cancels the timer.
	 */
	private void startMeteo() {
		if (isFinishing()) {
			return;
		}
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		interstitialCanceled = true;

		// The mode_country resource picks the target: true opens TabletActivity, and false opens
		// StreamActivity.
		boolean countryMode = getResources().getBoolean(R.bool.mode_country);

		// Analytics collection follows the identifier consent stored at the moment of hand-off.
		Analytics.setAnalyticsCollectionEnabled(privacyDao.getUseIdentifiers());
		Intent intent = null;
		if (countryMode) {
			intent = new Intent(MeteoActivity.this, TabletActivity.class);
		} else {
			intent = new Intent(MeteoActivity.this, StreamActivity.class);
		}
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the user cannot leave during consent or the
		// interstitial wait; all other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key is ignored on this screen
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
