/*
 * Static Jamendo API client credentials, held in mutable public fields.
 */
package com.free.music.download.mp3.song.api;

public class ApiKeys {
    public static String clientId = "YOUR_JAMENDO_CLIENT_ID";
    public static String clientSecret = "YOUR_JAMENDO_CLIENT_SECRET";
}
