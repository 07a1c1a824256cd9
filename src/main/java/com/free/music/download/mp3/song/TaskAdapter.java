/*
 * Shows the shared track list from DownloadManager as rows with cover, title, artist, duration and
 * a progress label. The adapter holds no list of its own: the count, binding and deletes all go to
 * DownloadManager.getTracks(), so any change to that list must be followed by a notify call to
 * keep positions in step. Tapping a row plays that track alone; tapping the delete icon plays an
 * explosion animation on it, then removes the track, refreshes and saves the list.
 */
package com.free.music.download.mp3.song;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.PlayerActivity;
import com.free.music.download.mp3.song.util.TimeUtils;

import java.util.ArrayList;

import tyrantgit.explosionfield.ExplosionField;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private View.OnClickListener clickListener;
	private ExplosionField explosionField;

	public TaskAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		// The context must be an Activity or this cast throws; the explosion overlay attaches to
		// its window.
		explosionField = ExplosionField.attach2Window((Activity) this.context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Track track = DownloadManager.getInstance().getTracks().get(position);

		MyViewHolder simpleHolder = (MyViewHolder) holder;
		simpleHolder.titleTv.setText(track.name);
		if (!TextUtils.isEmpty(track.image)) {
			Picasso.with(simpleHolder.imageIv.getContext())
					.load(track.image)
					.placeholder(R.drawable.icon_default)
					.error(R.drawable.icon_default)
					.into(simpleHolder.imageIv);
		} else {
			// No request for a track without an image; a recycled row drops its earlier cover.
			Picasso.with(simpleHolder.imageIv.getContext()).cancelRequest(simpleHolder.imageIv);
			simpleHolder.imageIv.setImageResource(R.drawable.icon_default);
		}
		simpleHolder.durationTv.setText(TimeUtils.formatSeconds(track.duration));
		// The listeners read the track back from the view tags rather than the bound position, so
		// a recycled row acts on the track it shows now.
		simpleHolder.itemView.setTag(track);
		simpleHolder.artistTv.setText(track.artist_name);
		simpleHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Track> list = new ArrayList<>();
				list.add((Track) v.getTag());
				PlayerActivity.start(v.getContext(), list, 0, true);
			}
		});
		
		simpleHolder.itemDelete.setTag(track);
		// The icon keeps a second tag under app_name holding itself, which the click handler
		// passes to explode.
		simpleHolder.itemDelete.setTag(R.string.app_name, simpleHolder.itemDelete);
		simpleHolder.itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Track deletedTrack = (Track) v.getTag();
				explosionField.explode((View) v.getTag(R.string.app_name));
				// The 100 ms delay lets the animation start before the row is removed; the Handler
				// is bound to the looper of the calling thread, here the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						DownloadManager.getInstance().getTracks().remove(deletedTrack);
						notifyDataSetChanged();
						AppPreferences.setDownloadList(DownloadManager.getInstance().getTracks());
					}
				}, 100);
			}
		});

		// Example: status 2 shows 100% whatever the percent; otherwise a percent of 42 shows 42%,
		// and zero or below shows 0%.
		simpleHolder.itemProgress.setText(track.downloadStats == 2 ? "100%" : track.progress > 0 ? track.progress + "%" : "0%");
	}

	@Override
	public int getItemCount() {
		return DownloadManager.getInstance().getTracks() == null ? 0
				: DownloadManager.getInstance().getTracks().size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.image_iv)
		ImageView imageIv;
		@BindView(R.id.title_tv)
		TextView titleTv;
		@BindView(R.id.artist_tv)
		TextView artistTv;
		@BindView(R.id.duration_tv)
		TextView durationTv;
		@BindView(R.id.item_progress)
		TextView itemProgress;
		@BindView(R.id.item_delete)
		ImageView itemDelete;

		public MyViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
