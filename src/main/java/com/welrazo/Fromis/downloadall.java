/*
 * Starts one background download per photo as soon as it is created. It shows a note only when
 * there was something to fetch.
 */
package com.welrazo.Fromis;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Saves every photo of the "url" (media keys) and "date" lists to Pictures/Fromis, each with the
 * two urls that the viewer's SAVE hands ImageDownloader.
 */
public class downloadall extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        setContentView(message);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("url");
        ArrayList<String> dates = getIntent().getStringArrayListExtra("date");
        // Both extras must be present, dates must have at least as many entries as urls, and each
        // date needs six or more characters, or onCreate throws.
        for (int i = 0; i < urls.size(); i++) {
            new ImageDownloadTask(this).execute("https://pbs.twimg.com/media/" + urls.get(i) + ".jpg",
                    "http://images.example/FROMIS/" + dates.get(i).substring(0, 6) + "/" + urls.get(i) + ".jpg");
        }
        // With empty lists the TextView stays blank, and no task is started.
        if (!urls.isEmpty()) {
            message.setText(R.string.Downloadstart);
        }
    }
}
