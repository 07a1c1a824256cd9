/*
 * Declares no members of its own and carries only what RefreshEvent provides.
 */
package com.free.music.download.mp3.song.model;

import com.free.music.download.mp3.song.RefreshEvent;

public class DownloadBean extends RefreshEvent {
}
