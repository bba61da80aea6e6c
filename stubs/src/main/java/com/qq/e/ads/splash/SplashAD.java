/*
 * Ignores every constructor argument except the listener.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the splash ad of an ad SDK (com.qq.e), which no registry serves. It never loads or
 * shows an ad: fetchAndShowIn reports onNoAD.
 */
public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        listener.onNoAD(new AdError());
    }
}
