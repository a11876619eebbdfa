// Stand-in for Unity Ads, an ad service that no registry here serves: it shows no ad. An ad is ready after
// initialize and after each load; show tells the listener that the ad started and finished, and uses it up.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        ready = true;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity) {
        ready = false;
        listener.onUnityAdsStart(null);
        listener.onUnityAdsFinish(null, FinishState.COMPLETED);
    }

    public static void load(String placementId) {
        ready = true;
        listener.onUnityAdsReady(placementId);
    }
}
