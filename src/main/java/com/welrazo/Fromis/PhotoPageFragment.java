/*
 * Shows a full-screen pager over the photo list of the activity that opened it, with a horizontal
 * thumbnail strip kept in step and four action buttons that a plus button reveals. onCreate takes
 * the start index from the arguments and borrows the list from the host activity. onCreateView
 * then wires the ads, buttons, pager and strip around that list. The page-change listener keeps
 * position and imageId current, and the share, save, like and dislike handlers all read those two
 * fields, so they act on the page last selected. The server address used for deletes comes from
 * getIp, which reads the local database.
 */
package com.welrazo.Fromis;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style fragment that pages through the host's ImageItem list.
 */
public class PhotoPageFragment extends androidx.fragment.app.DialogFragment implements StripGalleryAdapter.StripCallback {
    private static final String ARG_POSITION = "position";
    PhotoPagerAdapter pagerAdapter;
    ViewPager viewPager;
    RecyclerView stripView;
    FloatingActionButton plusButton;
    Button shareButton;
    Button likeButton;
    Button dislikeButton;
    Button saveButton;
    /**
     * Set to true by showButtons and never reset in this class, so the plus button reveals the
     * buttons only once.
     */
    boolean buttonsShown = false;
    List <ImageItem> photos;
    StripGalleryAdapter stripAdapter;
    TextView nameText;
    private AdlibManager adsManager;
    /**
     * Image id of the page on screen, taken from pagerAdapter; the share and save download urls
     * and the like and dislike requests are all built from it.
     */
    String imageId;
    /**
     * Index of the page on screen: it starts from the argument and is updated in onPageSelected.
     */
    private int position;

