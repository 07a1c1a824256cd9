// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
// fetch() reads the "console's published values" from a java.util.Properties file (system
// property remoteconfig.file, default stubs/remote-config.properties) on a worker thread and
// completes a real play-services Task on the main thread; activateFetched() makes them current.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    public static final String FILE_PROPERTY = "remoteconfig.file";
    public static final String DEFAULT_FILE = "stubs/remote-config.properties";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activated = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads the published values; the task succeeds (result null) once they are kept as fetched,
     * or fails with an IOException when the file is missing or unreadable. The cache expiration is
     * ignored: every fetch reads the file.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));
        Thread worker = new Thread(() -> {
            final Map<String, String> values = new HashMap<>();
            IOException error = null;
            try (InputStream in = new FileInputStream(file)) {
                Properties props = new Properties();
                props.load(in);
                for (String key : props.stringPropertyNames()) {
                    values.put(key, props.getProperty(key));
                }
            } catch (IOException | IllegalArgumentException e) {
                error = e instanceof IOException ? (IOException) e
                        : new IOException("Cannot parse " + file + ": " + e.getMessage(), e);
            }
            final IOException failure = error;
            main.post(() -> {
                if (failure != null) {
                    source.setException(failure);
                } else {
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                    }
                    source.setResult(null);
                }
            });
        }, "remote-config-fetch");
        worker.setDaemon(true);
        worker.start();
        return source.getTask();
    }

    /** Makes the last fetched values current; false when nothing was fetched since last time. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        activated.clear();
        activated.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The activated value for key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }
}
