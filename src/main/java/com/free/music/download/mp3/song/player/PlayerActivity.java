/*
 * Shows and controls playback of a track list passed in through the intent. start packs the list,
 * the starting index and a local flag into extras, and readIntentExtras turns them into a
 * PlayList. connectPresenter creates a PlaybackPresenter, which binds PlaybackService. Once bound,
 * onServiceBound stores the service as the PlayerController, registers the activity as its
 * listener and starts the playlist. Listener callbacks then redraw the track, play icon and
 * loading indicator. Meanwhile progressUpdater refreshes the seek bar and time texts once per
 * second through handler, until playback stops or the activity stops.
 */
package com.free.music.download.mp3.song.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.free.music.download.mp3.song.BaseActivity;
import com.free.music.download.mp3.song.DownloadManager;
import com.free.music.download.mp3.song.R;
import com.free.music.download.mp3.song.ShadowImageView;
import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.model.PlayList;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.util.ImageBlur;
import com.free.music.download.mp3.song.util.ShareUtils;
import com.free.music.download.mp3.song.util.TimeUtils;
import com.free.music.download.mp3.song.util.ToastUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Player activity.
 * This activity can control playing music service, like pause, resume, next music, last music.
 */

public class PlayerActivity extends BaseActivity implements PlayerController.PlayerListener, PlayerContract.PlayerView {

    /**
     * The bound PlaybackService seen through its controller interface. It is null until
     * onServiceBound and again after onServiceUnbound, which is why the handlers check it first.
     */
    private PlayerController controller;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;    // Toolbar.
    @BindView(R.id.track_detail_image_container)
    ImageView imageContainer;  // Music cover background image.
    @BindView(R.id.track_image)
    ShadowImageView imageViewAlbum;    // Music cover.
    @BindView(R.id.text_view_name)
    TextView textViewName;      // Music name text view.
    @BindView(R.id.text_view_artist)
    TextView textViewArtist;     // Music artist text view.
    @BindView(R.id.text_view_progress)
    TextView textViewProgress;      // Music playing progress text view.
    @BindView(R.id.text_view_duration)
    TextView textViewDuration;    // Music duration text view.
    @BindView(R.id.seek_bar)
    SeekBar seekBarProgress;    // Music progress Seek bar.
    @BindView(R.id.button_share)
    ImageView buttonShare;       // Share music button
    @BindView(R.id.button_play_toggle)
    ImageView buttonPlayToggle;      // Play and pause music button
    @BindView(R.id.download_iv)
    ImageView downloadIv;   // Download music button
    @BindView(R.id.button_loading)
    MaterialProgressBar buttonLoading;     // Loading process indicator
    @BindView(R.id.layout_progress)
    LinearLayout layoutProgress;
    @BindView(R.id.button_play_last)
    AppCompatImageView buttonPlayLast;    // Play previous music button.
    @BindView(R.id.button_play_next)
    AppCompatImageView buttonPlayNext;     // Play next music button.
    @BindView(R.id.layout_play_controls)
    LinearLayout layoutPlayControls;

    private PlayList playList;    // Music play list.
    private Handler handler = new Handler();   // Handler use for update UI of play progress.
    /**
     * Starting index from the intent; it is passed again to controller.play on every service bind.
     */
    private int index;     // index of the current playing music.
    /**
     * When true, previous and next are refused with a toast, and download only reports that the
     * track is already downloaded.
     */
    private boolean isLocal = false; // downloaded.
    private PlayerContract.Presenter presenter;    // Mvp presenter.
    /**
     * Reassigned on each showTrack, so only the newest cover load keeps a strong reference.
     */
    private Target coverTarget;    // Picasso holds its targets only weakly.

