/*
 * Copies one remote file into a local folder over HTTP. It reports success as 1 and failure as 0
 * instead of throwing.
 */
package com.welrazo.Fromis;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    /**
     * Saves the body of url into directory under the url's last path segment. Returns 1 on
     * success, 0 on a non-200 answer or an I/O error.
     */
    public int download(String url, String directory) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request. Any status other than 200, e.g. 404 or 204,
            // returns before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return 0;
            }
            InputStream input = connection.getInputStream();
            // For the database url the file name is Fromis.db. The folder must already exist;
            // otherwise FileOutputStream throws and the method returns 0.
            OutputStream output = new FileOutputStream(new File(directory, url.substring(url.lastIndexOf('/') + 1)));
            try {
                IOUtils.copyStream(input, output);
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
            return 1;
        } catch (IOException e) {
            // A malformed url also ends here, because MalformedURLException is an IOException.
            e.printStackTrace();
            return 0;
        }
    }
}
