/*
 * Opens an image stream in the background and saves it into a Fromis folder under the public
 * Pictures directory. doInBackground derives the file name from the first URL, tries the second
 * URL first and falls back to the first. The returned stream reaches onPostExecute on the main
 * thread, which starts a plain thread to copy it to disk. That thread then asks the media scanner
 * to index the file and posts a short toast back to the main looper. The fileName field carries
 * the name between the two phases, so each instance handles one download.
 */
package com.welrazo.Fromis;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * ImageDownloader will download images asynchronously in the background so the GUI won't be blocked.
 */
public class ImageDownloader extends android.os.AsyncTask<String, Void, InputStream> {
	private android.content.Context context;
	String fileName;


	public ImageDownloader(android.content.Context context) {
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}
	@Override
	protected InputStream doInBackground(String... params) {
		InputStream is = null;
		// params[0] names the file and is the fallback source; params[1] is tried first, so both
		// must be supplied.
		final String originurl = params[0];
		String[] splitarray;
		// file name: reversed key from the fifth path segment, characters 1..9
		splitarray = originurl.split("/");
		fileName = splitarray[4];
		// split takes a regex, so the dot matches any character; only the text before the first
		// match is kept.
		String[] splitarray2 = fileName.split(".jpg");
		fileName = splitarray2[0];
		fileName = reverse(fileName);
		// Keeps nine characters, positions 1 to 9 of the reversed name, which needs at least ten:
		// reversed "0123456789" yields "123456789".
		fileName = fileName.substring(1, 10);
		fileName = fileName+".jpg";

		try {

			// Any failure to open params[1] falls through to the original URL; if both fail, null
			// is returned and onPostExecute writes nothing.
			String urldownload =params[1];
			URL url2 = new URL(urldownload);
			is = url2.openStream();
		} catch (Exception e) {
			// fall back to the original url
			try {
				URL url2 = new URL(originurl);
				is =  url2.openStream();
			} catch (Exception e1) {
				e1.printStackTrace();
				is = null;
			}

		}
		return is;

	}

	public static String reverse(String source) {
		return new StringBuffer(source).reverse().toString();
	}


	@Override
	protected void onPostExecute(final InputStream input) {
		if(input!=null) {
			File mydir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/Fromis");
			final File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Fromis", fileName);
			if (!mydir.exists()) {
				mydir.mkdirs();
			}
			// Reading the network stream happens on its own thread so onPostExecute does not block
			// the main thread.
			new Thread (new Runnable(){
				@Override
				public void run() {
					try {
						target.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					int readLength;
					byte[]buffer = new byte[1024];
					OutputStream output = null;
					try {
						output = new FileOutputStream(target);
						while((readLength = input.read(buffer)) != -1){
							output.write(buffer, 0, readLength);
						}

						output.flush();
						output.close();
						// Sent only after the output is flushed and closed, so the scanner sees
						// the complete file.
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							@Override
							public void run(){
								final Toast toast = Toast.makeText(context,context.getString(R.string.Downloadcomplete), Toast.LENGTH_SHORT);
								toast.show();
								// This Runnable already runs on the main looper, so the
								// no-argument Handler posts there and cancels the toast after one
								// second.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										toast.cancel();
									}
								}, 1000L);
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Runs whether or not the copy succeeded; output is still null when
						// FileOutputStream threw.
						IOUtils.closeQuietly(input);
						IOUtils.closeQuietly(output);
					}
				}
			}).start();

		}}}
