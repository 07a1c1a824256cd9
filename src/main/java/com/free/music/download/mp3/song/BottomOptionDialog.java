/*
 * Shows a full-width dialog pinned to the bottom of the screen with three actions for one track:
 * play it alone in the player, share its share URL, or open its license URL, each closing the
 * dialog afterwards. The title is set only if setTrack was called before onCreate runs; a track
 * set later is still used by the click handlers but is not shown in the title.
 */
package com.free.music.download.mp3.song;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.PlayerActivity;
import com.free.music.download.mp3.song.util.ShareUtils;

import java.util.ArrayList;

public class BottomOptionDialog extends Dialog {
    TextView playTv;
    TextView shareTv;
    Track track;
    TextView titleTv;
    TextView ccTv;

    public BottomOptionDialog(Context context) {
        super(context, R.style.BottomDialogStyle);

        // Zero decor padding and a MATCH_PARENT width let the layout reach both screen edges, and
        // setAttributes is needed for the changed params to take effect.
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true); // 设置窗口外点击取消
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bottom_option);
        titleTv = findViewById(R.id.title_tv);
        shareTv = findViewById(R.id.share_tv);
        playTv = findViewById(R.id.play_tv);
        playTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player takes a list and a start index, so the single track is wrapped in a
                // one-item list and started at index 0.
                ArrayList<Track> list = new ArrayList<>();
                list.add(track);
                PlayerActivity.start(v.getContext(), list, 0, true);
                dismiss();
            }
        });
        ccTv = findViewById(R.id.cc_tv);
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.share(getContext(), track.shareurl);
                dismiss();
            }
        });
        ccTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.openUrl(getContext(), track.license_ccurl);
                dismiss();
            }
        });
        bindTitle();
    }

    /**
     * With no track set, the title keeps whatever text the layout gives it.
     */
    private void bindTitle() {
        if (track != null) {
            titleTv.setText(track.name);
        }
    }

    public void setTrack(Track t) {
        track = t;
    }
}
