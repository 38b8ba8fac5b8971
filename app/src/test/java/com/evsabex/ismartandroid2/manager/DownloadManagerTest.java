/*
 * Tests DownloadManager's resume with Range, its full-body fallback, listener removal during a
 * download and its handling of a 404, using a local HTTP server on a free port. One shared
 * listener records progress and completed URIs and releases the done latch; setUp registers it and
 * tearDown removes it and stops the server. DownloadManager is a singleton, so a listener that is
 * not removed would still be called in later tests.
 */
package com.evsabex.ismartandroid2.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 200 KiB, filled in setUp from Random seed 3, so every run serves the same bytes.
     */
    private final byte[] body = new byte[200 * 1024];
    /**
     * Path and Range header of each request, in order, with "null" when there is no header;
     * copy-on-write because the server thread adds while the test reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private final DownloadManager dm = DownloadManager.getInstance();
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    private final List<String> completed = new CopyOnWriteArrayList<>();
    /**
     * Counted down by the shared listener on completion; tests that expect a full download wait on
     * it.
     */
    private CountDownLatch done = new CountDownLatch(1);
    private final DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
        public void onDownloadProgress(String uri, float persent) {
            progress.add(persent);
        }

        public void onDownloadComplete(String uri, String path) {
            completed.add(uri);
            done.countDown();
        }
    };

    /** /file answers Range with 206; /norange always sends the whole file; anything else is 404. */
    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(ex.getRequestURI().getPath() + " " + range);
            // Only /file honours Range; removing the non-digits from "bytes=51200-" gives 51200 as
            // the first byte to send.
            int from = range != null && ex.getRequestURI().getPath().equals("/file")
                    ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // endsWith("file") lets /file through; any other path except /norange, such as
            // /missing, gets 404 with no body (-1).
            if (!ex.getRequestURI().getPath().endsWith("file") && !ex.getRequestURI().getPath().equals("/norange")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // 206 with the rest of the body when resuming past byte 0; otherwise 200 with the
            // whole body, which is always the case for /norange.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            } catch (IOException ignored) {
                // the client stopped reading
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dm.addDownloadListener(listener);
    }

    @After
    public void tearDown() {
        dm.removeDownloadListenr(listener);
        server.stop(0);
    }

    @Test
    public void aStoppedDownloadResumesWithRangeAndCompletes() throws Exception {
        final String uri = base + "/file";
        final File file = new File(tmp.getRoot(), "app.apk");
        final CountDownLatch stopped = new CountDownLatch(1);
        DownloadManager.DownloadListener stopper = new DownloadManager.DownloadListener() {
            public void onDownloadProgress(String u, float persent) {
                // Stops the download once progress passes 25 on the 0–100 scale; the latch count
                // makes this happen only once.
                if (persent > 25 && stopped.getCount() > 0) {
                    dm.stop(u);
                    stopped.countDown();
                }
            }

            public void onDownloadComplete(String u, String path) {
            }
        };
        dm.addDownloadListener(stopper);
        dm.download(uri, file.getPath());
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        dm.removeDownloadListenr(stopper);
        // The partial length is the offset that the resumed request must ask for.
        long partial = file.length();
        assertTrue(partial > 0 && partial < body.length);
        assertTrue(completed.isEmpty());

        dm.download(uri, file.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The last request resumed at exactly the partial length, as an open-ended range.
        assertEquals("/file bytes=" + partial + "-", ranges.get(ranges.size() - 1));
        // The callbacks report progress from 0 to 100, but getDownloadPersent returns a fraction,
        // 1 when done.
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        assertEquals(1f, dm.getDownloadPersent(uri), 0.001f);
    }

    @Test
    public void aServerIgnoringRangeGivesTheWholeFileOnce() throws Exception {
        File file = new File(tmp.getRoot(), "norange.apk");
        // The file starts with 5000 bytes; the server ignores Range, so the result must equal the
        // body exactly and not have 200 KiB appended after those bytes.
        Files.write(file.toPath(), Arrays.copyOf(body, 5000));
        dm.download(base + "/norange", file.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aListenerRemovedDuringTheDownloadDoesNotStopIt() throws Exception {
        dm.addDownloadListener(new DownloadManager.DownloadListener() {
            public void onDownloadProgress(String uri, float persent) {
                // The listener removes itself from inside its own callback; the download must
                // still finish and notify the shared listener.
                dm.removeDownloadListenr(this);
            }

            public void onDownloadComplete(String uri, String path) {
            }
        });
        File file = new File(tmp.getRoot(), "removed.apk");
        dm.download(base + "/file", file.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMissingFileIsNotReportedComplete() throws Exception {
        dm.download(base + "/missing", new File(tmp.getRoot(), "missing.apk").getPath());
        // Waits up to 5 s for the request to reach the server, then 500 ms more to check that no
        // completion is reported.
        for (int i = 0; i < 100 && ranges.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(done.await(500, TimeUnit.MILLISECONDS));
    }
}
