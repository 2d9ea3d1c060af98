/*
 * Builds one ImageItem per distinct date for a date-grouped gallery. The database is opened
 * read-only. A first query returns one row per date, newest first, and each row gives a media key
 * decoded from url plus the cr value. A second query reads the date of every row in the same order
 * and turns runs of equal dates into "date (count)" titles. Media, titles and names are then
 * paired by index, so the i-th group only matches the i-th title because both queries order dates
 * the same way.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DateGroupQueries {
    /**
     * Returns source with its characters in reverse order, e.g. "abc" gives "cba".
     */
    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }


    public static List<ImageItem> loadDateGroups(Context context) {
        List<ImageItem> items = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new DbPathProvider().getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        // GROUP BY date yields one row per distinct date; which row of that date supplies the url
        // and cr columns is left to SQLite.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from MyTable group by date ORDER BY DATE DESC", new String[]{});


        ArrayList<String> fromis_medias = new ArrayList();
        ArrayList<String> names = new ArrayList();
        ArrayList<String> alltitles = new ArrayList();



        // 이미지 넣기
        while (cursor.moveToNext()) {
            String fromis_media = cursor.getString(cursor.getColumnIndex("url"));
            // the url column holds the media key in encoded form
            if (fromis_media.substring(15, 16).equals("K")) {
                fromis_media = "D" + reverse(fromis_media.substring(1, 15));
            } else if (fromis_media.substring(15, 16).equals("J")) {
                fromis_media = "C" + reverse(fromis_media.substring(1, 15));
            } else {
                fromis_media = reverse(fromis_media.substring(1, 16));
            }
            fromis_medias.add(fromis_media);
            String cr = cursor.getString(cursor.getColumnIndex("cr"));
            names.add(cr);

        }

        cursor.close();

        // count the rows per date: "date (count)"
        cursor = sqLiteDatabase.rawQuery("SELECT date FROM MyTable ORDER BY DATE DESC", new String[]{});
        // Counts runs of equal consecutive dates, newest first like the groups above: rows dated
        // B, A, B, with B the newer, give "B (2)" and "A (1)".
        int udate_cnt = 1;

        // Starting from the empty string makes the first row only open a run instead of emitting a
        // title.
        String lastdate = "";
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("date"));

            if (!lastdate.equals(date)) {
                if (!lastdate.equals("")) {
                    alltitles.add(lastdate+" ("+udate_cnt+")");
                }
                lastdate = date;
                udate_cnt = 1;
            } else {
                udate_cnt += 1;
            }
        }
        // The loop only emits a run when the next date differs, so the last run is added here;
        // with no rows this still adds " (1)", but the item loop below then adds nothing because
        // no media were read.
        alltitles.add(lastdate + " ("+udate_cnt+")");

        cursor.close();
        sqLiteDatabase.close();
        String[] strfromis_medias = new String[fromis_medias.size()];
        String[] strnames = new String[names.size()];
        String[] strtitles = new String[alltitles.size()];
        fromis_medias.toArray(strfromis_medias);
        alltitles.toArray(strtitles);
        names.toArray(strnames);

        // Runs once per media key and reads titles and names at the same index, so those arrays
        // must be at least as long as the media array.
        if (strfromis_medias.length != 0) {
            int i = 0;
            do {
                items.add(new ImageItem(strfromis_medias[i], strtitles[i], strnames[i]));
                i++;
            } while (strfromis_medias.length > i);
        }
            return items;
    }
}
