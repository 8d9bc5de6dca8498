/*
 * OkHttp calls writeTo on its own thread to stream the file into the request sink, while
 * contentLength and contentType are read from the same File, so the file should not change between
 * these calls. Progress and cancellation both reach the listener through mainHandler, which is
 * bound to the main looper when the body is constructed.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that streams the file in chunks and reports the percentage sent to its
 * listener on the main thread. setCancelled(true) stops the upload: the write fails with an
 * IOException and the listener's onCancelled runs.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int CHUNK_SIZE = 2048;

    public interface ProgressListener {
        void onProgress(int percentage);

        void onCancelled();
    }

    private final File file;
    private final ProgressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that a cancel set from the UI thread is seen by the writing thread at its next
     * chunk.
     */
    private volatile boolean cancelled = false;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public MediaType contentType() {
        // Guessed from the file name's extension only; an unknown extension falls back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        // Starts at -1 so the first chunk always reports; after that, a chunk posts only when the
        // whole percentage changes. A 10000-byte file read in 2048-byte chunks reports 20, 40, 61,
        // 81 and 100.
        int lastPercentage = -1;
        byte[] buffer = new byte[CHUNK_SIZE];
        FileInputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after a chunk is read but before it is written, so nothing more reaches
                // the sink once cancelled; the thrown IOException aborts the request.
                if (cancelled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled();
                        }
                    });
                    throw new IOException("Upload cancelled");
                }
                sink.write(buffer, 0, read);
                uploaded += read;
                // total is never 0 here, because an empty file's first read returns -1 and the
                // loop is never entered.
                final int percentage = (int) (100 * uploaded / total);
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percentage);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }
}
