/*
 * Names the app's internal cache directory and the serialized feed file in it, plus a storage
 * directory on mounted external storage, or the internal files directory otherwise.
 */
package com.pelnorel.feed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getFeedFilePath(Context context) {
        return getCacheDir(context) + "/feed.serialize";
    }

    public static String getStorageDir(Context ctx) {
        String cacheDir;

        // When mounted, the two nested folders are created on every call, ignoring mkdir results.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iEsmalte";
            new File(cacheDir).mkdir();

            cacheDir += "/cache";
            new File(cacheDir).mkdir();
        } else {
            cacheDir = ctx.getFilesDir().getAbsolutePath();
        }

        return cacheDir;
    }

}
