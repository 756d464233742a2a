// Stand-in for the Google Mobile Ads SDK's banner: a loaded ad is a solid green block.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean paused;
    private boolean destroyed;
    private Runnable held;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The size is ignored in this stub, unlike the SDK's AdView, which sizes the banner by it.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!destroyed) {
            request.send(getContext(), adUnitId, this::arrive);
        }
    }

    private void arrive(int code) {
        if (destroyed) {
            return;
        }
        if (paused) {
            held = () -> arrive(code);
        } else if (code == AdRequest.LOADED) {
            setBackgroundColor(Color.GREEN);
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(code);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Runnable outcome = held;
        held = null;
        if (outcome != null) {
            outcome.run();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
