/*
 * Base for activities that report a screen view to analytics each time they come to the
 * foreground, under the name each subclass returns from screenName.
 */
package com.raldenex.cutenews.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raldenex.cutenews.NewserApplication;

public abstract class BaseActivity extends Activity {

    private NewserApplication app;
    private Tracker tracker;

    public abstract String screenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched once per creation; if no application object is returned, tracker
        // stays null and onResume sends nothing.
        app = (NewserApplication) getApplication();
        if (app != null) {
            tracker = app.getDefaultTracker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen view is sent on every resume, so returning from another activity counts as a
        // new view of this screen.
        if (tracker != null) {
            tracker.setScreenName(screenName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