    /**
     * The start index travels in the arguments Bundle under ARG_POSITION, and onCreate reads it back.
     */
    public static PhotoPageFragment newInstance(int position) {
        PhotoPageFragment fragment = new PhotoPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Must run before onCreateView binds the ad container and before onDestroy calls adsManager.
     * Banners that fail are retried after a delay of 3, and ad messages are ignored.
     */
    private void initAds() {
        this.adsManager = new AdlibManager(AdConfig.adUnitId);
        this.adsManager.onCreate(getContext());
        this.adsManager.setBannerFailDelayTime(3);
        this.adsManager.setAdsHandler(new Handler() {
            public void handleMessage(Message message) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Relies on adsManager having been created by initAds in onCreateView.
        this.adsManager.onDestroy(getContext());
        super.onDestroy();
        stripAdapter.clearSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty list, so photos is non-null even when no arguments were set. With
        // arguments, the host's photo list replaces this one.
        photos = new ArrayList<>();
        if(getArguments()!=null)
        {
            this.position = getArguments().getInt(ARG_POSITION);
            photos = hostPhotos();
        }
    }
    /** The photo list of the gallery that opened this viewer. */
    private List<ImageItem> hostPhotos() {
        // Checks SubActivity and then randomActivity; any other host is cast to
        // SubActivity_member2, so a host of some other type throws ClassCastException. The host's
        // own list object is returned, not a copy, so the pager and the host share it.
        if (getActivity() instanceof SubActivity) return ((SubActivity) getActivity()).photos;
        if (getActivity() instanceof randomActivity) return ((randomActivity) getActivity()).photos;
        return ((SubActivity_member2) getActivity()).items;
    }
    public void showButtons() {
        // One 1200 ms fade-in is shared by all four buttons, so they appear together.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1200);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {}

            @Override public void onAnimationEnd(Animation anim) {
                // Visibility is set only when the fade ends.
                shareButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationRepeat(Animation anim) {}
        });

        shareButton.startAnimation(animation);
        saveButton.startAnimation(animation);
        likeButton.startAnimation(animation);
        dislikeButton.startAnimation(animation);
        // Set at once rather than at the end of the fade, so a second tap during the fade does
        // nothing.
        buttonsShown = true;
    }
    // The server address is stored scaled in SubTable; each part is divided back out.
    public String getIp(){
        // The database is opened read-only on every call and closed before returning.
        DbPathProvider locator = new DbPathProvider();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(locator.getDatabasePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String table = "SubTable";
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, new String[]{} );
        // Reads only the first row. On an empty table moveToFirst returns false and the getInt
        // calls that follow throw.
        cursor.moveToFirst();
        // Integer division drops any remainder, so a stored 100 divided by 14 gives 7. The result
        // takes the form a.b.c.d:port.
        String ip1 = Integer.toString(cursor.getInt(1)/14);
        String ip2 = Integer.toString(cursor.getInt(2)/12);
        String ip3 = Integer.toString(cursor.getInt(3)/8);
        String ip4 = Integer.toString(cursor.getInt(4)/16);
        String port = Integer.toString(cursor.getInt(5)/20);
        String ip = ip1 + "." + ip2 + "." + ip3 + "." + ip4 + ":" + port;
        if(cursor!=null) cursor.close();
        if(db!=null) db.close();
        return ip;
    }
    public void shareImage() {
        // The file is not written here. The method shares whatever sits at this path in the app's
        // external pictures folder, and the share handler calls it only after its load task
        // finishes.
        File imageFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Fromis/share_image.jpg");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        Uri uriToImage = FileProvider.getUriForFile(getContext(), "com.welrazo.Fromis.fileprovider", imageFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);

        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
    public void requestDelete(String androidId, String imageUrl){
        try{
            String ip = getIp();
            // Sends a GET to fromis_delete.php on the server from getIp, with id and url as query
            // parameters.
            String BaseUrl = "http://" + ip + "/web/fromis_delete.php?";
            // Both values are URL-encoded as UTF-8, so characters such as & or = in them cannot
            // split the query.
            String address = "id=" + URLEncoder.encode(androidId, "UTF-8") + "&url="+ URLEncoder.encode(imageUrl, "UTF-8");
            URL mainurl = new URL(BaseUrl+address);
            HttpURLConnection connection = (HttpURLConnection) mainurl.openConnection();
            // Opening the response stream is what sends the request; the body is closed unread.
            InputStream retrieve = connection.getInputStream();
            retrieve.close();
            connection.disconnect();
        }
        catch(Exception e)
        {
        }
    }
    public String getImageUrl(ImageItem item) {
        // The folder is the first six characters of item.date and the file name is fromis_media
        // plus .jpg. A date shorter than six characters makes substring throw.
        return "http://images.example/FROMIS/"+ item.date.substring(0,6)+"/"+item.fromis_media+".jpg";
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_silde_member, container, false);
        viewPager = root.findViewById(R.id.viewPagerGallery);

        // The ad manager has to exist before bindAdsContainer is called a few lines below.
        initAds();
        AdlibAdViewContainer adContainer = new AdlibAdViewContainer(getContext());
        ((ViewGroup) root.findViewById(R.id.adView)).addView(adContainer);
        adsManager.bindAdsContainer(adContainer);


        plusButton = root.findViewById(R.id.plus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guards against restarting the fade on later taps.
                if(!buttonsShown) {
                    showButtons();
                }
            }
        });



        shareButton = root.findViewById(R.id.SHARE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown while building or starting the task is swallowed. For
                // example, if photos has no entry at position, the get throws and the tap does
                // nothing.
                try{
                    BitmapLoadTask loadtask = new BitmapLoadTask(getActivity()) {
                        // shareImage runs when the task finishes, on the UI thread, which stays
                        // free meanwhile; a viewer closed by then shares nothing.
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (isAdded()) shareImage();
                        }
                    };
                    // Both the remote url and the server url are passed.
                    loadtask.execute("https://pbs.twimg.com/media/"+ imageId+".jpg",getImageUrl(photos.get(position)));
                }
                catch(Exception e){
                }
            }
        });
        likeButton = root.findViewById(R.id.like);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ANDROID_ID is read before the thread starts and held in a final local so the
                // anonymous thread can capture it.
                final String androidId = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Thread thread = new Thread(){
                    public void run(){
                        FragmentManager fm = getActivity().getFragmentManager();
                        DialogFragment alertDialogFragment = new DeleteConfirmDialog();
                        // DeleteConfirmDialog gets the device id under idByANDROID_ID, the bare
                        // imageId (not a full url) under image_url, and the server address from
                        // getIp under IP.
                        Bundle ids = new Bundle();
                        ids.putString("idByANDROID_ID",androidId);
                        ids.putString("image_url",imageId);
                        ids.putString("IP",getIp());
                        alertDialogFragment.setArguments(ids);
                        alertDialogFragment.show(fm, "alert_dialog_post_delete");
                    }
                };
                thread.start();
            }
        });
        dislikeButton = root.findViewById(R.id.dislike);
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String androidId = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Thread thread = new Thread(){
                    public void run(){
                        // imageId is sent as the url parameter of the delete request.
                        requestDelete(androidId, imageId);
                    }
                };
                thread.start();
                // The toast appears at once and does not wait for the request started above, so it
                // shows whether or not the request succeeds.
                Toast toast = Toast.makeText(getActivity(), getString(R.string.DISLIKE), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        saveButton = root.findViewById(R.id.SAVE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only READ_EXTERNAL_STORAGE is checked before downloading.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        final Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.Downloadstart), Toast.LENGTH_SHORT);
                        toast.show();
                        // This Handler is created on the UI thread and cancels the start toast
                        // after 500 ms, cutting the short toast early.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 500);
                    }
                    catch (java.lang.Exception e){
                    }
                    ImageDownloader image = new ImageDownloader(getContext());
                    // The downloader gets the same two urls the share task uses: the remote one
                    // built from imageId and the server one for the current photo.
                    image.execute("https://pbs.twimg.com/media/"+ imageId+".jpg",getImageUrl(photos.get(position)));
                }
                else {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.PERMISSIONERROR), Toast.LENGTH_LONG);
                    toast.show();
                    // Asks for WRITE with request code 6 and then READ with code 5. The tap itself
                    // is not retried, so the user must tap again after granting.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
            }
        });
        nameText = root.findViewById(R.id.textViewImageName);
        // Only null if the host's items list is null, since onCreate otherwise leaves an empty list.
        if(photos == null) {
            photos = hostPhotos();
        }
        // The pager and the strip are built on the same list object, so an index means the same
        // photo in both.
        pagerAdapter = new PhotoPagerAdapter(getContext(),photos);
        viewPager.setAdapter(pagerAdapter);

        stripView = root.findViewById(R.id.recyclerViewGalleryStrip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        stripView.setLayoutManager(layoutManager);

        // The strip is given the start position so it can mark that thumbnail from the start.
        stripAdapter = new StripGalleryAdapter(photos,getContext(), this, position);
        stripView.setAdapter(stripAdapter);
        viewPager.setCurrentItem(position);
        // position must be a valid index into photos; an empty list makes get throw here.
        nameText.setText(photos.get(position).date +" @" + photos.get(position).account);
        // The listener is added only after setCurrentItem, so the start page gets no
        // onPageSelected call and its imageId must be set here.
        imageId = pagerAdapter.getImageId(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager settles, scroll the strip to the shown page and mark it
                if(state==ViewPager.SCROLL_STATE_IDLE){
                    int pos = viewPager.getCurrentItem();
                    layoutManager.smoothScrollToPosition(stripView,null, pos);
                    stripAdapter.select(pos);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position){
                // The parameter hides the field, so the field is named through the outer instance
                // to keep the button handlers on the selected page.
                PhotoPageFragment.this.position = position;
                imageId = pagerAdapter.getImageId(position);
                nameText.setText(photos.get(PhotoPageFragment.this.position).date      +" @" + photos.get(position).account);
            }
        });
        return root;
    }
}
