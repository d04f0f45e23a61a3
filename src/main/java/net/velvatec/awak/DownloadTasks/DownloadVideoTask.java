/*
 * Downloads one video from a URL into the app's Videos folder on external storage, driving a
 * NotificationUtils helper keyed by videoId. doInBackground copies the stream in 4096-byte reads,
 * publishes a percentage at most once a second when the length is known, and returns the saved
 * path or null. On null, onPostExecute marks the notification failed. Otherwise it hands the
 * helper a pending intent that opens the video and tells the activity through VideoCallBack.
 */
package net.velvatec.awak.DownloadTasks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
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

import net.velvatec.awak.Interfaces.VideoCallBack;
import net.velvatec.awak.R;
import net.velvatec.awak.Utils.AppUtils;
import net.velvatec.awak.Utils.NotificationUtils;

public class DownloadVideoTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    private static final String TAG = "VideoTask";
    private Activity activity;
    /**
     * Recomputed in doInBackground and again in onPostExecute, each time with a trailing slash so
     * videoName can be appended.
     */
    private String VIDEO_PATH = "";
    private String videoName;
    private int videoId;
    private NotificationUtils notification;
    /**
     * Size in whole mebibytes, truncated: 10,000,000 bytes gives 9.
     */
    private int totalFileSize;
    private PendingIntent pendingIntent;
    private Intent intent;
    private VideoCallBack videoCallBack;

    /**
     * A non-null activity must implement VideoCallBack or the cast throws; doInBackground and
     * onPostExecute also read the app name through activity.
     */
    public DownloadVideoTask(String videoName, int videoId, Context context, Activity activity) {
        this.videoName = videoName;
        this.videoId = videoId;
        this.mContext = context;

        notification = new NotificationUtils(context, videoId);

        if (activity != null) {
            this.videoCallBack = (VideoCallBack) activity;
        }

        this.activity = activity;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage from 0 to 100.
        notification.onProgress(100, values[0], false);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        notification.onPre();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {

        int count;

        // getPath and toString give the same string for a File, so this folder follows the same
        // layout as the image task's.
        VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + activity.getString(R.string.app_name) + "/Videos/";

        byte data[] = new byte[4096];
        File outputFile = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            // This connection only yields the length; the bytes come from url.openStream below.
            connection.connect();

            long lenghtOfFile = connection.getContentLength();

            new File(VIDEO_PATH).mkdirs();

            // Refuses a name that resolves outside the Videos folder before the file is opened.
            outputFile = resolveInside(VIDEO_PATH, videoName);

            input = new BufferedInputStream(url.openStream(),
                    8192);

            output = new FileOutputStream(outputFile);

            long total = 0;
            long startTime = System.currentTimeMillis();
            int timeCount = 1;

            while ((count = input.read(data)) != -1) {
                // With 3,000,000 of 12,000,000 bytes read, progress below is 25.
                total += count;

                totalFileSize = (int) (lenghtOfFile / Math.pow(1024, 2));

                // getContentLength returns -1 when the length is unknown: progress is then not
                // published and the bar stays indeterminate.
                int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
                long currentTime = (System.currentTimeMillis() - startTime);

                Log.e(TAG + " Progress ", String.valueOf(progress));
                Log.e(TAG + " currentTime ", String.valueOf(currentTime));
                Log.e(TAG + " timeCount ", String.valueOf(timeCount));

                // update the notification at most once per second
                if (lenghtOfFile > 0 && currentTime > 1000 * timeCount) {

                    publishProgress(progress);
                    Log.e(TAG + " timeCount ", String.valueOf(timeCount));
                    timeCount++;

                }

                output.write(data, 0, count);
            }

            // Flushes, then closes, so every byte is on disk before the path is returned.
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
            // Also runs after the successful return.
            AppUtils.closeStreams(output, input);
        }
        // A file that was only partly written is removed.
        if (output != null) {
            // Reached only after a caught exception; a non-null output means the file was opened
            // and may hold part of the video.
            outputFile.delete();
        }
        return null;
    }

    /**
     * "../a.mp4" canonicalises outside base and is refused, and so is a name that resolves to the
     * folder itself, because its path lacks the trailing separator.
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

        VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + activity.getString(R.string.app_name) + "/Videos/";

        // The helper's onPost runs before setPending hands it the tap intent.
        notification.onPost();

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Built from VIDEO_PATH + videoName rather than from savedPath.
        intent.setDataAndType(Uri.fromFile(new File(VIDEO_PATH + videoName)), "video/*");

        // Request code 0 and no flags.
        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        notification.setPending(pendingIntent);

        if (videoCallBack != null) {
            // Null when no activity was passed, and then no callback is made.
            videoCallBack.onVideoDownloadEnd();
        }

        super.onPostExecute(savedPath);

    }

}
