/*
 * One shared instance of public fields with no logic; unset strings stay null, numbers zero and
 * flags false.
 */
package com.lafonapps.common.preferences;

/**
 * Stand-in for the shared config of the ad library com.lafonapps.common, which no registry serves:
 * it keeps the values the app sets.
 */
public class CommonConfig {
    public static final CommonConfig sharedCommonConfig = new CommonConfig();

    public String appID4Admob, bannerAdUnitID4Admob, nativeAdUnitID4Admob, nativeAdUnitID132H4Admob,
            nativeAdUnitID250H4Admob, splashAdUnitID4Admob, interstitialAdUnitID4Admob;
    public String appID4XiaoMi, bannerAdUnitID4XiaoMi, nativeAdUnitID4XiaoMi, nativeAdUnitID132H4XiaoMi,
            nativeAdUnitID250H4XiaoMi, splashAdUnitID4XiaoMi, interstitialAdUnitID4XiaoMi;
    public String appID4OPPO, bannerAdUnitID4OPPO, nativeAdUnitID4OPPO, nativeAdUnitID132H4OPPO,
            nativeAdUnitID250H4OPPO, splashAdUnitID4OPPO, interstitialAdUnitID4OPPO;
    public String appID4Tencent, bannerAdUnitID4Tencent, nativeAdUnitID4Tencent, nativeAdUnitID132H4Tencent,
            nativeAdUnitID250H4Tencent, splashAdUnitID4Tencent, interstitialAdUnitID4Tencent;
    public int numberOfTimesToPresentInterstitial;
    public String[] testDevices;
    public boolean shouldShowAdButton, shouldShowBannerView, shouldShowSplashAd;
    public String UmengAppKey;
}
