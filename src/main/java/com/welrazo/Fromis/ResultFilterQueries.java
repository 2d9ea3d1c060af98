/*
 * Loads the images of a single date under a result code. Codes 11 to 22 select rows with result
 * equal to the code minus 10, flag = 1 and date equal to datepick. Any other code selects all rows
 * with main = 2 and ignores datepick. Each row's url is decoded into a media key and kept with its
 * date and cr. The three lists are reversed together, so items come out in the reverse of the
 * cursor's order.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultFilterQueries {
    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }


    /**
     * datepick is only used by codes 11 to 22, where it is bound as a query argument.
     */
    public static List<ImageItem> loadResults(Context context,String datepick,int resultcode) {
        List<ImageItem> items = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new DbPathProvider().getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor;
        if (resultcode == 11) {
            // The date goes in through the ? placeholder, so its text is passed as an argument
            // rather than joined into the SQL.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 1 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 12) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 2 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 13) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 3 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 14) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 4 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 15) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 5 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 16) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 6 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 17) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 7 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 18) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 8 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 19) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 9 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 20) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 10 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 21) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 11 AND flag =1 AND date=?;", new String[]{datepick});
        } else if (resultcode == 22) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 12 AND flag =1 AND date=?;", new String[]{datepick});
        }  else {
            // Any other code ignores datepick and returns every row with main = 2.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE main = 2;", new String[]{});
        }

        {

            ArrayList<String> fromis_medias = new ArrayList();
            ArrayList<String> alltitles = new ArrayList();
            ArrayList<String> names = new ArrayList();



            while (cursor.moveToNext()) {
                String fromis_media = cursor.getString(cursor.getColumnIndex("url"));
                // the url column holds the media key in encoded form
                if (fromis_media.substring(15, 16).equals("K")) {
                    // Index 15 picks the form: K or J prefix D or C to characters 1 to 14
                    // reversed, anything else reverses characters 1 to 15.
                    fromis_media = "D" + reverse(fromis_media.substring(1, 15));
                } else if (fromis_media.substring(15, 16).equals("J")) {
                    fromis_media = "C" + reverse(fromis_media.substring(1, 15));
                } else {
                    fromis_media = reverse(fromis_media.substring(1, 16));
                }
                String title = cursor.getString(cursor.getColumnIndex("date"));
                String cr = cursor.getString(cursor.getColumnIndex("cr"));

                // All three lists are appended in the same step, so one index refers to one row in
                // each.
                fromis_medias.add(fromis_media);
                alltitles.add(title);
                names.add(cr);

            }
            cursor.close();
            sqLiteDatabase.close();
            String[] strfromis_medias = new String[fromis_medias.size()];
            String[] strdates = new String[alltitles.size()];
            String[] strnames = new String[names.size()];

            // Reversing all three lists together keeps each media key next to its own date and
            // name; reversing only one would mismatch them.
            Collections.reverse(fromis_medias);
            Collections.reverse(alltitles);
            Collections.reverse(names);
            fromis_medias.toArray(strfromis_medias);
            alltitles.toArray(strdates);
            names.toArray(strnames);


            // Builds one item per row, in the reversed order.
            if (strfromis_medias.length != 0) {
                int i = 0;
                do {
                    items.add(new ImageItem(strfromis_medias[i], strdates[i], strnames[i]));
                    i++;
                } while (strfromis_medias.length > i);
            }
        }
        return items;
    }
}
