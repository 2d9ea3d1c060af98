/*
 * Tests PhotoPageFragment, the photo viewer opened from the gallery screens through
 * GalleryTest.start and tap. setUp writes a local database with two rows dated 261210 and copies
 * one sample photo into the served folder, so the viewer and its buttons load it from the server.
 * It also sets ANDROID_ID to "device1", which begins every line the server records for delete
 * requests. Tests press the viewer's buttons, then check toasts, files written, started intents
 * and TestData.deletes, waiting with TestData.waitFor whenever the result depends on a network
 * answer.
 */
package com.welrazo.Fromis;

import static com.welrazo.Fromis.GalleryTest.start;
import static com.welrazo.Fromis.GalleryTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The photo viewer and its save, share, dislike and like buttons. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    TestData data;
    File photo;

    @Before
    public void setUp() throws Exception {
        data = new TestData();
        data.writeDatabase(TestData.localDatabase(),
                new Object[]{"bPQRSTUVWXYZabcK", "261210", "two", 3, 1, 1},
                new Object[]{"cdefghijklmnopqJ", "261210", "one", 2, 1, 1});
        // The photo goes under the served folder so that requests for this path find it. Its
        // parent folder is created first because Files.copy does not create folders.
        photo = new File(data.www, "FROMIS/261210/DcbaZYXWVUTSRQP.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/www/FROMIS/261210/DcbaZYXWVUTSRQP.jpg").toPath(), photo.toPath());
        // The expected lines in deletes.txt begin with this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
    }

    @After
    public void tearDown() {
        data.stop();
    }

    /** Taps the index-th photo of the gallery and returns the viewer that it opened. */
    static PhotoPageFragment open(AppCompatActivity gallery, int index) {
        tap(gallery, index);
        // Idling lets the fragment transaction started by the tap commit before the fragment list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This relies on the viewer being the first fragment the activity holds.
        return (PhotoPageFragment) gallery.getSupportFragmentManager().getFragments().get(0);
    }

    static String name(PhotoPageFragment viewer) {
        return viewer.nameText.getText().toString();
    }

    @Test
    public void opensFromEachGalleryAtTheTappedPhoto() {
        SubActivity sub = start(SubActivity.class, "position", 0);
        PhotoPageFragment viewer = open(sub, 1);
        assertEquals("261210 @one", name(viewer));
        // The pager opens at the tapped index, and its two pages match the two rows written in
        // setUp.
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        // The gallery marks the photo shown in the viewer as selected.
        assertTrue(sub.photos.get(1).select);
        assertEquals("261210 @two", name(open(start(randomActivity.class, "cnum", 3), 0)));
        SubActivity_member2 member = start(SubActivity_member2.class, "cnum", 11);
        assertEquals("Cqponmlkjihgfed", open(member, 0).imageId);
    }

    @Test
    public void swipeMovesTheNameTheStripAndTheButtonsPhoto() {
        SubActivity sub = start(SubActivity.class, "position", 0);
        PhotoPageFragment viewer = open(sub, 1);
        // A smooth scroll moves only as frames are drawn, which the loop below supplies.
        viewer.viewPager.setCurrentItem(0, true);
        // the frames' draw passes, which Robolectric leaves out, run the scroll to its end
        for (int frame = 0; frame < 40; frame++) {
            viewer.viewPager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals("261210 @two", name(viewer));
        assertEquals("DcbaZYXWVUTSRQP", viewer.imageId);
        // The select flag follows the page now showing, moving from photo 1 to photo 0.
        assertTrue(sub.photos.get(0).select);
        assertTrue(!sub.photos.get(1).select);
        viewer.plusButton.performClick();
        // Two seconds lets the plus button's reveal finish, so the save button is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, viewer.saveButton.getVisibility());
        // on the default 320dp screen the plus button keeps its 56dp, and the four buttons fit beside it
        int screen = viewer.getResources().getDisplayMetrics().widthPixels;
        int[] at = new int[2];
        viewer.plusButton.getLocationOnScreen(at);
        assertEquals(56, viewer.plusButton.getWidth());
        assertTrue(at[0] + 56 <= screen);
        for (View button : new View[]{viewer.shareButton, viewer.likeButton, viewer.dislikeButton, viewer.saveButton}) {
            button.getLocationOnScreen(at);
            assertTrue(button.getWidth() >= 48 && at[0] + button.getWidth() <= screen);
        }
    }

    @Test
    public void saveWritesThePhotoToPictures() throws Exception {
        // Only READ_EXTERNAL_STORAGE is granted here. Without it, the save asks for permission
        // instead, as saveWithoutPermissionAsksForIt shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoPageFragment viewer = open(start(SubActivity.class, "position", 0), 0);
        viewer.saveButton.performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fromis/QRSTUVWXY.jpg");
        // "Download started" appears at once, but the file is complete only when the later toast
        // is shown.
        TestData.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        // A result of -1 means the saved file is byte-for-byte the served photo.
        assertEquals(-1, Files.mismatch(photo.toPath(), saved.toPath()));
    }

    @Test
    public void saveWithoutPermissionAsksForIt() {
        SubActivity sub = start(SubActivity.class, "position", 0);
        open(sub, 0).saveButton.performClick();
        assertEquals("Saving photos needs the storage permission", ShadowToast.getTextOfLatestToast());
        // The permission request is made with request code 5.
        assertEquals(5, shadowOf(sub).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareWritesThePhotoAndOffersIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Holding the photo's answer shows whether the share waits for it on the main thread.
        data.stall("/FROMIS/261210/DcbaZYXWVUTSRQP.jpg");
        SubActivity sub = start(SubActivity.class, "position", 0);
        open(sub, 0).shareButton.performClick();
        // the screen stays free while the photo loads
        assertNull(shadowOf(sub).peekNextStartedActivity());
        data.held.countDown();
        TestData.waitFor(() -> shadowOf(sub).peekNextStartedActivity() != null);
        // The shared file is written to the app's own pictures folder and offered through a
        // content URI.
        File shared = new File(sub.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Fromis/share_image.jpg");
        assertTrue(shared.length() > 0);
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welrazo.Fromis.fileprovider", uri.getAuthority());
    }

    @Test
    public void dislikeSendsTheDeleteRequest() throws Exception {
        // Index 1 is the second row, so the recorded id differs from the one recorded by the like
        // test.
        open(start(SubActivity.class, "position", 0), 1).dislikeButton.performClick();
        assertEquals("Dislike sent", ShadowToast.getTextOfLatestToast());
        TestData.waitFor(() -> !data.deletes().isEmpty());
        assertEquals("device1 Cqponmlkjihgfed\n", data.deletes());
    }

    @Test
    public void likeSendsTheRequestOnlyWhenConfirmed() throws Exception {
        SubActivity sub = start(SubActivity.class, "position", 0);
        PhotoPageFragment viewer = open(sub, 0);
        // The negative button must record nothing. The positive button then records exactly one
        // line, which also shows that the cancelled tap sent no late request.
        assertEquals("", confirm(sub, viewer, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("device1 DcbaZYXWVUTSRQP\n", confirm(sub, viewer, DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps like, then the given button of the confirmation, and returns the requests recorded. */
    private String confirm(SubActivity sub, PhotoPageFragment viewer, int button) throws Exception {
        viewer.likeButton.performClick();
        // The dialog lives in the platform FragmentManager, not the support one used for the
        // viewer.
        TestData.waitFor(() -> sub.getFragmentManager().findFragmentByTag("alert_dialog_post_delete") != null);
        DeleteConfirmDialog dialog = (DeleteConfirmDialog) sub.getFragmentManager().findFragmentByTag("alert_dialog_post_delete");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // && binds tighter than ||. A positive tap waits for a recorded line, and a negative tap
        // waits only until the dialog is gone.
        TestData.waitFor(() -> !data.deletes().isEmpty() || button == DialogInterface.BUTTON_NEGATIVE
                && sub.getFragmentManager().findFragmentByTag("alert_dialog_post_delete") == null);
        // The pause gives a request sent after the wait time to reach the server, so a cancel that
        // still sends one is caught.
        Thread.sleep(300);
        return data.deletes();
    }
}
