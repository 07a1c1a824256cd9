// Stand-in for ExoMedia's obfuscated prepared listener (com.devbrackets.android.exomedia.a.d).
package com.devbrackets.android.exomedia.a;

public interface d {
    /** The media is prepared and ready to start. */
    void b();
}
