/*
 * Runs a one-time cleanup guarded by a flag in the "control_verson" preferences: the first call
 * sets the flag, then deletes each file directly in the StoragePaths storage directory. The flag
 * is written before deleting, so later calls do nothing even if deletion failed.
 */
package com.pelnorel.feed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class CacheCleaner {

	public static void clearOldCache(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("control_verson", Context.MODE_PRIVATE);
		boolean isUpdatedToAndroid10 = preferences.getBoolean("isUpdatedToAndroid10", false);

		if (!isUpdatedToAndroid10) {
			preferences.edit().putBoolean("isUpdatedToAndroid10", true).apply();

			try {
				File cacheDirSdCard = new File(StoragePaths.getStorageDir(context));

				if (cacheDirSdCard.exists()) {
					File[] savedFiles = cacheDirSdCard.listFiles();

					for (File file : savedFiles) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
