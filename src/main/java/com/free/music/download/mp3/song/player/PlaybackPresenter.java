/*
 * Connects a context to PlaybackService and relays the connection to a PlayerView. The constructor
 * attaches itself to the view. start binds the service, then pushes the stored play mode to the
 * view. When the connection arrives, the view gets the service and then its current track. destroy
 * unbinds and drops context and view, so no other method may follow it.
 */
package com.free.music.download.mp3.song.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlaybackPresenter implements PlayerContract.Presenter {
    private Context context;
    private PlayerContract.PlayerView view;
    private PlaybackService service;
    private boolean bound;

    public PlaybackPresenter(Context context, PlayerContract.PlayerView view) {
        this.context = context;
        this.view = view;
        view.attach(this);
    }

    public void start() {
        bind();
        applyPlayMode();
        // service is set only by onServiceConnected, which arrives after bindService returns, so
        // this branch acts only on an existing connection.
        if (service != null && service.isPlaying()) {
            view.showTrack(service.getCurrentTrack());
        }
    }

    @Override
    public void destroy() {
        unbind();
        context = null;
        view = null;
    }

    public void applyPlayMode() {
        view.onPlayModeChanged(PlayModeStore.getPlayMode(context));
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // onServiceBound runs before showTrack so the view already holds its controller when
            // showTrack uses it.
            PlaybackPresenter.this.service = ((PlaybackService.LocalBinder) service)
                    .getService();
            view.onServiceBound(PlaybackPresenter.this.service);
            view.showTrack(PlaybackPresenter.this.service.getCurrentTrack());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PlaybackPresenter.this.service = null;
            view.onServiceUnbound();
        }
    };

    public void bind() {
        context.bindService(new Intent(context, PlaybackService.class),
                connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public void unbind() {
        // bound makes a repeated unbind or destroy a no-op.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

}
