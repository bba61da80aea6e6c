/*
 * Shows or hides each picture screen's banner container after creation, depending on a flag in a
 * shared config object. Subclasses supply the container, and it must be non-null when onPostCreate
 * runs.
 */
package com.tallavel.stitchpicture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lafonapps.common.preferences.CommonConfig;

/**
 * The base of the picture screens. Each names the container its banner sits in, which is shown
 * only when the shared config asks for a banner.
 */
public abstract class GHBaseActivity extends Activity {

    protected abstract ViewGroup getBannerViewContainer();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The screens set their content in onCreate, so the container exists from here on.
        getBannerViewContainer().setVisibility(
                CommonConfig.sharedCommonConfig.shouldShowBannerView ? View.VISIBLE : View.GONE);
    }
}
