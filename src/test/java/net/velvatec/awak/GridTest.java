/*
 * Checks the photo and video grids by writing files straight into the app's folders and then
 * driving MainActivity under Robolectric. save gives each file a modification time one minute
 * after the last, so the order is known. For videos it also registers metadata and a frame with
 * the metadata-retriever shadow, keyed by the file's path. checkGrid covers the columns, the
 * thumbnail size and the reloads on resume and on a tab change. checkSheet covers the sheet's
 * Preview and Share rows. Each check runs once for photos and once for videos, with the matching
 * folder, tab index, grid id and MIME type.
 */
package net.velvatec.awak;

import static net.velvatec.awak.TestSupport.choose;
import static net.velvatec.awak.TestSupport.emptyLabel;
import static net.velvatec.awak.TestSupport.folder;
import static net.velvatec.awak.TestSupport.grid;
import static net.velvatec.awak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import net.velvatec.awak.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** The grids over the saved files, their thumbnails, and the Preview/Share sheet. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Milliseconds since the epoch. Each save adds 60 s first, so the first file gets
     * 1_700_000_060_000.
     */
    private long time = 1_700_000_000_000L;

    /** Saves a file in the folder, each one newer than the one before; videos get a frame to show. */
    private File save(String folder, String name) throws Exception {
        File file = new File(folder(folder), name);
        file.getParentFile().mkdirs();
        // Every file holds PNG bytes, videos included. What a video gets beyond that is the shadow
        // metadata and frame below.
        Files.write(file.toPath(), TestSupport.png());
        file.setLastModified(time += 60_000);
        if (folder.equals("Videos")) {
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The frame time is in microseconds: 1_000_000 µs is 1 s, the middle of the 2000 ms
            // duration.
            ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        return file;
    }

    private static void showTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling lets the page switch, and any reload posted for it, run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Three columns, a 250x250 thumbnail a cell, and files added later shown on resume and on showing the tab. */
    private void checkGrid(String folder, int tab, int gridId) throws Exception {
        // The file exists before the activity is created, so the first load already lists it.
        save(folder, "a");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        showTab(activity, tab);
        RecyclerView grid = grid(activity, gridId);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, emptyLabel(grid).getVisibility());
        // grid() has laid the grid out at 1080 px, so position 0 has a view holder, and its item
        // view is the ImageView.
        ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView;
        // The drawable may be set later, so the test waits until it is a BitmapDrawable.
        waitFor(() -> cell.getDrawable() instanceof BitmapDrawable);
        Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertEquals(250, thumbnail.getWidth());
        assertEquals(250, thumbnail.getHeight());

        save(folder, "b");
        // Pausing and resuming alone must bring in b, with no tab change.
        controller.pause().resume();
        assertEquals(2, grid.getAdapter().getItemCount());
        save(folder, "c");
        // 1 - tab is the other tab. Leaving it and coming back must bring in c.
        showTab(activity, 1 - tab);
        showTab(activity, tab);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** Preview opens the newest file, the first cell; Share sends the older one through a chooser. */
    private void checkSheet(String folder, int tab, int gridId, String type) throws Exception {
        // Saved first, so older gets the earlier modification time and sits in the second cell.
        File older = save(folder, "older");
        File newer = save(folder, "newer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(activity, tab);
        RecyclerView grid = grid(activity, gridId);

        // Cell 0, row 0: Preview on the newest file.
        Intent preview = choose(activity, grid, 0, 0);
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(Uri.fromFile(newer), preview.getData());
        assertEquals(type, preview.getType());

        // Cell 1, row 1: Share on the older file.
        Intent chooser = choose(activity, grid, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent it wraps in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photosGridListsThumbnailsAndReloads() throws Exception {
        checkGrid("Images", 0, R.id.photos_rec);
    }

    @Test
    public void photoSheetPreviewsAndSharesAsImages() throws Exception {
        checkSheet("Images", 0, R.id.photos_rec, "image/*");
    }

    @Test
    public void videosGridListsThumbnailsAndReloads() throws Exception {
        checkGrid("Videos", 1, R.id.rec_videos);
    }

    @Test
    public void videoSheetPreviewsAndSharesAsVideos() throws Exception {
        checkSheet("Videos", 1, R.id.rec_videos, "video/*");
    }
}
