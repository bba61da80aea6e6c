/*
 * Prepares app-wide services when the process starts. It first initializes the picker library's
 * preferences under the name "multiimage". It then fills the shared CommonConfig with each ad
 * network's app and unit IDs, the interstitial count, the test devices and the display switches.
 * Common.initialize is the last call, made after every one of those fields has been assigned.
 */
package com.tallavel.stitchpicture;

import android.app.Application;

import cn.com.mark.multiimage.core.PreferencesUtils;

import com.lafonapps.common.Common;
import com.lafonapps.common.preferences.CommonConfig;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the picker's preferences are set up
        // before the picker screen can open.
        PreferencesUtils.init(this, "multiimage");

        // Each network block follows the same pattern: an app ID, then banner, native (default,
        // 132H and 250H), splash and interstitial unit IDs.
        CommonConfig.sharedCommonConfig.appID4Admob = "YOUR_ADMOB_APP_ID";

        CommonConfig.sharedCommonConfig.bannerAdUnitID4Admob = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Admob = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Admob = "YOUR_ADMOB_NATIVE_132H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Admob = "YOUR_ADMOB_NATIVE_250H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Admob = "YOUR_ADMOB_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Admob = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

        CommonConfig.sharedCommonConfig.appID4XiaoMi = "YOUR_XIAOMI_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = "YOUR_XIAOMI_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4XiaoMi = "YOUR_XIAOMI_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4XiaoMi = "YOUR_XIAOMI_NATIVE_132H_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4XiaoMi = "YOUR_XIAOMI_NATIVE_250H_AD_UNIT_ID";

        CommonConfig.sharedCommonConfig.splashAdUnitID4XiaoMi = "YOUR_XIAOMI_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4XiaoMi = "YOUR_XIAOMI_INTERSTITIAL_AD_UNIT_ID";

        CommonConfig.sharedCommonConfig.appID4OPPO = "YOUR_OPPO_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4OPPO = "YOUR_OPPO_BANNER_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4OPPO = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4OPPO = "";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4OPPO = "";
        CommonConfig.sharedCommonConfig.splashAdUnitID4OPPO = "YOUR_OPPO_SPLASH_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4OPPO = "YOUR_OPPO_INTERSTITIAL_AD_UNIT_ID";

        CommonConfig.sharedCommonConfig.appID4Tencent = "YOUR_TENCENT_APP_ID";
        CommonConfig.sharedCommonConfig.bannerAdUnitID4Tencent = "YOUR_TENCENT_BANNER_POS_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID4Tencent = "YOUR_TENCENT_NATIVE_POS_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID132H4Tencent = "YOUR_TENCENT_NATIVE_POS_ID";
        CommonConfig.sharedCommonConfig.nativeAdUnitID250H4Tencent = "YOUR_TENCENT_NATIVE_POS_ID";
        CommonConfig.sharedCommonConfig.splashAdUnitID4Tencent = "YOUR_TENCENT_SPLASH_POS_ID";
        CommonConfig.sharedCommonConfig.interstitialAdUnitID4Tencent = "YOUR_TENCENT_INTERSTITIAL_POS_ID";

        // The remaining fields are settings for the common library: an interstitial count of 5,
        // six test device IDs, the ad button hidden, and the banner and splash ads shown.
        CommonConfig.sharedCommonConfig.numberOfTimesToPresentInterstitial = 5;
        CommonConfig.sharedCommonConfig.testDevices = new String[]{"YOUR_TEST_DEVICE_ID_1",
                "YOUR_TEST_DEVICE_ID_2",
                "YOUR_TEST_DEVICE_ID_3",
                "YOUR_TEST_DEVICE_ID_4",
                "YOUR_TEST_DEVICE_ID_5",
                "YOUR_TEST_DEVICE_ID_6"};
        CommonConfig.sharedCommonConfig.shouldShowAdButton = false;
        CommonConfig.sharedCommonConfig.shouldShowBannerView = true;
        CommonConfig.sharedCommonConfig.shouldShowSplashAd = true;

        //友盟统计appkey
        CommonConfig.sharedCommonConfig.UmengAppKey = "YOUR_UMENG_APP_KEY";

        // Called last, so every CommonConfig field above already holds its value when the common
        // library initializes.
        Common.initialize(this);
    }
}
