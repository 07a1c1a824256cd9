package com.free.music.download.mp3.song.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.free.music.download.mp3.song.R;

public class ShareUtils2 {
    public static void openAppMarket(Context context, String packageName) {
        ShareUtils.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * A mail to fill in, its subject naming the app and its version.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback, version "
                        + DeviceInfo.getVersionCode(context));
        ShareUtils.start(context, intent);
    }
}
