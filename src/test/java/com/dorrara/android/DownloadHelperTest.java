/*
 * Drives DownloadHelper against a local HTTP server and records its callbacks: progress pairs go
 * into progress, and finished or error events go into events. Both are copy-on-write lists because
 * the test thread polls them while the download runs. serveZip builds a zip in memory and streams
 * it slowly, so progress is reported several times before the end. The first test checks the
 * unzipped files and the shape of the progress reports; the second checks that each failure still
 * ends in onFinished.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadHelperTest extends SdkTestCase {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<int[]> progress = new CopyOnWriteArrayList<>();

    private DownloadHelper helper(String url, File file, String unzipDir) {
        return new DownloadHelper(activity, url, file.getPath(), unzipDir, new DownloadHelper.DownloadListener() {
            public void onProgress(int value, int maxValue) {
                progress.add(new int[] {value, maxValue});
            }

            public void onFinished() {
                events.add("finished");
            }

            public void onError(int errorType) {
                events.add("error " + errorType);
            }
        });
    }

    /** A zip of a 4000-byte file and a nested one, sent in 1000-byte pieces, as a slow network does. */
    private static String serveZip(byte[] content) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("level.dat"));
            out.write(content);
            out.putNextEntry(new ZipEntry("maps/town.txt"));
            out.write("town".getBytes());
        }
        byte[] body = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res.zip", exchange -> {
            // Sending the full length up front gives the response a Content-Length before any
            // piece arrives.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Example: a 4300-byte body goes out as four 1000-byte pieces and one of 300, 30
                // ms apart.
                for (int i = 0; i < body.length; i += 1000) {
                    out.write(body, i, Math.min(1000, body.length - i));
                    out.flush();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        // An interrupted handler just ends the body early.
                        return;
                    }
                }
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/res.zip";
    }

    @Test
    public void downloadsUnzipsAndReportsProgress() throws Exception {
        // Free space is registered for the data directory so the space check passes; the second
        // test leaves it out so the check fails.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        byte[] content = new byte[4000];
        // Seed 1 makes the content the same every run, and random bytes barely compress, so the
        // zip stays about as large as the content.
        new Random(1).nextBytes(content);
        File dir = Files.createTempDirectory("download").toFile();
        // The unzip directory ends in a slash, and entries land under it with their own paths, as
        // the checks on res/level.dat and res/maps/town.txt show.
        DownloadHelper download = helper(serveZip(content), new File(dir, "res.zip"), dir.getPath() + "/res/");
        download.setProgressContent("Updating");
        download.showProgressBar();
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.progressinfo);
        assertEquals("Updating", info.getText().toString());
        download.downloadStart();
        // waitFor idles the main looper, so posted dialog and callback work runs while the test
        // waits.
        waitFor(() -> events.contains("finished"));

        assertEquals(List.of("finished"), events);
        assertTrue(Arrays.equals(content, Files.readAllBytes(new File(dir, "res/level.dat").toPath())));
        assertEquals("town", new String(Files.readAllBytes(new File(dir, "res/maps/town.txt").toPath())));
        int fileSize = (int) new File(dir, "res.zip").length();
        // The count follows the bytes read: the first piece is under a 4K buffer.
        assertTrue(progress.get(0)[0] < 1000);
        // Integer math: a 4403-byte zip expects the third report from the end to be 4403 * 4 / 5 =
        // 3522.
        assertEquals(fileSize * 4 / 5, progress.get(progress.size() - 3)[0]);
        // Unzipping reports per entry, out of the entry count.
        assertEquals(2, progress.get(progress.size() - 1)[0]);
        // The progress dialog is dismissed by the time finished is recorded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errorsGiveTheirCodesAndStillFinish() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        // A URL with no scheme is expected to fail with error 1 and still report finished.
        helper("no-scheme/res.zip", new File(dir, "res.zip"), null).downloadStart();
        waitFor(() -> events.contains("finished"));
        // No free space is registered: the download needs twice its size.
        helper(serveZip(new byte[10]), new File(dir, "res.zip"), null).downloadStart();
        waitFor(() -> events.size() == 4);
        // The order shows that each error is followed by its own finished.
        assertEquals(List.of("error 1", "finished", "error 3", "finished"), events);
    }
}
