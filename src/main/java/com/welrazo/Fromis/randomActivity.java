/*
 * Shows a two-column grid of photos for the category given in the launching intent, and opens
 * PhotoPageFragment over them when a cell is tapped. onCreate first runs a query on the local
 * MyTable chosen by category. It turns each row into a decoded image key plus its date, which are
 * kept for the download menu, and picks the date at the intent's position. MainQueries.loadImages
 * then returns the photos for that date and category, and these fill the grid. The public photos
 * field is what PhotoPageFragment reads back from its host. The ad manager is started, paused,
 * resumed and destroyed along with the activity's lifecycle.
 */
package com.welrazo.Fromis;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mocoplex.adlib.AdlibManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class randomActivity extends AppCompatActivity implements GalleryAdapter.ItemClickListener {
    /**
     * Read by PhotoPageFragment through getActivity(), so it must be filled in onCreate before any
     * cell can be tapped.
     */
    public List<ImageItem> photos;
    GalleryAdapter adapter;
    /**
     * Comes from the cnum extra. The default of 0 matches no branch and falls through to the main
     * = 2 query.
     */
    int category;
    /**
     * imageUrls and dates are filled in step, one entry per row, so the same index refers to the
     * same row in both. Both go to downloadall.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    private AdlibManager adsManager;

    /**
     * Returns the characters in reverse order, e.g. "abc" becomes "cba".
     */
    public static String reverse(String str) {
        return new StringBuffer(str).reverse().toString();
    }

    /**
     * Binds banners to the R.id.ads view and retries banners that fail after a delay of 10.
     */
    private void initAds() {
        this.adsManager = new AdlibManager(AdConfig.adUnitId);
        this.adsManager.onCreate(this);
        this.adsManager.setBannerFailDelayTime(10);
        this.adsManager.setAdsHandler(new Handler() {
            public void handleMessage(Message message) {
            }
        });
        this.adsManager.setAdsContainer(R.id.ads);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);

        initAds();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("");
        Cursor cursor = null;
        Intent intent = getIntent();
        // Index into the row dates collected below; it defaults to 0.
        int position = intent.getIntExtra("position", 0);

        category = intent.getIntExtra("cnum", 0);
        DbPathProvider locator = new DbPathProvider();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(locator.getDatabasePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String MyTable = "MyTable";
        Calendar calendar = Calendar.getInstance();
        // One calendar month back, formatted yyMMdd.
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat sdflastmonth = new SimpleDateFormat("yyMMdd");
        Log.d("cnum3", String.valueOf(category));
        Log.d("currentDateandTime", sdflastmonth.format(calendar.getTime()));

        // Categories 11 to 19 select rows with result equal to the category minus 10 and flag = 1,
        // e.g. 13 selects result = 3. Any unlisted value, including 0 and 2, selects main = 2.
        if (category == 1) {
            // Categories 1 and 4 return at most one row, so any position other than 0 finds no
            // date below.
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " order by random() LIMIT 1;", new String[]{});
        } else if (category == 3) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE main = 3;", new String[]{});
        } else if (category == 4)
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE flag = 0 AND date>" + sdflastmonth.format(calendar.getTime()) + " order by random() LIMIT 1;", new String[]{});
        else if (category == 11) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 1 AND flag =1;", new String[]{});
        } else if (category == 12) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 2 AND flag =1;", new String[]{});
        } else if (category == 13) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 3 AND flag =1;", new String[]{});
        } else if (category == 14) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 4 AND flag =1;", new String[]{});
        } else if (category == 15) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 5 AND flag =1;", new String[]{});
        } else if (category == 16) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 6 AND flag =1;", new String[]{});
        } else if (category == 17) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 7 AND flag =1;", new String[]{});
        } else if (category == 18) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 8 AND flag =1;", new String[]{});
        } else if (category == 19) {
            cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE result = 9 AND flag =1;", new String[]{});
        } else cursor = db.rawQuery("SELECT * FROM " + MyTable + " WHERE main = 2", new String[]{});


        // Stored urls are reversed; a "K" or "J" at index 15 stands for a "D" or "C" prefix
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String key;
            // The url needs at least 16 characters or substring throws, and the character at index
            // 0 is always dropped. For "0abcdefghijklmnK", characters 1 to 14 reversed give
            // "nmlkjihgfedcba", and the key is "D" followed by that string.
            if (url.substring(15, 16).equals("K")) {
                key = "D" + reverse(url.substring(1, 15));
            } else if (url.substring(15, 16).equals("J")) {
                key = "C" + reverse(url.substring(1, 15));
            } else {
                // With neither marker, all 15 characters from index 1 to 15 are reversed and no
                // prefix is added.
                key = reverse(url.substring(1, 16));
            }
            imageUrls.add(key);
            String date = cursor.getString(cursor.getColumnIndex("date"));
            dates.add(date);
        }
        // With position rows or fewer, including none, there is no such date and datepick stays empty.
        String datepick = position < dates.size() ? dates.get(position) : "";

        // Both are closed only after every row has been read; the lists built above stay valid
        // once they are closed.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        RecyclerView galleryView = findViewById(R.id.recyclerViewGallery);
        galleryView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GalleryAdapter(this);
        galleryView.setAdapter(adapter);
        // Both branches load the same photos and fill the grid. The only difference is that the
        // else branch asks for READ permission afterwards with request code 5.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (category == 1) {
                // The category is passed on unchanged; any unlisted value is passed as 2, matching
                // the default query above.
                photos = MainQueries.loadImages(this, datepick, 1);
            } else if (category == 3) {
                photos = MainQueries.loadImages(this, datepick, 3);
            } else if (category == 4) {
                photos = MainQueries.loadImages(this, datepick, 4);
            } else if (category == 11) {
                photos = MainQueries.loadImages(this, datepick, 11);
            } else if (category == 12) {
                photos = MainQueries.loadImages(this, datepick, 12);
            } else if (category == 13) {
                photos = MainQueries.loadImages(this, datepick, 13);
            } else if (category == 14) {
                photos = MainQueries.loadImages(this, datepick, 14);
            } else if (category == 15) {
                photos = MainQueries.loadImages(this, datepick, 15);
            } else if (category == 16) {
                photos = MainQueries.loadImages(this, datepick, 16);
            } else if (category == 17) {
                photos = MainQueries.loadImages(this, datepick, 17);
            } else if (category == 18) {
                photos = MainQueries.loadImages(this, datepick, 18);
            } else if (category == 19) {
                photos = MainQueries.loadImages(this, datepick, 19);
            } else
                photos = MainQueries.loadImages(this, datepick, 2);
            adapter.addItems(photos);

        } else {
            if (category == 1) {
                photos = MainQueries.loadImages(this, datepick, 1);
            } else if (category == 3) {
                photos = MainQueries.loadImages(this, datepick, 3);
            } else if (category == 4) {
                photos = MainQueries.loadImages(this, datepick, 4);
            } else if (category == 11) {
                photos = MainQueries.loadImages(this, datepick, 11);
            } else if (category == 12) {
                photos = MainQueries.loadImages(this, datepick, 12);
            } else if (category == 13) {
                photos = MainQueries.loadImages(this, datepick, 13);
            } else if (category == 14) {
                photos = MainQueries.loadImages(this, datepick, 14);
            } else if (category == 15) {
                photos = MainQueries.loadImages(this, datepick, 15);
            } else if (category == 16) {
                photos = MainQueries.loadImages(this, datepick, 16);
            } else if (category == 17) {
                photos = MainQueries.loadImages(this, datepick, 17);
            } else if (category == 18) {
                photos = MainQueries.loadImages(this, datepick, 18);
            } else if (category == 19) {
                photos = MainQueries.loadImages(this, datepick, 19);
            } else
                photos = MainQueries.loadImages(this, datepick, 2);
            adapter.addItems(photos);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
        // Category 4 also opens PromptDialogFragment with argument 0, shown in the AppTheme style.
        if (category == 4) {
            DialogFragment newFragment = PromptDialogFragment.newInstance(0);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.AppTheme);
            newFragment.show(this.getSupportFragmentManager(), null);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        String text = "";
        // Category 1 gets the Random500 title and inflates no menu, so the download item is
        // absent. Categories 3, 4 and other unlisted non-2 values get an empty title but still get
        // the menu.
        if (category == 1) {
            String select = getString(R.string.Random500);
            getSupportActionBar().setTitle(select);
        } else {
            if (category == 2) {
                text = getString(R.string.today_pics);
            } else if (category == 11) {
                text = getString(R.string.member1);
            } else if (category == 12) {
                text = getString(R.string.member2);
            } else if (category == 13) {
                text = getString(R.string.member3);
            } else if (category == 14) {
                text = getString(R.string.member4);
            } else if (category == 15) {
                text = getString(R.string.member5);
            } else if (category == 16) {
                text = getString(R.string.member6);
            } else if (category == 17) {
                text = getString(R.string.member7);
            } else if (category == 18) {
                text = getString(R.string.member8);
            } else if (category == 19) {
                text = getString(R.string.member9);
            }
            getSupportActionBar().setTitle(text);
            inflater.inflate(R.menu.downmenu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        this.adsManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Starts downloadall with the decoded keys under "url" and the row dates under "date".
            case R.id.action_settings:
                Intent intent = new Intent(this, downloadall.class);
                intent.putExtra("url", imageUrls);
                intent.putExtra("date", dates);
                startActivity(intent);
                return true;
        }
        // Every other item shows an ERROR toast before being passed to the superclass.
        Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Keeps the ad manager paused and resumed along with the activity.
        this.adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        this.adsManager.onResume(this);
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // position is the tapped grid index. The fragment uses it as an index into this activity's
        // photos, which it reads in its own onCreate.
        DialogFragment newFragment = PhotoPageFragment.newInstance(position);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
        newFragment.show(this.getSupportFragmentManager(), null);
    }
}
