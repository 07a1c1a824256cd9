// Stand-in for ExoMedia's obfuscated error listener (com.devbrackets.android.exomedia.a.c).
package com.devbrackets.android.exomedia.a;

public interface c {
    /** Returns true when the error was handled (the player then does not report completion). */
    boolean a(Exception e);
}
