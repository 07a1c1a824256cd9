/*
 * Declares a single teardown method, destroy, taking no arguments and returning nothing.
 */
package com.free.music.download.mp3.song.player;

interface Destroyable {
    void destroy();
}
