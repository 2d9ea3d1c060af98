/*
 * Robolectric tests that write a small photo table through TestData before each test, start
 * gallery screens with intent extras, and read back what each grid shows or which media keys it
 * loaded. The five setUp rows cover today's date, two rows sharing one date, and all three url
 * encodings. Tests that need other data rewrite the table before starting any screen. next
 * consumes started intents, so each call sees the following launch.
 */
package com.welrazo.Fromis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The main screen and the date, member and category galleries. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Today in the table's yyMMdd form, so the first row always falls into the today group and its
     * expected title is built at run time.
     */
    static final String TODAY = new SimpleDateFormat("yyMMdd").format(new Date());
    TestData data;

    @Before
    public void setUp() throws Exception {
        data = new TestData();
        // Read permission is granted here, unlike in OtherScreensTest, so the galleries load their
        // photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // newest first, as the server writes it; the three url forms: plain, K and J
        data.writeDatabase(TestData.localDatabase(),
                new Object[]{"aABCDEFGHIJKLMNO", TODAY, "one", 2, 0, 0},
                new Object[]{"bPQRSTUVWXYZabcK", "261210", "two", 3, 1, 1},
                new Object[]{"cdefghijklmnopqJ", "261210", "one", 2, 1, 1},
                new Object[]{"drstuvwxyz01234Z", "261120", "three", 2, 1, 1},
                new Object[]{"e000000000000001", "261120", "three", 2, 1, 2});
    }

    @After
    public void tearDown() {
        data.stop();
    }

    static <T extends Activity> T start(Class<T> type, String extra, int value) {
        // setup drives the activity through create, start and resume, so its grid is laid out
        // before the test reads it.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value)).setup().get();
    }

    /** The "date" texts that the grid shows. */
    static List<String> shown(Activity activity) {
        // Only items the RecyclerView has laid out are children; with these few rows, that is
        // every item.
        RecyclerView grid = activity.findViewById(R.id.recyclerViewGallery);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.textViewImageName)).getText().toString());
        }
        return texts;
    }

    static void tap(Activity activity, int index) {
        RecyclerView grid = activity.findViewById(R.id.recyclerViewGallery);
        // The index counts laid-out children, which matches the adapter position while nothing is
        // scrolled.
        grid.getChildAt(index).findViewById(R.id.imageViewThumbnail).performClick();
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, and gives null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> keys(List<ImageItem> items) {
        List<String> keys = new ArrayList<>();
        for (ImageItem item : items) {
            keys.add(item.fromis_media);
        }
        return keys;
    }

    @Test
    public void mainScreenListsDatesNewestFirstAndATapOpensThatDate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three groups with their row counts. Tapped index 1 is the group holding the K and J
        // rows.
        assertEquals(Arrays.asList(TODAY + " (1)", "261210 (2)", "261120 (2)"), shown(main));
        tap(main, 1);
        Intent intent = next(main);
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // the three url forms decoded
        assertEquals(Arrays.asList("DcbaZYXWVUTSRQP", "Cqponmlkjihgfed"), keys(sub.photos));
        assertEquals(Arrays.asList("261210", "261210"), shown(sub));
        // Position 0 is today's group, whose single row uses the plain form: characters 1 to 15
        // reversed.
        assertEquals(Arrays.asList("ONMLKJIHGFEDCBA"), keys(start(SubActivity.class, "position", 0).photos));
    }

    @Test
    public void mainMenuReachesEveryScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // Index 6 is the third member item: four fixed items come first, so 6 - 4 = 2 maps to id
        // 13.
        assertEquals("Member 3", menu.getItem(6).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(6));
        Intent intent = next(main);
        assertEquals(randomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(13, intent.getIntExtra("cnum", 0));
        // Index 13 follows the 4 + 9 gallery items, so it is the first by-date item, cnum 11.
        assertEquals("Member 1 by date", menu.getItem(13).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(13));
        intent = next(main);
        assertEquals(SubActivity_member.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("cnum", 0));
        // The last three items are the OTHER group: videos, web page and custom tab, in that
        // order.
        main.onOptionsItemSelected(menu.getItem(menu.size() - 3));
        intent = next(main);
        assertEquals(VideoListDemoActivity.class.getName(), intent.getComponent().getClassName());
        // The title list arrives as a serializable ArrayList built from the video_titles array.
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("title_array")).size());
        main.onOptionsItemSelected(menu.getItem(menu.size() - 2));
        assertEquals(WebViewActivity.class.getName(), next(main).getComponent().getClassName());
        main.onOptionsItemSelected(menu.getItem(menu.size() - 1));
        // The custom tab leaves as an ACTION_VIEW intent, not as a start of one of this app's
        // activities.
        assertEquals(Intent.ACTION_VIEW, next(main).getAction());
    }

    @Test
    public void countsFollowTheDatesNotTheTableOrder() {
        // the older date first, and its rows apart
        data.writeDatabase(TestData.localDatabase(),
                new Object[]{"drstuvwxyz01234Z", "261120", "three", 2, 1, 1},
                new Object[]{"cdefghijklmnopqJ", "261210", "one", 2, 1, 1},
                new Object[]{"e000000000000001", "261120", "three", 2, 1, 1});
        // The two 261120 rows are separated by another date yet still count as 2, and the 261210
        // group is listed first although a 261120 row leads the table.
        List<String> titles = Arrays.asList("261210 (1)", "261120 (2)");
        assertEquals(titles, shown(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // Member 11's by-date view groups and counts the same way as the main screen.
        assertEquals(titles, shown(start(SubActivity_member.class, "cnum", 11)));
    }

    @Test
    public void galleriesOpenWithoutPhotosOrWithoutThePermission() {
        // The table now holds a single row, so category 3 and member 13 find nothing, and their
        // screens must still open.
        data.writeDatabase(TestData.localDatabase(), new Object[]{"f000000000000005", "261130", "five", 0, 1, 5});
        // no photo of the category: an empty grid
        assertEquals(0, start(randomActivity.class, "cnum", 3).photos.size());
        assertEquals(0, start(SubActivity_member.class, "cnum", 13).photos.size());
        // without the read permission, the member's photos all the same
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // f000000000000005 decodes with the plain form to 500000000000000. Member 15's gallery
        // lists it even with the permission denied.
        assertEquals(Arrays.asList("500000000000000"), keys(start(randomActivity.class, "cnum", 15).photos));
    }

    @Test
    public void memberGalleryByDateOpensThatMembersPhotosOfTheDate() {
        SubActivity_member member = start(SubActivity_member.class, "cnum", 11);
        // Member 11 owns three rows: two on the first date and one on the second.
        assertEquals(Arrays.asList("261210 (2)", "261120 (1)"), shown(member));
        assertEquals("Member 1", member.getSupportActionBar().getTitle().toString());
        // Tapping index 1 opens that member's photos of the second group, here the single plain
        // row.
        tap(member, 1);
        SubActivity_member2 photos = Robolectric.buildActivity(SubActivity_member2.class, next(member)).setup().get();
        // drstuvwxyz01234Z ends in Z, so characters 1 to 15 are reversed.
        assertEquals(Arrays.asList("Z43210zyxwvutsr"), keys(photos.items));
        // the first date, in reverse table order
        photos = Robolectric.buildActivity(SubActivity_member2.class, new Intent()
                .putExtra("cnum", 11).putExtra("position", 0)).setup().get();
        // Position 0 gives the J row before the K row, the reverse of table order.
        assertEquals(Arrays.asList("Cqponmlkjihgfed", "DcbaZYXWVUTSRQP"), keys(photos.items));
    }

    @Test
    public void otherCategoriesFallBackToMainTwo() {
        // in reverse table order
        assertEquals(Arrays.asList("100000000000000", "Z43210zyxwvutsr", "Cqponmlkjihgfed", "ONMLKJIHGFEDCBA"),
                keys(start(SubActivity_member2.class, "cnum", 0).items));
        // cnum 0 is no member id, yet the by-date view still shows three groups, with one photo
        // fewer in the second group than the main screen shows.
        assertEquals(Arrays.asList(TODAY + " (1)", "261210 (1)", "261120 (2)"), shown(start(SubActivity_member.class, "cnum", 0)));
        randomActivity today = start(randomActivity.class, "cnum", 2);
        // The same four keys as SubActivity_member2 gives for cnum 0, here in table order.
        assertEquals(Arrays.asList("ONMLKJIHGFEDCBA", "Cqponmlkjihgfed", "Z43210zyxwvutsr", "100000000000000"), keys(today.photos));
        assertEquals("Today's pics", today.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void categoryGalleries() {
        randomActivity random = start(randomActivity.class, "cnum", 1);
        // All five rows appear, in an order the test does not check.
        assertEquals(5, random.photos.size());
        assertEquals("Random", random.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("DcbaZYXWVUTSRQP"), keys(start(randomActivity.class, "cnum", 3).photos));
        // Compared as sets, so only which photos belong to member 11 matters, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Cqponmlkjihgfed", "DcbaZYXWVUTSRQP", "Z43210zyxwvutsr")),
                new HashSet<>(keys(start(randomActivity.class, "cnum", 11).photos)));
        randomActivity member2 = start(randomActivity.class, "cnum", 12);
        // Member 12's only photo is the all-digit row, decoded by the plain form.
        assertEquals(Arrays.asList("100000000000000"), keys(member2.photos));
        assertEquals("Member 2", member2.getSupportActionBar().getTitle().toString());
        // last month: the unflagged photos, with the prompt over them
        randomActivity lastMonth = start(randomActivity.class, "cnum", 4);
        assertEquals(Arrays.asList("ONMLKJIHGFEDCBA"), keys(lastMonth.photos));
        // The prompt is the first fragment the activity holds, and its dialog is already showing
        // after setup.
        DialogFragment prompt = (DialogFragment) lastMonth.getSupportFragmentManager().getFragments().get(0);
        assertTrue(prompt instanceof PromptDialogFragment);
        assertTrue(prompt.getDialog().isShowing());
    }
}