    /**
     * The extra keys must match those read in readIntentExtras. The list goes in as a
     * Serializable, so Track must be serializable. Starting an activity from a non-Activity
     * context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, ArrayList<Track> trackList, int index, boolean isLocal) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("videos", trackList);
        intent.putExtra("index", index);
        intent.putExtra("is_local", isLocal);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void readIntentExtras(Bundle savedInstanceState) {
        super.readIntentExtras(savedInstanceState);
        // A missing list leaves the playlist empty and a missing index defaults to 0; playingIndex
        // is set even when the list is empty.
        ArrayList<Track> trackList = (ArrayList<Track>) getIntent().getSerializableExtra("videos");
        index = getIntent().getIntExtra("index", 0);
        isLocal = getIntent().getBooleanExtra("is_local", false);

        playList = new PlayList();
        playList.songs.clear();
        if (trackList != null) {
            playList.songs.addAll(trackList);
        }
        playList.playingIndex = index;
    }

    @Override
    protected void setupToolbar() {
        // ButterKnife.bind must run before mToolbar or any other bound field is used, since it
        // fills them and wires the click handlers.
        ButterKnife.bind(this);

        mToolbar.setTitle("Playing Music");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is handled here, but the call still falls through to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupSeekBar() {
        super.setupSeekBar();

        // Dragging only updates the progress text. The player seeks once, on release, so a drag
        // does not cause a stream of seeks.
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // If from the user change the progress, we should update the progress.
                if (fromUser) {
                    showProgress(progress);
                }
            }

            // The updater is stopped while the thumb is held, so its once-a-second writes do not
            // move the thumb under the finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove update listener when click.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking needs the controller, so releasing the thumb before the service binds
                // changes nothing in playback.
                if (controller == null) {
                    return;
                }
                // After changed the progress of this SeekBar, we should apply this progress to the music player.
                seekTo(progressToMillis(seekBar.getProgress()));
                // The updater restarts only while playing. removeCallbacks first keeps a single
                // self-reposting chain instead of two running side by side.
                if (controller.isPlaying()) {
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
            }
        });
    }

    @Override
    protected void connectPresenter() {
        AdManager.getInstance().showPlayInterstitial();

        // The presenter is not kept here: its constructor calls attach, which stores it in
        // presenter for onDestroy. start binds the service, and on connection onServiceBound loads
        // the playlist.
        new PlaybackPresenter(this, this).start();

        // Apply playlist.
        if (controller != null) {
            // This runs only when a controller is already set; otherwise onServiceBound does the
            // loading once binding completes.
            loadPlayList(playList, index);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Progress updates resume when the activity becomes visible again and are removed in
        // onStop, so nothing is posted while hidden.
        if (controller != null && controller.isPlaying()) {
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(progressUpdater);
    }

    @OnClick(R.id.button_play_toggle)
    public void onPlayToggleAction(View view) {
        if (controller == null) {
            return;
        }
        // The icon is not changed here; it follows onPlayStateChanged.
        if (controller.isPlaying()) {
            controller.pause();
        } else {
            controller.resume();
        }
    }

    @OnClick(R.id.button_share)
    public void onShareAction(View view) {
        // Nothing is shared when there is no current song.
        if (playList.getCurrentSong() != null) {
            ShareUtils.share(this, playList.getCurrentSong().shareurl);
        }
    }

    @OnClick(R.id.button_play_last)
    public void onPlayLastAction(View view) {
        // isLocal is checked before controller, so local playback shows the toast even before the
        // service binds.
        if (isLocal) {
            ToastUtil.showToast("Downloading Video not use");
            return;
        }
        if (controller == null) {
            return;
        }
        controller.playPrevious();
    }

    @OnClick(R.id.button_play_next)
    public void onPlayNextAction(View view) {
        if (isLocal) {
            ToastUtil.showToast("Downloading Video not use");
            return;
        }
        if (controller == null) {
            return;
        }
        controller.playNext();
    }

    @OnClick(R.id.download_iv)
    public void onDownloadAction(View view) {
        if (isLocal) {
            ToastUtil.showToast("Already downloaded!");
        } else {
            // Hands the playlist's current song to DownloadManager; isLocal alone decides whether
            // it counts as already downloaded.
            DownloadManager.getInstance().startDownload(playList.getCurrentSong());
        }
    }

    /**
     * Apply playlist to the service, start to play the given track.
     */
    private void loadPlayList(PlayList playList, int index) {
        // The stored play mode is applied to the playlist before it is handed over, so playback
        // starts in that mode. Callers must ensure controller is set.
        if (playList == null) {
            return;
        }
        playList.setPlayMode(PlayModeStore.getPlayMode(this));
        controller.play(playList, index);
        // Shows the playlist's current song right away, before any track callback arrives.
        showTrack(playList.getCurrentSong());
    }

    /**
     * Update progress text.
     */
    private void showProgress(int progress) {
        // Converts the bar's position into milliseconds of the current track, e.g. progress 250 of
        // max 1000 on a 200000 ms track gives 50000 ms.
        int millis = progressToMillis(progress);
        textViewProgress.setText(TimeUtils.formatDurationMs(millis));
    }

    /**
     * Update progress and duration text.
     */
    private void showProgressAndDuration(int progress, int duration) {
        textViewProgress.setText(TimeUtils.formatDurationMs(progress));
        textViewDuration.setText(TimeUtils.formatDurationMs(duration));
    }

    /**
     * Seek play position.
     */
    private void seekTo(int position) {
        controller.seekTo(position);
    }

    /**
     * Calculate the dest position to seek to.
     */
    private int progressToMillis(int progress) {
        int duration = getDuration();
        // Scales the duration by progress as a fraction of the bar's maximum; the float cast keeps
        // the division from truncating to 0. With no controller or track the duration is 0, so the
        // result is 0.
        return (int) (duration * ((float) progress / seekBarProgress.getMax()));
    }

