// Stand-in for ThinDownloadManager's obfuscated default retry policy (com.b.a.a_2): holds the
// connect/read timeout and how many times an I/O failure is retried before any byte was written.
package com.b.a;

public class a_2 {

    private final int timeoutMs;
    private final int retries;

    public a_2() {
        this(15000, 1);
    }

    public a_2(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }

    /** Connect and read timeout in milliseconds. */
    public int a() {
        return timeoutMs;
    }

    /** Number of extra attempts after an I/O failure that happened before any byte was written. */
    public int b() {
        return retries;
    }
}
