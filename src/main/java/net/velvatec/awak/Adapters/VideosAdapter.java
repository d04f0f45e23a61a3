/*
 * Lists the videos saved under the app's Videos folder on external storage, newest first, and
 * shows one frame from each as a 250 by 250 thumbnail. The thumbnails come from a Picasso instance
 * owned by this adapter, with VideoRequestHandler added, so paths sent as "video:" URIs are turned
 * into frames instead of being read as image files. refresh reads the folder at construction and
 * whenever the caller runs it again, and shutdown releases the Picasso instance. Tapping a
 * thumbnail opens a bottom sheet that previews or shares the video.
 */
package net.velvatec.awak.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetItemClickListener;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.velvatec.awak.R;

public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built in the constructor and used only for these thumbnails; it stays alive until shutdown.
     */
    private Picasso picassoInstance;
    private VideoRequestHandler videoRequestHandler;
    private Context mContext;
    private ArrayList<File> fileList = new ArrayList<>();

    public VideosAdapter(Context context) {
        this.mContext = context;
        // Runs before the Picasso instance exists; refresh only needs mContext, which is set just
        // above.
        refresh();

        videoRequestHandler = new VideoRequestHandler();
        // A separate instance rather than the shared default, so the video handler applies only to
        // these loads.
        picassoInstance = new Picasso.Builder(mContext)
                .addRequestHandler(videoRequestHandler)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_row, parent, false);

        return new VideoViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final File file = fileList.get(position);
        // An absolute path starts with a slash, so "video:/sdcard/a.mp4" parses with scheme video
        // and path /sdcard/a.mp4, which the handler matches and reads back.
        picassoInstance
                .load(videoRequestHandler.SCHEME_VIDEO + ":" + file.getAbsolutePath())
                .resize(250, 250)
                .centerCrop()
                .into(((VideoViewHolder) holder).videosImage);

        ((VideoViewHolder) holder).videosImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same bottom sheet menu as the photo list, with video MIME types in the
                // intents below.
                BottomSheetMenuDialog dialog = new BottomSheetBuilder(mContext, R.style.AppTheme_BottomSheetDialog)
                        .setMode(BottomSheetBuilder.MODE_LIST)
                        .setBackgroundColor(android.R.color.white)
                        .setMenu(R.menu.bottom_option)
                        .setItemClickListener(new BottomSheetItemClickListener() {
                            @Override
                            public void onBottomSheetItemClick(BottomSheetMenuItem item) {

                                if (item.getId() == R.id.preview) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The new-task flag lets mContext be a non-activity context
                                    // when it starts the player.
                                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                                    mContext.startActivity(intent);
                                } else if (item.getId() == R.id.share) {

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");

                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                    mContext.startActivity(Intent.createChooser(shareIntent, "Share video !"));
                                }
                            }
                        })
                        .createDialog();

                dialog.show();

            }
        });

    }

    public void refresh() {
        // listFiles gives null for a missing or unreadable folder, which leaves the list as it is.
        File list[] = new File(Environment.getExternalStorageDirectory().toString() + "/" + mContext.getString(R.string.app_name) + "/Videos/").listFiles();

        if (fileList != null && list != null) {

            // Reloads only when the file count changes; replacing a file while the count stays the
            // same keeps the old list.
            if (list.length != fileList.size()) {

                // newest first
                Arrays.sort(list, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Newest first by modification time, compared rather than subtracted;
                        // equal times return 0.
                        return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified() < f2.lastModified() ? 1 : 0;
                    }
                });

                // For example, 2 shown and 6 on disk gives 4, so rows 0 to 3 are flagged before
                // the full rebind below.
                int itemAddCount = list.length - fileList.size();
                fileList.clear();
                for (File aList : list) {
                    fileList.add(aList);
                    Log.e("File Name :", aList.getAbsolutePath());
                }

                if (itemAddCount > 0) {
                    notifyItemRangeChanged(0, itemAddCount);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops this adapter's own Picasso instance, its threads and its cache; the fragment calls it
     * when its view goes.
     */
    public void shutdown() {
        picassoInstance.shutdown();
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView videosImage;

        public VideoViewHolder(View itemView) {

            super(itemView);
            videosImage = (ImageView) itemView.findViewById(R.id.img_videos);
        }
    }


    // Loads a thumbnail frame for "video:<path>" requests
    public class VideoRequestHandler extends RequestHandler {

        /**
         * A public instance field that onBindViewHolder reads to build the URI this handler must
         * match.
         */
        public String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            // Claims only URIs whose scheme is exactly "video"; other requests are left to
            // Picasso's own handlers.
            return SCHEME_VIDEO.equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            // Decodes a frame from the file at the URI's path at mini thumbnail size; Picasso then
            // applies the resize and crop from the request.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // Reported as a disk load because the frame comes from a local file.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }

    }


}