    /**
     * Get song duration.
     */
    private int getDuration() {
        Track currTrack = controller != null ? controller.getCurrentTrack() : null;
        // Uses the track's realduration field rather than controller.getDuration, so the ratios
        // here and in progressUpdater follow that field.
        return currTrack != null ? currTrack.realduration : 0;
    }

    @Override
    public void onTrackChanged(@Nullable Track playTrack) {
        // Track change, preparation and update callbacks all just redraw the track via showTrack.
        showTrack(playTrack);
    }

    @Override
    public void onTrackPrepared(@Nullable Track playTrack) {
        showTrack(playTrack);
    }

    @Override
    public void onPlayModeChanged(PlayMode playMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Music source is loading, show loading indicator.
        if (isLoading) {
            buttonLoading.setVisibility(View.VISIBLE);
        } else {
            buttonLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrackUpdated(@Nullable Track playTrack) {
        showTrack(playTrack);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Playing resumes cover rotation and restarts the single updater chain; pausing freezes
        // rotation and stops the chain.
        setPlayIcon(isPlaying);
        if (isPlaying) {
            imageViewAlbum.resumeRotation();
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        } else {
            imageViewAlbum.pauseRotation();
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onServiceBound(PlaybackService service) {
        // The bound PlaybackService serves as the controller. The activity is registered before
        // play is called, so callbacks from that call can reach it.
        controller = service;
        controller.addListener(this);

        // Apply playlist when service connected.
        loadPlayList(playList, index);
    }

    @Override
    public void onServiceUnbound() {
        // After this, every handler that checks controller for null does nothing until a new
        // binding.
        controller.removeListener(this);
        controller = null;
    }

    @Override
    public void showTrack(@Nullable Track playTrack) {
        // Both branches call into controller (seekTo here, isPlaying below), so this must run only
        // while a controller is set.
        if (playTrack == null) {
            // Stop playing, clear data and status.
            imageViewAlbum.stopRotation();
            buttonPlayToggle.setImageResource(R.drawable.icon_play);
            // Resets the bar, the text and the player's position to zero, and stops the updater so
            // a stale position is not shown.
            seekBarProgress.setProgress(0);
            showProgress(0);
            seekTo(0);
            handler.removeCallbacks(progressUpdater);
            return;
        }

        textViewName.setText(playTrack.name);
        textViewArtist.setText(playTrack.artist_name);

        textViewDuration.setText(TimeUtils.formatDurationMs(playTrack.realduration));

        // The cover is fetched at 300x300 and centre-cropped. Only a successful load changes the
        // views, because the prepare and failure callbacks do nothing, so the previous cover stays
        // on failure.
        Picasso.with(this).load(playTrack.image)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .resize(300, 300)
                .centerCrop()
                .into(coverTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Change the music cover, apply blur background effect.
                        imageViewAlbum.setImageBitmap(bitmap);
                        // The background gets a blurred copy of the same bitmap, passing 24 to
                        // ImageBlur.blur.
                        imageContainer.setImageBitmap(ImageBlur.blur(PlayerActivity.this, bitmap, 24));
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                });

        // Rotation and the updater are stopped first and restarted only when playing. When paused,
        // the toggle icon is left as it was.
        imageViewAlbum.pauseRotation();
        handler.removeCallbacks(progressUpdater);
        if (controller.isPlaying()) {
            imageViewAlbum.startRotation();
            handler.post(progressUpdater);
            buttonPlayToggle.setImageResource(R.drawable.icon_pause);
        }
    }

    // Execute seek bar progress update task.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (controller.isPlaying()) {
                // Position as a fraction of realduration, scaled to the bar: 30000 ms of a 120000
                // ms track on a max of 1000 gives 250. A zero duration makes the fraction
                // Infinity, which casts to Integer.MAX_VALUE and fails the range check below.
                int progress = (int) (seekBarProgress.getMax() * ((float) controller.getPosition() / getDuration()));
                showProgressAndDuration(controller.getPosition(), controller.getDuration());
                if (progress >= 0 && progress <= seekBarProgress.getMax()) {
                    // setProgress with animation exists only from API 24 (N); older versions jump
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBarProgress.setProgress(progress, true);
                    } else {
                        seekBarProgress.setProgress(progress);
                    }
                }
                // Each run reposts itself after one second while playing; once playback stops, the
                // chain ends on its own.
                handler.postDelayed(this, 1000L);
            }
        }
    };

    // Change play/pause button icon.
    public void setPlayIcon(boolean isPlaying) {
        buttonPlayToggle.setImageResource(isPlaying ? R.drawable.icon_pause : R.drawable.icon_play);
    }

    @Override
    public void attach(PlayerContract.Presenter presenter) {
        // Called from the PlaybackPresenter constructor; onDestroy relies on this having happened.
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().showBackInterstitial();

        // Unbinds the service and releases the presenter's context and view.
        presenter.destroy();
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the views that ButterKnife.bind fills in setupToolbar.
        return R.layout.activity_player;
    }
}
