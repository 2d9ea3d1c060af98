/*
 * Loads the ImageItems for the main gallery. One of several fixed queries is chosen by the
 * intselect_member code. Each returned row's url is decoded into a media key and paired with that
 * row's date and cr. Codes 1, 3, 4 and 11 to 22 each select their own query, and every other code
 * falls back to rows with main = 2. The database is opened read-only and closed before the items
 * are built, and each item's title is simply its row's date.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MainQueries {
    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }


    public static List<ImageItem> loadImages(Context context,String datepick, int intselect_member) {
        List<ImageItem> items = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new DbPathProvider().getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor;

        if (intselect_member == 1) {
            // Random order capped at 300 rows, so each call can return a different subset.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable order by random() LIMIT 300;", new String[]{});
        } else if (intselect_member == 3) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE main = 3;", new String[]{});
        } else if (intselect_member == 4) {

            // Six digits, two each for year, month and day, the same shape the date comparison
            // below relies on.
            SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
            Calendar cal = Calendar.getInstance();
            // Calendar.add moves back one calendar month and clamps the day when the earlier month
            // is shorter.
            cal.add(Calendar.MONTH, -1);
            String oneMonthBefore = df.format(cal.getTime());


            // mostly all unflagged rows, sometimes only those of the last month
            // nextInt(10) gives 0..9. Values 0..7 take the unfiltered query, about 8 calls in 10.
            // Values 8 and 9 restrict to the last month, about 2 in 10.
            int pick = new Random().nextInt(10);
            if (pick < 8) {
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE flag = 0 order by random();", new String[]{});
            } else {
                // The six-digit string is concatenated without quotes, so it enters the SQL as a
                // numeric literal.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE flag = 0 AND date>" + oneMonthBefore + " order by random();", new String[]{});
            }
        } else if (intselect_member == 11) {
            // Codes 11 to 19 differ only in the result value, which is the code minus 10, e.g. 14
            // selects result = 4.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 1 AND flag =1;", new String[]{});
        } else if (intselect_member == 12) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 2 AND flag =1;", new String[]{});
        } else if (intselect_member == 13) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 3 AND flag =1;", new String[]{});
        } else if (intselect_member == 14) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 4 AND flag =1;", new String[]{});
        } else if (intselect_member == 15) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 5 AND flag =1;", new String[]{});
        } else if (intselect_member == 16) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 6 AND flag =1;", new String[]{});
        } else if (intselect_member == 17) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 7 AND flag =1;", new String[]{});
        } else if (intselect_member == 18) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 8 AND flag =1;", new String[]{});
        } else if (intselect_member == 19) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 9 AND flag =1;", new String[]{});
        } else if (intselect_member == 20) {
            // Codes 20 to 22 also use the code minus 10, but without the flag = 1 condition.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 10;", new String[]{});
        } else if (intselect_member == 21) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 11;", new String[]{});
        } else if (intselect_member == 22) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 12;", new String[]{});
        }  else {
            // Every other code lands here, including 0, 2 and negative values.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE main = 2;", new String[]{});
        }



        ArrayList<String> fromis_medias = new ArrayList();
        ArrayList<String> names = new ArrayList();
        ArrayList<String> alltitles = new ArrayList();



        // 이미지 넣기
        while (cursor.moveToNext()) {
            String fromis_media = cursor.getString(cursor.getColumnIndex("url"));
            // Same decoding as the other query classes: index 15 chooses a D prefix, a C prefix or
            // a plain reversal, and the url needs at least 16 characters.
            if (fromis_media.substring(15, 16).equals("K")) {
                fromis_media = "D" + reverse(fromis_media.substring(1, 15));
            } else if (fromis_media.substring(15, 16).equals("J")) {
                fromis_media = "C" + reverse(fromis_media.substring(1, 15));
            } else {
                fromis_media = reverse(fromis_media.substring(1, 16));
            }
            fromis_medias.add(fromis_media);
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String cr = cursor.getString(cursor.getColumnIndex("cr"));
            names.add(cr);
            // Holds the raw date of each row, not a grouped count, so titles and media stay
            // one-to-one.
            alltitles.add(date);

        }

        cursor.close();
        sqLiteDatabase.close();
        String[] strfromis_medias = new String[fromis_medias.size()];
        String[] strdates = new String[alltitles.size()];
        String[] strnames = new String[names.size()];

        fromis_medias.toArray(strfromis_medias);
        alltitles.toArray(strdates);
        names.toArray(strnames);

        // Builds one item per row, reading dates and names at the same index as the media key.
        if (strfromis_medias.length != 0) {
            int i = 0;
            do {
                items.add(new ImageItem(strfromis_medias[i], strdates[i], strnames[i]));
                i++;
            } while (strfromis_medias.length > i);
        }
        return items;
    }
}
