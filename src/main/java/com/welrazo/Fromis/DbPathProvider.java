/*
 * Derives both the remote database url and the local file path from one base address, so the
 * downloader and the reader agree on the file.
 */
package com.welrazo.Fromis;

import android.os.Environment;

/**
 * Where the photo database lives on the app's server and on this device.
 */
public class DbPathProvider {
    /**
     * The system property fromis.server replaces the server's address, e.g.
     * http://127.0.0.1:8765 for the stand-in server of stubs/server.
     */
    public String getDatabaseUrl() {
        return System.getProperty("fromis.server", "http://images.example") + "/FROMIS/Fromis.db";
    }

    /**
     * The app's own folder in external storage, as Context.getExternalFilesDir(null) gives it: the
     * app writes there without a permission.
     */
    public String getDatabaseDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/Android/data/com.welrazo.Fromis/files";
    }

    /** The file that FileDownloader writes: the url's last path segment in getDatabaseDirectory(). */
    public String getDatabasePath() {
        String url = getDatabaseUrl();
        // The suffix keeps its slash: for a url ending in /FROMIS/Fromis.db it is /Fromis.db,
        // which is appended to the directory without doubling the slash.
        return getDatabaseDirectory() + url.substring(url.lastIndexOf('/'));
    }
}
