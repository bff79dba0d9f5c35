/*
 * Stand-in for the ad service. This app links no ad network: there is never a banner or an
 * interstitial to show. loadAd hides the screen's ad layout, and the interstitial that
 * IntentLauncher goes through never has an ad, so its pending launch runs at once.
 */
package net.mivorio.dev710226.app829095;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import net.mivorio.dev710226.app829095.ads.AdPlacement;

public final class AdHelper {

    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    /** No banner to show: the layout kept for it is hidden. */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /** Ends the interstitial flow; with no ad network there is nothing to release. */
    public static void finishInterstitial() {
    }

    public static InterstitialHelperBase getInterstitial() {
        return new NoAdInterstitial();
    }

    /** An interstitial whose network never has an ad. */
    private static final class NoAdInterstitial extends InterstitialHelperBase {

        @Override
        protected boolean isAvailable() {
            return false;
        }

        @Override
        protected boolean canShow(Activity activity) {
            return false;
        }

        @Override
        protected int getState() {
            return InterstitialTiming.AFTER_CLOSE;
        }

        @Override
        protected boolean isLoading() {
            return false;
        }

        @Override
        protected boolean canShowNow() {
            return false;
        }

        @Override
        protected void load() {
        }
    }
}
