/*
 * Shows the privacy policy in a WebView built in code: the policy HTML string takes the app's name
 * as its format argument and is loaded as UTF-8 HTML.
 */
package com.ixdalio.meteocommon;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.ixdalio.android.R.string.privacy_policy);
        WebView webView = new WebView(this);
        webView.loadData(getString(R.string.privacy_policy_html, getString(R.string.app_name)), "text/html; charset=UTF-8", null);
        setContentView(webView);
    }
}
