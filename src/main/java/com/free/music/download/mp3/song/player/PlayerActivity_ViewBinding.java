/*
 * Wires PlayerActivity's annotated fields and click handlers to the views of a layout. The
 * constructor looks up each view in source by id, casts it to the field's type and stores it on
 * the activity. The five clickable views are also kept here and given DebouncingOnClickListeners
 * that forward to the matching action method. unbind clears the activity's fields and those
 * listeners exactly once, and a second call throws.
 */
package com.free.music.download.mp3.song.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.free.music.download.mp3.song.R;
import com.free.music.download.mp3.song.ShadowImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PlayerActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses null to detect a repeat call.
   */
  private PlayerActivity target;

  /**
   * Clickable views are kept separately so unbind can detach their listeners after the activity's
   * fields are nulled.
   */
  private View buttonShareView;

  private View buttonPlayToggleView;

  private View downloadIvView;

  private View buttonPlayLastView;

  private View buttonPlayNextView;

  @UiThread
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: looked up once, cast into the field, then given its
    // listener.
    View view;
    // The required lookups fail when a view with that id is missing or of another type; the quoted
    // text names the field for that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.track_detail_image_container, "field 'imageContainer'", ImageView.class);
    target.imageViewAlbum = Utils.findRequiredViewAsType(source, R.id.track_image, "field 'imageViewAlbum'", ShadowImageView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.text_view_name, "field 'textViewName'", TextView.class);
    target.textViewArtist = Utils.findRequiredViewAsType(source, R.id.text_view_artist, "field 'textViewArtist'", TextView.class);
    target.textViewProgress = Utils.findRequiredViewAsType(source, R.id.text_view_progress, "field 'textViewProgress'", TextView.class);
    target.textViewDuration = Utils.findRequiredViewAsType(source, R.id.text_view_duration, "field 'textViewDuration'", TextView.class);
    target.seekBarProgress = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBarProgress'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.button_share, "field 'buttonShare' and method 'onShareAction'");
    target.buttonShare = Utils.castView(view, R.id.button_share, "field 'buttonShare'", ImageView.class);
    buttonShareView = view;
    // DebouncingOnClickListener suppresses clicks that follow too closely on a previous one, so
    // rapid taps run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareAction(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_play_toggle, "field 'buttonPlayToggle' and method 'onPlayToggleAction'");
    target.buttonPlayToggle = Utils.castView(view, R.id.button_play_toggle, "field 'buttonPlayToggle'", ImageView.class);
    buttonPlayToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayToggleAction(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.download_iv, "field 'downloadIv' and method 'onDownloadAction'");
    target.downloadIv = Utils.castView(view, R.id.download_iv, "field 'downloadIv'", ImageView.class);
    downloadIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadAction(v);
      }
    });
    // Views without click handlers only need the typed lookup.
    target.buttonLoading = Utils.findRequiredViewAsType(source, R.id.button_loading, "field 'buttonLoading'", MaterialProgressBar.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_play_last, "field 'buttonPlayLast' and method 'onPlayLastAction'");
    target.buttonPlayLast = Utils.castView(view, R.id.button_play_last, "field 'buttonPlayLast'", AppCompatImageView.class);
    buttonPlayLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayLastAction(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_play_next, "field 'buttonPlayNext' and method 'onPlayNextAction'");
    target.buttonPlayNext = Utils.castView(view, R.id.button_play_next, "field 'buttonPlayNext'", AppCompatImageView.class);
    buttonPlayNextView = view;
    // Each listener captures target, the final constructor parameter, not the field, so nulling
    // the field in unbind does not stop it; only removing the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNextAction(v);
      }
    });
    target.layoutPlayControls = Utils.findRequiredViewAsType(source, R.id.layout_play_controls, "field 'layoutPlayControls'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call fails the check above.
    this.target = null;

    // After this the activity's view fields are null, so its code must not touch them once unbind
    // has run.
    target.mToolbar = null;
    target.imageContainer = null;
    target.imageViewAlbum = null;
    target.textViewName = null;
    target.textViewArtist = null;
    target.textViewProgress = null;
    target.textViewDuration = null;
    target.seekBarProgress = null;
    target.buttonShare = null;
    target.buttonPlayToggle = null;
    target.downloadIv = null;
    target.buttonLoading = null;
    target.layoutProgress = null;
    target.buttonPlayLast = null;
    target.buttonPlayNext = null;
    target.layoutPlayControls = null;

    // Removing the listeners stops the views from holding the forwarding listeners, which
    // reference the activity; each view field is then nulled.
    buttonShareView.setOnClickListener(null);
    buttonShareView = null;
    buttonPlayToggleView.setOnClickListener(null);
    buttonPlayToggleView = null;
    downloadIvView.setOnClickListener(null);
    downloadIvView = null;
    buttonPlayLastView.setOnClickListener(null);
    buttonPlayLastView = null;
    buttonPlayNextView.setOnClickListener(null);
    buttonPlayNextView = null;
  }
}
