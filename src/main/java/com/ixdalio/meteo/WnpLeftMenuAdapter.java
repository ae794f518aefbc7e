/*
 * Builds the app's slide-out left menu as a list of action rows and expands or collapses sections
 * of it in place. The sections are the options block, the localized "more" block and a nested
 * language list. Expanded rows are placed by looking up the current position of the more row or
 * the share row, so options and languages sit directly above more, and localized items sit between
 * more and share. The open flags and optionItemCount are the state that the close methods rely on
 * to remove exactly the rows their open method inserted. A country change adds or replaces a call
 * row near the end of the list.
 */
package com.ixdalio.meteo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.menu.LanguageItem;
import com.ixdalio.meteocommon.menu.MenuUtil;
import com.ixdalio.meteocommon.menu.MeteoOptionItem;
import com.ixdalio.meteocommon.menu.OptionsInterface;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WnpLeftMenuAdapter extends MenuListAdapter implements OptionsInterface {

    public final static int BLOCK_RADARS = 0;
    public final static int BLOCK_VIDEOS = 1;
    public final static int BLOCK_WEBCAMS = 2;
    public final static int BLOCK_ANIMATIONS = 3;
    public final static int BLOCK_STATIONS = 4;
    public final static int BLOCK_WATERS = 5;
    public final static int BLOCK_POLLENS = 6;
    public final static int BLOCK_POLLUTANTS = 7;

    private MainActivity activity;
    /**
     * Store identifier passed on to the billing check, the localized item lookup and the rating
     * action.
     */
    private int store;

    /**
     * Created only when in-app billing is available and the user has not paid, so it can be null,
     * which removeADS checks.
     */
    private ActionItem inappBillingItem;
    private ActionItem optionItem;
    private ActionItem moreItem;
    private MenuListItem shareItem;
    private ActionItem weatherByPhoneItem;

    /**
     * These flags guard each open/close pair so that repeated opens or closes do not insert or
     * remove rows twice.
     */
    private boolean isOptionsOpened = false;
    private boolean isMoreOpened = false;
    private boolean isLanguagesOpened = false;

    /**
     * Localized rows for the more block, fetched once and reused, so closeMore can remove the same
     * instances that openMore inserted.
     */
    private List<MenuListItem> localizedItems;

    private String country = null;

    /**
     * Number of rows the last openOptions inserted, either 4 or 5 depending on the auto-location
     * row; closeOptions removes exactly this many.
     */
    private int optionItemCount = 0;

    /**
     * Appends the fixed rows in display order: optional remove-ads, options, more, share, bug
     * report, rating, optional help, privacy and attribution. It then expands the options and more
     * sections without animation.
     */
    public WnpLeftMenuAdapter(MainActivity activity, int store) {
        super(activity.getSlideHolder(), false);

        this.activity = activity;
        this.store = store;

        Log.i("IDMOBILE", "boolean check billing.hasInappBilling: "+Billing.hasInappBilling(activity, store) + " userpaid "+activity.userPaid());

        // The billing availability is checked again here, after the log line, rather than reused.
        if(Billing.hasInappBilling(activity, store) && !activity.userPaid()) {
            inappBillingItem = new ActionItem(activity,
                    R.drawable.bt_menu_remove_ads,
                    R.string.option_remove_ads,
                    null,
                    new Runnable() {
                        @Override
                        public void run() {
                            new PurchaseDialog(activity).show();
                        }
                    },
                    activity.getResources().getColor(R.color.menu_item_background));
            // The two-argument insert is used for each fixed row in turn, so construction order is
            // display order.
            insert(inappBillingItem, false);
        }

        optionItem = new ActionItem(activity,
                R.drawable.bt_menu_settings,
                R.string.options,
                R.drawable.bt_menu_down,
                new Runnable() {
                    @Override
                    public void run() {
                        toggleOptions();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(this.optionItem, false);

        moreItem = new ActionItem(activity,
                R.drawable.bt_menu_ourapps,
                R.string.option_more,
                R.drawable.bt_menu_down,
                new Runnable() {
                    @Override
                    public void run() {
                        toggleMore();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(moreItem, false);

        shareItem = new ActionItem(activity,
                R.drawable.bt_menu_share,
                R.string.option_share,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.share();
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background));
        insert(shareItem, false);

        insert(new ActionItem(activity,
                R.drawable.bt_menu_signalbug,
                R.string.option_send_bug,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        MenuUtil.bugReport(activity);
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background)), false);

        insert(new ActionItem(activity,
                R.drawable.bt_menu_rating,
                R.string.rating_text,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.rate(store, "menu");
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background)), false);

        // The help row depends on a shared configuration flag, so the total row count varies
        // between builds.
        if (com.ixdalio.meteocommon.Config.SHOW_HELP_ITEM) {
            insert(new ActionItem(activity,
                    R.drawable.ic_menu_help,
                    R.string.help,
                    null,
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.showHelpDialog(0);
                            Analytics.getInstance(activity).onPageView("help");
                        }
                    },
                    activity.getResources().getColor(R.color.menu_item_background)), false);
        }

        insert(new ActionItem(activity,
                R.drawable.ic_menu_privacy,
                com.ixdalio.android.R.string.privacy_policy,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.showPrivacyPolicy();
                        Analytics.getInstance(activity).onPageView("privacy");
                    }
                },
                activity.getResources().getColor(R.color.menu_item_background)), false);

        // Attribution row with no action and its own background color; being appended last, it
        // stays the final row because expanded sections are always inserted higher up.
        insert(new ActionItem(activity,
                R.drawable.ic_app_meteonews,
                R.string.content_from_meteonews,
                null,
                null,
                activity.getResources().getColor(R.color.meteonews_item_background)), false);

        // Both sections start expanded, which means the first openOptions call here sets
        // optionItemCount before any close can happen.
        openOptions(false);
        openMore(false);
    }

    /**
     * Keeps at most one call row: any existing one is removed before a new one may be created for
     * the new country.
     */
    @Override
    public void setCountry(final String country) {
        // The update runs only when the stored reference differs from the argument.
        if(this.country != country) {
            this.country = country;
            if(weatherByPhoneItem != null) {
                remove(weatherByPhoneItem);
                weatherByPhoneItem = null;
            }
            // A call row exists only for FR or CH, compared case-insensitively; any other value,
            // including null, leaves the menu with no call row.
            if((country != null && country.equalsIgnoreCase("FR")) ||
                    (country != null && country.equalsIgnoreCase("CH"))) {
                int resourceId = 0;
                if(country.equalsIgnoreCase("FR")) {
                    resourceId = R.string.weather_by_phone_fr;
                } else if(country.equalsIgnoreCase("CH")) {
                    resourceId = R.string.weather_by_phone_ch;
                }
                // The runnable captures the final parameter, so each row calls and logs for the
                // country it was created with.
                weatherByPhoneItem = new ActionItem(activity,
                        R.drawable.ic_menu_call,
                        resourceId,
                        null,
                        new Runnable() {
                            @Override
                            public void run() {
                                activity.callMeteonews(country);
                                Analytics.getInstance(activity).onPageView("phone-" + country);
                            }
                        },
                        activity.getResources().getColor(R.color.menu_item_background));
                // getCount()-1 places the row just before the last row, which is the attribution
                // row appended by the constructor.
                insert(getCount()-1, weatherByPhoneItem, false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Opening animates, while closing has no animation argument at all.
     */
    private void toggleMore() {
        if(isMoreOpened) {
            closeMore();
        } else {
            openMore(true);
        }
    }

    private void toggleOptions() {
        if(isOptionsOpened) {
            closeOptions(true);
        } else {
            openOptions(true);
        }
    }

    /**
     * Closing the languages from here passes false, so only opening the languages animates.
     */
    private void toggleLanguages() {
        if(isLanguagesOpened) {
            closeLanguages(false);
        } else {
            openLanguages(true);
        }
    }

    /**
     * Looked up each time because expanding or collapsing sections shifts the row positions.
     */
    private int getPositionForMore() {
        return getPosition(moreItem);
    }

    private int getPositionForShare() {
        return getPosition(shareItem);
    }

    /**
     * If the localized list is null or empty, nothing is inserted and the section stays marked
     * closed, so a later toggle tries again using the cached list.
     */
    private void openMore(boolean animate) {
        if(localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems(store);
        }
        if(localizedItems != null && localizedItems.size() > 0) {
            if(!isMoreOpened) {
                // Inserting at share's position plus i keeps the list order: with share at 3 and
                // two items, they land at 3 and 4 and share moves to 5.
                int insertPosition = getPositionForShare();
                if(insertPosition >= 0) {
                    moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
                    for (int i = 0; i < localizedItems.size(); i++) {
                        insert(localizedItems.get(i), insertPosition + i, animate);
                    }
                    isMoreOpened = true;
                    notifyDataSetChanged();
                } else {
                    Log.e("IDMOBILE", "WnpLeftMenuAdapter.openMore: share item not found");
                    logItems();
                }
            }
        }
    }

    /**
     * Removes the cached instances by identity, last to first, so it depends on openMore having
     * used the same list.
     */
    private void closeMore() {
        if(isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            for(int i = localizedItems.size() - 1; i >= 0 ; --i) {
                remove(localizedItems.get(i));
            }
            isMoreOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the option rows (auto-location when allowed, then temperature, speed, pressure and
     * language) and inserts them in that order just above the more row.
     */
    private void openOptions(boolean animate) {
        if(!isOptionsOpened) {
            ArrayList<MenuListItem> optionItems = new ArrayList<MenuListItem>();
            optionItemCount = 0;
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
            // A counter that starts at the more row's position; each insert increments it, so the
            // rows keep their build order and more is pushed below them.
            AtomicInteger i = new AtomicInteger(getPositionForMore());

            final OptionDao optionDao = new OptionDao(activity);

            // temperature
            String[] temperatureResources = new String[] {
                    "\u00B0C",
                    "\u00B0F"
            };
            int selectedTemperatureUnit = optionDao.getTemperatureUnit();
            // Any stored value other than 1 selects index 0, so an unknown stored unit shows as
            // the first entry.
            int temperatureUnit = selectedTemperatureUnit == 1 ? 1 : 0;

            // Indices outside 0–1 leave the unit null and do nothing; otherwise the unit is saved
            // only if it differs from the stored one, then the activity is told, the event is
            // logged and the menu closes.
            OnSpinnerOptionSelectedListener temperatureListener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int index, String item) {
                    Integer temperatureUnit = null;
                    String analyticsLabel = "undefined";
                    switch (index) {
                        case 0:
                            temperatureUnit = 0;
                            analyticsLabel = "celsius";
                            break;
                        case 1:
                            temperatureUnit = 1;
                            analyticsLabel = "farenheit";
                            break;
                    }
                    if(temperatureUnit != null && temperatureUnit != optionDao.getTemperatureUnit()) {
                        optionDao.saveTemperatureUnit(temperatureUnit);
                        activity.onTemperatureChanged();

                        Analytics.getInstance(activity).onEvent("temperature", analyticsLabel);
                        getSlideHolder().close();
                    }
                }

            };
            // speed
            String[] units = new String[] {
                    "km/h",
                    "mph",
                    "m/s",
                    "kts",
                    "Bft"
            };

            // Stored values 1 to 4 map to the same spinner index, and any other value falls back
            // to index 0.
            int selectedSpeedUnit = new OptionDao(activity).getSpeedUnit();
            int speedUnit = 0 ;
            switch (selectedSpeedUnit) {
                case 1:
                    speedUnit = 1;
                    break;
                case 2:
                    speedUnit = 2;
                    break;
                case 3:
                    speedUnit = 3;
                    break;
                case 4:
                    speedUnit = 4;
                    break;
            }
            // Each index from 0 to 4 maps to the unit with the same number and its analytics
            // label. A fresh DAO is read at selection time, and a changed unit is saved, announced
            // to the activity, logged, and the menu is closed.
            final OnSpinnerOptionSelectedListener speedListener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int index, String item) {
                    Integer speedUnit = null;
                    String analyticsLabel = "undefined";
                    switch (index) {
                        case 0:
                            speedUnit = 0;
                            analyticsLabel = "kmh";
                            break;
                        case 1:
                            speedUnit = 1;
                            analyticsLabel = "mph";
                            break;
                        case 2:
                            speedUnit = 2;
                            analyticsLabel = "ms";
                            break;
                        case 3:
                            speedUnit = 3;
                            analyticsLabel = "kts";
                            break;
                        case 4:
                            speedUnit = 4;
                            analyticsLabel = "bft";
                            break;
                    }
                    OptionDao optionDao = new OptionDao(activity);
                    if(speedUnit != optionDao.getSpeedUnit()) {
                        optionDao.saveSpeedUnit(speedUnit);
                        activity.onSpeedChanged();

                        Analytics.getInstance(activity).onEvent("speed", analyticsLabel);
                        getSlideHolder().close();
                    }
                }

            };

            // The language row opens or closes the nested language list instead of choosing a
            // value directly.
            View.OnClickListener languageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLanguages();
                }
            };

            // When no locale is saved, the device configuration locale is used; an unrecognised
            // language leaves flagId at 0.
            String currentLocale = new OptionDao(activity).getLocale();
            if(currentLocale == null) {
                currentLocale = activity.getResources().getConfiguration().locale.toString();
            }
            Language currentLanguage = Language.getFromLocale(currentLocale);
            int flagId = 0;
            if(currentLanguage != null) {
                flagId = currentLanguage.getFlagResourceId();
            }

            // pressure
            String[] pressureResources = new String[] {
                    "Pascal",
                    "MMHG"
            };

            // Only stored values 0 and 1 are kept; anything else shows as index 0.
            int selectedPressureUnit = new OptionDao(activity).getPressureUnit();
            int pressureUnit = 0 ;
            switch (selectedPressureUnit) {
                case 0:
                    pressureUnit = 0;
                    break;
                case 1:
                    pressureUnit = 1;
                    break;
            }
            // Mirrors the speed listener: the unit is saved, announced, logged and the menu closed
            // only when the selection differs from the stored value.
            final OnSpinnerOptionSelectedListener pressureListener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int index, String item) {
                    Integer pressureUnit = null;
                    String analyticsLabel = "undefined";
                    switch (index) {
                        case 0:
                            pressureUnit = 0;
                            analyticsLabel = "Pascal";
                            break;
                        case 1:
                            pressureUnit = 1;
                            analyticsLabel = "mmHg";
                            break;

                    }
                    OptionDao optionDao = new OptionDao(activity);
                    if(pressureUnit != optionDao.getPressureUnit()) {
                        optionDao.savePressureUnit(pressureUnit);
                        activity.onPressureChanged();

                        Analytics.getInstance(activity).onEvent("pressure", analyticsLabel);
                        getSlideHolder().close();
                    }
                }

            };

            // The auto-location row is added only when the stored opt-out flag is false, which is
            // why the number of option rows varies.
            if(!optionDao.getOptOut()) {
                MeteoOptionItem autoLocItem = new MeteoOptionItem(activity,
                        R.layout.menuitem_option_autolocation,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new checkbox state is saved directly, without being compared
                                // to the old value.
                                boolean autoLocation = ((CheckBox)v).isChecked();
                                optionDao.saveAutoLocation(autoLocation);

                                Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(autoLocation));
                                getSlideHolder().close();
                            }
                        },
                        optionDao.getAutolocation());
                autoLocItem.setName("autoloc");
                optionItems.add(autoLocItem);
            }
            Log.d("IDMOBILE", "CA PASSE ICI");
            MeteoOptionItem temperatureItem = new MeteoOptionItem(activity,
                    R.layout.menuitem_option_temperature,
                    temperatureResources,
                    temperatureUnit,
                    temperatureListener);
            temperatureItem.setName("temperature");
            optionItems.add(temperatureItem);
            MeteoOptionItem speedItem =
                    new MeteoOptionItem(activity,
                            R.layout.menuitem_option_speed,
                            units,
                            speedUnit,
                            speedListener);
            speedItem.setName("speed");
            optionItems.add(speedItem);
            MeteoOptionItem pressureItem = new MeteoOptionItem(activity, R.layout.menuitem_option_pressure, pressureResources, pressureUnit, pressureListener);
            pressureItem.setName("pressure");
            optionItems.add(pressureItem);
            MeteoOptionItem languageItem = new MeteoOptionItem(activity, R.layout.menuitem_option_language, languageClickListener, flagId);
            languageItem.setName("language");
            optionItems.add(languageItem);

            for (MenuListItem item : optionItems) {
                insert(item, i.getAndIncrement(), animate);
            }

            // Recorded for closeOptions, which removes rows by position rather than by identity.
            optionItemCount = optionItems.size();

            isOptionsOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * The array index is the block id used by showDisplayMenu and toggleBlockVisibility, so entry
     * order must match the stored block indices 0–7.
     */
    private String[] getBlockStrings() {
        return new String[] {
                activity.getString(R.string.timelapses),
                activity.getString(R.string.videos),
                activity.getString(R.string.webcams),
                activity.getString(R.string.animations),
                activity.getString(R.string.waters),
                activity.getString(R.string.slopes),
                activity.getString(R.string.pollens),
                activity.getString(R.string.pollutants)
        };
    }


    /**
     * Shows a multi-choice dialog with the eight stored display flags; each tap toggles the block
     * at that row index immediately, with no confirm step.
     */
    private void showDisplayMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.display);
        boolean checked[] = new boolean[8];
        OptionDao dao = new OptionDao(activity);
        for (int i=0; i<8; ++i) {
            checked[i] = dao.getDisplayBlock(i);
        }
        builder.setMultiChoiceItems(getBlockStrings(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                toggleBlockVisibility(which);
            }
        });
        builder.create().show();
    }

    /**
     * Flips the stored flag for blockId, logs a hide or show event named after the localized
     * label, then notifies the activity. blockId must be within the label array.
     */
    private void toggleBlockVisibility(int blockId) {
        OptionDao dao = new OptionDao(activity);
        boolean oldValue = dao.getDisplayBlock(blockId);
        String blockTag = getBlockStrings()[blockId];
        dao.setDisplayBlock(blockId, !oldValue);
        if (oldValue) {
            Analytics.getInstance(activity).onEvent("display-hide-" + blockTag);
        } else {
            Analytics.getInstance(activity).onEvent("display-show-" + blockTag);
        }
        activity.onBlockVisibilityChanged(blockId);
    }

    /**
     * Collapses languages first because their rows sit between the option rows and more; otherwise
     * the position-based removal would delete language rows instead of option rows.
     */
    @Override
    public void closeOptions(boolean animate) {
        if (isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            closeLanguages(false);
            // Removes upward from the row above more: with options at 1, five option rows at 2–6
            // and more at 7, it removes 6, 5, 4, 3 and 2.
            int i = getPositionForMore() - 1;
            for (int j=0; j<optionItemCount; ++j) {
                remove(i - j, animate);
            }
            isOptionsOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * The list is reversed before the open check; each language is then inserted at the same
     * position, pushing the previous ones down, so the final rows appear in the original order
     * just above more.
     */
    private void openLanguages(boolean animate) {
        List<Language> languages = Language.getLanguages();
        Collections.reverse(languages);
        if(!isLanguagesOpened) {
            int i = getPositionForMore();
            for(Language language : languages) {
                insert(new LanguageItem(activity, language), i, animate);
            }
            isLanguagesOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes LANGUAGE_COUNT rows directly above more, so that count must equal the number of
     * languages that openLanguages inserted.
     */
    @Override
    public void closeLanguages(boolean animate) {
        if(isLanguagesOpened) {
            int i = getPositionForMore() - 1;
            for(int j=0; j<Language.LANGUAGE_COUNT; ++j) {
                remove(i - j, animate);
            }
            isLanguagesOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Locks the inherited items list while logging, so the dump is not interleaved with other
     * synchronized access to it.
     */
    public void logItems() {
        synchronized (items) {
            for(int i=0; i<items.size(); ++i) {
                Log.v("IDMOBILE", "WnpLeftMenuAdapter.logItems: #" + i + " " + items.get(i));
            }
        }
    }

    /**
     * The field is not cleared, so a later call passes the same item to remove again.
     */
    @Override
    public void removeADS() {
        if(inappBillingItem != null) {
            remove(inappBillingItem);
        }
    }

}
