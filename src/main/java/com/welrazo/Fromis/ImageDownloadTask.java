/*
 * Fetches an image stream off the main thread, then saves it in a Fromis folder under the public
 * Pictures directory. doInBackground works out the file name from the first URL. It then opens a
 * stream from the second URL, or from the first if that fails. onPostExecute receives the stream
 * on the main thread and hands the copy to a new worker thread. The fileName field carries the
 * name between the two steps. A media-scan broadcast after writing lets gallery apps see the file.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownloadTask extends
        AsyncTask<String, Void, InputStream> {
    /**
     * Set in doInBackground and read in onPostExecute to name the output file.
     */
    String fileName;
    private Context context;

    public ImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected InputStream doInBackground(String... strings) {
        String url = strings[0];

        String[] segments = url.split("/");
        // Takes the fifth slash-separated piece: "a/b/c/d/abcdefghijkl.jpg" splits into "a", "b",
        // "c", "d", "abcdefghijkl.jpg", so this is "abcdefghijkl.jpg". Input with fewer pieces
        // throws here.
        fileName = segments[4];

        // split takes a regular expression, so the dot matches any character; "abcdefghijkl.jpg"
        // leaves "abcdefghijkl" as the first part.
        String[] parts = fileName.split(".jpg");
        fileName = parts[0];

        fileName = reverse(fileName);
        // Continuing the example, reversing gives "lkjihgfedcba", and characters 1 to 9 give
        // "kjihgfedc", so the file is kjihgfedc.jpg. A name shorter than 10 characters throws.
        fileName = fileName.substring(1, 10) + ".jpg";

        // try the second url first, then fall back to the first one
        InputStream input = null;
        // With only one URL passed, reading strings[1] throws inside this try and the first URL is
        // used instead. If both fail, the task returns null.
        try {
            input = new java.net.URL(strings[1]).openStream();
        } catch (Exception e) {
            try {
                input = new java.net.URL(strings[0]).openStream();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return input;
    }

    public static String reverse(String source) {
        return new StringBuffer(source).reverse().toString();
    }

    @Override
    protected void onPostExecute(final InputStream input) {

        // A null stream means neither URL could be opened, so nothing is written.
        if (input != null) {
            File pictureFileDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/" + "Fromis");

            final File file = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/" + "Fromis", fileName);

            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }

            // Reading the stream is network I/O, so the copy runs on its own thread rather than
            // the main thread that calls onPostExecute.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    byte[] buffer = new byte[1024];
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(file);
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.flush();
                        output.close();

                        // The broadcast goes out only after the stream is fully copied and closed,
                        // so the scanner sees the complete file.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, so the network stream is closed even when file
                        // creation or writing fails. output is still null if the FileOutputStream
                        // could not be opened.
                        com.google.android.gms.common.util.IOUtils.closeQuietly(input);
                        com.google.android.gms.common.util.IOUtils.closeQuietly(output);
                    }
                }
            });
            thread.start();
        }
    }
}
