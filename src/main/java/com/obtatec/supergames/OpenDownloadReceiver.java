/*
 * Reacts to taps on DownloadManager notifications by opening the system downloads list; any other
 * action is only logged.
 */
package com.obtatec.supergames;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OpenDownloadReceiver extends BroadcastReceiver {

    private static String TAG="OpenDownloadReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log(TAG, "action : "+action);
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

            Intent startIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is needed because startActivity is called from a receiver Context, which is
            // not an Activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     
            context.startActivity(startIntent);
        }
    }

}
