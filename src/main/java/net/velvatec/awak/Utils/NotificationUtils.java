/*
 * Drives one status-bar notification for a download, keyed by the id given to the constructor, so
 * every update replaces the last one. onPre must run first, since it creates the manager and
 * builder that the other methods use. onProgress then updates the bar, and onPost or onFailed
 * switches to the end state. onPost only edits the builder, so its state appears when setPending
 * or another notify posts it.
 */
package net.velvatec.awak.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import net.velvatec.awak.R;

public class NotificationUtils {
    private int id;
    private NotificationManager notifManager;
    private NotificationCompat.Builder builder;
    private Context mContext;

    public NotificationUtils(Context mContext, int id) {
        this.mContext = mContext;
        this.id = id;
    }

    public void onPre() {
        this.notifManager = (NotificationManager) this.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(this.mContext);
        this.builder.setContentTitle(this.mContext.getResources().getString(R.string.app_name)).setContentText(this.mContext.getResources().getString(R.string.download_on_progress)).setSmallIcon(android.R.drawable.stat_sys_download);
        // A max of zero with the indeterminate flag shows a moving bar until the first onProgress
        // call.
        this.builder.setProgress(0, 0, true);
        this.builder.setTicker(this.mContext.getResources().getString(R.string.download_started));
        this.notifManager.notify(this.id, this.builder.build());
    }

    public void onProgress(int max,int current,boolean check) {
        // The label is current followed by a percent sign, so current 42 gives "42%". It reads as
        // a percentage only when max is 100.
        this.builder.setContentInfo(current + "%");
        this.builder.setProgress(max, current, check);
        this.notifManager.notify(this.id, this.builder.build());
    }

    public void onPost() {
        this.builder.setProgress(0, 0, false);
        this.builder.setContentInfo("");
        this.builder.setContentText(this.mContext.getResources().getString(R.string.download_completed));
        this.builder.setTicker(this.mContext.getResources().getString(R.string.download_completed));
        this.builder.setSmallIcon(R.drawable.ic_lancher_without_color_mini);
        // Auto-cancel dismisses the notification when the user taps it.
        this.builder.setAutoCancel(true);
    }

    /**
     * Posts the failed state, which opens nothing.
     */
    public void onFailed() {
        this.builder.setProgress(0, 0, false);
        this.builder.setContentInfo("");
        this.builder.setContentText(this.mContext.getResources().getString(R.string.download_failed));
        this.builder.setTicker(this.mContext.getResources().getString(R.string.download_failed));
        this.builder.setSmallIcon(android.R.drawable.stat_sys_warning);
        this.builder.setAutoCancel(true);
        this.notifManager.notify(this.id, this.builder.build());
    }

    public void setPending(PendingIntent pendingIntent) {
        this.builder.setContentIntent(pendingIntent);
        // Reposts the whole builder, so after onPost this is the call that shows the completed
        // text and icon.
        this.notifManager.notify(this.id, this.builder.build());
    }

    public void cancel() {
        this.notifManager.cancel(this.id);
    }
}
