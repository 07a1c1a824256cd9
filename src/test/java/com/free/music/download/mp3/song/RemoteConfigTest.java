/*
 * Tests of remote config caching. App start-up fetches the file named by the "remoteconfig.file"
 * system property and stores its values in default preferences under keys such as "cid", "gopen"
 * and "gbanner". Each RemoteConfigManager.init applies the cached values to ApiKeys.clientId and
 * the AdManager unit fields before fetching again, and a failed fetch caches the current field
 * values. tearDown restores those static fields and clears the property.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.api.ApiKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The open-unit value the start-up fetch must store under "gopen".
     */
    private static final String OPEN = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Read when JUnit creates the instance for each test, before the test changes these static
     * fields.
     */
    private final String clientId = ApiKeys.clientId;
    private final String openUnit = AdManager.admobOpenUnit;
    private final String bannerUnit = AdManager.admobBannerUnit;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        ApiKeys.clientId = clientId;
        AdManager.admobOpenUnit = openUnit;
        AdManager.admobBannerUnit = bannerUnit;
        System.clearProperty("remoteconfig.file");
    }

    @Test
    public void startFetchIsCachedAndAppliedAtTheNextStart() throws Exception {
        // App.onCreate's fetch of stubs/remote-config.properties lands in the cache.
        TestSupport.waitFor(() -> OPEN.equals(prefs.getString("gopen", "")));
        assertEquals("3f1c0a2b", prefs.getString("cid", ""));
        // The start-up fetch only fills the cache; the live open unit keeps its value until the
        // next start.
        assertEquals(openUnit, AdManager.admobOpenUnit);

        // The next start applies the cached values before its own fetch.
        prefs.edit().putString("cid", "cached-cid").commit();
        // init must apply the cached "cid" before its own fetch, so the edited value appears at
        // once.
        RemoteConfigManager.getInstance().init(app);
        assertEquals("cached-cid", ApiKeys.clientId);
        assertEquals(OPEN, AdManager.admobOpenUnit);
        // The new fetch then writes the fetched value back over the edited one.
        TestSupport.waitFor(() -> "3f1c0a2b".equals(prefs.getString("cid", "")));
    }

    @Test
    public void failedFetchCachesTheCurrentValues() throws Exception {
        // Waits for the start-up fetch to finish so it cannot write after the clear below.
        TestSupport.waitFor(() -> prefs.contains("cid"));
        prefs.edit().clear().commit();
        // Points the fetch at a file that does not exist, so it fails.
        System.setProperty("remoteconfig.file", "stubs/missing.properties");
        ApiKeys.clientId = "current-cid";
        RemoteConfigManager.getInstance().init(app);
        TestSupport.waitFor(() -> prefs.contains("cid"));
        // The cache is filled from the current static values: the client id set just above and the
        // banner unit as it stood.
        assertEquals("current-cid", prefs.getString("cid", ""));
        assertEquals(bannerUnit, prefs.getString("gbanner", ""));
    }
}
