/*
 * Plain int constants; their values run 0 to 3 in order, which BaseScreenTest's loop from
 * BEFORE_SHOW to AFTER_CLOSE relies on.
 */
package net.mivorio.dev710226.app829095;

/**
 * When InterstitialHelperBase runs its pending action: before any ad, as the ad shows, after the
 * ad fails, or once the ad is closed.
 */
public final class InterstitialTiming {

    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int AFTER_FAILURE = 2;
    public static final int AFTER_CLOSE = 3;

    private InterstitialTiming() {
    }
}
