/*
 * Downloads one image from a URL into the app's Images folder on external storage while a progress
 * notification tracks it. execute runs onPreExecute first. doInBackground then copies the stream
 * to the file in 4096-byte reads, publishes a percentage at most once a second, and hands
 * onPostExecute either the saved path or null. On success it posts a big-picture notification that
 * opens the image and tells the activity through PhotoCallBack; on failure it marks the
 * notification failed. The name and id passed in set the file name and the notification id.
 */
package net.velvatec.awak.DownloadTasks;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.velvatec.awak.Interfaces.PhotoCallBack;
import net.velvatec.awak.R;
import net.velvatec.awak.Utils.AppUtils;
import net.velvatec.awak.Utils.NotificationUtils;

public class DownloadImageTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    private static final String TAG = "ImageTask";
    /**
     * Must be non-null by the time doInBackground runs, because the folder path is built from its
     * strings there and again in noti.
     */
    private Activity activity;
    /**
     * Recomputed in doInBackground and in noti rather than set once; the trailing slash lets noti
     * append imageName directly.
     */
    private String IMAGE_PATH = "";
    private String imageName;
    private int imageId;
    private NotificationUtils notification;
    /**
     * Size in whole mebibytes, truncated: 5,500,000 bytes gives 5.
     */
    private int totalFileSize;
    private PendingIntent pendingIntent;
    private Intent intent;
    private PhotoCallBack photoCallBack;

    /**
     * A non-null activity must implement PhotoCallBack or the cast throws ClassCastException;
     * imageId also serves as the notification id.
     */
    public DownloadImageTask(String imageName, int imageId, Context context, Activity activity) {
        this.imageName = imageName;
        this.imageId = imageId;
        this.mContext = context;

        if (activity != null) {
            this.photoCallBack = (PhotoCallBack) activity;
        }

        notification = new NotificationUtils(context, imageId);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        notification.onPre();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage from doInBackground, shown against a maximum of 100.
        notification.onProgress(100, values[0], false);
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... f_url) {

        int count;

        IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + "/Images/";

        byte data[] = new byte[4096];
        File outputFile = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            // This connection only supplies the length; the bytes are read from a second stream
            // that url.openStream opens below.
            connection.connect();

            long lenghtOfFile = connection.getContentLength();

            // Creates the folder and any missing parents; a folder that already exists is left as
            // it is.
            new File(IMAGE_PATH).mkdirs();

            // Refuses a name that would place the file outside the folder, before any file is
            // opened.
            outputFile = resolveInside(IMAGE_PATH, imageName);

            input = new BufferedInputStream(url.openStream(),
                    8192);

            output = new FileOutputStream(outputFile);

            long total = 0;
            long startTime = System.currentTimeMillis();
            int timeCount = 1;


            while ((count = input.read(data)) != -1) {
                // total counts the bytes so far; with 1,048,576 of 4,194,304 read, progress below
                // is 25.
                total += count;

                totalFileSize = (int) (lenghtOfFile / Math.pow(1024, 2));


                // getContentLength returns -1 when the length is unknown: progress is then not
                // published and the bar stays indeterminate.
                int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
                // Milliseconds since the copy began, compared below against timeCount whole
                // seconds.
                long currentTime = (System.currentTimeMillis() - startTime);

                Log.e(TAG + " Progress ", String.valueOf(progress));
                Log.e(TAG + " currentTime ", String.valueOf(currentTime));
                Log.e(TAG + " timeCount ", String.valueOf(timeCount));

                // update the notification at most once per second
                if (lenghtOfFile > 0 && currentTime > 1000 * timeCount) {

                    publishProgress(progress);
                    Log.e(TAG + " timeCount ", String.valueOf(timeCount));
                    // At 2.3 s with timeCount 2 one update goes out and the next needs more than 3
                    // s; after a stall, later passes publish in quick succession until the
                    // threshold catches up.
                    timeCount++;
                }

                output.write(data, 0, count);
            }

            // Flushes before closing so buffered bytes reach the file before its path is returned.
            output.flush();


            output.close();
            input.close();

            // The saved file's path; null below tells onPostExecute that the download failed.
            return outputFile.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the return above.
            AppUtils.closeStreams(output, input);
        }
        // A file that was only partly written is removed.
        if (output != null) {
            // Reached only after a caught exception; a non-null output means the FileOutputStream
            // opened, so outputFile is set and may hold part of the image.
            outputFile.delete();
        }
        return null;
    }

    /**
     * Canonical forms resolve "..", "." and links, so "../x.jpg" lands outside base and is
     * refused; the separator in the test also refuses a name that resolves to the folder itself
     * and a sibling folder whose path only starts with the same text.
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    protected void onPostExecute(String savedPath) {
        if (savedPath == null) {
            // The download failed: the notification says so, opens nothing and no list reloads.
            notification.onFailed();
            return;
        }

        NotificationManager m = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Built before the cancel and notify below, and it decodes the saved file for the big
        // picture.
        Notification n = noti();

        notification.cancel();

        // Posted under imageId, the same id the helper was created with.
        m.notify(imageId, n);

        if (photoCallBack != null) {
            // Null when no activity was given, and then no callback is made.
            photoCallBack.onPhotoDownloadEnd();
        }

        super.onPostExecute(savedPath);
    }


    /**
     * The big picture and the view intent both use IMAGE_PATH + imageName; decodeFile returns null
     * when that file cannot be decoded.
     */
    public Notification noti() {

        IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_name) + "/Images/";

        String imagePath = IMAGE_PATH + imageName;
        BitmapFactory.Options option = new BitmapFactory.Options();
        // ARGB_8888 keeps full colour and alpha, at four bytes per pixel.
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, option);

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(mContext.getResources().getString(R.string.app_name));
        notiStyle.setSummaryText(mContext.getResources().getString(R.string.download_completed));
        notiStyle.bigPicture(myBitmap);


        intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(IMAGE_PATH + imageName)), "image/*");
        // Request code and flags are both 0; the file URI in the intent keeps it apart from the
        // intents of other downloads.
        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_lancher_without_color_mini)
                .setAutoCancel(true)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(mContext.getResources().getString(R.string.download_completed))
                .setStyle(notiStyle)
                .setContentIntent(pendingIntent).build();
    }

}
