package net.velvatec.awak.Utils;

import android.content.Context;
import android.net.ConnectivityManager;

import net.velvatec.awak.R;

public class AppUtils {
    public static final boolean ENABLE_ADSENSE = true;
	public static final int IMAGE_SLIDE_2 = R.drawable.first_tut_image;
    public static final int IMAGE_SLIDE_3 = R.drawable.second_tut_image;
    public static final int IMAGE_SLIDE_4 = R.drawable.third_tut_image;
    public static final int IMAGE_SLIDE_5 = R.drawable.thank_you_icon;
    public static final int WHITE_NAVIGATION_COLOR = R.drawable.ic_launcher_without_color;

    /**
     * Returns true when any active network exists, even one without working internet access.
     */
    public static boolean isNetworkConnected(Context context) {
		// The context must be non-null; a missing connectivity service would throw here.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}
}
