/*
 * Plays YouTube videos chosen from a list whose ids and titles arrive as two parallel ArrayList
 * extras, id_array and title_array. onCreate feeds each pair to VideoListFragment, which shows one
 * thumbnail row per video. Tapping a row cues that id in VideoFragment and slides the video box
 * into view. VideoFragment reports fullscreen changes back here; the activity stores the flag and
 * resizes the list and video box in updateLayout. The back key leaves fullscreen first, then hides
 * the box, then finishes.
 */
package com.welrazo.Fromis;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.mocoplex.adlib.AdlibManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a list of videos with their thumbnails and plays the selected one
 * in an embedded YouTube player.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public final class VideoListDemoActivity extends Activity implements YouTubePlayer.OnFullscreenListener {
    private VideoListFragment listFragment;
    private VideoFragment videoFragment;
    private View videoBox;
    /**
     * Set only through onFullscreen; read by updateLayout and onBackPressed.
     */
    private boolean fullscreen;
    private AdlibManager adManager;

    /**
     * Immutable pair of title and YouTube video id for one list row.
     */
    private static final class VideoItem {
        private final String title;
        private final String videoId;

        public VideoItem(String title, String videoId) {
            this.title = title;
            this.videoId = videoId;
        }
    }

    /**
     * The recovery dialog uses request code 1, which onActivityResult answers by recreating the
     * activity. A non-recoverable failure only shows a toast naming the result.
     */
    private void checkPlayerAvailability() {
        YouTubeInitializationResult result =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else if (result != YouTubeInitializationResult.SUCCESS) {
            Toast.makeText(this,
                    String.format(getString(R.string.error_player), result.toString()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Titles are shown only in portrait.
     */
    private void updateLayout() {
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        listFragment.setShowTitles(isPortrait);

        // Fullscreen clears any slide offset, locks landscape, hides the status bar and lets the
        // video box fill the window from the top-left.
        if (fullscreen) {
            videoBox.setTranslationY(0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setViewSize(videoFragment.getView(), MATCH_PARENT, MATCH_PARENT);
            setViewSizeAndGravity(videoBox, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The list fills the screen minus 50 dp and the status bar. At 1920 px high, density 3
            // and a 72 px status bar, that is 1920 - 150 - 72 = 1698 px.
            setViewSize(listFragment.getView(), MATCH_PARENT, getResources().getDisplayMetrics().heightPixels - dpToPx(50) - getStatusBarHeight());
            setViewSize(videoFragment.getView(), MATCH_PARENT, MATCH_PARENT);
            // The video box stays full size but is pinned to the bottom; its translationY decides
            // how much of it shows.
            setViewSizeAndGravity(videoBox, MATCH_PARENT, MATCH_PARENT, Gravity.BOTTOM);
        }
    }

    /**
     * Creates the ad manager bound to R.id.ads with a handler that ignores all messages. adManager
     * is non-null from here on, which the pause, resume and destroy callbacks rely on.
     */
    private void setupAds() {
        adManager = new AdlibManager(AdConfig.adUnitId);
        adManager.onCreate(this);
        adManager.setBannerFailDelayTime(3);
        adManager.setAdsHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        });

        adManager.setAdsContainer(R.id.ads);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // Three stages. First, fullscreen is left, with portrait requested after the layout
        // update. Next, a visible video box is paused and slid down by its own height over 300 ms,
        // and it becomes invisible only when the slide ends. Only then does back finish the
        // activity.
        if (fullscreen) {
            onFullscreen(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (videoBox.getVisibility() == View.VISIBLE) {
            // Drops the single-choice selection so no row stays checked once the box is hidden.
            listFragment.getListView().clearChoices();
            listFragment.getListView().requestLayout();
            videoFragment.pausePlayer();
            animateWithEnd(videoBox.animate().translationYBy(videoBox.getHeight()).setDuration(300), new Runnable() {
                @Override
                public void run() {
                    videoBox.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes sizes and title visibility for the current orientation whenever this callback
        // runs.
        updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_demo);

        setupAds();

        Intent intent = getIntent();
        // Both extras must be present, and titles must have at least as many entries as videoIds,
        // or the loop below throws.
        ArrayList<String> videoIds = (ArrayList<String>)intent.getSerializableExtra("id_array");
        ArrayList<String> titles = (ArrayList<String>)intent.getSerializableExtra("title_array");

        // addVideo appends to the fragment's mutableItems. The adapter's list is an unmodifiable
        // view of it, so rows added here appear whether the adapter was built earlier or later.
        listFragment = (VideoListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
        for (int i = 0; i < videoIds.size(); i++) {
            listFragment.addVideo(titles.get(i), videoIds.get(i));
        }

        videoFragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.video_fragment_container);

        videoBox = findViewById(R.id.video_box);
        // Starts hidden; the first list tap reveals it.
        videoBox.setVisibility(View.INVISIBLE);

        // Resizes both fragments' views, so it runs only after they are looked up.
        updateLayout();

        checkPlayerAvailability();
    }

    @Override
    protected void onDestroy() {
        adManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        adManager.onResume(this);
        super.onResume();
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateLayout();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. When it is missing, the result
     * is 0 and the list height only loses the 50 dp.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void animateWithEnd(ViewPropertyAnimator animator, final Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animator.withEndAction(action);
        } else {
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    action.run();
                }
            });
        }
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25 + 0.5 = 131.75, cast down
        // to 131 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Works with any LayoutParams type, but the view must already have params attached.
     */
    private static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The cast requires FrameLayout params on the view, otherwise it throws ClassCastException.
     */
    private static void setViewSizeAndGravity(View view, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    private static final class VideoListAdapter extends BaseAdapter {
        private final List<VideoItem> items;
        private final List<View> views;
        /**
         * Maps thumbnail views to their loaders so releaseThumbnails can free each loader.
         */
        private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViews;
        private final LayoutInflater inflater;

        private boolean showTitles;

        public VideoListAdapter(Context context, List<VideoItem> items) {
            this.items = items;
            views = new ArrayList<View>();
            thumbnailViews = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
            inflater = LayoutInflater.from(context);
            showTitles = true;
        }

        /**
         * Called from onDestroyView; releases every loader held in thumbnailViews.
         */
        public void releaseThumbnails() {
            for (YouTubeThumbnailLoader loader : thumbnailViews.values()) {
                loader.release();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public VideoItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so clicks are resolved by position, not id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VideoItem item = items.get(i);
            final View itemView;

            // A fresh row is inflated on every call and the recycled view passed in is not reused,
            // so each row reflects the current showTitles value.
            itemView = inflater.inflate(R.layout.video_list_item, viewGroup, false);

            YouTubeThumbnailView thumbnail = itemView.findViewById(R.id.thumbnail);

            String url = "https://i.ytimg.com/vi/"+item.videoId+"/hqdefault.jpg";

            // Integer.MIN_VALUE on both sides is Glide's original-size marker, so the thumbnail,
            // fetched by a URL built from the video id, loads at full resolution instead of being
            // sized to the view.
            Glide.with(itemView.getContext())
                    .load(url)
                    .apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                    .into(thumbnail);


            TextView title = itemView.findViewById(R.id.text);
            title.setText(item.title);
            // Hidden titles use GONE, so they take no space in the row.
            title.setVisibility(showTitles ? View.VISIBLE : View.GONE);
            return itemView;
        }

        public void setShowTitles(boolean showTitles) {
            this.showTitles = showTitles;
            for (View view : views) {
                view.findViewById(R.id.text).setVisibility(showTitles ? View.VISIBLE : View.GONE);
            }
            // views stays empty, so the rows on screen are built again with the new visibility
            notifyDataSetChanged();
        }

        /**
         * On successful setup, the view is tagged with the loader stored for it in thumbnailViews,
         * and this object registers to hear load results. The failure and loaded callbacks do
         * nothing.
         */
        private final class ThumbnailCallbacks
                implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {
            // Callback for when a thumbnail is initialized.
            @Override
            public void onInitializationSuccess(
                    YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                view.setTag(thumbnailViews.get(view));
                loader.setOnThumbnailLoadedListener(this);
            }

            // Callback for when a thumbnail has failed to initialize.
            @Override
            public void onInitializationFailure(
                    YouTubeThumbnailView view, YouTubeInitializationResult result) { }

            @Override
            public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason reason) { }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
            }
        }
    }

    public static final class VideoFragment extends YouTubePlayerFragment
            implements YouTubePlayer.OnInitializedListener {
        private YouTubePlayer player;
        /**
         * Last id passed to cueVideo. If it was set before the player was ready, it is cued on
         * initialization.
         */
        private String videoId;

        public void cueVideo(String videoId) {
            // Null and repeated ids are ignored, so tapping the row already cued does not restart
            // it. Before the player exists, the id is only stored.
            if (videoId != null && !videoId.equals(this.videoId)) {
                this.videoId = videoId;
                if (player != null) {
                    player.cueVideo(videoId);
                }
            }
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Initialization completes asynchronously; player stays null until
            // onInitializationSuccess.
            initialize("YOUR_YOUTUBE_API_KEY", this);
        }

        @Override
        public void onDestroy() {
            // Releases the player before the fragment is torn down.
            if (player != null) {
                player.release();
            }
            super.onDestroy();
        }

        public void pausePlayer() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
            this.player = player;
            player.addFullscreenControlFlag(8);
            // Requires the host activity to be VideoListDemoActivity, which receives the
            // fullscreen callbacks.
            player.setOnFullscreenListener((VideoListDemoActivity) getActivity());
            // A restored player keeps its video state, so a pending id is cued only on a fresh
            // player.
            if (!restored && videoId != null) {
                player.cueVideo(videoId);
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            // Keeps player null so cueVideo, pausePlayer and onDestroy skip it.
            player = null;
        }
    }

    public static class VideoListFragment extends ListFragment {
        private VideoListAdapter listAdapter;
        private View videoBox;
        List<VideoItem> items;
        /**
         * Backing list that addVideo appends to; items is an unmodifiable view of it.
         */
        List<VideoItem> mutableItems = new ArrayList<VideoItem>();


        public void addVideo(String title, String videoId) {
            mutableItems.add(new VideoItem(title, videoId));
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Finds the activity's video box once the activity view exists; onListItemClick shows
            // and animates it.
            videoBox = getActivity().findViewById(R.id.video_box);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            setListAdapter(listAdapter);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A view, not a copy, so later addVideo calls show through items and the adapter.
            items = Collections.unmodifiableList(mutableItems);

            listAdapter = new VideoListAdapter(getActivity(), items);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            listAdapter.releaseThumbnails();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // position indexes items directly because the adapter lists items in the same order.
            String videoId = items.get(position).videoId;
            VideoFragment videoFragment =
                    (VideoFragment) getFragmentManager().findFragmentById(R.id.video_fragment_container);
            videoFragment.cueVideo(videoId);

            if (videoBox.getVisibility() != View.VISIBLE) {
                // In portrait, the box is first pushed down by its own height so it can slide up
                // from below. In landscape, it appears in place.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    videoBox.setTranslationY(videoBox.getHeight());
                }
                videoBox.setVisibility(View.VISIBLE);
            }
            // Slides back to rest over 300 ms, which also undoes the offset left by onBackPressed.
            if (videoBox.getTranslationY() > 0) {
                videoBox.animate().translationY(0).setDuration(300);
            }
        }

        public void setShowTitles(boolean showTitles) {
            // listAdapter is created in onCreate, so this must not run before the fragment is
            // created.
            listAdapter.setShowTitles(showTitles);
        }
    }
}
