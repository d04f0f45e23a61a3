/*
 * Shows the images saved under the app's Images folder on external storage as a list of
 * thumbnails, newest first. The constructor reads the folder through refresh, which callers can
 * run again to pick up new files. Binding loads each file with Picasso at 250 by 250 and, once it
 * is drawn, scales it in with a delay that grows with its position. Tapping a thumbnail opens a
 * bottom sheet whose preview item views the file and whose share item sends it through a chooser.
 * bindPhoto and animatePhoto share the animation state in lockedAnimations and lastAnimatedItem.
 */
package net.velvatec.awak.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetItemClickListener;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.velvatec.awak.R;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Backs getItemCount and every bind; refresh clears and refills this same list rather than
     * replacing it.
     */
    private ArrayList<File> fileList = new ArrayList<>();
    /**
     * Base start delay in milliseconds; animatePhoto adds 30 ms per position, so position 4 waits
     * 150 + 120 = 270 ms.
     */
    private static final int PHOTO_ANIMATION_DELAY = 150;
    /**
     * Once true, no thumbnail animates again; animatePhoto sets it when the furthest bound
     * position finishes loading, and only a call to setLockedAnimations clears it.
     */
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far, starting at -1 so that position 0 counts as new.
     */
    private int lastAnimatedItem = -1;
    private final static Interpolator INTERPOLATOR = new DecelerateInterpolator();


    public PhotosAdapter(Context context) {
        this.mContext = context;
        // mContext must be set before this call because refresh builds the folder path from the
        // app name string.
        refresh();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_row, parent, false);

        return new PhotoViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Captured here so each tap acts on the file this holder was bound to at this position.
        final File file = fileList.get(position);
        bindPhoto((PhotoViewHolder) holder, position);

        ((PhotoViewHolder) holder).photosImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap, and it uses mContext rather than the clicked
                // view's context.
                BottomSheetMenuDialog dialog = new BottomSheetBuilder(mContext, R.style.AppTheme_BottomSheetDialog)
                        .setMode(BottomSheetBuilder.MODE_LIST)
                        .setBackgroundColor(android.R.color.white)
                        .setMenu(R.menu.bottom_option)
                        .setItemClickListener(new BottomSheetItemClickListener() {
                            @Override
                            public void onBottomSheetItemClick(BottomSheetMenuItem item) {

                                if (item.getId() == R.id.preview) {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The new-task flag lets mContext be a non-activity context
                                    // when it starts the viewer.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                                    mContext.startActivity(intent);

                                } else if (item.getId() == R.id.share) {

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");

                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                    // The chooser lists the apps that accept an image sent this
                                    // way.
                                    mContext.startActivity(Intent.createChooser(shareIntent, "Share Image !"));

                                }
                            }
                        })
                        .createDialog();

                dialog.show();

            }
        });

    }


    public void refresh() {
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // leaves the list unchanged.
        File list[] = new File(Environment.getExternalStorageDirectory().toString() + "/" + mContext.getString(R.string.app_name) + "/Images/").listFiles();

        if (fileList != null && list != null) {

            // Only a change in the number of files triggers a reload, so replacing one file with
            // another keeps the old list and order.
            if (list.length != fileList.size()) {

                // newest first
                Arrays.sort(list, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Compares the two long times instead of subtracting them, so a large gap
                        // cannot overflow the int result; equal times give 0.
                        return f1.lastModified() > f2.lastModified() ? -1 : f1.lastModified() < f2.lastModified() ? 1 : 0;
                    }
                });

                // For example, 3 shown and 5 on disk gives 2; a shrinking folder gives a negative
                // count and skips the range call.
                int itemAddCount = list.length - fileList.size();
                fileList.clear();
                for (File aList : list) {
                    fileList.add(aList);
                    Log.e("File Path :", aList.getAbsolutePath());
                }

                if (itemAddCount > 0) {
                    notifyItemRangeChanged(0, itemAddCount);
                }

                // Always follows, so the whole list rebinds whichever way the count moved.
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Starts an asynchronous load; the animation runs only in onSuccess, so a failed load leaves
     * the holder unanimated.
     */
    private void bindPhoto(final PhotoViewHolder holder, int position) {
        final File file = fileList.get(position);
        Picasso.with(mContext).load(file).
                resize(250, 250).
                centerCrop().into(holder.photosImage, new Callback() {
            @Override
            public void onSuccess() {

                animatePhoto(holder);

            }

            @Override
            public void onError() {

            }
        });

        // remember last animated holder
        if (lastAnimatedItem < position) {
            // Records the furthest position at bind time, before its load finishes, so the lock in
            // animatePhoto waits for that photo.
            lastAnimatedItem = position;
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photosImage;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photosImage = (ImageView) itemView.findViewById(R.id.img_photos);
        }

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    private void animatePhoto(PhotoViewHolder viewHolder) {
        if (!lockedAnimations) {
            // When the photo at the furthest bound position finishes, this is the last animation
            // until the lock is cleared.
            if (lastAnimatedItem == viewHolder.getPosition()) {
                setLockedAnimations(true);
            }

            long animationDelay = PHOTO_ANIMATION_DELAY + viewHolder.getPosition() * 30;

            // Starts from zero scale so the photo grows to full size over 200 ms after its delay.
            viewHolder.photosImage.setScaleY(0);
            viewHolder.photosImage.setScaleX(0);
            viewHolder.photosImage.animate()
                    .scaleY(1).scaleX(1).setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay)
                    .start();
        }
    }


}
