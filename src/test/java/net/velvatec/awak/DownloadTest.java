/*
 * Runs MainActivity under Robolectric against an HttpServer on a loopback port, and checks the
 * notifications, saved files, grids and toasts that follow a tap on Download. The handler picks
 * its answer from the request path: a 404 for names holding missing, a body dropped after 50000
 * bytes for broken, a whole PNG with its length for .png, and otherwise a 100000-byte body with no
 * length, sent in three parts. Two latches let the video test hold the server mid-body while it
 * reads the progress notification. The tests wait through TestSupport.waitFor, which also idles
 * the main looper so the tasks' results reach the UI.
 */
package net.velvatec.awak;

import static net.velvatec.awak.TestSupport.choose;
import static net.velvatec.awak.TestSupport.folder;
import static net.velvatec.awak.TestSupport.grid;
import static net.velvatec.awak.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import net.velvatec.awak.Activities.MainActivity;
import net.velvatec.awak.DownloadTasks.DownloadImageTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Downloads, and the mistakes the code checks, from MainActivity against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A real PNG, so the finished notification can carry it as a picture.
     */
    private final byte[] photo = TestSupport.png();
    /**
     * All zero bytes. Only the length and the byte-for-byte match of the saved file matter.
     */
    private final byte[] video = new byte[100000];
    /**
     * Counted down by the server once 50010 bytes of the video are out.
     */
    private final CountDownLatch videoHalfSent = new CountDownLatch(1);
    /**
     * The server waits on this for at most 10 s before sending the last 49990 bytes.
     */
    private final CountDownLatch videoRest = new CountDownLatch(1);
    private HttpServer server;
    private MainActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which link reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            OutputStream body = exchange.getResponseBody();
            String path = exchange.getRequestURI().getPath();
            // missing and broken are tested before .png, so missing.png gets the 404 and not the
            // photo.
            if (path.contains("missing")) {
                // A length of -1 means the response has no body at all.
                exchange.sendResponseHeaders(404, -1);
            } else if (path.contains("broken")) {
                // The connection drops halfway through the body.
                exchange.sendResponseHeaders(200, 0);
                body.write(video, 0, 50000);
                body.flush();
                // Throwing from the handler leaves the exchange unfinished, so the client's read
                // ends partway through the body.
                throw new IOException("dropped");
            } else if (path.endsWith(".png")) {
                // Unlike the video answer, this one carries its length.
                exchange.sendResponseHeaders(200, photo.length);
                body.write(photo);
            } else {
                // No Content-Length, and the rest comes after more than a second.
                exchange.sendResponseHeaders(200, 0);
                // A length of 0 makes the server use chunked encoding, so the client cannot know
                // the total size.
                body.write(video, 0, 50000);
                body.flush();
                try {
                    Thread.sleep(1200);
                    body.write(video, 50000, 10);
                    body.flush();
                    // Signals the test only after the 10 extra bytes following the pause are
                    // flushed.
                    videoHalfSent.countDown();
                    // A timeout returns without failing and the rest is sent anyway, so the
                    // handler ends even if no test counts down.
                    videoRest.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                body.write(video, 50010, video.length - 50010);
            }
            exchange.close();
        });
        // The tasks connect twice (connect, then openStream), so each request gets its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // setup runs the activity up to resumed and visible, so the pager has built both fragments
        // before any download can end.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String link(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private void download(String link) {
        ((EditText) activity.findViewById(R.id.link)).setText(link);
        // Goes through the real click listener, so MainActivity's trim and checks apply.
        activity.findViewById(R.id.download).performClick();
    }

    private Notification only() {
        // Exactly one notification after completion also shows that the task reuses its id when it
        // moves from progress to done.
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void assertOpens(Notification notification, File file, String type) {
        // The content intent is a PendingIntent, and its shadow gives back the Intent it wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals(type, open.getType());
    }

    @Test
    public void downloadsAPhotoWithItsNotificationsAndListsItFirst() throws Exception {
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.photos_rec);
        download(link("cat.png"));

        // The progress notification is already posted when the click returns, with no waiting.
        Notification progress = only();
        assertEquals("Download on progress", text(progress));
        assertEquals("Download started", progress.tickerText.toString());

        File saved = new File(folder("Images"), "cat.png");
        waitFor(() -> text(only()).equals("Download completed"));
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        Notification done = only();
        // EXTRA_PICTURE is what a big-picture style sets, so the finished notification shows the
        // photo.
        assertNotNull(done.extras.get(Notification.EXTRA_PICTURE));
        assertOpens(done, saved, "image/*");
        // The file is already listed, so the end callback refreshed the photos fragment.
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(View.GONE, TestSupport.emptyLabel(photos).getVisibility());

        // A second download keeps the first one's notification and is listed first.
        Thread.sleep(20);
        // The short sleep above gives dog.png a later modification time than cat.png, and that is
        // what puts it in cell 0.
        download(link("dog.png"));
        // Two notifications mean the second download used a new id rather than replacing the
        // first.
        waitFor(() -> notifications.size() == 2 && photos.getAdapter().getItemCount() == 2);
        assertEquals(Uri.fromFile(new File(folder("Images"), "dog.png")), choose(activity, grid(activity, R.id.photos_rec), 0, 0).getData());
    }

    @Test
    public void downloadsAVideoOfUnknownLengthWithItsNotifications() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The Videos tab is selected first, so the pager's current item is 1 and the video task
        // runs into the Videos folder.
        download(link("clip.mp4"));

        // The server sends no length: the bar stays indeterminate rather than showing a negative percentage.
        assertTrue(videoHalfSent.await(10, TimeUnit.SECONDS));
        // The extra half second and the idle let progress updates posted by the task reach the
        // notification before it is read, while 49990 bytes are still held back.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Notification progress = only();
        assertEquals("Download on progress", text(progress));
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        // Lets the server finish. Without this the handler would wait its full 10 s.
        videoRest.countDown();

        File saved = new File(folder("Videos"), "clip.mp4");
        waitFor(() -> text(only()).equals("Download completed"));
        // Matching bytes show all three parts were written in order.
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertOpens(only(), saved, "video/*");
        RecyclerView videos = (RecyclerView) activity.findViewById(R.id.rec_videos);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(View.GONE, TestSupport.emptyLabel(videos).getVisibility());
    }

    /** Waits for that many notifications, all of failed downloads that open nothing. */
    private void assertFailed(int count) throws Exception {
        // Besides the count, every notification must read Download failed and have no content
        // intent.
        waitFor(() -> notifications.size() == count && notifications.getAllNotifications().stream()
                .allMatch(n -> text(n).equals("Download failed") && n.contentIntent == null));
    }

    @Test
    public void aFailedDownloadSaysSoAndKeepsNoFile() throws Exception {
        download(link("missing.png"));
        assertFailed(1);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.photos_rec)).getAdapter().getItemCount());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // broken.mp4 gets half a body and then a dropped connection. A count of 2 shows the first
        // failure's notification stays.
        download(link("broken.mp4"));
        assertFailed(2);
        // Videos holds no file at all, so a partly written download is not left behind.
        assertEquals(0, folder("Videos").list().length);
    }

    @Test
    public void downloadsNothingOnTheMistakesTheCodeChecks() throws Exception {
        // Two spaces trim to empty, so the empty-link toast shows and no task starts.
        download("  ");
        assertEquals("Enter a link first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications.size());

        // With no active network the check fails even though the loopback server is reachable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download(link("cat.png"));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications.size());

        // A name that resolves outside the Images folder is not written.
        new DownloadImageTask("../x.png", 7, activity, activity).execute(link("x.png"));
        // The task is started directly because guessFileName would never give ../ for this link.
        // The task must fail rather than write outside Images.
        assertFailed(1);
        assertFalse(new File(folder("Images"), "../x.png").exists());
        // Images is empty too, so nothing was written inside it under another name.
        assertEquals(0, folder("Images").list().length);
    }
}
