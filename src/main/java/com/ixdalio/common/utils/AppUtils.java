/*
 * Process-wide helper that keeps one Android Context in a static field and uses it for
 * preferences, package info, private files and network state. The Context must be set through
 * setContext or getInstance(Context) before most calls. After clean drops it, the
 * preference-backed getters return null or a default and the file helpers fail quietly. Generated
 * identifiers are random digit strings written once to default shared preferences and then cached
 * in static fields, so they stay the same across launches.
 */
package com.ixdalio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.preference.PreferenceManager;

import com.ixdalio.android.analytics.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppUtils {

	/**
	 * Created lazily by getInstance; every field below is static, so the instance holds no state
	 * of its own.
	 */
	private static AppUtils mInstance;
	
	/**
	 * Shared by all instance and static methods; replaced by setContext or by a non-null argument
	 * to getInstance(Context), and set to null by clean.
	 */
	private static Context mContext;
	
	private static String mSimSerialNumber;
	
	/**
	 * Null until readVersionCode runs; getVersionCode turns that into an empty string.
	 */
	private static String mCodeVersion;
	
	/**
	 * Memoized result of getInstanceUID, kept for the life of the process once a non-null value
	 * has been read.
	 */
	private static String mUID;
	
	public static synchronized void setContext(Context context) {
		mContext = context;
	}
	
	public static synchronized void clean() {
		mContext = null;
	}
	
	@Deprecated
	public static AppUtils getInstance() {
		if (mInstance == null) {
			mInstance = new AppUtils();
		}
		return mInstance;
	}

    /**
     * A null context keeps the one already stored, so callers without a Context can still use this
     * overload.
     */
    public static AppUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppUtils();
        }
        if (context != null) {
            mContext = context;
        }
        return mInstance;
    }
	
	private AppUtils() {
	}

	public String getUID() {
		if (mUID != null) return mUID;
		
		String uid = getInstanceUID();
		// A null result is not cached, so a later call made after a Context is set tries again.
		if (uid == null) return null;
		
		mUID = uid;
		return uid;
	}

	public String getInstanceUID() {
		if (mContext == null) return null;
		
		// A missing or empty entry gets a fresh 16-digit value. That value is returned even when
		// the commit reports failure, so the caller always gets a non-empty identifier once a
		// Context exists.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String uid = prefs.getString("instance_uid", null);
		if (uid == null || uid.length() <= 0) {
			uid = getRandomDigitString(16);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("instance_uid", uid);
			// fall back to an asynchronous write when the commit fails
			if (!editor.commit()) {
				Log.e("IDMOBILE", "AppUtils.getInstanceUID: Exception saving id");
				Analytics.getInstance(mContext).onError("uid_commit");
				editor.apply();
			}
		}
		return uid;
	}

	public String getRandomDigitString(int n) {
		// construct a string of digits
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Math.random is in [0, 1), so the product truncates to a digit from 0 to 9; n = 16
			// gives 16 characters, which may begin with 0.
			int num = (int) (Math.random() * 10);
			stringBuilder.append(num);
		}
		return stringBuilder.toString();
	}

	/**
	 * Same scheme as getInstanceUID, but with 20 random digits under its own key.
	 */
	public String getInstanceSimSerialNumber() {
		if (mContext == null) return null;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);	
		String sim = prefs.getString("instance_sim", null);
		if (sim == null || sim.length() <= 0) {
			sim = getRandomDigitString(20);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("instance_sim", sim);
			// fall back to an asynchronous write when the commit fails
			if (!editor.commit()) {
				Log.e("IDMOBILE", "AppUtils.getInstanceSimSerialNumber: Exception saving sim");
				Analytics.getInstance(mContext).onError("sim_commit");
				editor.apply();
			}
		}
		return sim;
	}

	public String getSimSerialNumber() {
		if (mSimSerialNumber != null) return mSimSerialNumber;
		
		String sim = getInstanceSimSerialNumber();
		if (sim == null) return null;
		
		mSimSerialNumber = sim;
		return sim;
	}
	
	public String getLocale() {
		// Any failure, including a null Context, falls back to the fixed locale string below.
		try {
			return mContext.getResources().getConfiguration().locale.toString();
		} catch (Exception e) {}
		return "de_CH";
	}
	
	public String getIsoLanguage(String defaultLang) {
		if (mContext == null) return defaultLang;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);	
		// A stored APP_LANG value takes precedence and is returned unchecked, even when it is
		// empty.
		String lang = prefs.getString("APP_LANG", null); 
		if (lang == null) {
			try {
				// The two-letter code, so French gives "fr" and Spanish "es". A language with
				// only a three-letter code is cut to two letters.
				lang = mContext.getResources().getConfiguration().locale.getLanguage();
				try {
					if (lang.length() > 2) lang = lang.substring(0, 2); 
				} catch (Exception e) {}
			} catch (Exception e) {}
			if (lang == null) {
				lang = defaultLang;
			}
		}
		
		return lang;
	}
	
	public String getIsoLanguage() {
		return getIsoLanguage("de");
	}
	
	/**
	 * Return the language used in data, depending on the languages available in data.
	 */
	public String getIsoLanguageForData() {
		// For example, a device language of en maps to de, while fr stays fr.
		String lang = getIsoLanguage("de");
		// keep only 3 languages
		if (lang.equals("de") || lang.equals("fr") || lang.equals("it")) {
			return lang;
		}
		// default is de
		return "de";
	}
	
	/**
	 * Stores the package's versionCode as a string; an unknown package leaves an empty string, and
	 * only that exception is caught.
	 */
	public void readVersionCode(String packageName) {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			if (info != null) {
				mCodeVersion = String.valueOf(info.versionCode);
			}
			return;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mCodeVersion = "";
	}
	
	public String getVersionCode() {
		if (mCodeVersion == null) {
			return "";
		}
		return mCodeVersion;
	}
	
	/**
	 * Returns false when the file could not be written.
	 */
	public static boolean saveFile(String name, byte[] data) {
		FileOutputStream fileout = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's files directory.
			fileout=mContext.openFileOutput(name, Context.MODE_PRIVATE);
	        fileout.write(data);
	        fileout.flush();
	        fileout.close();
	        return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Closing again here covers the path where write throws; errors from close are
			// ignored.
			try {
				if (fileout != null) fileout.close();
			} catch (Exception e2) {}
		}
	}

	public static void deleteFile(String name) {
		try {
			String basePath = mContext.getFilesDir().getAbsolutePath();
			if (!basePath.endsWith("/")) basePath += "/";
			File file = new File(basePath+name);
			// A missing file is not treated as an error, and the result of delete is ignored.
			if (!file.exists()) return;
			file.delete();
		} catch (Exception e) {
		}
	}
	
	public static byte[] loadFile(String name) {
		// Stays null when the file is missing or when an exception happens before allocation; a
		// later failure returns the partly filled buffer.
		byte[] data = null;
		FileInputStream filein = null;
		try {
			String basePath = mContext.getFilesDir().getAbsolutePath();
			if (!basePath.endsWith("/")) basePath += "/";
			File file = new File(basePath+name);
			if (!file.exists()) return null;
			int size = (int) file.length();
			filein = new FileInputStream(file);
			data = new byte[size];
			int totalRead = 0;
			// read may return fewer bytes than requested, so the loop keeps reading into the rest
			// of the buffer until it holds size bytes.
			int nbRead = filein.read(data, totalRead, size);
			totalRead += nbRead;
			while (totalRead < size) {
				nbRead = filein.read(data, totalRead, size - totalRead);
				totalRead += nbRead;
			}
		} catch (Exception e) {
		} finally {
			try {
				// filein is still null when the file was missing, and the exception this raises is
				// swallowed.
				filein.close();
			} catch (Exception e2) {}
		}
		return data;
	}
	
	/**
	 * Counts only an active wifi or mobile network that reports connected, and only while
	 * background data is allowed; other network types give false.
	 */
	public boolean checkForValidConnection() {
		try {
			ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false; 
			}
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && cm.getBackgroundDataSetting())  { 
				int netType = netInfo.getType();
				// Only wifi and mobile connections count
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return  netInfo.isConnected();
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					return netInfo.isConnected();
				}
			} 
		} catch (Exception e) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null gives an empty string, and if decoding throws, the input is returned unchanged. Bytes
	 * are converted with the platform default charset in both directions.
	 */
	public static String URLDecode(String url) {
		if (url == null) return "";
		try {
			url = new String(URLUtil.decode(url.getBytes()));
		} catch (Exception e) {
		}
		return url;
	}
}
