/*
 * Builds the cross-promotion entries for the side menu: two static factories each return a fresh
 * list of app links and store-page links, one list per distribution store. The two variants differ
 * in which apps appear, in the store code passed to each app item, and in the URL entries added at
 * the end. Callers receive a new list on every call, so they may modify it freely.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    /**
     * Lists five app items, each with store code 0, then one URL item pointing to the developer's
     * full catalogue in that store.
     */
    public static List<MenuListItem> getGoogleItems(DoubleSideMenuActivity activity) {
        List<MenuListItem> items = new ArrayList<>();
        items.add(new AppItem(activity, R.drawable.ic_launcher_fr, com.ixdalio.android.R.string.franceweather, "com.ixdalio.franceweather", 0));
        items.add(new AppItem(activity, R.drawable.ic_launcher_ch, com.ixdalio.android.R.string.swissweather, "com.ixdalio.swissweather", 0));
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_horo, com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", 0));
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope, com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 0));
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope, com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 0));
        items.add(new UrlItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps, com.ixdalio.android.R.string.all_apps, "https://play.google.com/store/apps/developer?id=Example+Developer"));
        return items;
    }

    /**
     * Leaves out the two country weather apps, passes store code 1 to each app item, and adds a
     * second URL item after the catalogue link, giving five entries in all.
     */
    public static List<MenuListItem> getAmazonItems(DoubleSideMenuActivity activity) {
        List<MenuListItem> items = new ArrayList<>();
        int store = 1; // Amazon
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_horo,
                com.ixdalio.android.R.string.horoscope, "com.ixdalio.horoscope", store));
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_ellehoroscope,
                com.ixdalio.android.R.string.ellehoroscope, "com.ixdalio.ellehoroscope", store));
        items.add(new AppItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_dailyhoroscope,
                com.ixdalio.android.R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", store));
        items.add(new UrlItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_ourapps,
                com.ixdalio.android.R.string.all_apps, "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011"));
        items.add(new UrlItem(activity, com.ixdalio.meteocommon.R.drawable.ic_app_idmobile,
                com.ixdalio.android.R.string.idmobile, "http://weatherdev.example"));
        return items;
    }
}
