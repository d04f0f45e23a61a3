/*
 * Callback with no arguments, fired when a video download ends.
 */
package net.velvatec.awak.Interfaces;

public interface VideoCallBack {
	public void onVideoDownloadEnd();
}
