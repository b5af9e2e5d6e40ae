/*
 * Grabs one frame from the video at the given path as a Bitmap, using Android's
 * MediaMetadataRetriever.
 */
package com.cyroria.lovejar.helpers;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class ThumbnailHelper {

    /**
     * getFrameAtTime with no time lets the retriever choose the frame, and the result may be null.
     * Any exception is logged and rethrown as a plain Throwable with the original message
     * appended, so callers must catch Throwable.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;

        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(
                    "Exception in retriveVideoFrameFromVideo(String videoPath)"
                            + e.getMessage());
        } finally {
            // Releasing in finally frees the retriever on success and on failure. The null check
            // covers a constructor that threw before assignment.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }
}
