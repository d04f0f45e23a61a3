package net.velvatec.awak;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's folders, a real PNG, waiting, and a user's taps on a grid. */
final class TestSupport {
    private TestSupport() {
    }

    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Awak/" + name);
    }

    static byte[] png() {
        // The bitmap is 16x16 and red. PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Lets background threads and the main looper run until the condition holds, for 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round gives background threads 20 ms of real time and moves the main looper's clock
        // 250 ms, so delayed posts come due.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checking once more makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The grid measured and laid out as on a 1080x1920 screen, so that its cells exist. */
    static RecyclerView grid(Activity activity, int id) {
        RecyclerView grid = (RecyclerView) activity.findViewById(id);
        // EXACTLY specs make the grid create its cells, which are 360 px wide in three columns.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static View emptyLabel(RecyclerView grid) {
        // The empty label is found from the grid's parent.
        return ((View) grid.getParent()).findViewById(R.id.error);
    }

    /** Taps the cell, then the sheet's row (0 Preview, 1 Share); returns the activity it starts. */
    static Intent choose(Activity activity, RecyclerView grid, int cell, int row) {
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's first child is the row list, with one row per menu item in menu order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.support.design.R.id.design_bottom_sheet)).getChildAt(0);
        rows.getChildAt(row).performClick();
        // Tapping a row must also close the sheet.
        assertFalse(sheet.isShowing());
        // This takes the started intent, giving null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
