/*
 * Shows a two-column photo grid for the category given in the "cnum" extra. For cnum 11 to 22, the
 * query keeps rows with result equal to cnum minus 10 and flag 1, grouped by date; any other value
 * selects rows with main = 2. The grid's photos come from ResultDateGroupQueries for the same
 * category, and the toolbar title is chosen from it in onCreateOptionsMenu. When read permission
 * is held, photoUrls and photoDates mirror those photos for the download screen. Tapping an item
 * opens SubActivity_member2 with the tapped position and the same category, and the ad manager
 * follows the activity lifecycle as in SubActivity.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mocoplex.adlib.AdlibManager;

import java.util.ArrayList;
import java.util.List;

public class SubActivity_member extends AppCompatActivity
    implements GalleryAdapter.ItemClickListener {

  GalleryAdapter adapter;
  /**
   * Read once in onCreate with a default of 0. It selects the query, the photo source and the
   * title, and is passed on to SubActivity_member2.
   */
  int categoryNum;
  ArrayList<String> urls = new ArrayList<>();
  ArrayList<String> dates = new ArrayList<String>();
  ArrayList<String> photoUrls = new ArrayList<>();
  ArrayList<String> photoDates = new ArrayList<String>();
  public List<ImageItem> photos;
  private AdlibManager adManager;

  /**
   * Example: "abc" becomes "cba".
   */
  public static String reverse(String str) {
    return new StringBuffer(str).reverse().toString();
  }

  private void initAds() {
    // The ads appear in the view with id ads, and this manager receives pause, resume and destroy
    // from the lifecycle methods below.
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
    adManager.setAdsContainer(R.id.ads);  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sub);
    initAds();
    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    getSupportActionBar().setTitle("");
    final Intent intent = getIntent();
    int num = intent.getIntExtra("position", 0);
    categoryNum = intent.getIntExtra("cnum", 0);
    SQLiteDatabase db = SQLiteDatabase.openDatabase((new DbPathProvider()).getDatabasePath(), null,
        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    String query_url =null;
    Cursor cursor;
    // Example: cnum 14 selects result = 4, and cnum 22 selects result = 12. The default of 0, or
    // any value outside 11–22, runs the ungrouped main = 2 query.
    if(categoryNum == 11){
      query_url = "SELECT * FROM MyTable WHERE result = 1 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 12){
      query_url = "SELECT * FROM MyTable WHERE result = 2 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 13){
      query_url = "SELECT * FROM MyTable WHERE result = 3 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 14){
      query_url = "SELECT * FROM MyTable WHERE result = 4 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 15){
      query_url = "SELECT * FROM MyTable WHERE result = 5 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 16){
      query_url = "SELECT * FROM MyTable WHERE result = 6 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 17){
      query_url = "SELECT * FROM MyTable WHERE result = 7 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 18){
      query_url = "SELECT * FROM MyTable WHERE result = 8 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 19){
      query_url = "SELECT * FROM MyTable WHERE result = 9 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 20){
      query_url = "SELECT * FROM MyTable WHERE result = 10 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 21){
      query_url = "SELECT * FROM MyTable WHERE result = 11 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else if(categoryNum == 22){
      query_url = "SELECT * FROM MyTable WHERE result = 12 AND flag =1 group by date ORDER BY DATE DESC;";
      cursor = db.rawQuery(query_url, new String[]{});
    }else{
      query_url = "SELECT * FROM MyTable WHERE main = 2";
      cursor = db.rawQuery(query_url, new String[]{});
    }
    // Each url must have at least 16 characters. Index 0 is dropped. If index 15 is "K" or "J",
    // the result is "D" or "C" plus indices 1–14 reversed; otherwise indices 1–15 are reversed.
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

    // With num at or past the number of rows the query returned, there is no such date.
    final String today = num < dates.size() ? dates.get(num) : "";
    cursor.close();
    db.close();
    RecyclerView recyclerView = findViewById(R.id.recyclerViewGallery);
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    adapter = new GalleryAdapter(this);
    recyclerView.setAdapter(adapter);
    final int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    if (permissionCheckRead == PackageManager.PERMISSION_GRANTED) {
      // The photos are chosen by category, not by the date computed above. Only this branch fills
      // photoUrls and photoDates, so without permission the download screen gets empty lists.
      photos = ResultDateGroupQueries.loadResultGroups(this, categoryNum);
      for(int i=0;i<photos.size();i++){
        photoUrls.add(photos.get(i).fromis_media);
        photoDates.add(photos.get(i).date);
      }
      adapter.addItems(photos);
    } else {
      photos = ResultDateGroupQueries.loadResultGroups(this, categoryNum);
      adapter.addItems(photos);
      // 5 is the request code passed with the permission request.
      ActivityCompat.requestPermissions(SubActivity_member.this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          5);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu resource is inflated here; this method only sets the title. For category 1 it
    // returns before setting one, so the empty title from onCreate stays. 2 gives today_pics, 11
    // to 19 give member1 to member9 (13 gives member3), and any other value sets an empty title.
    int idx = categoryNum;
    String text = "";
    if (idx == 1) {
      return true;
    }else if (idx == 2) {
      text = getString(R.string.today_pics);
    }else if (idx == 11){
      text = getString(R.string.member1);
    }else if(idx == 12){
      text = getString(R.string.member2);
    }else if(idx == 13){
      text = getString(R.string.member3);
    }else if(idx == 14){
      text = getString(R.string.member4);
    }else if(idx == 15){
      text = getString(R.string.member5);
    }else if(idx == 16){
      text = getString(R.string.member6);
    }else if(idx == 17){
      text = getString(R.string.member7);
    }else if(idx == 18){
      text = getString(R.string.member8);
    }else if(idx == 19){
      text = getString(R.string.member9);
    }
    getSupportActionBar().setTitle(text);
    return true;
  }

  @Override
  protected void onDestroy() {
    // The ad manager is released before the activity's own teardown.
    adManager.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      // The lists are passed as Serializable extras under "url" and "date", the same keys
      // SubActivity uses.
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
    // The tapped position and the current category go to the next screen, so it can work within
    // the same category.
    Intent intent1 = new Intent(this, SubActivity_member2.class);
    intent1.putExtra("position", position);
    intent1.putExtra("cnum", categoryNum);
    startActivity(intent1);
  }
}
