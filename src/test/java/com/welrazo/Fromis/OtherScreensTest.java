/*
 * Covers the screens reached from the menus: downloading, the video list, the web page and the
 * custom tab. setUp writes only the K row and one plain row, both in member 11's gallery, and
 * grants no permission, so each test decides whether the galleries may read. Downloads land in the
 * public Pictures/Fromis folder, and saved looks files up there.
 */
package com.welrazo.Fromis;

import static com.welrazo.Fromis.GalleryTest.next;
import static com.welrazo.Fromis.GalleryTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Download all, the video list, the web page and the custom tab. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    TestData data;

    @Before
    public void setUp() throws Exception {
        data = new TestData();
        data.writeDatabase(TestData.localDatabase(),
                new Object[]{"bPQRSTUVWXYZabcK", "261210", "two", 3, 1, 1},
                new Object[]{"drstuvwxyz01234Z", "261120", "three", 2, 1, 1});
    }

    @After
    public void tearDown() {
        data.stop();
    }

    static File saved(String name) {
        // The public Pictures folder is where downloads are expected. saved("") is the Fromis
        // folder itself.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fromis/" + name);
    }

    @Test
    public void downloadAllSavesEachPhotoOfTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String photo : new String[]{"261210/DcbaZYXWVUTSRQP.jpg", "261120/Z43210zyxwvutsr.jpg"}) {
            File file = new File(data.www, "FROMIS/" + photo);
            file.getParentFile().mkdirs();
            // Each served file holds its own path as text, so the saved bytes show which url
            // answered.
            Files.write(file.toPath(), photo.getBytes());
        }
        randomActivity gallery = start(randomActivity.class, "cnum", 11);
        // The action_settings item hands the gallery's keys and dates on to downloadall.
        shadowOf(gallery).clickMenuItem(R.id.action_settings);
        Intent intent = next(gallery);
        assertEquals(downloadall.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(downloadall.class, intent).setup();
        // Downloads run in background tasks, so the test polls until both files have content. Each
        // file name is characters 1 to 9 of the reversed key: DcbaZYXWVUTSRQP reversed is
        // PQRSTUVWXYZabcD, giving QRSTUVWXY.
        TestData.waitFor(() -> saved("QRSTUVWXY.jpg").length() > 0 && saved("stuvwxyz0.jpg").length() > 0);
        // The content is the server path, so the server url answered, not the public media url.
        assertEquals("261210/DcbaZYXWVUTSRQP.jpg", new String(Files.readAllBytes(saved("QRSTUVWXY.jpg").toPath())));
        assertEquals("261120/Z43210zyxwvutsr.jpg", new String(Files.readAllBytes(saved("stuvwxyz0.jpg").toPath())));
    }

    @Test
    public void downloadAllOfEmptyListsStartsNothing() {
        // without the read permission the gallery hands on empty lists
        SubActivity gallery = start(SubActivity.class, "position", 0);
        shadowOf(gallery).clickMenuItem(R.id.action_settings);
        AppCompatActivity download = Robolectric.buildActivity(downloadall.class, next(gallery)).setup().get();
        // The activity's content view is the single TextView, and it stays empty when no photo was
        // passed.
        assertEquals("", ((TextView) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // The Fromis folder was never created, so no download ran.
        assertFalse(saved("").exists());
    }

    @Test
    public void downloadAllOnceReadIsGrantedHandsOnThePhotos() {
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        for (AppCompatActivity gallery : new AppCompatActivity[]{start(SubActivity_member2.class, "cnum", 11), start(SubActivity.class, "position", 0)}) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
            // The permission is granted before the callback reports it, so the gallery sees a real
            // grant when it reacts.
            gallery.onRequestPermissionsResult(5, read, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(gallery).clickMenuItem(R.id.action_settings);
            // Both screens open on the first date of this table, whose only photo is the K row.
            assertEquals(Arrays.asList("DcbaZYXWVUTSRQP"), next(gallery).getSerializableExtra("url"));
        }
    }

    @Test
    public void otherMenuItemsShowError() {
        SubActivity_member2 gallery = start(SubActivity_member2.class, "cnum", 11);
        // home is none of the gallery's own menu items, so the screen answers with the ERROR
        // toast.
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoListCuesTheTappedVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListDemoActivity.class)
                .putExtra("id_array", new ArrayList<>(Arrays.asList("video000001", "video000002")))
                .putExtra("title_array", new ArrayList<>(Arrays.asList("First", "Second")));
        VideoListDemoActivity videos = Robolectric.buildActivity(VideoListDemoActivity.class, intent).setup().get();
        ListView list = ((VideoListDemoActivity.VideoListFragment) videos.getFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
        // Rows show the titles in list order, so the second title sits at index 1.
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
        View box = videos.findViewById(R.id.video_box);
        // The player area stays hidden until a video is chosen.
        assertEquals(View.INVISIBLE, box.getVisibility());
        list.performItemClick(list.getChildAt(1), 1, 0);
        View player = videos.getFragmentManager().findFragmentById(R.id.video_fragment_container).getView();
        // The player fragment's view is a TextView showing the cued video id, so the assertion
        // reads that id back.
        assertEquals("video000002", ((TextView) player).getText().toString());
        assertEquals(View.VISIBLE, box.getVisibility());
        // the player's fullscreen control
        player.performClick();
        // A click on the player enters fullscreen as landscape. The first back leaves fullscreen
        // and returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, videos.getRequestedOrientation());
        videos.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, videos.getRequestedOrientation());
        videos.onBackPressed();
        // The second back hides the box only after a delay, so the looper runs for one second
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, box.getVisibility());
        // Only the third back finishes the activity.
        assertFalse(videos.isFinishing());
        videos.onBackPressed();
        assertTrue(videos.isFinishing());
    }

    @Test
    public void webPageGoesBackThroughItsHistory() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ShadowWebView shadow = shadowOf(web);
        // JavaScript is enabled, and the first page loaded uses https.
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://"));
        // the page loaded, then a link followed from it
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.org/next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, back calls goBack once.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.canGoBack());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Once there is nothing left to go back to, the goBack count stays at 1.
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void customTabOpensTheUrlWithAWhiteToolbarAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new CustomTabLauncher().launchUrl(main, "https://example.org/page");
        Intent intent = next(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/page"), intent.getData());
        // The custom tab intent carries a session extra, a white toolbar color and the show-title
        // setting.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(Color.WHITE, intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, intent.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, 0));
    }
}
