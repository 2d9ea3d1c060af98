package com.welrazo.Fromis;

import static org.junit.Assert.assertEquals;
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

/** Job 1: the splash screen checks the local database, downloads it when needed, opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    TestData data;

    @Before
    public void setUp() throws Exception {
        data = new TestData();
        data.writeDatabase(data.servedDatabase(), new Object[]{"aABCDEFGHIJKLMNO", "261210", "one", 2, 1, 1});
    }

    @After
    public void tearDown() {
        data.stop();
    }

    /** Lets the 1.5 s pass and returns the activity that the splash screen started. */
    private Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity();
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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("savedLatest", data.servedDatabase().lastModified() + 1000).commit();
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("200101 (1)", DateGroupQueries.loadDateGroups(RuntimeEnvironment.getApplication()).get(0).date);
    }

    @Test
    public void replacesAnOlderBrokenOrEmptyCopy() throws Exception {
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
