// Stand-in for ExoMedia's obfuscated completion listener (com.devbrackets.android.exomedia.a.b).
package com.devbrackets.android.exomedia.a;

public interface b {
    /** Playback reached the end of the media. */
    void a();
}
