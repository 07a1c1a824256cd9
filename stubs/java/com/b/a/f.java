// Stand-in for ThinDownloadManager's obfuscated status listener (com.b.a.f): progress, completion
// and failure callbacks, always delivered on the main thread by the downloader stand-in (i).
package com.b.a;

public interface f {

    /** Progress: percent is 0..100 from Content-Length, sent only when it changes. */
    void a(c request, long totalBytes, long downloadedBytes, int percent);

    /** The whole body has been written to the destination file. */
    void a(c request);

    /** Failed: errorCode is the HTTP status (>= 400) or one of i.ERROR_* for I/O problems. */
    void a(c request, int errorCode, String errorMessage);
}
