/*
 * Gives each test its own FromisServer over a temporary folder on a free port. It routes the
 * fromis.server property and HTTP requests for the host images.example to that server. It also
 * writes SQLite databases with the app's two tables and pumps the main looper while tests wait.
 * The constructor must run before the app makes any request, because it installs the default
 * ProxySelector and the property those requests rely on. stop should be called when the test ends,
 * and stall can hold back answers for one path.
 */
package com.welrazo.Fromis;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import fromisserver.FromisServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The stand-in server on a temporary folder, the databases that tests write, and waiting. */
class TestData {
    final File www;
    final HttpServer server;
    final int port;

    /** Starts the server; requests to http://images.example go to it. */
    TestData() throws IOException {
        // Each instance gets a new folder. FROMIS is created up front because servedDatabase lives
        // there and openOrCreateDatabase does not create parent folders.
        www = Files.createTempDirectory("www").toFile();
        new File(www, "FROMIS").mkdirs();
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = FromisServer.start(www, 0);
        port = server.getAddress().getPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("images.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, server.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        System.setProperty("fromis.server", "http://127.0.0.1:" + port);
    }

    /** While set, answers for a stalled path wait until it is counted down, or 5 s. */
    volatile CountDownLatch held;

    /** Answers for path, the file under www, come only once held is released: a slow network. */
    void stall(String path) {
        // Every call arms a new latch, which the test releases with held.countDown().
        held = new CountDownLatch(1);
        // HttpServer uses the longest matching context, so this handler takes over from the "/"
        // handler for this path. Unlike that handler, it sends no Last-Modified header.
        server.createContext(path, exchange -> {
            try {
                // The timeout means a latch nobody counts down still lets the answer go after 5 s.
                // The result of await is ignored.
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // This restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            byte[] body = Files.readAllBytes(new File(www, path).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    void stop() {
        server.stop(0);
    }

    /** The app's own copy, where DbPathProvider points. */
    static File localDatabase() {
        // DbPathProvider supplies the path, so the tests touch the same file the app uses.
        File file = new File(new DbPathProvider().getDatabasePath());
        // The parent folder is created so that writeDatabase can create the file there.
        file.getParentFile().mkdirs();
        return file;
    }

    File servedDatabase() {
        return new File(www, "FROMIS/Fromis.db");
    }

    /** Rows of MyTable as {url, date, cr, main, flag, result}; SubTable points at this server. */
    void writeDatabase(File file, Object[]... rows) {
        // Deleting first means leftover tables, or a file that is not a database at all, are
        // replaced rather than opened.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE MyTable (url TEXT, date TEXT, cr TEXT, main INTEGER, flag INTEGER, result INTEGER)");
        db.execSQL("CREATE TABLE SubTable (id INTEGER PRIMARY KEY, ip1 INTEGER, ip2 INTEGER, ip3 INTEGER, ip4 INTEGER, port INTEGER)");
        String[] columns = {"url", "date", "cr", "main", "flag", "result"};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                // Every value is stored as a String. SQLite's INTEGER column affinity turns
                // numeric text such as "2" back into an integer, while the TEXT columns keep it as
                // text.
                values.put(columns[i], String.valueOf(row[i]));
            }
            db.insert("MyTable", null, values);
        }
        ContentValues address = new ContentValues();
        // Following the comment above, this row leads to this server. The stored values are 127 ×
        // 14 = 1778, 0, 0, 16 and the port times 20, so port 40000 is stored as 800000.
        address.put("ip1", 127 * 14);
        address.put("ip2", 0);
        address.put("ip3", 0);
        address.put("ip4", 16);
        address.put("port", port * 20);
        db.insert("SubTable", null, address);
        db.close();
    }

    /** Runs the main looper until done is true, for at most 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // There are at most 200 rounds of 50 ms, about 10 s. waitFor returns quietly on timeout,
        // and the caller's next assertion then fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle delivers whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This returns what FromisServer appended to deletes.txt, or "" before any delete request has
     * arrived.
     */
    String deletes() throws IOException {
        File file = new File(www, "deletes.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }
}
