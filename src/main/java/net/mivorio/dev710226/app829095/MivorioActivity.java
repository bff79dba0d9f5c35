/*
 * Every screen extends this and fills in the abstract hooks. onCreate applies the detail theme
 * overlay, calls the screen's setContentView, then wires the toolbar, in that order because the
 * theme must be in place before views inflate and the toolbar must exist before it becomes the
 * action bar. Each resume logs the analytics names and schedules onDelayedAdLoad one second later
 * on the main thread; pausing cancels it, so a screen left within that second loads nothing. Up
 * tries the parent class names in turn and finishes the screen in every case.
 */
package net.mivorio.dev710226.app829095;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * The base of every screen. A screen gives its layout, toolbar, parent screens and analytics names
 * through the hooks below; this class sets the screen up from them.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** How long after the screen resumes onDelayedAdLoad runs, in milliseconds. */
    private static final long DELAYED_AD_LOAD_MS = 1000;

    /**
     * Bound to the main looper, so onDelayedAdLoad runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one object so that removeCallbacks in onPause can find and cancel exactly this
     * posting.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /** Calls setContentView with the screen's layout. */
    protected abstract void setContentView();

    /** True when the screen sets its window colour itself, so it gets no detail overrides. */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Read with getHandleCustomWindowColor to decide whether onCreate applies the detail overlay.
     */
    protected abstract boolean isDetailActivity();

    /** True when the layout's R.id.toolbar is the screen's action bar. */
    protected abstract boolean isToolbarEnabled();

    /** True when the toolbar offers Up. */
    protected abstract boolean isParentReachable();

    /** The class names of the screens that Up may return to, the first that exists winning. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /** The theme overlay that a detail screen gets. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Runs once, a short while after the screen resumes. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyStyle with force set to true overrides the activity theme's values, and it has to
        // run before setContentView so the inflated views see them.
        if (isDetailActivity() && !getHandleCustomWindowColor()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();
        if (isToolbarEnabled()) {
            // A screen that enables the toolbar must have a Toolbar with id toolbar in its layout;
            // otherwise getSupportActionBar returns null on the next line.
            setSupportActionBar(findViewById(R.id.toolbar));
            // Up appears only when the screen says a parent is reachable; onOptionsItemSelected
            // handles the press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not just on creation, so returning to a screen logs it again,
        // for example "Photo Index: Gallery 160414".
        Log.i("Analytics", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
        // Each resume posts a fresh one-second delay; with onPause removing it, the load runs at
        // most once per resume.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MS);
    }

    @Override
    protected void onPause() {
        // Cancelled before super.onPause so that a pending load cannot run on a paused screen.
        handler.removeCallbacks(delayedAdLoad);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up: back to the first parent screen that exists, or just close this one.
        for (String className : getParentClassNamesArray()) {
            try {
                // Class.forName throws for a name with no class behind it, and the loop then moves
                // on to the next name.
                Intent parent = new Intent(this, Class.forName(className));
                // CLEAR_TOP returns to an existing parent instance in the task, finishing the
                // screens above it, instead of stacking a new copy.
                parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parent);
                // Only the first parent that resolves is started.
                break;
            } catch (ClassNotFoundException e) {
                // Not part of this app: try the next one.
            }
        }
        // Runs whether or not a parent was started, so with an empty array Up simply closes this
        // screen.
        finish();
        return true;
    }

    /** Answers questions about the app's theme. */
    public static class ThemeHelper {

        /** True when the app's theme is the one named. */
        public boolean usesTheme(Context context, String themeName) {
            // Compared with the theme_name string resource, so the answer follows whatever
            // resources the current configuration selects.
            return themeName.equals(context.getString(R.string.theme_name));
        }

        /** The theme's colorPrimary. */
        public static int getColorScheme(Context context) {
            TypedValue value = new TypedValue();
            // With resolveRefs set to true, references are followed to the final value, so data
            // holds the colour int itself.
            context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            return value.data;
        }
    }
}
