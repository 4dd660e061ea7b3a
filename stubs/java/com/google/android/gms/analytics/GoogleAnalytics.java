package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which no registry here serves and which is not rebuilt: it only
 * hands out Trackers that write their hits to the log.
 */
public class GoogleAnalytics {

    /**
     * Gives a new object on every call in this stub, unlike Google Analytics, whose getInstance
     * returns one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
