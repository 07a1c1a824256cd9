// Stand-in for ThinDownloadManager's obfuscated download request (com.b.a.c): source and
// destination URIs, retry policy, priority, context and status listener, plus the id the
// downloader (i) assigns when the request is added.
package com.b.a;

import android.content.Context;
import android.net.Uri;

public class c {

    /** Request priority; kept on the request (the stand-in queue is first come, first served). */
    public enum a_2 {
        LOW, NORMAL, HIGH
    }

    private final Uri source;
    private Uri destination;
    private com.b.a.a_2 retryPolicy = new com.b.a.a_2();
    private a_2 priority = a_2.NORMAL;
    private Context context;
    private f listener;
    private volatile int id;

    public c(Uri source) {
        if (source == null) {
            throw new NullPointerException("source uri");
        }
        this.source = source;
    }

    public c a(com.b.a.a_2 retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public c a(Uri destination) {
        this.destination = destination;
        return this;
    }

    public c a(a_2 priority) {
        this.priority = priority;
        return this;
    }

    public c a(Context context) {
        this.context = context;
        return this;
    }

    public c a(f listener) {
        this.listener = listener;
        return this;
    }

    /** The id given by i.a(c); 0 until the request has been added. */
    public int c() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    Uri source() {
        return source;
    }

    Uri destination() {
        return destination;
    }

    com.b.a.a_2 retryPolicy() {
        return retryPolicy == null ? new com.b.a.a_2() : retryPolicy;
    }

    a_2 priority() {
        return priority;
    }

    Context context() {
        return context;
    }

    f listener() {
        return listener;
    }
}
