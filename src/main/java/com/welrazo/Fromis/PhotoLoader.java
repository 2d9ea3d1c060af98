/*
 * Opens the downloaded database read-only on each call, turns every row of one date into an
 * ImageItem, and closes everything before returning. The url column is stored encoded, and its
 * last character picks one of three decodings.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {
    /** The photos of one date, in table order, media keys decoded as in DateGroupQueries. */
    public static List<ImageItem> loadPhotos(Context context, String date) {
        List<ImageItem> items = new ArrayList<>();
        // No localized collators are set up, so nothing is written to the read-only file. If the
        // file has not been downloaded yet, openDatabase throws.
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new DbPathProvider().getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The date is bound as a parameter, so it is matched exactly, e.g. 261210, and never
        // parsed as SQL.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE date = ?", new String[]{date});
        while (cursor.moveToNext()) {
            String fromis_media = cursor.getString(cursor.getColumnIndex("url"));
            // Each url needs at least 16 characters, or substring throws. A trailing K reverses
            // characters 1 to 14 behind a D: bPQRSTUVWXYZabcK becomes DcbaZYXWVUTSRQP. A trailing
            // J does the same with a C.
            if (fromis_media.substring(15, 16).equals("K")) {
                fromis_media = "D" + DateGroupQueries.reverse(fromis_media.substring(1, 15));
            } else if (fromis_media.substring(15, 16).equals("J")) {
                fromis_media = "C" + DateGroupQueries.reverse(fromis_media.substring(1, 15));
            } else {
                // Any other last character: characters 1 to 15 are reversed and the first is
                // always dropped, e.g. aABCDEFGHIJKLMNO gives ONMLKJIHGFEDCBA.
                fromis_media = DateGroupQueries.reverse(fromis_media.substring(1, 16));
            }
            items.add(new ImageItem(fromis_media, cursor.getString(cursor.getColumnIndex("date")), cursor.getString(cursor.getColumnIndex("cr"))));
        }
        cursor.close();
        sqLiteDatabase.close();
        return items;
    }
}
