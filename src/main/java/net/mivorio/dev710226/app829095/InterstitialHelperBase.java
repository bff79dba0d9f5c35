/*
 * Abstract base for an interstitial-ad helper that holds one pending Runnable and runs it at the
 * point the subclass's getState names: before the ad, after it shows, on failure or on close.
 * Subclasses report availability, loading, readiness and that timing. showInterstitial, onAdFailed
 * and onAdClosedEarly each call AdHelper.finishInterstitial when they finish. Static audio fields
 * ride along, updated by a nested broadcast receiver.
 */
package net.mivorio.dev710226.app829095;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    static AudioItem lastAudioItem;
    static boolean awaitingAudioItem;
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    boolean ready = true;
    /**
     * runPendingAction runs this at most once and then clears it, so later calls in the same cycle
     * do nothing.
     */
    private Runnable pendingAction;
    
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }
    
    protected abstract boolean isAvailable();
    
    protected abstract boolean canShow(final Activity activity);
    
    /**
     * With BEFORE_SHOW the action runs at once. It also runs when the ad cannot show now or the
     * timing is AFTER_SHOW, which is a no-op if it already ran. The return value tells the caller
     * whether an ad is showing.
     */
    public final boolean showInterstitial(Runnable pendingAction) {
        this.pendingAction = pendingAction;
        if (this.getState() == InterstitialTiming.BEFORE_SHOW) {
            this.runPendingAction();
            AdHelper.finishInterstitial();
        }
        final boolean canShowNow = this.canShowNow();
        if (!canShowNow || this.getState() == InterstitialTiming.AFTER_SHOW) {
            this.runPendingAction();
            AdHelper.finishInterstitial();
        }
        return canShowNow;
    }
    
    protected final void onAdFailed() {
        // A failure runs the action only for the AFTER_FAILURE and AFTER_CLOSE timings; other
        // timings already ran it or leave it unrun.
        if (this.getState() == InterstitialTiming.AFTER_FAILURE || this.getState() == InterstitialTiming.AFTER_CLOSE) {
            this.runPendingAction();
        }
        AdHelper.finishInterstitial();
    }
    
    protected abstract int getState();
    
    protected abstract boolean isLoading();
    
    protected abstract boolean canShowNow();
    
    protected abstract void load();
    
    protected void onHidden() {
    }
    
    protected final void onAdClosedEarly() {
        // Only the AFTER_CLOSE timing runs the action here.
        if (this.getState() == InterstitialTiming.AFTER_CLOSE) {
            this.runPendingAction();
        }
        AdHelper.finishInterstitial();
    }
    
    /**
     * Receiver that tracks the audio playback state.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
     
     @Override
     public void onReceive(final Context context, final Intent intent) {
         if (intent != null && "".equals(intent.getAction())) {
             final String stringExtra = intent.getStringExtra("");
             // Only a Paused state while awaitingAudioItem does anything: it stores the parcelable
             // extra as lastAudioItem and clears the flag. Every other state is ignored.
             switch (AudioPlayer.State.valueOf(stringExtra)) {
                 case Preparing:
                 case Stopped:
                 case Playing:
                     break;
                 case Paused:
                     if (awaitingAudioItem) {
                         lastAudioItem = intent.getParcelableExtra("");
                         awaitingAudioItem = false;
                         return;
                     }
                     break;
                 default:
                     return;
             }
         }
     }
 }
}
