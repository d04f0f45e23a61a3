/*
 * Static helpers and constants: drawable resource ids, a boolean flag, a network check and a
 * null-tolerant close of several streams.
 */
package net.velvatec.awak.Utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.Closeable;
import java.io.IOException;

import net.velvatec.awak.R;

public class AppUtils {
    public static final boolean ENABLE_ADSENSE = true;
	public static final int IMAGE_SLIDE_2 = R.drawable.first_tut_image;
    public static final int IMAGE_SLIDE_3 = R.drawable.second_tut_image;
    public static final int IMAGE_SLIDE_4 = R.drawable.third_tut_image;
    public static final int IMAGE_SLIDE_5 = R.drawable.thank_you_icon;
    public static final int WHITE_NAVIGATION_COLOR = R.drawable.ic_launcher_without_color;

    public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as connected, because the connection state of the returned
		// info is not read; with no default network the result is false.
		return cm.getActiveNetworkInfo() != null;
	}

    /**
     * Closes the streams that were opened, in order; a failing close is logged and ends the call.
     */
    public static void closeStreams(Closeable... streams) {
        try {
            for (Closeable stream : streams) {
                // Null entries are skipped, so callers can pass streams that failed to open.
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
