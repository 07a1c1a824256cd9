package com.free.music.download.mp3.song;

/**
 * Event type received by {@link BaseFragment#onEvent(RefreshEvent)}.
 */

public class RefreshEvent {
}
