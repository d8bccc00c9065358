/*
 * Receives an upgrade check result as the boolean extra "result", read as false when absent, and
 * passes it to the application object, which shows the dialog if an activity is in front.
 */
package com.obtatec.supergames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        boolean haveVersion = intent.getBooleanExtra("result", false);
        Log.d(TAG, "onReceive() haveVersion = " + haveVersion);
        // The result is ignored when the upgrade package was not found at startup.
        if (GnSuperGamesApp.isEnableUpgrade()) {
            GnSuperGamesApp app = (GnSuperGamesApp) context
                    .getApplicationContext();
            app.setHaveUpgradeInfo(haveVersion);
        }
    }

}
