/*
 * Exercises FileDownloader against a local HTTP server with three endpoints. /file honours a Range
 * header and can pause after its first 4096 bytes, /whole ignores Range, and /missing answers 404.
 * The tests cover resuming a partial file, a server that resends the whole body, the codes for bad
 * URLs, HTTP errors and checksum mismatches, and a second download refused while one runs until
 * abort cancels it. Progress is read from the broadcasts the application sent.
 */
package com.veldazo.systemupdate.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** FileDownloader against an HTTP server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * 64 KiB whose bytes are filled in serve. Their repeating pattern makes a misplaced range show
     * up in the comparison.
     */
    private static final byte[] DATA = new byte[64 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dest = new File("/data/otapackage/download.zip");
    /**
     * Holds a slow /file response after its first block until a test or stop counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /**
     * The Range header of the last /file request, or null when none was sent. The server's thread
     * writes it, and the test reads it after download returns.
     */
    private String range;

    @Before
    public void serve() throws Exception {
        // (byte) i wraps every 256, giving a repeating 0 to 255 pattern.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) i;
        // Without a destination file, each download starts at byte 0 unless the test first writes
        // a partial file.
        dest.delete();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from a header such as bytes=10000- to get the start offset
            // 10000. With no header the body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 200 for a whole body, 206 for a partial one, with the remaining length: 65536 -
            // 10000 = 55536 bytes in the resume case.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, DATA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 4096 bytes are written and flushed before any pause, so part of the
                // file reaches the client first.
                out.write(DATA, from, 4096);
                out.flush();
                // Only a URL with a query, such as /file?slow, waits on the latch, for up to 10
                // seconds.
                if (exchange.getRequestURI().getQuery() != null) release.await(10, TimeUnit.SECONDS);
                out.write(DATA, from + 4096, DATA.length - from - 4096);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Always answers 200 with all 65536 bytes, whatever offset was asked for.
        server.createContext("/whole", exchange -> { // ignores Range
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DATA);
            }
        });
        // A 404 with a short body, to produce the HTTP failure code.
        server.createContext("/missing", exchange -> {
            byte[] page = "Not Found".getBytes();
            exchange.sendResponseHeaders(404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        // A pool lets the server answer further requests while a paused /file response holds one
        // thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        // Frees any handler still paused on the latch before the server stops.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Upper-case hex MD5, zero-padded to 32 digits, in the same form as the checksums given to the
     * downloader.
     */
    private static String md5(byte[] data) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void resumesWithRangeChecksAndBroadcastsProgress() throws Exception {
        // Creates the folder so the 10000-byte partial file can be written before the download.
        new File("/data/otapackage").mkdirs();
        Files.write(dest.toPath(), Arrays.copyOf(DATA, 10000));
        FileDownloader downloader = new FileDownloader(app);
        // With 10000 bytes on disk the downloader requests bytes=10000- and appends the rest. The
        // MD5 of the whole file confirms the join.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_SUCCESS, downloader.download(url("/file"), dest.getPath(), md5(DATA)));
        assertEquals("bytes=10000-", range);
        assertArrayEquals(DATA, Files.readAllBytes(dest.toPath()));
        // Keeps the last progress broadcast and skips any other intent the application sent.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.DOWNLOAD_PROGRESS".equals(intent.getAction())) last = intent;
        }
        // Total and current are both 64 for a 64 KiB file, 65536 / 1024, so progress counts in
        // KiB.
        assertEquals(64, last.getIntExtra("total", 0));
        assertEquals(64, last.getIntExtra("current", 0));

        // The same partial file, this time from /whole. The full 200 body must replace the partial
        // file rather than be appended to it, and the result still equals DATA.
        Files.write(dest.toPath(), Arrays.copyOf(DATA, 10000));
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_SUCCESS, downloader.download(url("/whole"), dest.getPath(), md5(DATA)));
        assertArrayEquals(DATA, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void errorCodes() throws Exception {
        FileDownloader downloader = new FileDownloader(app);
        // A string that is not a URL gives URL_INVALID.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_FAIL_URL_INVALID, downloader.download("not a url", dest.getPath()));
        // The 404 from /missing gives FAIL_HTTP.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_FAIL_HTTP, downloader.download(url("/missing"), dest.getPath()));
        // Deleted so the checksum case downloads the whole file instead of resuming a leftover.
        dest.delete();
        // The MD5 of one zero byte differs from DATA's, so the check fails and the downloaded file
        // is removed.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_FAIL_CHECKSUM_NOT_MATCH,
                downloader.download(url("/file"), dest.getPath(), md5(new byte[1])));
        assertFalse(dest.exists());
    }

    @Test
    public void secondRunIsRefusedAndAbortCancels() throws Exception {
        FileDownloader downloader = new FileDownloader(app);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The first download runs on another thread and stalls after 4096 bytes, because ?slow
        // holds the server's response.
        Future<Integer> first = executor.submit(() -> downloader.download(url("/file?slow"), dest.getPath()));
        // Polls every 10 ms, up to about 5 seconds, until the first block is on disk and the
        // download is known to be running.
        for (int i = 0; i < 500 && (!dest.exists() || dest.length() < 4096); i++) Thread.sleep(10);
        assertTrue(downloader.getDownloadStatus());
        // A second download on the same instance is refused at once with RUNNING_DOWNLOAD.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_FAIL_RUNNING_DOWNLOAD, downloader.download(url("/file"), dest.getPath()));
        // abort is called before the latch is released, so the cancel is already set when the rest
        // of the body arrives.
        downloader.abort();
        release.countDown();
        // Waits up to 10 seconds for the first download's result.
        assertEquals(FileDownloader.BBUPDATE_DOWNLOAD_FAIL_CANCEL, (int) first.get(10, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
