/*
 * Builds the list view once in initView and loads no data of its own, since initData is empty. The
 * event subscription is sticky and runs on the main thread, so the redraw always touches views on
 * the UI thread.
 */
package com.free.music.download.mp3.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The downloads page: DownloadManager's list through TaskAdapter, redrawn on every RefreshEvent
 * (DownloadManager posts a DownloadBean on each change).
 */
public class DownloadFragment extends BaseFragment {
    private TaskAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        RecyclerView rv = root.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TaskAdapter(activity, null);
        rv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RefreshEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
