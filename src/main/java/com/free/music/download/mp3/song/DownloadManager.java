/*
 * Keeps one process-wide list of download tracks, seeded from the list saved in AppPreferences,
 * and queues downloads of a track's audiodownload URL into a folder on external storage. Each
 * queued track goes into tasksById under the int returned by downloader.a, which is also its
 * notification id. The listener callbacks set that track's status and progress, merge the map's
 * tracks back into the list, save it and post a DownloadBean on the EventBus so screens can
 * refresh.
 */
package com.free.music.download.mp3.song;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.b.a.i;
import com.free.music.download.mp3.song.model.DownloadBean;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.rate.RateManager;
import com.free.music.download.mp3.song.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {

	private volatile static DownloadManager instance;
	private String channelId = "1002";
	private String downloadTitle = "Download Video";
	private volatile Map<Integer, Track> tasksById = new HashMap<>();
	private List<Track> activeTracks = new ArrayList<>();
	private ArrayList<Track> tracks = new ArrayList<>();

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	private DownloadManager() {
		if (AppPreferences.getDownloadList() != null) {
			tracks.addAll(AppPreferences.getDownloadList());
		}
	}

	com.b.a.f downloadListener = new com.b.a.f() {

		@Override
		public void a(com.b.a.c task, long totalBytes, long totalBytesCopied, int percent) {
			// Status codes kept on the track: 1 here together with the percent, and 2 and 3 in the
			// two callbacks below, which also cancel the notification; TaskAdapter shows 100% for
			// status 2.
			tasksById.get(task.c()).downloadStats = 1;
			tasksById.get(task.c()).progress = percent;
			EventBus.getDefault().post(new DownloadBean());
		}

		@Override
		public void a(com.b.a.c task) {
			notificationManager.cancel(task.c());
			tasksById.get(task.c()).downloadStats = 2;
			activeTracks = new ArrayList<>(tasksById.values());
			// Removing the map's tracks and adding them back moves them to the end of the list
			// without a second copy, as far as removeAll matches them through Track.equals.
			tracks.removeAll(activeTracks);
			tracks.addAll(activeTracks);
			// Saving here lets the constructor restore the list after a restart.
			AppPreferences.setDownloadList(tracks);
			EventBus.getDefault().post(new DownloadBean());
			RateManager.increaseCount(RateManager.RateItem.DOWNLOAD_COMPLETED, 1);
		}

		@Override
		public void a(com.b.a.c task, int errorCode, String errorMessage) {
			notificationManager.cancel(task.c());
			tasksById.get(task.c()).downloadStats = 3;
			activeTracks = new ArrayList<>(tasksById.values());
			tracks.removeAll(activeTracks);
			tracks.addAll(activeTracks);
			AppPreferences.setDownloadList(tracks);
			EventBus.getDefault().post(new DownloadBean());
		}
	};
	private i downloader = new i();
	NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

	public void startDownload(Track track) {
		// A null track, or one without a download URL, is ignored without any message.
		if (track == null || TextUtils.isEmpty(track.audiodownload)) {
			return;
		}
		// The id keeps two tracks with the same name apart.
		final String fileName = toFileName(track.name + "_" + track.id);
		Uri source = Uri.parse(track.audiodownload);
		Uri dest = Uri.parse(getDownloadDir() + File.separator + fileName);
		if (source == null || dest == null) {
			return;
		}
		com.b.a.c task = new com.b.a.c(source)
				.a(new com.b.a.a_2())
				.a(dest)
				.a(com.b.a.c.a_2.HIGH)
				.a(App.getInstance())
				.a(downloadListener);
		final int downloadId = downloader.a(task);
		ToastUtil.showToast("Downloading……");
		track.location = getDownloadDir();
		track.fileName = fileName;
		tasksById.put(downloadId, track);

		activeTracks = new ArrayList<>(tasksById.values());
		tracks.removeAll(activeTracks);
		tracks.addAll(activeTracks);
		EventBus.getDefault().post(new DownloadBean());
		Intent intent = new Intent(App.getInstance(),
				MainActivity.class).setAction("download_page");
		// The same intent with request code 0 and FLAG_UPDATE_CURRENT means every download
		// notification shares one PendingIntent that opens MainActivity with action download_page.
		PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIcon = BitmapFactory.decodeResource(App.getInstance().getResources(),
				R.mipmap.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), App.getInstance().getString(R.string.notification_channel_id))
				.setContentIntent(pendingIntent)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setLargeIcon(largeIcon)
				.setContentTitle("Downloading")
				.setContentText("Click to Download Page");
		// Max and progress of 0 with indeterminate set give a moving bar, since no percent is ever
		// pushed to the notification.
		builder.setProgress(0, 0, true);
		notificationManager.notify(downloadId, builder.build());
	}

	/**
	 * Example: name A/B with id 7 gives A/B_7, then A_B_7.mp3; slashes and the platform separator
	 * become underscores so the name stays inside the download folder.
	 */
	private static String toFileName(String name) {
		return (name + ".mp3").replace('/', '_').replace(File.separatorChar, '_');
	}

	public String getDownloadDir() {
		File file = new File(Environment.getExternalStorageDirectory(), "downloadmp3");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Returns the live list, not a copy, and TaskAdapter reads from and removes from it directly.
	 */
	public ArrayList<Track> getTracks() {
		return tracks;
	}
}
