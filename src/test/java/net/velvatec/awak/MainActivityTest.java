/*
 * Launches MainActivity under Robolectric and checks the first screen: two titled tabs, the link
 * field with its hint, the Download button, and both pages built with their empty labels showing.
 * A second test recreates the activity, puts a file in each folder and calls both download-end
 * callbacks directly. The labels turning GONE show that the callbacks reached the fragments shown
 * after the restart.
 */
package net.velvatec.awak;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.velvatec.awak.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The start: what MainActivity shows when the app is launched. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothTabsTheLinkFieldAndTheDownloadButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.link).getVisibility());
        assertEquals("Download", ((Button) activity.findViewById(R.id.download)).getText().toString());
        assertEquals("Link to a photo or a video", ((EditText) activity.findViewById(R.id.link)).getHint().toString());
        // The pager holds both fragments; each shows its empty label while nothing is saved.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        // Both pages are children because the pager keeps one page on each side of the shown one.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each page's own error view is looked up, since both pages use the same id.
            assertEquals(View.VISIBLE, pager.getChildAt(i).findViewById(R.id.error).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photos_rec).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rec_videos).getVisibility());
    }

    @Test
    public void refreshesTheRestoredFragmentsAfterARestart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate builds a new activity that restores the fragments from saved state. For those
        // fragments the adapter's getItem is not called.
        controller.recreate();
        for (String folder : new String[] {"Images", "Videos"}) {
            // The files are made after the restart, so only the callbacks below can make them
            // show.
            TestSupport.folder(folder).mkdirs();
            new File(TestSupport.folder(folder), "a").createNewFile();
        }
        controller.get().onPhotoDownloadEnd();
        controller.get().onVideoDownloadEnd();
        ViewGroup pager = (ViewGroup) controller.get().findViewById(R.id.pager);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.error).getVisibility());
        }
    }
}
