/*
 * Opens a web address in a Custom Tab with a white toolbar and the page title shown, parsing the
 * given string into a Uri and launching it from the supplied activity.
 */
package com.welrazo.Fromis;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public class CustomTabLauncher {
    /** Opens the url in a custom tab */
    public void launchUrl(AppCompatActivity activity, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.white));
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

}
