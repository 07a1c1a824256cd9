/*
 * A template for screens: a subclass supplies only a layout id and overrides whichever hooks it
 * needs, and each hook does nothing by default.
 */
package com.free.music.download.mp3.song;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout, then runs the hooks in order: intent extras, toolbar, seek bar, presenter.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any hook runs so that each hook can find its views;
        // readIntentExtras gets the saved state, which is null on a fresh start.
        setContentView(getLayoutId());
        readIntentExtras(savedInstanceState);
        setupToolbar();
        setupSeekBar();
        connectPresenter();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void readIntentExtras(Bundle savedInstanceState) {
    }

    protected void setupToolbar() {
    }

    protected void setupSeekBar() {
    }

    protected void connectPresenter() {
    }
}
