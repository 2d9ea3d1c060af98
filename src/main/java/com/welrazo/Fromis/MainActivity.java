/*
 * Loads the date groups once in onCreate and hands them to a GalleryAdapter. The adapter calls
 * onItemClick with the tapped position, and that position is all SubActivity receives. The options
 * menu is built in code under three group ids. onOptionsItemSelected checks the group before the
 * item id because the same ids recur across groups.
 */
package com.welrazo.Fromis;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo dates, newest first, in a two-column grid; a tap opens that date in SubActivity. The
 * options menu opens the other screens: in group GALLERY randomActivity and in group
 * MEMBER_BY_DATE SubActivity_member, each with the item id as "cnum".
 */
public class MainActivity extends AppCompatActivity implements GalleryAdapter.ItemClickListener {
    private static final int GALLERY = 0;
    private static final int MEMBER_BY_DATE = 1;
    private static final int OTHER = 2;
    /**
     * Nine member name resources. MEMBERS[i] belongs to item id and cnum 11 + i, e.g. index 2
     * belongs to 13.
     */
    private static final int[] MEMBERS = {R.string.member1, R.string.member2, R.string.member3, R.string.member4,
            R.string.member5, R.string.member6, R.string.member7, R.string.member8, R.string.member9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        setSupportActionBar(findViewById(R.id.toolbar));
        RecyclerView recyclerView = findViewById(R.id.recyclerViewGallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        GalleryAdapter adapter = new GalleryAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.addItems(DateGroupQueries.loadDateGroups(this));
    }

    @Override
    public void onItemClick(int position) {
        // Only the position is passed, so which date it stands for is decided on the receiving
        // side from its own group order.
        startActivity(new Intent(this, SubActivity.class).putExtra("position", position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(GALLERY, 1, 0, R.string.Random500);
        menu.add(GALLERY, 2, 0, R.string.today_pics);
        menu.add(GALLERY, 3, 0, R.string.main3);
        menu.add(GALLERY, 4, 0, R.string.last_month);
        // GALLERY ids 1 to 4 and 11 to 19 are passed on unchanged as the cnum extra. With the
        // by-date and other items, the menu holds 4 + 9 + 12 + 3 = 28 items, OTHER last.
        for (int i = 0; i < MEMBERS.length; i++) {
            menu.add(GALLERY, 11 + i, 0, MEMBERS[i]);
        }
        // Ids 11 to 22: ids below 20 take member names, e.g. 13 shows MEMBERS[2]. Ids 20 to 22
        // format the result string with 10, 11 and 12.
        for (int cnum = 11; cnum <= 22; cnum++) {
            String name = cnum < 20 ? getString(MEMBERS[cnum - 11]) : getString(R.string.result, cnum - 10);
            menu.add(MEMBER_BY_DATE, cnum, 0, getString(R.string.by_date, name));
        }
        // OTHER reuses ids 1 to 3, which are also GALLERY ids, so these items are told apart only
        // by their group.
        menu.add(OTHER, 1, 0, R.string.videos);
        menu.add(OTHER, 2, 0, R.string.web_page);
        menu.add(OTHER, 3, 0, R.string.custom_tab);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getGroupId() == GALLERY) {
            startActivity(new Intent(this, randomActivity.class).putExtra("cnum", id));
        } else if (item.getGroupId() == MEMBER_BY_DATE) {
            startActivity(new Intent(this, SubActivity_member.class).putExtra("cnum", id));
        } else if (id == 1) {
            // Both string arrays are copied into ArrayLists, so they travel as serializable
            // extras.
            startActivity(new Intent(this, VideoListDemoActivity.class)
                    .putExtra("id_array", new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.video_ids))))
                    .putExtra("title_array", new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.video_titles)))));
        } else if (id == 2) {
            startActivity(new Intent(this, WebViewActivity.class));
        } else {
            new CustomTabLauncher().launchUrl(this, "https://www.instagram.com/officialfromis_9");
        }
        return true;
    }
}
