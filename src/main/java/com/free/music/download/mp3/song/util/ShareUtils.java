/*
 * Builds implicit intents for sharing text, viewing a URL, opening the store page of a package and
 * composing a feedback mail. All of them go through start, which adds the new-task flag when the
 * caller is not an Activity.
 */
package com.free.music.download.mp3.song.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.free.music.download.mp3.song.R;

public class ShareUtils {
    /**
     * Offers the text (a track's share link) to the apps that take plain text.
     */
    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the system list every matching app each time, even if the user has
        // picked a default one.
        start(context, Intent.createChooser(send, "Share"));
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openAppMarket(Context context, String packageName) {
        // The market scheme is handled by store apps; the package name goes into the id query
        // parameter as given.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * A mail to fill in, its subject naming the app and its version.
     */
    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto URI limits the choice to mail apps and sets no
        // recipient. The version code reads 0 when the package is not found.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback, version "
                        + DeviceInfo.getVersionCode(context));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
