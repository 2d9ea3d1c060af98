/*
 * Checks how SplashActivity treats its local database copy against the copy on the server. setUp
 * serves a one-row database through a fresh TestData. Each test may add a local copy or a saved
 * timestamp, runs the splash for its 1.5 s, waits for the activity it starts, and then compares
 * the files. Files.mismatch returns -1 when two files are byte-for-byte equal, so an equal result
 * means the splash downloaded the server's copy.
 */
package com.welrazo.Fromis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The splash screen checks the local database, downloads it when needed, opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A new instance for every test gives each test its own temporary folder and free port.
     */
    TestData data;

    @Before
    public void setUp() throws Exception {
        data = new TestData();
        // The columns are url, date, cr, main, flag and result, in the order
        // TestData.writeDatabase expects.
        data.writeDatabase(data.servedDatabase(), new Object[]{"aABCDEFGHIJKLMNO", "261210", "one", 2, 1, 1});
    }

    @After
    public void tearDown() {
        // Stopping the server here keeps one test's server from answering requests in the next
        // test.
        data.stop();
    }

    /** Starts the splash screen and lets its 1.5 s pass. */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    /** Returns the activity that the splash screen started, once it has. */
    private Intent started(SplashActivity splash) throws Exception {
        // The splash may start its next activity only after a network answer, so a single idle is
        // not enough.
        TestData.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent runSplash() throws Exception {
        return started(startSplash());
    }

    @Test
    public void downloadsAMissingDatabaseAndOpensTheMainScreen() throws Exception {
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Files.mismatch(data.servedDatabase().toPath(), TestData.localDatabase().toPath()) == -1);
    }

    @Test
    public void keepsAnUpToDateCopy() throws Exception {
        File local = TestData.localDatabase();
        data.writeDatabase(local, new Object[]{"zzzzzzzzzzzzzzzz", "200101", "local", 2, 1, 1});
        // The saved time is 1000 ms later than the served file's lastModified, so the local copy
        // counts as newer. The expected date "200101" then comes from the local row, not from the
        // served "261210".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("savedLatest", data.servedDatabase().lastModified() + 1000).commit();
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("200101 (1)", DateGroupQueries.loadDateGroups(RuntimeEnvironment.getApplication()).get(0).date);
    }

    @Test
    public void theScreenStaysFreeWhileTheServerIsSlow() throws Exception {
        // Only requests for the database path wait on the latch; other paths are answered at once.
        data.stall("/FROMIS/Fromis.db");
        // no local copy: the download waits for the server
        SplashActivity splash = startSplash();
        // Null right after the 1.5 s idle shows the main thread went on while the download was
        // still held.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        data.held.countDown();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(-1, Files.mismatch(data.servedDatabase().toPath(), TestData.localDatabase().toPath()));
        // a local copy: the check of the server's date waits for the server
        data.held = new CountDownLatch(1);
        // This second run finds the copy downloaded above, so what it waits for is the server's
        // date, not the download.
        splash = startSplash();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        data.held.countDown();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void replacesAnOlderBrokenOrEmptyCopy() throws Exception {
        // No savedLatest is set in this test, so nothing marks the local copy as newer, and each
        // of the three cases must end with the served copy.
        File local = TestData.localDatabase();
        // older than the server's
        data.writeDatabase(local, new Object[]{"zzzzzzzzzzzzzzzz", "200101", "local", 2, 1, 1});
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
        assertEquals(-1, Files.mismatch(data.servedDatabase().toPath(), local.toPath()));
        // not a database
        Files.write(local.toPath(), "broken".getBytes());
        runSplash();
        assertEquals(-1, Files.mismatch(data.servedDatabase().toPath(), local.toPath()));
        // no rows
        data.writeDatabase(local);
        runSplash();
        assertEquals(-1, Files.mismatch(data.servedDatabase().toPath(), local.toPath()));
    }
}
