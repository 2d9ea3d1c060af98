/*
 * Builds a fresh sample database by running an SQL script, serves its folder with FromisServer on
 * the fixed port 8765, and points the fromis.server property there. It then does the host's part
 * under Robolectric: it creates SplashActivity, advances the main looper 1.5 s, and polls until
 * the splash has started another activity. Finally it builds that activity from the same intent
 * and prints the image names in its gallery. The database must be closed and the server started
 * before the splash is built, because the splash may read the database from the server as soon as
 * it runs.
 */
package com.welrazo.Fromis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fromisserver.FromisServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start (README): builds the sample database from stubs/server/sample.sql into
 * stubs/server/www, serves that folder with the server stand-in on 127.0.0.1:8765, and does the
 * host's part for the app: creates SplashActivity, lets its 1.5 s pass, starts the activity that
 * it asks for and prints what that screen shows. Not one of the tests; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        File www = new File("stubs/server/www");
        File database = new File(www, "FROMIS/Fromis.db");
        // Deleting first means the script runs against an empty file rather than adding to tables
        // left by an earlier run.
        database.delete();
        SQLiteDatabase sample = SQLiteDatabase.openOrCreateDatabase(database, null);
        String sql = new String(Files.readAllBytes(new File("stubs/server/sample.sql").toPath()));
        // Removing "--" comments before splitting on ";" keeps a comment from joining the next
        // statement. The piece after the last ";" is usually blank, and the check below skips it.
        for (String statement : sql.replaceAll("--[^\n]*", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                sample.execSQL(statement);
            }
        }
        sample.close();
        FromisServer.start(www, 8765);
        // This must use the same port as the server started above.
        System.setProperty("fromis.server", "http://127.0.0.1:8765");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This runs every main-looper task due within 1.5 s, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // waitFor keeps idling the looper for up to 10 s, so an activity the splash starts after
        // background work is still caught.
        TestData.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity started " + next.getComponent().getClassName());
        // Passing the intent through gives the new activity the extras the splash put in it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerViewGallery);
        // getChildCount counts only rows that are laid out, so only visible tiles are printed, not
        // every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.textViewImageName)).getText());
        }
    }
}
