/*
 * Holds two global feature flags, both on by default, and a database directory under external
 * storage whose path ends in a slash.
 */
package com.ralvatra.battlemusic.bonebh.support;

import android.os.Environment;

public class AppConfig {
    public static boolean cacheEnabled=true;
    public static boolean historyEnabled=true;
    public static String getDatabaseDir(){
        return Environment.getExternalStorageDirectory()
        .getAbsolutePath()
        + "/mp3_music_download/db/";
    }
}
