/*
 * Builds date-grouped ImageItems filtered by a result code. Codes 11 to 22 cover rows with result
 * equal to the code minus 10 and flag = 1, and any other code covers rows with main = 2. A first
 * query picks one row per date, newest first, for the media key and cr. A second query reads every
 * matching row's date in the same order, and runs of equal dates become "date (count)" titles. The
 * lists are paired by index, so both queries must apply the same filter for each title to match
 * its group.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ResultDateGroupQueries {
    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }


    /**
     * resultcode chooses the filter; 14, for instance, groups the flagged rows whose result is 4.
     */
    public static List<ImageItem> loadResultGroups(Context context, int resultcode) {
        List<ImageItem> items = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(new DbPathProvider().getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        Cursor cursor;

        if (resultcode == 11) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 1 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 12) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 2 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 13) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 3 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 14) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 4 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 15) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 5 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 16) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 6 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 17) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 7 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 18) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 8 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 19) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 9 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 20) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 10 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 21) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 11 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        } else if (resultcode == 22) {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE result = 12 AND flag =1 group by date ORDER BY DATE DESC;", new String[]{});
        }  else {
            // Any code outside 11 to 22 groups the rows with main = 2.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM MyTable WHERE main = 2 group by date ORDER BY DATE DESC;", new String[]{});
        }

        {

            ArrayList<String> fromis_medias = new ArrayList();
            ArrayList<String> names = new ArrayList();
            ArrayList<String> alltitles = new ArrayList();



            // 이미지 넣기
            while (cursor.moveToNext()) {
                String fromis_media = cursor.getString(cursor.getColumnIndex("url"));
                // A K or J at index 15 gives a D or C prefix before characters 1 to 14 reversed;
                // otherwise characters 1 to 15 are reversed.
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

            // count the rows per date for this result, or of main = 2: "date (count)"
            if (resultcode >= 11 && resultcode <= 22) {
                // Binds the code minus 10 as the parameter, matching the literal used in the
                // grouping query: 14 binds "4" for result 4.
                cursor = sqLiteDatabase.rawQuery("SELECT date FROM MyTable WHERE flag=1 AND result=? ORDER BY DATE DESC", new String[]{String.valueOf(resultcode - 10)});
            } else {
                cursor = sqLiteDatabase.rawQuery("SELECT date FROM MyTable WHERE main = 2 ORDER BY DATE DESC", new String[]{});
            }

            // Runs follow the groups' order, newest first: rows dated Y, X, Y, with Y the newer, give
            // "Y (2)" then "X (1)".
            int udate_cnt = 1;

            String lastdate = "";
            Log.d("gallerymember_cntmem:",String.valueOf(resultcode - 10));

            while (cursor.moveToNext()) {
                // 날짜 string
                String date = cursor.getString(cursor.getColumnIndex("date"));

                // A change of date emits the finished run, except for the empty start value; equal
                // dates only raise the count.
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
            Log.d("gallerymember_arrdate",String.valueOf(alltitles));
            Log.d("udate_cnt_last",String.valueOf(udate_cnt));
            cursor.close();
            sqLiteDatabase.close();
            // Adds the last run, which the loop never emits; with no rows this adds " (1)" while
            // no media exist, so no item uses it.
            alltitles.add(lastdate + " ("+udate_cnt+")");
            String[] strfromis_medias = new String[fromis_medias.size()];
            String[] strtitles = new String[alltitles.size()];
            String[] strnames = new String[names.size()];

            fromis_medias.toArray(strfromis_medias);
            alltitles.toArray(strtitles);
            names.toArray(strnames);

            // Pairs media, titles and names by index, one item per grouped date.
            if (strfromis_medias.length != 0) {
                int i = 0;
                do {
                    items.add(new ImageItem(strfromis_medias[i], strtitles[i], strnames[i]));
                    i++;
                } while (strfromis_medias.length > i);
            }}
return items;
    }
}
