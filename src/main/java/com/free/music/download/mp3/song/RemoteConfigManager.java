/*
 * Overrides the API client id and secret in ApiKeys and the ad ids in AdManager with values cached
 * in shared preferences, then fetches Firebase Remote Config and caches its values for the next
 * start. init must run first, because it sets prefs and remoteConfig, which the fetch callback
 * uses. Values fetched in one run are only written to preferences, not to the static fields, so
 * they take effect when init runs in a later process.
 */
package com.free.music.download.mp3.song;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.api.ApiKeys;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

	private volatile static RemoteConfigManager instance;
	private FirebaseRemoteConfig remoteConfig;
	private SharedPreferences prefs;

	public static RemoteConfigManager getInstance() {
		if (instance == null) {
			synchronized (RemoteConfigManager.class) {
				if (instance == null) {
					instance = new RemoteConfigManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Each key is applied only when a non-empty value was cached, so the built-in defaults in
		// ApiKeys and AdManager stay in place on the first run.
		try {
			String cid = prefs.getString("cid", "");
			String sid = prefs.getString("sid", "");
			String gid = prefs.getString("gid", "");
			String gopen = prefs.getString("gopen", "");
			String gback = prefs.getString("gback", "");
			String gplay = prefs.getString("gplay", "");
			String gdownload = prefs.getString("gdownload", "");
			String gbanner = prefs.getString("gbanner", "");
			if (!TextUtils.isEmpty(cid)) {
				ApiKeys.clientId = cid;
			}
			if (!TextUtils.isEmpty(sid)) {
				ApiKeys.clientSecret = sid;
			}
			if (!TextUtils.isEmpty(gid)) {
				AdManager.admobAppId = gid;
			}
			if (!TextUtils.isEmpty(gopen)) {
				AdManager.admobOpenUnit = gopen;
			}
			if (!TextUtils.isEmpty(gback)) {
				AdManager.admobBackUnit = gback;
			}
			if (!TextUtils.isEmpty(gplay)) {
				AdManager.admobPlayUnit = gplay;
			}
			if (!TextUtils.isEmpty(gdownload)) {
				AdManager.admobDownloadUnit = gdownload;
			}
			if (!TextUtils.isEmpty(gbanner)) {
				AdManager.admobBannerUnit = gbanner;
			}
		} catch (Throwable e) {
		}
		remoteConfig = FirebaseRemoteConfig.getInstance();
		// Developer mode lifts the client-side fetch throttling, so fetch(0) with a zero cache
		// expiry goes to the server each time init runs.
		remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(true)
				.build());
		fetchRemoteConfig();
	}

	private void fetchRemoteConfig() {
		remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				// On a failed fetch the block below still runs, saving whatever values were active
				// before, or the current static fields where those are empty.
				if (task.isSuccessful()) {
					// After config data is successfully fetched, it must be activated before newly fetched
					// values are returned.
					remoteConfig.activateFetched();
				}
				// Empty remote values fall back to the current static field, so a cached key is
				// never cleared to an empty string; for example, an empty remote cid stores
				// ApiKeys.clientId as it stands.
				prefs.edit().putString("cid", TextUtils.isEmpty(remoteConfig.getString("cid")) ? ApiKeys.clientId : remoteConfig.getString("cid")).apply();
				prefs.edit().putString("sid", TextUtils.isEmpty(remoteConfig.getString("sid")) ? ApiKeys.clientSecret : remoteConfig.getString("sid")).apply();
				prefs.edit().putString("gid", TextUtils.isEmpty(remoteConfig.getString("gid")) ? AdManager.admobAppId : remoteConfig.getString("gid")).apply();
				prefs.edit().putString("gopen", TextUtils.isEmpty(remoteConfig.getString("gopen")) ? AdManager.admobOpenUnit : remoteConfig.getString("gopen")).apply();
				prefs.edit().putString("gback", TextUtils.isEmpty(remoteConfig.getString("gback")) ? AdManager.admobBackUnit : remoteConfig.getString("gback")).apply();
				prefs.edit().putString("gplay", TextUtils.isEmpty(remoteConfig.getString("gplay")) ? AdManager.admobPlayUnit : remoteConfig.getString("gplay")).apply();
				prefs.edit().putString("gdownload", TextUtils.isEmpty(remoteConfig.getString("gdownload")) ? AdManager.admobDownloadUnit : remoteConfig.getString("gdownload")).apply();
				prefs.edit().putString("gbanner", TextUtils.isEmpty(remoteConfig.getString("gbanner")) ? AdManager.admobBannerUnit : remoteConfig.getString("gbanner")).apply();
			}
		});
	}
}
