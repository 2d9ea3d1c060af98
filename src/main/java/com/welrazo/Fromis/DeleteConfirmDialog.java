/*
 * Shows a confirm prompt. Only OK sends the delete request, on a background thread, to the server
 * named in the arguments; Cancel just closes the dialog. The outcome is never reported to the user
 * or the caller.
 */
package com.welrazo.Fromis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks before sending the delete request for an image. The arguments hold the device's
 * "idByANDROID_ID", the "image_url" (media key) and the server address "IP".
 */
public class DeleteConfirmDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Bundle is held in a final local so the click listener and its thread can read it
        // after the dialog is built.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request runs on a new thread because a network call on the main
                        // thread throws NetworkOnMainThreadException.
                        new Thread() {
                            public void run() {
                                // Both query values are URL-encoded in UTF-8, so a key containing
                                // & or = cannot split the query. getInputStream sends the request,
                                // and the body is discarded.
                                try {
                                    // the same request as PhotoPageFragment.requestDelete
                                    URL url = new URL("http://" + args.getString("IP") + "/web/fromis_delete.php?id="
                                            + URLEncoder.encode(args.getString("idByANDROID_ID"), "UTF-8")
                                            + "&url=" + URLEncoder.encode(args.getString("image_url"), "UTF-8"));
                                    ((HttpURLConnection) url.openConnection()).getInputStream().close();
                                } catch (Exception e) {
                                    // An HTTP error status comes out of getInputStream as an
                                    // IOException and ends here, like any network failure.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
