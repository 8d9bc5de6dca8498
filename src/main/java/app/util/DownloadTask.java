/*
 * Runs one HTTP download per execute() call on a new thread, streaming the response into
 * targetDir/fileName and posting a single Message to whichever handler is set when it ends. The
 * task is entered in DownloadRegistry under postTime before the thread starts, and it leaves the
 * registry in a finally block whether the transfer succeeds, fails or is cancelled. handler,
 * progressDialog and cancelled are volatile because the UI thread sets them while the worker
 * thread reads them. Progress updates are posted to the main looper, since Android views may only
 * be touched on that thread.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvono.protocol.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder on a background thread. The handler then gets what 111 with the
 * attachment as obj, or what 112 when the download failed or was cancelled; obj is CANCELLED for
 * a cancel and the failure text otherwise. A partly written file is deleted.
 */
public class DownloadTask {

    public static final String CANCELLED = "download_cancelled";

    private final Context context;
    private final String targetDir;
    private final String fileName;
    private final long postTime;
    private final String url;
    private final Attachment attachment;
    /**
     * Read only once, after the download ends, so the handler that setHandler installed last gets
     * the result; if it is null then, the result is dropped.
     */
    private volatile Handler handler;
    private volatile ProgressDialog progressDialog;
    private volatile boolean cancelled = false;

    public DownloadTask(Context context, String targetDir, String fileName, long postTime, String url,
                        Handler handler, Attachment attachment) {
        this.context = context;
        this.targetDir = targetDir;
        this.fileName = fileName;
        this.postTime = postTime;
        this.url = url;
        this.handler = handler;
        this.attachment = attachment;
    }

    public void execute() {
        // Registered before the thread starts, so the registry already lists the task while it
        // runs; download() removes it again in its finally block.
        DownloadRegistry.register(postTime, this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The dialog's bar follows the download's percentage.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Asks the running download to stop; it then reports 112 with CANCELLED.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private void download() {
        File file = new File(targetDir, fileName);
        Message message = Message.obtain();
        HttpURLConnection connection = null;
        try {
            // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
            // below throws and the catch reports 112.
            new File(targetDir).mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            // Any status other than 200 becomes a failure; a 404, for example, gives obj
            // "java.io.IOException: HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // shown.
            long total = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                // cancelled is checked before each read, so a cancel takes effect after at most
                // one more 8 KB chunk, once a blocking read has returned.
                while (!cancelled && (count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow on large files; 4096 of
                        // 8192 bytes gives 50.
                        showProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                // The streams are closed before the file is deleted or reported, and also when a
                // read or write throws.
                output.close();
                input.close();
            }
            if (cancelled) {
                file.delete();
                message.what = 112;
                message.obj = CANCELLED;
            } else {
                message.what = 111;
                message.obj = attachment;
            }
        } catch (Exception e) {
            Logger.logException(e);
            file.delete();
            message.what = 112;
            // If cancelled was already set when an exception occurred, the failure is reported as
            // a cancel rather than with the exception's text.
            message.obj = cancelled ? CANCELLED : String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            DownloadRegistry.unregister(postTime, this);
        }
        // Copied to a local so that a concurrent setHandler(null) between the null check and
        // sendMessage cannot cause a NullPointerException.
        Handler target = handler;
        if (target != null) {
            target.sendMessage(message);
        }
    }

    private void showProgress(final int percentage) {
        final ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            // One Runnable is posted for every chunk read, even when the percentage has not
            // changed.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(percentage);
                }
            });
        }
    }
}
