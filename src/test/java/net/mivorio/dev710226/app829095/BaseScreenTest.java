/*
 * Runs real screens under Robolectric to check the base activity's Up handling, detail theming and
 * delayed ad load, then drives InterstitialHelperBase directly through a subclass whose action
 * counts its own runs. The interstitial tests call the helper's event methods in a fixed order and
 * read the run count after each, so every figure is cumulative. The audio receiver test sets the
 * helper's static fields itself because they are shared by every test in the process.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * What MivorioActivity gives every screen, and the interstitial's rules for running the
 * action it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    @Test
    public void upOnAViewerWithNoParentScreenFinishesIt() {
        // ViewerTest.startAt(0) supplies the launch intent for the viewer at its first photo.
        Gallery160415_Content viewer = Robolectric.buildActivity(Gallery160415_Content.class, ViewerTest.startAt(0)).setup().get();
        // A navigation icon shows that isParentReachable turned Up on for this screen.
        assertNotNull(((Toolbar) viewer.findViewById(R.id.toolbar)).getNavigationIcon());

        // clickMenuItem returns what onOptionsItemSelected returned, which is true for home.
        assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));

        assertTrue(viewer.isFinishing());
        // No parent screen was started, so Up fell through to finish alone.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void detailScreensGetThePinnedOverrides() {
        // Both screens belong to the same gallery; only the viewer is a detail screen and gets the
        // overlay.
        Gallery160416_Content viewer = Robolectric.buildActivity(Gallery160416_Content.class, ViewerTest.startAt(0)).setup().get();
        Gallery160416 index = Robolectric.buildActivity(Gallery160416.class).setup().get();

        // The overlay is detected through the resolved window background colour, which the viewer
        // has as black and the index does not.
        assertEquals(Color.BLACK, windowBackground(viewer));
        assertNotEquals(Color.BLACK, windowBackground(index));
    }

    @Test
    public void resumeLogsTheScreenAndLoadsTheAdOnceAfterADelay() {
        // setup has already resumed the screen, so the analytics line is logged and the delayed
        // load is posted.
        ActivityController<Gallery160414> controller = Robolectric.buildActivity(Gallery160414.class).setup();
        View adLayout = controller.get().findViewById(R.id.contentAdLayout);
        // The message is the activity type, a colon and a space, then the title.
        assertEquals("Photo Index: Gallery 160414", ShadowLog.getLogsForTag("Analytics").get(0).msg);

        // The stand-in's loadAd hides the ad layout: made visible again, it shows when the
        // delayed load ran.
        adLayout.setVisibility(View.VISIBLE);
        // 500 ms is short of the one-second delay, so the load has not run and the layout stays
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // 1100 ms in total passes the delay, so the load has run and hidden the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, adLayout.getVisibility());

        // Paused before the delay is up, the screen loads nothing.
        controller.pause().resume();
        adLayout.setVisibility(View.VISIBLE);
        // This pause removes the fresh posting before it is due.
        controller.pause();
        // Five seconds would pass any pending delay, so a still-visible layout proves nothing was
        // left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    @Test
    public void withNoAdThePendingActionRunsOnceAtOnceForEveryTiming() {
        // Loops over all four timings, 0 to 3.
        for (int timing = InterstitialTiming.BEFORE_SHOW; timing <= InterstitialTiming.AFTER_CLOSE; timing++) {
            // With adReady false, every availability check on the helper says there is no ad.
            TestInterstitial interstitial = new TestInterstitial(timing, false);
            // The helper itself is the action, so runs counts how often the helper ran it.
            assertFalse(interstitial.showInterstitial(interstitial));
            // The later events must not run the action a second time.
            interstitial.onAdFailed();
            interstitial.onAdClosedEarly();
            // By the end the action has run exactly once, whatever the timing.
            assertEquals("timing " + timing, 1, interstitial.runs);
        }
    }

    @Test
    public void withAnAdTheActionRunsAtTheEventItsTimingNames() {
        // {timing, runs after showInterstitial, after onAdClosedEarly, after onAdFailed}
        int[][] expected = {
                {InterstitialTiming.BEFORE_SHOW, 1, 1, 1},
                {InterstitialTiming.AFTER_SHOW, 1, 1, 1},
                {InterstitialTiming.AFTER_FAILURE, 0, 0, 1},
                {InterstitialTiming.AFTER_CLOSE, 0, 1, 1},
        };
        for (int[] row : expected) {
            // A fresh helper for each row, so each count starts at 0.
            TestInterstitial interstitial = new TestInterstitial(row[0], true);
            assertTrue(interstitial.showInterstitial(interstitial));
            // Counts are cumulative, so each later column can only stay the same or grow.
            assertEquals("timing " + row[0] + " at show", row[1], interstitial.runs);
            interstitial.onAdClosedEarly();
            assertEquals("timing " + row[0] + " at close", row[2], interstitial.runs);
            // Failing twice shows that a second failure does not run the action again.
            interstitial.onAdFailed();
            interstitial.onAdFailed();
            assertEquals("timing " + row[0] + " at failure", row[3], interstitial.runs);
        }
        // Failing without an early close runs an AFTER_CLOSE action too.
        TestInterstitial closing = new TestInterstitial(InterstitialTiming.AFTER_CLOSE, true);
        closing.showInterstitial(closing);
        closing.onAdFailed();
        // With no early close, the single failure is what runs the action.
        assertEquals(1, closing.runs);
    }

    @Test
    public void audioReceiverKeepsOnlyTheFirstPausedItemItWaitsFor() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem playing = new AudioItem();
        AudioItem firstPause = new AudioItem();
        AudioItem secondPause = new AudioItem();
        // These statics are shared with the rest of the process, so the test sets them before it
        // starts.
        InterstitialHelperBase.lastAudioItem = null;
        InterstitialHelperBase.awaitingAudioItem = true;

        // Playing and Stopped broadcasts leave both fields untouched, as the two assertions below
        // show.
        receiver.onReceive(RuntimeEnvironment.getApplication(), audioBroadcast(AudioPlayer.State.Playing, playing));
        receiver.onReceive(RuntimeEnvironment.getApplication(), audioBroadcast(AudioPlayer.State.Stopped, playing));
        assertNull(InterstitialHelperBase.lastAudioItem);
        assertTrue(InterstitialHelperBase.awaitingAudioItem);

        receiver.onReceive(RuntimeEnvironment.getApplication(), audioBroadcast(AudioPlayer.State.Paused, firstPause));
        // The second Paused item is ignored because the first one cleared awaitingAudioItem.
        receiver.onReceive(RuntimeEnvironment.getApplication(), audioBroadcast(AudioPlayer.State.Paused, secondPause));
        assertSame(firstPause, InterstitialHelperBase.lastAudioItem);
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }

    /**
     * Reads the resolved windowBackground; when it is a colour, data is that colour's ARGB int,
     * which the tests compare with Color.BLACK.
     */
    private static int windowBackground(MivorioActivity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    /**
     * The audio player's broadcast. Its action and extra keys are hidden in the receiver as empty
     * strings, so one key cannot carry both the state and the item: each extra is answered here.
     */
    private static Intent audioBroadcast(final AudioPlayer.State state, final AudioItem item) {
        // Answers every extra the same way, whatever name is asked for.
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                // Every string extra is the state's name, for example "Paused".
                return state.name();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                // An unchecked cast; callers get the AudioItem whatever type they expect.
                return (T) item;
            }
        };
    }

    /** An interstitial with a given timing whose network has an ad or not; its action counts runs. */
    private static final class TestInterstitial extends InterstitialHelperBase implements Runnable {
        private final int timing;
        private final boolean adReady;
        /**
         * Package-visible so the tests can read how many times the action ran.
         */
        int runs;

        TestInterstitial(int timing, boolean adReady) {
            this.timing = timing;
            this.adReady = adReady;
        }

        @Override
        public void run() {
            runs++;
        }

        @Override
        protected int getState() {
            // The timing given to the constructor is what the helper reads back from getState.
            return timing;
        }

        @Override
        protected boolean canShowNow() {
            // canShowNow, isAvailable and canShow all follow adReady, so the helper always sees
            // one consistent answer.
            return adReady;
        }

        @Override
        protected boolean isAvailable() {
            return adReady;
        }

        @Override
        protected boolean canShow(android.app.Activity activity) {
            return adReady;
        }

        @Override
        protected boolean isLoading() {
            // Never loading, and load does nothing, so no ad can arrive later during a test.
            return false;
        }

        @Override
        protected void load() {
        }
    }
}
