/*
 * Stand-in for the ad SDK com.mocoplex.adlib: the banner container, an empty view.
 */
package com.mocoplex.adlib;

import android.content.Context;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {
    public AdlibAdViewContainer(Context context) {
        super(context);
    }
}
