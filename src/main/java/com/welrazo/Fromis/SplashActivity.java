/*
 * After a 1.5-second delay, this screen makes sure a usable copy of the SQLite database is on the
 * device and then opens MainActivity. A background thread checks the local file. If the file is
 * missing, fails to open or query, or its grouped query returns no rows, a fresh copy is
 * downloaded. Otherwise the remote file's last-modified time is compared with the "savedLatest"
 * value in the default SharedPreferences, and a download happens only when the remote copy is
 * newer. Downloads and the freshness check run on nested threads that the caller joins, and the
 * outcomes the code catches end by starting MainActivity and finishing this activity.
 */
package com.welrazo.Fromis;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SplashActivity extends Activity {
    /**
     * Set in startSplash before any check starts, and used as the Intent context when background
     * threads open MainActivity.
     */
    public static Activity currentActivity = null;
    /**
     * Filled only by the freshness check in checkDatabase; downloadDatabase saves it plus one as
     * "savedLatest". When a download is reached without that check (missing or broken file), the
     * value is still 0, so "savedLatest" becomes 1.
     */
    protected long remoteLastModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created in onCreate on the UI thread, so the runnable runs on that
        // thread's looper 1500 ms later, and startSplash then moves the work off it.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                startSplash();
            }
        }, 1500);

    }

    private void startSplash() {
        currentActivity = this;
        // The checks open the database and wait for the network, so they run off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                checkDatabase();
            }
        }).start();
    }

    /**
     * Probes the downloaded file. It returns true only when the path exists, is not a directory
     * and opens read-write; the handle is closed at once. A SQLiteException leaves db null, so the
     * result is false.
     */
    private boolean isDatabaseOpenable() {
        DbPathProvider provider = new DbPathProvider();
        SQLiteDatabase db = null;
        try {
            String dbPath = provider.getDatabasePath();
            File file = new File(dbPath);
            if (file.exists() && !file.isDirectory()) {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (SQLiteException e) {
            // an unreadable database counts as not openable
        }
        // Closing does not clear the reference, so the return value still reports whether the open
        // succeeded.
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    /**
     * Runs the download on a new thread and joins it, so the caller, itself off the UI thread,
     * blocks until that thread has started MainActivity.
     */
    private void downloadDatabase() {

        Thread t1 = new Thread(new Runnable() {
            public void run() {

                try {
                    DbPathProvider provider = new DbPathProvider();
                    final URLConnection con = new URL(provider.getDatabaseUrl()).openConnection();
                    con.setRequestProperty("Accept-Encoding", "identity");
                    con.getContentLength();
                    // The directory is created if needed and any old file is deleted before
                    // downloading, so isDatabaseOpenable in the loop can only succeed on the newly
                    // downloaded file.
                    File mkcacheDir = new File(provider.getDatabaseDirectory());
                    if (!mkcacheDir.exists())
                        mkcacheDir.mkdirs();
                    File checkdeleteFile = new File(provider.getDatabasePath());
                    if (checkdeleteFile.exists()) {
                        checkdeleteFile.delete();
                    }
                    FileDownloader fileDownloader = new FileDownloader();
                    // Up to three attempts. An attempt counts only when FileDownloader returns 1
                    // and the file then opens. For example, attempt 1 returns something else, so
                    // the thread sleeps 200 ms; attempt 2 returns 1 and opens, so the loop breaks.
                    // After three failures the loop simply ends.
                    for (int i = 1 ; i<=3; i++) {
                        int result = fileDownloader.download(provider.getDatabaseUrl(), provider.getDatabaseDirectory());
                        if(result == 1 && isDatabaseOpenable()){
                            break;
                        }else {
                            // wait briefly before the next attempt
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException ie) {
                                // Restoring the interrupt flag makes any later sleep throw at
                                // once, so the remaining attempts run without waiting.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                    // This runs whether or not an attempt succeeded. commit writes synchronously,
                    // which is acceptable on this background thread.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putLong("savedLatest", remoteLastModified + 1);
                    e.commit();
                    Intent intent = new Intent(currentActivity, MainActivity.class);
                    startActivity(intent);
                    finish();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(currentActivity, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(currentActivity, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        t1.start();

        try {
            // Blocks the calling background thread until the download thread has finished and
            // started MainActivity.
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * The file decides the path. A missing file, an exception on open or query, or a query with no
     * rows leads to a download. Rows present lead to the remote freshness check. Only that last
     * branch falls through to the cursor and database cleanup at the end.
     */
    private void checkDatabase() {
        DbPathProvider provider = new DbPathProvider();
        File checkFile = new File(provider.getDatabasePath());
        if (checkFile.exists()) {
            SQLiteDatabase db = null;
            Cursor c1 = null;
            boolean errorFlag = false;

            //query db
            try {
                // Any exception while opening or querying counts as a broken database.
                db = SQLiteDatabase.openDatabase(provider.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String query = "select * from MyTable group by date ORDER BY DATE DESC";
                c1 = db.rawQuery(query, new String[]{});
            } catch (Exception ex) {
                errorFlag = true;
            }

            if (errorFlag) {
                if (db != null) db.close();
                downloadDatabase();
                return;
            } else {
                // getCount forces the query to run, so an empty result here is treated like a
                // broken file.
                if (db.isOpen() && c1.getCount() > 0) {
                    Thread t1 = new Thread(new Runnable() {
                        public void run() {
                            try {
                                DbPathProvider provider = new DbPathProvider();
                                URLConnection con = new URL(provider.getDatabaseUrl()).openConnection();
                                // URLConnection.getLastModified returns 0 when the header is
                                // absent, which the next test treats as unknown.
                                remoteLastModified = con.getLastModified();
                                if (remoteLastModified > 0) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                                    long savedLatest = prefs.getLong("savedLatest", 0);
                                    // Example: "savedLatest" is 0 and the remote time is 5000, so
                                    // the copy is downloaded and 5001 is saved. On the next launch
                                    // 5000 is not greater than 5001, so MainActivity opens
                                    // directly. If the remote time becomes 6000, the copy is
                                    // downloaded again.
                                    if (remoteLastModified > savedLatest) {
                                        // remote copy is newer
                                        downloadDatabase();
                                    } else {
                                        Intent intent = new Intent(currentActivity, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // could not get the last-modified time, so use the local database
                                    Intent intent = new Intent(currentActivity, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } catch (MalformedURLException e) {
                                // downloadDatabase already catches URL and I/O errors itself, so
                                // this catch only sees other exceptions; those fall back to
                                // opening MainActivity.
                                try {
                                    downloadDatabase();
                                } catch (Exception exException) {
                                    Intent intent = new Intent(currentActivity, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (IOException e) {
                                //network error
                                try {
                                    downloadDatabase();
                                } catch (Exception exException) {
                                    Intent intent = new Intent(currentActivity, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        }
                    });
                    t1.start();
                    try {
                        // The cursor and database stay open until the check thread ends; they are
                        // closed just below.
                        t1.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // database closed or empty
                    c1.close();
                    // This branch returns early, so it closes its own cursor and database before
                    // downloading.
                    db.close();
                    downloadDatabase();
                    return;
                }

            }
            if (c1 != null) {
                c1.close();
            }
            if (db != null) {
                db.close();
            }
        } else {
            //db does not exist.
            downloadDatabase();
        }
    }
}
