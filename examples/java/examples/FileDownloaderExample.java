/*
 * Example (not a test): FileDownloader fetching from a small HTTP server it starts on 127.0.0.1.
 * Run: mvn -q test -Dtest=FileDownloaderExample
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.veldazo.systemupdate.utils.FileDownloader;
import com.veldazo.systemupdate.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Robolectric supplies the application context, the StatFs shadow and the record of sent
 * broadcasts that this run relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderExample {

    @Test
    public void run() throws Exception {
        // 8 KiB of zero bytes; the printed length and MD5 describe this content once it is
        // downloaded.
        byte[] data = new byte[8 * 1024];
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.zip", exchange -> {
            // Declaring the exact length sends a fixed-length body, so the client knows where the
            // file ends.
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        // Gives the data directory free blocks in the StatFs shadow, so any free-space query on it
        // finds room instead of none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        File dest = new File("/data/otapackage/example.zip");
        // Deleting first keeps a file left from an earlier run from being resumed or counted in
        // the printed length.
        dest.delete();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.zip";

        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication());
        System.out.println("download: " + downloader.download(url, dest.getPath()) + ", " + dest.length() + " bytes, MD5 "
                + Utils.getMD5CheckSum(dest));
        // getBroadcastIntents lists every intent the application sent during the run. Each one
        // prints its current and total extras, with 0 when an extra is absent.
        for (Intent progress : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            System.out.println("progress broadcast: " + progress.getIntExtra("current", 0) + "/" + progress.getIntExtra("total", 0));
        }
        // Removed again so the next call starts from an empty destination instead of finding the
        // completed file.
        dest.delete();
        // The three-argument form also compares the result with the given checksum; "0" is not the
        // file's digest, so a failure code prints.
        System.out.println("download with a wrong checksum: " + downloader.download(url, dest.getPath(), "0"));
        // A string with no scheme or host, to show the code returned for a URL that cannot be
        // used.
        System.out.println("download of a bad URL: " + downloader.download("nowhere", dest.getPath()));
        // Stops the server at once, with no delay allowed for open exchanges.
        server.stop(0);
    }
}
