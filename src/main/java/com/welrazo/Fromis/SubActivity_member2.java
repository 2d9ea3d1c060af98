/*
 * Shows a two-column photo grid for one date and category chosen on the previous screen. onCreate
 * reads the category number and list position from the intent and queries the local SQLite table
 * for that category's dates. It takes the date at the given position and loads that date's
 * ImageItems through ResultFilterQueries into a GalleryAdapter. The same items fill the download
 * lists that the menu action passes to downloadall, either at once or after read-storage
 * permission is granted. Banner ads follow the activity's pause, resume and destroy callbacks, and
 * tapping a photo opens PhotoPageFragment as a dialog.
 */
package com.welrazo.Fromis;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubActivity_member2 extends AppCompatActivity implements
        GalleryAdapter.ItemClickListener {

    /**
     * Keys built from the url column, one per row of the date query, kept in the same order as
     * dates.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    /**
     * Filled only while read-storage permission is held; passed as extras to downloadall.
     */
    ArrayList<String> downloadUrls = new ArrayList<String>();
    ArrayList<String> downloadDates = new ArrayList<String>();
    /**
     * Intent extra cnum; it picks both the query in onCreate and the toolbar title.
     */
    int category;
    GalleryAdapter galleryAdapter;
    /**
     * Items shown in the grid for the chosen date, kept so onRequestPermissionsResult can fill the
     * download lists later.
     */
    public List<ImageItem> items;
    private AdlibManager adManager;

    /**
     * Returns the characters of source in reverse order, so "abc" becomes "cba"; used to build the
     * keys in onCreate.
     */
    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }

    /**
     * Creates the ad manager and binds it to the R.id.ads container with a handler that ignores
     * every message. adManager is non-null from here on, which onPause, onResume and onDestroy
     * rely on.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        setupAds();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The empty title stays for any category that onCreateOptionsMenu does not name.
        getSupportActionBar().setTitle("");

        Intent intent = getIntent();
        // Index into the date list in its newest-first query order; defaults to 0.
        int position = intent.getIntExtra("position", 0);
        category = intent.getIntExtra("cnum", 0);

        // The database is opened read-only and closed once the date list is built.
        String sqlDB = new DbPathProvider().getDatabasePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(sqlDB, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        Cursor cursor;

        // Categories 11 to 22 map to result values 1 to 12 (category minus 10), and group by date
        // yields one row per date, newest first. Every other category, including 2, lists the rows
        // with main = 2.
        if (category == 11) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 1 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 12) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 2 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 13) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 3 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 14) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 4 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 15) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 5 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 16) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 6 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 17) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 7 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 18) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 8 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 19) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 9 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 20) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 10 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 21) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 11 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else if (category == 22) {
            cursor = db.rawQuery(
                    "SELECT * FROM MyTable WHERE result = 12 AND flag =1 group by date ORDER BY DATE DESC;",
                    new String[]{});
        } else {
            cursor = db.rawQuery("SELECT * FROM MyTable WHERE main = 2", new String[]{});
        }

        while (cursor.moveToNext()) {
            String key;
            String url = cursor.getString(cursor.getColumnIndex("url"));
            // Character 15 of the url decides the key. K gives "D" plus characters 1 to 14
            // reversed, J gives "C" plus the same, and anything else gives characters 1 to 15
            // reversed. For "x" + "abcdefghijklmn" + "K" the key is "Dnmlkjihgfedcba". Urls
            // shorter than 16 characters throw.
            if (url.substring(15, 16).equals("K")) {
                key = "D" + reverse(url.substring(1, 15));
            } else if (url.substring(15, 16).equals("J")) {
                key = "C" + reverse(url.substring(1, 15));
            } else {
                key = reverse(url.substring(1, 16));
            }
            imageUrls.add(key);
            String date = cursor.getString(cursor.getColumnIndex("date"));
            dates.add(date);
        }
        // Read before the lists are reversed, so position counts from the newest date. A position
        // past the end, including any position on an empty result, throws.
        String datepick = dates.get(position);
        cursor.close();
        db.close();

        // From here both lists run oldest first.
        Collections.reverse(imageUrls);
        Collections.reverse(dates);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewGallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        galleryAdapter = new GalleryAdapter(this);
        recyclerView.setAdapter(galleryAdapter);

        // Items load either way, but only with read permission, now or granted later, are the
        // download lists filled; otherwise the download action passes empty lists.
        if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // ResultFilterQueries selects the items for the chosen date and category. Each item
            // adds its media url and date to the download lists.
            items = ResultFilterQueries.loadResults(SubActivity_member2.this, datepick, category);
            for (int i = 0; i < items.size(); i++) {
                downloadUrls.add(items.get(i).fromis_media);
                downloadDates.add(items.get(i).date);
            }
            galleryAdapter.addItems(items);
        } else {
            items = ResultFilterQueries.loadResults(SubActivity_member2.this, datepick, category);
            galleryAdapter.addItems(items);
            // Request code 5 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{permission.READ_EXTERNAL_STORAGE}, 5);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.downmenu, menu);

        // Category 1 keeps the empty title set in onCreate. Categories 2 and 11 to 19 get a named
        // string, and every other value, including 20 to 22, also ends with an empty title.
        if (category != 1) {
            String title = "";
            if (category == 2) {
                title = getString(R.string.today_pics);
            } else if (category == 11) {
                title = getString(R.string.member1);
            } else if (category == 12) {
                title = getString(R.string.member2);
            } else if (category == 13) {
                title = getString(R.string.member3);
            } else if (category == 14) {
                title = getString(R.string.member4);
            } else if (category == 15) {
                title = getString(R.string.member5);
            } else if (category == 16) {
                title = getString(R.string.member6);
            } else if (category == 17) {
                title = getString(R.string.member7);
            } else if (category == 18) {
                title = getString(R.string.member8);
            } else if (category == 19) {
                title = getString(R.string.member9);
            }
            getSupportActionBar().setTitle(title);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The ad manager is told before the activity's own teardown runs.
        adManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only action_settings starts the download screen, passing both lists as extras; if
        // permission was never granted they are empty.
        if (id == R.id.action_settings) {
            // 다운로드
            Intent intent = new Intent(SubActivity_member2.this,
                    downloadall.class);
            intent.putExtra("url", downloadUrls);
            intent.putExtra("date", downloadDates);
            startActivity(intent);
            return true;
        } else {
            // Any other menu id shows an ERROR toast and then falls through to the default
            // handling.
            Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG)
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Read granted after onCreate: the download lists get the items already shown.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (int i = 0; i < items.size(); i++) {
                downloadUrls.add(items.get(i).fromis_media);
                downloadDates.add(items.get(i).date);
            }
        }
    }

    @Override
    protected void onPause() {
        adManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // As in onPause and onDestroy, the ad manager is notified before the superclass callback.
        adManager.onResume(this);
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // position is the adapter position of the clicked photo; the dialog is shown without a
        // tag and is not added to the back stack.
        DialogFragment fragment = PhotoPageFragment.newInstance(position);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
        fragment.show(getSupportFragmentManager(), null);
    }
}
