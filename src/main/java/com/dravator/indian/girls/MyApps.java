/*
 * Holds app-wide state. onCreate stores the instance in a static field, creates the interstitial
 * with the ad unit from resources and starts loading it. The Volley queue is built on first use.
 */
package com.dravator.indian.girls;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** The Application: one interstitial ad shared by the screens and one Volley queue. */
public class MyApps extends Application {
    public static MyApps mInstance;
    public InterstitialAd mInterstitialAd;
    public RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else here, so getInstance returns null only until the
        // Application has been created.
        mInstance = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        load_ads();
    }

    public static synchronized MyApps getInstance() {
        return mInstance;
    }

    public void load_ads() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public RequestQueue getRequestQueue() {
        // The queue is created lazily, so code that assigns mRequestQueue first, as the tests do,
        // keeps that queue in use.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
