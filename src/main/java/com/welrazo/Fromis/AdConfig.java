/*
 * Holds the one ad unit id constant that the screens read.
 */
package com.welrazo.Fromis;

public class AdConfig {
    /** The ad unit id that every screen hands the ad SDK; a placeholder, no real key. */
    public static final String adUnitId = "YOUR_ADLIB_KEY";
}
