package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvono.protocol.Attachment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static final int CHUNKS = 40;
    private HttpServer server;
    private Message result;
    private Handler handler;

    @Before
    public void startServer() throws Exception {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result = Message.obtain(msg);
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves CHUNKS lines of 1 KB, slowly, so a cancel lands while the body is still coming.
        server.createContext("/notes.txt", exchange -> {
            exchange.sendResponseHeaders(200, CHUNKS * 1024L);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < CHUNKS; i++) {
                    body.write(new byte[1024]);
                    body.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void finishedDownloadReports111WithTheFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Attachment attachment = new Attachment();
        new DownloadTask(RuntimeEnvironment.getApplication(), dir.getAbsolutePath(), "notes.txt", 1L,
                url(), handler, attachment).execute();

        waitForResult();
        assertEquals(111, result.what);
        assertEquals(attachment, result.obj);
        assertEquals(CHUNKS * 1024L, Files.size(new File(dir, "notes.txt").toPath()));
        assertFalse(DownloadRegistry.hasDownload(1L));
    }

    @Test
    public void cancelledDownloadReports112WithTheMarker() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), dir.getAbsolutePath(),
                "cancelled.txt", 2L, url(), handler, new Attachment());
        task.execute();
        assertTrue(DownloadRegistry.hasDownload(2L));
        task.setCancelled(true);

        waitForResult();
        assertEquals(112, result.what);
        assertEquals(DownloadTask.CANCELLED, result.obj.toString());
        assertFalse(new File(dir, "cancelled.txt").exists());
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt";
    }

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
