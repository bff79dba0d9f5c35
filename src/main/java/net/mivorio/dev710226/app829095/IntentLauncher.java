/*
 * Wraps startActivity in a Runnable handed to the interstitial helper, so the new screen opens
 * when the helper runs the action.
 */
package net.mivorio.dev710226.app829095;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the ad service's interstitial, which runs the launch when its timing
 * says, or at once when it has no ad to show.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        // The launch may wait for an ad event, so code that follows start should not assume the
        // new screen is already showing.
        AdHelper.getInterstitial().showInterstitial(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
