/*
 * Writes info-level messages to the Android log under the tag "CHANNEL_LOG".
 */
package com.obsalia.channel.util;

import android.util.Log;

public class ChannelLog {

    public static void info(String msg) {
        Log.i("CHANNEL_LOG", msg);
    }
}
