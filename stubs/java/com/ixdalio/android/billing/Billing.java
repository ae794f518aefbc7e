package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service: it answers unpaid, and no purchase completes here.
 */
public class Billing {

    public Billing(Activity activity) {
    }

    public static boolean hasInappBilling(Context context, int store) {
        return true;
    }

    /** Always empty: nothing was bought through this stand-in. */
    public List<String> getPaidSkus() {
        return new ArrayList<String>();
    }

    public void purchase(Activity activity, String sku) {
        Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_LONG).show();
    }
}
