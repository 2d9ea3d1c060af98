/*
 * Stand-in for the YouTube Android Player API: the thumbnail loader's type. The app loads its
 * thumbnails with Glide, and nothing hands it a loader.
 */
package com.google.android.youtube.player;

/**
 * This stub lacks the real loader's setVideo and its other loading methods.
 */
public interface YouTubeThumbnailLoader {
    void release();

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    enum ErrorReason {
        NETWORK_ERROR
    }
}
