/*
 * Stand-in for the YouTube Android Player API's player fragment. It plays nothing: its view shows
 * the id of the cued video, and a tap on it asks the fullscreen listener to toggle fullscreen.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView screen;
    private String cuedVideoId = "";
    private boolean fullscreen;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // This stub calls back at once on the caller's thread, always with success and wasRestored
        // false. The real fragment first connects to the YouTube service and may report failure.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideoId = videoId;
                if (screen != null) {
                    screen.setText(videoId);
                }
            }

            @Override
            public void addFullscreenControlFlag(int flag) {
            }

            @Override
            public void setOnFullscreenListener(OnFullscreenListener listener) {
                fullscreenListener = listener;
            }

            @Override
            public void pause() {
            }

            @Override
            public void release() {
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(getActivity());
        screen.setText(cuedVideoId);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullscreen = !fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        });
        return screen;
    }
}
