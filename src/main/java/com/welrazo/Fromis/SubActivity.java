/*
 * Shows a two-column grid of the photos for one date. The dates come from the database's grouped
 * query and are indexed by the "position" extra, and the photos come from PhotoLoader. When read
 * permission is held, photoUrls and photoDates collect each photo's media value and date, and the
 * menu hands both lists to downloadall. Tapping a grid item opens PhotoPageFragment as a
 * full-screen dialog, and the ad manager is driven from the activity's lifecycle methods.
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
import java.util.List;

public class SubActivity extends AppCompatActivity
    implements GalleryAdapter.ItemClickListener {

  GalleryAdapter adapter;
  ArrayList<String> urls = new ArrayList<>();
  ArrayList<String> dates = new ArrayList<String>();
  /**
   * photoUrls and photoDates are parallel lists: the same index refers to the same photo.
   */
  ArrayList<String> photoUrls = new ArrayList<>();
  ArrayList<String> photoDates = new ArrayList<String>();
  public List<ImageItem> photos;
  private AdlibManager adManager;

  /**
   * StringBuffer.reverse flips the character order, so "abc" becomes "cba".
   */
  public static String reverse(String str) {
    return new StringBuffer(str).reverse().toString();
  }

  /**
   * The ad manager is created here, placed in the view with id ads, and then receives onPause,
   * onResume and onDestroy from this activity.
   */
  private void initAds() {
    adManager = new AdlibManager(AdConfig.adUnitId);
    adManager.onCreate(this);
    adManager.setBannerFailDelayTime(3);
    adManager.setAdsHandler(new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          switch (msg.what) {
            case 908:
              break;
            case 905:
              break;
            case 610:
              break;
          }
        } catch (Exception e) {
        }
      }
    });
    adManager.setAdsContainer(R.id.ads);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sub);
    initAds();
    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    getSupportActionBar().setTitle("");
    final Intent intent = getIntent();
    // When the extra is absent, the first row's date is used.
    int num = intent.getIntExtra("position", 0);
    SQLiteDatabase db = SQLiteDatabase.openDatabase((new DbPathProvider()).getDatabasePath(), null,
        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    String query_url = "select * from MyTable group by date ORDER BY DATE DESC";
    Cursor cursor = db.rawQuery(query_url, new String[]{});
    // Each url value must have at least 16 characters, or substring throws. Index 0 is always
    // dropped. If index 15 is "K" or "J", the result is "D" or "C" followed by indices 1–14
    // reversed; otherwise indices 1–15 are reversed.
    while (cursor.moveToNext()) {
      int index = cursor.getColumnIndex("url");
      String url = cursor.getString(index);
      if (url.substring(15, 16).equals("K")) {
        url = "D" + reverse(url.substring(1, 15));
      } else if (url.substring(15, 16).equals("J")) {
        url = "C" + reverse(url.substring(1, 15));
      } else {
        url = reverse(url.substring(1, 16));
      }
      urls.add(url);
      int index2 = cursor.getColumnIndex("date");
      String date = cursor.getString(index2);
      dates.add(date);
    }

    // num must be below the number of rows returned, or get throws IndexOutOfBoundsException.
    final String today = dates.get(num);
    cursor.close();
    db.close();
    RecyclerView recyclerView = findViewById(R.id.recyclerViewGallery);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    adapter = new GalleryAdapter(this);
    recyclerView.setAdapter(adapter);
    // Photos are loaded whether or not read permission is granted. Only the granted branch, or a
    // later grant, fills photoUrls and photoDates, so the download screen receives empty lists
    // otherwise. 5 is the request code.
    final int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    if (permissionCheckRead == PackageManager.PERMISSION_GRANTED) {
      photos = PhotoLoader.loadPhotos(this, today);
      // Both lists are filled in the same order as photos, which keeps them parallel.
      for(int i=0;i<photos.size();i++){
        photoUrls.add(photos.get(i).fromis_media);
        photoDates.add(photos.get(i).date);
      }
      adapter.addItems(photos);
    } else {
      photos = PhotoLoader.loadPhotos(this, today);
      adapter.addItems(photos);
      ActivityCompat.requestPermissions(SubActivity.this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          5);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true shows the inflated menu, whose action_settings item starts the download
    // screen.
    getMenuInflater().inflate(R.menu.downmenu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    adManager.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      // ArrayList is Serializable, so both lists travel as extras under "url" and "date".
      Intent intent = new Intent(this, downloadall.class);
      intent.putExtra("url", photoUrls);
      intent.putExtra("date", photoDates);
      startActivity(intent);
      return true;
    }
    // Any other item shows an error toast and then goes to the default handling.
    Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Read granted after onCreate: the download lists get the photos already shown.
    if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      for(int i=0;i<photos.size();i++){
        photoUrls.add(photos.get(i).fromis_media);
        photoDates.add(photos.get(i).date);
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
    adManager.onResume(this);
    super.onResume();
  }

  @Override
  public void onItemClick(int position) {
    // The adapter position selects the photo in PhotoPageFragment, shown as a dialog with
    // DialogFragmentTheme.
    final DialogFragment newFragment = PhotoPageFragment.newInstance(position);
    newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
    newFragment.show(getSupportFragmentManager(), null);
  }
}
