// Stand-in for the Google Mobile Ads SDK's ad request. There is no ad network here: a request
// fails with code 1 without an ad unit id, with code 2 without a connected network, and else
// brings a placeholder ad. The outcome comes on the main thread a second later.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    static final int LOADED = -1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Hands LOADED or the error code to outcome, posted to the main thread. */
    void send(Context context, String adUnitId, IntConsumer outcome) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        int code = adUnitId == null || adUnitId.isEmpty() ? 1
                : network == null || !network.isConnected() ? ERROR_CODE_NETWORK_ERROR : LOADED;
        new Handler(Looper.getMainLooper()).postDelayed(() -> outcome.accept(code), 1000);
    }
}
