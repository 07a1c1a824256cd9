/*
 * Declares one method through which an object is given a target of type T.
 */
package com.free.music.download.mp3.song.player;

interface Attachable<T> {
    void attach(T target);
}
