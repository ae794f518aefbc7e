package com.ixdalio.meteocommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.meteocommon.menu.MenuUtil;
import com.ixdalio.meteocommon.menu.OptionsInterface;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * The weather activity's base: billing, progress dialog, alerts, rating, and the callbacks of the
 * menus, dialogs and fetches.
 */
public abstract class BaseActivity extends DoubleSideMenuActivity {

    protected Billing billing;
    private ProgressDialog progressDialog;

    public abstract boolean userPaid();

    /** The user cancelled the progress dialog. */
    public abstract boolean onCancelProgressDialog();

    public abstract void showHelpDialog(int requestCode);

    public abstract void displayForecasts(Forecasts forecasts);

    public abstract void onClickOnSearchButton(View view);

    public abstract void resetSearch();

    public abstract void onAddressChanged(MeteoAddress address);

    public abstract void onLocaleChanged(String locale);

    public abstract List<AdViewConfiguration> getLeadboltExtraConfigurations();

    public abstract List<AdViewConfiguration> getAdmobExtraConfigurations();

    public abstract void showBanner();

    public abstract void hideBanner();

    public abstract void launchPurchaseFlow(String sku);

    public abstract void onElevationChanged(int elevation);

    public abstract void onTemperatureChanged();

    public abstract void onSpeedChanged();

    public abstract void onPressureChanged();

    public abstract void share();

    public abstract String getAppNameComplete();

    public void setupBilling() {
        billing = new Billing(this);
    }

    public void showPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    /**
     * Shows or hides the loading dialog; callable from any thread.
     */
    public void setShowProgressDialog(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show && progressDialog == null && !isFinishing()) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressDialog = null;
                            onCancelProgressDialog();
                        }
                    });
                    progressDialog.show();
                } else if (!show && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * An alert with an OK button, which finishes the activity when finish is true.
     */
    public void showAlert(String title, String message, final boolean finish) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * Offers to rate the app on the store's page (store code as in rate).
     */
    public void showRateDial(final int store) {
        new AlertDialog.Builder(this).setTitle(getAppNameComplete()).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate(store, "dialog");
                    }
                })
                .setNegativeButton(R.string.rate_no, null).show();
    }

    /** The options menu, on either side. */
    private OptionsInterface getOptionsMenu() {
        return getLeftMenuAdapter() instanceof OptionsInterface ? (OptionsInterface) getLeftMenuAdapter()
                : getRightMenuAdapter() instanceof OptionsInterface ? (OptionsInterface) getRightMenuAdapter() : null;
    }

    /** The country of the current city, for the menu rows that depend on it. */
    public void setCountry(String country) {
        if (getOptionsMenu() != null) {
            getOptionsMenu().setCountry(country);
        }
    }

    /** Removes the remove-ads row once the ads are paid for. */
    public void removeADS() {
        if (getOptionsMenu() != null) {
            getOptionsMenu().removeADS();
        }
    }

    /**
     * Opens the app's page on a store: 0 Google, 1 Amazon, 2 Samsung, 4 Huawei.
     */
    public void rate(int store, String source) {
        Analytics.getInstance(this).onEvent("rate", source);
        startActivity(MenuUtil.getStoreIntent(store, getPackageName()));
    }

    /** Dials the weather-by-phone number of the country (FR or CH). */
    public void callMeteonews(String country) {
        String number = getString("FR".equalsIgnoreCase(country) ? R.string.phone_fr : R.string.phone_ch);
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
