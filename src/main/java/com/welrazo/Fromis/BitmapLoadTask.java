/*
 * Decodes one of two image urls into a Bitmap off the main thread and leaves a copy on disk.
 * doInBackground tries params[1] first, then params[0]. On success it writes the image under the
 * app's external Pictures folder and then returns the Bitmap. Every run writes the same file name,
 * so the copy on disk is whichever image was written last.
 */
package com.welrazo.Fromis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a photo for sharing: params[1] first, params[0] as the fallback, as ImageDownloader
 * does. The Bitmap is written as Pictures/Fromis/share_image.jpg in the app's external files,
 * the file that PhotoPageFragment.shareImage shares, before doInBackground returns.
 */
public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private Activity activity;

    public BitmapLoadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try {
            // The fallback runs only when decoding params[1] throws, e.g. on an unreachable host
            // or a malformed url. If both urls fail, bitmap stays null and nothing is written.
            bitmap = decode(params[1]);
        } catch (Exception e) {
            try {
                bitmap = decode(params[0]);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        // getExternalFilesDir needs no storage permission. mkdirs does nothing when the folder
        // already exists.
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Fromis");
        dir.mkdirs();
        OutputStream output = null;
        try {
            output = new FileOutputStream(new File(dir, "share_image.jpg"));
            // Quality 100 keeps the JPEG as close to the decoded image as the format allows. A
            // failed write is only printed, and the Bitmap is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(output);
        }
        return bitmap;
    }

    /**
     * The stream is closed in every case, including when decodeStream throws. An IOException from
     * opening the url propagates to the caller's fallback.
     */
    private static Bitmap decode(String url) throws IOException {
        InputStream input = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
