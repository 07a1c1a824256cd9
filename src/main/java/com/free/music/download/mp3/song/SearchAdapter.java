/*
 * Turns a list of tracks into search result rows in a RecyclerView, each showing cover art, title,
 * artist and formatted duration. Every row uses the same holder type, whose six views are filled
 * through ButterKnife. Each bind stores the row's track on its download and more buttons and its
 * position on the row itself, and the click handlers read these back from the view. Download hands
 * the track to the download manager, more opens an option dialog for it, and a row tap opens the
 * player over the whole list at that position.
 */
package com.free.music.download.mp3.song;

import android.content.Context;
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
import com.free.music.download.mp3.song.player.PlayerActivity;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.util.TimeUtils;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private View.OnClickListener itemClickListener;

    /**
     * The constructor replaces this empty list with the caller's list, which is kept by reference.
     * Changes the caller makes appear once it calls notifyDataSetChanged.
     */
    private ArrayList<Track> tracks = new ArrayList<>();

    public SearchAdapter(Context context, ArrayList<Track> tracks, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.tracks = tracks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and there is only one row layout, so every holder is a
        // VideoSmallHolder and the cast in onBindViewHolder always holds.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new VideoSmallHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoSmallHolder videoHolder = (VideoSmallHolder) holder;

        Track track = tracks.get(position);

        // With no image URL no request is made and a recycled row drops its earlier cover.
        if (!TextUtils.isEmpty(track.image)) {
            Picasso.with(videoHolder.imageIv.getContext()).load(track.image).placeholder(R.drawable.icon_default).
                    error(R.drawable.icon_default).into(videoHolder.imageIv);
        } else {
            Picasso.with(videoHolder.imageIv.getContext()).cancelRequest(videoHolder.imageIv);
            videoHolder.imageIv.setImageResource(R.drawable.icon_default);
        }

        videoHolder.titleTv.setText(track.name);
        videoHolder.artistTv.setText(track.artist_name);
        videoHolder.durationTv.setText(TimeUtils.formatSeconds(track.duration));

        // Recycled rows get fresh tags and listeners on each bind. Setting a listener replaces the
        // one left from the row's previous track.
        videoHolder.downloadIv.setTag(track);
        videoHolder.downloadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().startDownload((Track) v.getTag());
            }
        });
        videoHolder.moreIv.setTag(track);
        videoHolder.moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomOptionDialog dialog = new BottomOptionDialog(v.getContext());
                dialog.setTrack((Track) v.getTag());
                dialog.show();
            }
        });

        // The stored position is the one at bind time. For example, a tap on the third row opens
        // the player at index 2 of the full track list.
        videoHolder.itemView.setTag(position);
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.start(v.getContext(), tracks, (Integer) v.getTag(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return tracks == null ? 0 : tracks.size();
    }

    public class VideoSmallHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_iv)
        ImageView imageIv;
        @BindView(R.id.title_tv)
        TextView titleTv;
        @BindView(R.id.artist_tv)
        TextView artistTv;
        @BindView(R.id.duration_tv)
        TextView durationTv;
        @BindView(R.id.download_iv)
        ImageView downloadIv;
        @BindView(R.id.more_iv)
        ImageView moreIv;

        /**
         * ButterKnife.bind fills the annotated fields from this row view, so they are set before
         * the adapter binds any data.
         */
        public VideoSmallHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
