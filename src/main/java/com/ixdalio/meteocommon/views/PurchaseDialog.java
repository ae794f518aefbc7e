/*
 * Builds an alert offering the ad-free purchase. Its buy button asks the hosting BaseActivity to
 * launch the purchase flow for SKU_REMOVE_ADS, and its cancel button dismisses the dialog.
 */
package com.ixdalio.meteocommon.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Offers to remove the ads for a purchase.
 */
public class PurchaseDialog extends AlertDialog {

    /**
     * The product id passed to launchPurchaseFlow.
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    public PurchaseDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.purchase_text));
        // The activity must be a BaseActivity, or the cast throws when buy is tapped.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.purchase_buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) activity).launchPurchaseFlow(SKU_REMOVE_ADS);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
