// Stand-in for Snap Creative Kit (com.snap.creativekit.media.SnapMediaFactory): checks a media file against
// Creative Kit's limits (100 MB; videos 60 seconds) before it can be sent.
package com.snap.creativekit.media;

import android.media.MediaMetadataRetriever;

import com.snap.creativekit.exceptions.SnapMediaSizeException;
import com.snap.creativekit.exceptions.SnapVideoLengthException;

import java.io.File;

public class SnapMediaFactory {
    private static final long MAX_MEDIA_BYTES = 100L * 1024 * 1024;
    private static final long MAX_VIDEO_MILLIS = 60_000L;

    public SnapMediaFactory() {
    }

    public SnapPhotoFile getSnapPhotoFromFile(File file) throws SnapMediaSizeException {
        checkSize(file);
        return new SnapPhotoFile(file);
    }

    public SnapVideoFile getSnapVideoFromFile(File file) throws SnapMediaSizeException, SnapVideoLengthException {
        checkSize(file);
        Long millis = durationMillis(file);
        if (millis != null && millis > MAX_VIDEO_MILLIS) {
            throw new SnapVideoLengthException("Video is " + millis + " ms long, more than " + MAX_VIDEO_MILLIS);
        }
        return new SnapVideoFile(file);
    }

    private static void checkSize(File file) throws SnapMediaSizeException {
        if (file.length() > MAX_MEDIA_BYTES) {
            throw new SnapMediaSizeException("Media is " + file.length() + " bytes, more than " + MAX_MEDIA_BYTES);
        }
    }

    // Null when the duration cannot be read (missing or unreadable file); such a file is not rejected here.
    private static Long durationMillis(File file) {
        if (!file.isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? null : Long.parseLong(value);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
