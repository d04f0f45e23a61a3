/*
 * Callback with no arguments, fired when a photo download ends.
 */
package net.velvatec.awak.Interfaces;

public interface PhotoCallBack {
    public void onPhotoDownloadEnd();
}
