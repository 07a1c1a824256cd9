// Stand-in for ThinDownloadManager's obfuscated download manager (com.b.a.i): a(c) gives the
// request an increasing id and runs a real HttpURLConnection download into the destination file on
// a shared worker pool, posting progress/completion/failure to the listener on the main thread.
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class i {

    /** I/O failure with no HTTP status known. */
    public static final int ERROR_IO = 1000;
    /** The request has no usable destination path. */
    public static final int ERROR_BAD_DESTINATION = 1001;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "download-worker");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int a(final c request) {
        final int id = NEXT_ID.getAndIncrement();
        request.setId(id);
        // Requests go to three daemon workers in the order they are added, and the request's
        // priority is never read here, unlike ThinDownloadManager, whose queue hands out pending
        // requests by priority.
        EXECUTOR.execute(() -> run(request));
        return id;
    }

    private void run(c request) {
        String path = request.destination() == null ? null : request.destination().getPath();
        if (path == null || path.isEmpty()) {
            postFailed(request, ERROR_BAD_DESTINATION, "No destination path: " + request.destination());
            return;
        }
        File file = new File(path);
        com.b.a.a_2 policy = request.retryPolicy();
        int attemptsLeft = Math.max(0, policy.b());
        while (true) {
            // written[0]: bytes written; written[1]: 1 once the destination file was opened.
            long[] written = {0, 0};
            try {
                download(request, file, policy.a(), written);
                return;
            } catch (HttpFailure e) {
                postFailed(request, e.code, e.getMessage());
                return;
            } catch (IOException e) {
                if (written[0] == 0 && attemptsLeft-- > 0) {
                    continue;
                }
                if (written[1] != 0) {
                    file.delete(); // drop the partial file
                }
                postFailed(request, ERROR_IO, e.getMessage() != null ? e.getMessage() : e.toString());
                return;
            }
        }
    }

    private void download(c request, File file, int timeoutMs, long[] written)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.source().toString()).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new HttpFailure(code, conn.getResponseMessage());
            }
            long total = conn.getContentLengthLong();
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
                throw new IOException("Cannot create directory " + parent);
            }
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                written[1] = 1;
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    written[0] += n;
                    if (total > 0) {
                        int percent = (int) Math.min(100, written[0] * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(request, total, written[0], percent);
                        }
                    }
                }
            }
            if (total > 0 && written[0] < total) {
                throw new IOException("Connection closed after " + written[0] + " of " + total + " bytes");
            }
            postCompleted(request);
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress(final c request, final long total, final long done, final int percent) {
        final f l = request.listener();
        if (l != null) {
            mainHandler.post(() -> l.a(request, total, done, percent));
        }
    }

    private void postCompleted(final c request) {
        final f l = request.listener();
        if (l != null) {
            mainHandler.post(() -> l.a(request));
        }
    }

    private void postFailed(final c request, final int code, final String message) {
        final f l = request.listener();
        if (l != null) {
            mainHandler.post(() -> l.a(request, code, message));
        }
    }

    private static final class HttpFailure extends IOException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpFailure(int code, String message) {
            super(message != null ? message : "HTTP " + code);
            this.code = code;
        }
    }
}
