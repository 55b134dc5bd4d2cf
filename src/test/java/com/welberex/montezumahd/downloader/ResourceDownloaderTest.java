/*
 * Tests ResourceDownloader against a local HTTP server that each test sets up with serve. A
 * Listener records the messages, the total and the progress the downloader reports. The tests
 * check the success path end to end: download, progress reports, and unpacking into the res
 * folder. They also check that a 404 or a cancel leaves no folder behind. Finally, they check that
 * an existing target file is not overwritten and that an archive entry pointing outside the folder
 * is refused.
 */
package com.welberex.montezumahd.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumahd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String folder = context.getFilesDir() + "/res/";
    /**
     * The downloader is a shared instance from getInstance, and the Listener cancels it through
     * this field.
     */
    private final ResourceDownloader downloader = ResourceDownloader.getInstance();
    private HttpServer server;

    /** Records what the downloader reports; cancels once the first chunk is in when asked to. */
    private class Listener implements ResourceDownloader.DownloadListener {
        /**
         * Each entry is the state, a space and the message, for example "0 " followed by the
         * connecting string.
         */
        final List<String> messages = new ArrayList<String>();
        /**
         * Each value is the byte count passed to updateProgress. The tests expect it to grow to
         * the full archive size.
         */
        final List<Integer> progress = new ArrayList<Integer>();
        int total;
        /**
         * When set, cancel is called from inside the first updateProgress, so only one progress
         * report is expected.
         */
        boolean cancel;

        public void updateMessage(int state, String message) {
            messages.add(state + " " + message);
        }

        public void updateProgress(int state, int bytes) {
            progress.add(bytes);
            if (cancel)
                downloader.cancel();
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Builds an in-memory zip with one entry of size zero bytes. Level 0 stores the data without
     * shrinking it, so a 3000-byte entry keeps the archive above 3000 bytes. The test relies on
     * that size to see more than one progress report.
     */
    private static byte[] zip(String name, int size) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(new byte[size]);
        }
        return bytes.toByteArray();
    }

    private void serve(String path, int status, byte[] body) {
        server.createContext(path, exchange -> {
            // The length sent as the Content-Length header is the body length. For an empty body,
            // 0 makes HttpServer use chunked encoding with no data.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private String url(String path) {
        // The port is read back from the server because it was bound to port 0, and the system
        // picks the real one.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for any free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing the port after every test.
        server.stop(0);
    }

    @Test
    public void downloadsReportsAndUnpacks() throws Exception {
        byte[] archive = zip("levels/one.txt", 3000);
        serve("/x.zip", 200, archive);
        Listener listener = new Listener();

        assertTrue(downloader.downloadResource(url("/x.zip"), folder, "x.zip", listener, context));

        // States 0 and 1 separate the download phase (connecting, then downloading) from the
        // unpack phase.
        assertEquals(Arrays.asList("0 " + context.getString(R.string.connecting_string),
                "0 " + context.getString(R.string.download_string),
                "1 " + context.getString(R.string.unpack_string)), listener.messages);
        assertEquals(archive.length, listener.total);
        // The last progress value equals the archive size, which shows progress is reported as a
        // running total rather than per chunk.
        assertEquals(archive.length, (int) listener.progress.get(listener.progress.size() - 1));
        assertTrue(listener.progress.size() > 1);
        // The entry's folder path is recreated under the target folder, and all 3000 bytes are
        // written.
        assertEquals(3000, new File(folder, "levels/one.txt").length());
    }

    @Test
    public void errorStatusAndCancelRemoveFolder() throws Exception {
        serve("/missing.zip", 404, new byte[0]);
        serve("/x.zip", 200, zip("levels/one.txt", 3000));

        // A 404 answer gives false and removes the folder instead of leaving a partial download.
        assertFalse(downloader.downloadResource(url("/missing.zip"), folder, "x.zip", new Listener(), context));
        assertFalse(new File(folder).exists());

        Listener cancelling = new Listener();
        cancelling.cancel = true;
        // Cancelling on the first progress report stops the download. The result is false, and the
        // folder is removed as for an error.
        assertFalse(downloader.downloadResource(url("/x.zip"), folder, "x.zip", cancelling, context));
        assertEquals(1, cancelling.progress.size());
        assertFalse(new File(folder).exists());
    }

    @Test
    public void existingFileIsKeptAndEntryOutsideFolderFails() throws Exception {
        serve("/x.zip", 200, zip("levels/one.txt", 3000));
        serve("/evil.zip", 200, zip("../outside.txt", 10));
        // mkdirs returns true only if the folder did not exist yet, so the test starts from an
        // empty folder.
        assertTrue(new File(folder).mkdirs());
        Files.write(new File(folder, "x.zip").toPath(), new byte[] {42});

        // A target file already exists, so the download fails and the one-byte file is left as it
        // was.
        assertFalse(downloader.downloadResource(url("/x.zip"), folder, "x.zip", new Listener(), context));
        assertEquals(1, new File(folder, "x.zip").length());

        // The entry "../outside.txt" would resolve to a path outside the folder. Unpacking fails,
        // and no file is created there.
        assertFalse(downloader.downloadResource(url("/evil.zip"), folder, "evil.zip", new Listener(), context));
        assertFalse(new File(folder, "../outside.txt").exists());
    }
}
