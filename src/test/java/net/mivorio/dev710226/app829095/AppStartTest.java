/*
 * Finds the app's launcher activities through the package manager, starts each one through
 * Robolectric with a launcher-style intent, and checks its toolbar title and photo count. A screen
 * is either an index with a RecyclerView grid or a viewer with a ViewPager, told apart by which of
 * the two views is present. The printed line is the test's report of what each screen shows.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README runs it: every MAIN/LAUNCHER screen of the manifest is launched
 * the way the launcher does, and what its first screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void eachLauncherScreenStartsAndShowsItsTitle() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // setPackage limits the query to this app's own manifest entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = packageManager.queryIntentActivities(main, 0);
        // Titles are matched by position, so this list must follow the order in which the package
        // manager returns the launchers.
        List<String> expectedTitles = Arrays.asList("Gallery 160414", "Gallery 160415", "Gallery 160416", "Gallery 160417");
        assertEquals(4, launchers.size());

        for (ResolveInfo launcher : launchers) {
            // The package is cleared because the explicit class name now names the component; the
            // flags copy what a launcher start adds.
            Intent launch = new Intent(main).setPackage(null)
                    .setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // setup drives the activity through create, start, postCreate, resume and visible, so
            // the screen is fully laid out when it is inspected.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

            CharSequence title = ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle();
            RecyclerView grid = screen.findViewById(R.id.recycler);
            ViewPager pager = screen.findViewById(R.id.pager);
            // A grid screen counts its adapter items; any other screen must have a pager, or this
            // line throws.
            int photos = grid != null ? grid.getAdapter().getItemCount() : pager.getAdapter().getCount();
            System.out.println("Started " + screen.getClass().getSimpleName() + ": title \"" + title
                    + "\", " + photos + " photos" + (grid != null ? " in a grid" : ", showing photo " + (pager.getCurrentItem() + 1)));

            // indexOf finds the launcher's own position in the query result, which picks its
            // expected title.
            assertEquals(expectedTitles.get(launchers.indexOf(launcher)), String.valueOf(title));
            // Each screen must have at least three photos, whether in a grid or in a pager.
            assertTrue(photos >= 3);
        }
    }
}
