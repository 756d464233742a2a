// Stand-in for the Google Mobile Ads SDK's interstitial: a loaded ad shows as a full-screen blue
// dialog; a tap on it is a click that leaves the app, and back closes it.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        request.send(context, adUnitId, code -> {
            if (code == AdRequest.LOADED) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(code);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View ad = new View(context);
        ad.setBackgroundColor(Color.BLUE);
        ad.setOnClickListener(v -> {
            listener.onAdClicked();
            // Nothing opens on a tap here, yet the listener is told the app was left.
            listener.onAdLeftApplication();
        });
        // The SDK shows interstitials in its own activity, not in a dialog.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdOpened());
    }
}
