/*
 * Builds banner ad views and the ad factories that hold each network's ids for banner and native
 * ads. addBannerToAdLayout destroys any banner already in the layout, asks getComboBanner for a
 * new one, and shows or hides the layout depending on whether one came back. getComboBanner
 * returns null for paying users or an empty cascade; otherwise it sets up a ComboBannerAdView with
 * the factory from getNewBannerFactory, the cascade, size, location and language, then starts
 * loading. getNewNativeFactoryForStream adds network ids for in-stream native ads to a base native
 * factory.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.meteocommon.AdViewManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

	private static final boolean LOG = false;

    // Banner
    public static BannerAdView addBannerToAdLayout(BaseActivity activity, ViewGroup adLayout) {
		// Set the content of the ad layout.
        // First check if the ad view has children (already loaded)
        View prevAd = adLayout.getChildAt(0);
        // Only the first child is checked and it is cast to BannerAdView, so the layout must hold
        // nothing but a banner added by this method.
        if (prevAd != null) {
            // Remove the ad and destroy it
            adLayout.removeAllViews();
            BannerAdView bannerAdView = (BannerAdView) prevAd;
            // The old banner is destroyed after it is removed so it releases its ad before the new
            // one is loaded.
            bannerAdView.destroy();
        }

        // Get the ad view for the location
        BannerAdView bannerAdView = getComboBanner(activity);
		
		// A null banner hides the layout, so no empty ad space is left on screen.
		if (bannerAdView == null) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(bannerAdView);
		}

        return bannerAdView;
	}

    public static BannerAdView getComboBanner(final BaseActivity activity) {
        // Ads are skipped for the pro package, when the forced cascade starts with NONE, or when
        // the activity reports that the user paid.
        boolean userPaid = com.ixdalio.meteocommon.util.MeteoUtil.isProVersion(activity.getPackageName()) ||
                (Config.FORCE_CASCADE != null && Config.FORCE_CASCADE.length > 0 && Config.FORCE_CASCADE[0] == AdNetwork.NONE)
                || activity.userPaid();

        // Pro version, ads disabled or user paid: no need to display ads
        if (userPaid) {
            return null;
        }

        // The factory is built before the cascade because getAdCascade takes it as an argument.
        AdFactory factory = getNewBannerFactory(activity);

        // No cascade -> no ads
        List<AdNetwork> cascade = com.ixdalio.meteocommon.util.AdUtil.getAdCascade(activity, 1, AdType.BANNER, factory);
        if (cascade == null || cascade.size() == 0) {
            return null;
        } else if (cascade.size() == 1 && (cascade.get(0) == AdNetwork.NONE || cascade.get(0) == null)) {
            return null;
        }

        String language = com.ixdalio.meteocommon.util.MeteoUtil.getLanguage(activity);
		AdDao adDao = new AdDao(activity);
		AddressDao addressDao = new AddressDao(activity);
		// The location used for ad targeting comes from the current city stored by AddressDao.
		Location location = adDao.getLocationForAd(addressDao.getCurrentCity());
		String adSize = activity.getString(R.string.adSize);

        // Create the combo
        ComboBannerAdView bannerAdView = new ComboBannerAdView(activity);

        bannerAdView.setAdFactory(factory);
        bannerAdView.setCascade(cascade);
        bannerAdView.setAdSize(adSize);
        bannerAdView.setLocation(location);
        bannerAdView.setLanguage(language);
		bannerAdView.setAnchored(true);
        // load is called only after every setter so that the first request uses the full
        // configuration.
        bannerAdView.load();

		return bannerAdView;
	}

    public static AdFactory getNewBannerFactory(Context context) {
        // parseInt throws NumberFormatException if the resource is not an integer; the parsed
        // value is turned back into a string for the MOGOADS and INAPP ids.
        int iProductId = Integer.parseInt(context.getString(com.ixdalio.meteo.R.string.mogoads_product_id));
        String facebookPlacementId = context.getString(com.ixdalio.meteo.R.string.facebook_banner_placement_id);
        List<String> dfpAdUnitIds = getDfpAdUnitIds(context);

        AdFactory adFactory = new AdFactory();

        // For all networks
        adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK, facebookPlacementId);
        adFactory.addId(AdType.BANNER, AdNetwork.AMAZON, context.getString(com.ixdalio.meteo.R.string.amazon_app_key));
        adFactory.addId(AdType.BANNER, AdNetwork.INMOBI, context.getString(com.ixdalio.meteo.R.string.inmobi_banner_property_id));
        adFactory.addId(AdType.BANNER, AdNetwork.MOBFOX, context.getString(com.ixdalio.meteo.R.string.mobfox_publisher_id));
		adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS, String.valueOf(iProductId));

        // LeadBolt - has specific banner ids for each size
        adFactory.addId(AdType.BANNER, AdNetwork.LEADBOLT, context.getString(com.ixdalio.meteo.R.string.leadbolt_banner_section_id));
        List<AdViewConfiguration> leadboltBannerConfigurations = new ArrayList<AdViewConfiguration>();
        // Each configuration pairs a size-specific section id with its banner width and height,
        // here 320x50, 468x60 and 728x90.
        leadboltBannerConfigurations.add(new AdViewConfiguration(context.getString(com.ixdalio.meteo.R.string.leadbolt_banner_320x50_section_id), 320, 50));
        leadboltBannerConfigurations.add(new AdViewConfiguration(context.getString(com.ixdalio.meteo.R.string.leadbolt_banner_468x60_section_id), 468, 60));
        leadboltBannerConfigurations.add(new AdViewConfiguration(context.getString(com.ixdalio.meteo.R.string.leadbolt_banner_728x90_section_id), 728, 90));
        adFactory.addConfigurations(1, AdNetwork.LEADBOLT, leadboltBannerConfigurations);

        // Smaato - has specific publisher id for each size
		// Global publisher id is used for interstitials
		adFactory.addGlobalId(context, AdNetwork.SMAATO, context.getString(com.ixdalio.meteo.R.string.smaato_publisher_id));
		adFactory.addId(AdType.BANNER, AdNetwork.SMAATO, context.getString(com.ixdalio.meteo.R.string.smaato_publisher_id));

        List<AdViewConfiguration> smaatoConfigurations = new ArrayList<AdViewConfiguration>();
        smaatoConfigurations.add(new AdViewConfiguration(context.getString(com.ixdalio.meteo.R.string.smaato_banner_adspace_id), 320, 50));
        smaatoConfigurations.add(new AdViewConfiguration(context.getString(com.ixdalio.meteo.R.string.smaato_leaderboard_adspace_id), 728, 90));
        adFactory.addConfigurations(1, AdNetwork.SMAATO, smaatoConfigurations);

        // AdinCube
        adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE, context.getString(com.ixdalio.meteo.R.string.adincube_app_key));

        // AdMob
        adFactory.addId(AdType.BANNER, AdNetwork.ADMOB, context.getString(com.ixdalio.meteo.R.string.admob_banner_id));
        // The plain and adaptive AdMob variants share one banner id, and the DFP loop below does
        // the same for its two variants.
        adFactory.addId(AdType.BANNER, AdNetwork.ADMOB_ADAPTIVE, context.getString(com.ixdalio.meteo.R.string.admob_banner_id));

        // DFP
        for (int i = 0; i < dfpAdUnitIds.size(); i++) {
            // One DFP id is added for each entry from getDfpAdUnitIds, which currently returns a
            // single id.
            adFactory.addId(AdType.BANNER, AdNetwork.DFP, dfpAdUnitIds.get(i));
            adFactory.addId(AdType.BANNER, AdNetwork.DFP_ADAPTIVE, dfpAdUnitIds.get(i));
        }

        // Huawei - App id is global
        adFactory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
        adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI, context.getString(R.string.huawei_banner_id));

        // Fallback network
        adFactory.addId(AdType.BANNER, AdNetwork.INAPP, String.valueOf(iProductId));

		adFactory.setKeywords(context.getString(R.string.ad_keywords));

        return adFactory;
    }

    public static AdFactory getNewNativeFactoryForStream(Context context, List<AdViewConfiguration> streamConfigs,
                                                         List<AdViewConfiguration> firstStreamConfigs) {
        // The base factory already holds the stream configurations; this method only adds the
        // network ids and layouts specific to native ads.
        AdFactory adFactory = AdViewManager.getNewBaseNativeFactory(context, streamConfigs, firstStreamConfigs);

        // AdMob advanced
        String admobAdvancedId = context.getString(com.ixdalio.meteo.R.string.admob_native_advanced_id);
        adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB, admobAdvancedId);
        adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADAPTIVE, admobAdvancedId);
        adFactory.addId(AdType.NATIVE, AdNetwork.ADMOB_ADVANCED, admobAdvancedId);

        // Facebook
        String facebookPlacementId = context.getString(com.ixdalio.meteo.R.string.facebook_native_stream_placement_id);
		adFactory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, facebookPlacementId);

        // These layouts are the views used to show AdMob advanced native ads.
        adFactory.setAdmobAdvancedLayoutResourceIds(com.ixdalio.meteo.R.layout.view_admob_app_install_small, com.ixdalio.android.R.layout.view_admob_content);

        // DFP
        String dfpStreamAdUnitId = context.getString(com.ixdalio.meteo.R.string.dfp_stream_ad_unit_id);
        adFactory.addId(AdType.NATIVE, AdNetwork.DFP, dfpStreamAdUnitId);
        adFactory.addId(AdType.NATIVE, AdNetwork.DFP_ADAPTIVE, dfpStreamAdUnitId);

        // Teads
        adFactory.addId(AdType.NATIVE, AdNetwork.TEADS, context.getString(com.ixdalio.meteo.R.string.teads_placement_id));

        // Huawei - App id is global
        adFactory.addGlobalId(context, AdNetwork.HUAWEI, context.getString(R.string.huawei_app_id));
        adFactory.addId(AdType.NATIVE, AdNetwork.HUAWEI, context.getString(R.string.huawei_native_id));

		adFactory.setKeywords(context.getString(R.string.ad_keywords));

        return adFactory;
    }

	/**
	 * Builds a new list on each call, holding one ad unit id from resources.
	 */
	public static List<String> getDfpAdUnitIds(Context context) {
		List<String> adUnitIds = new ArrayList<String>();
		adUnitIds.add(context.getString(com.ixdalio.meteo.R.string.dfp_ad_unit_id));
		return adUnitIds;
	}
	
}
