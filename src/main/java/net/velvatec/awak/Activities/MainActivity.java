/*
 * Builds a two-page pager tied to the tab bar, with page 0 for photos and page 1 for videos, and
 * hands the trimmed link to an image or a video download task chosen by the page currently shown.
 * The tasks get the activity as their callback, and when one reports its end the matching fragment
 * is refreshed. The fragment fields are filled only in the adapter's instantiateItem, so the two
 * callbacks expect the pager to have built its pages first.
 */
package net.velvatec.awak.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import net.velvatec.awak.DownloadTasks.DownloadImageTask;
import net.velvatec.awak.DownloadTasks.DownloadVideoTask;
import net.velvatec.awak.Fragments.PhotosFragment;
import net.velvatec.awak.Fragments.VideosFragment;
import net.velvatec.awak.Interfaces.PhotoCallBack;
import net.velvatec.awak.Interfaces.VideoCallBack;
import net.velvatec.awak.R;
import net.velvatec.awak.Utils.AppUtils;

/**
 * Shows the Photos and Videos tabs and downloads a link into the shown tab's folder.
 */
public class MainActivity extends AppCompatActivity implements PhotoCallBack, VideoCallBack {
    // Each download gets its own notification id, so downloads in a row keep their notifications.
    private static int downloadId;
    /**
     * Set from instantiateItem rather than getItem, so after a restart they hold the restored
     * fragments that are on screen.
     */
    private PhotosFragment photosFragment;
    private VideosFragment videosFragment;
    private ViewPager pager;
    private EditText link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        link = (EditText) findViewById(R.id.link);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is photos and any other position is videos. download relies on the
                // same numbering through getCurrentItem.
                return position == 0 ? new PhotosFragment() : new VideosFragment();
            }

            // Keeps the pager's fragments, also those that the fragment manager restores.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns the fragment the manager already holds for this position,
                // or adds the one from getItem. Either way the cast matches getItem's mapping.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    photosFragment = (PhotosFragment) fragment;
                } else {
                    videosFragment = (VideosFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Two pages and the pager's default offscreen limit of one mean both fragments are
                // built while either is shown, so both fields get set.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.photos : R.string.videos);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a link of only spaces counts as empty.
                download(link.getText().toString().trim());
            }
        });
    }

    private void download(String url) {
        if (url.isEmpty()) {
            Toast.makeText(this, R.string.empty_link, Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else if (pager.getCurrentItem() == 0) {
            // The pre-increment gives the first download in the process id 1 and each later one a
            // higher id, even across a recreated activity, since the counter is static.
            new DownloadImageTask(URLUtil.guessFileName(url, null, null), ++downloadId, this, this).execute(url);
        } else {
            new DownloadVideoTask(URLUtil.guessFileName(url, null, null), ++downloadId, this, this).execute(url);
        }
    }

    @Override
    public void onPhotoDownloadEnd() {
        // Runs when a photo download reports its end. It needs instantiateItem to have stored page
        // 0 already.
        photosFragment.refresh();
    }

    @Override
    public void onVideoDownloadEnd() {
        videosFragment.refresh();
    }
}
