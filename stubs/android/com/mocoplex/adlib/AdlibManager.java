/*
 * Stand-in for the ad SDK com.mocoplex.adlib (an ad service that can't be had here): only the
 * members the app calls. It shows no ad and does nothing the screens rely on.
 */
package com.mocoplex.adlib;

import android.content.Context;
import android.os.Handler;

/**
 * Every method here is empty, whereas the real ad manager loads and shows banners.
 */
public class AdlibManager {
    public AdlibManager(String adUnitId) {
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void setBannerFailDelayTime(int seconds) {
    }

    public void setAdsHandler(Handler handler) {
    }

    public void setAdsContainer(int containerId) {
    }

    public void bindAdsContainer(AdlibAdViewContainer container) {
    }
}
