/*
 * Base class that puts each subclass into the application's activity list and its upgrade flow.
 * Creation may start a version-check service and then adds the activity to the list. onResume
 * registers the activity as the target for the upgrade dialog and onPause clears it, so the dialog
 * is only shown on a resumed activity.
 */
package com.obtatec.supergames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class UpgradeActivity extends Activity {
    private static final String TAG = "UpgradeActivity";
    
    private GnSuperGamesApp mApplication;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        super.onCreate(savedInstanceState);
        mApplication = (GnSuperGamesApp) getApplication();
        // Only the first activity of the app triggers the version check
        if (mApplication.isActivityStackEmpty() && GnSuperGamesApp.isEnableUpgrade()) {
            Intent intent = new Intent("android.intent.action.GN_APP_UPGRADE_CHECK_VERSION");
            // Service intents must be explicit: address the upgrade app.
            intent.setPackage("com.obtatec.appupgrade");
            intent.putExtra("package", getApplicationContext().getPackageName());
            startService(intent);
        }
        // Added after the emptiness check so that the check sees the list before this activity;
        // reversing the order would mean the service is never started.
        mApplication.addActivity(this);
    }
    
    
    @Override
    protected void onDestroy() {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        super.onDestroy();
        mApplication.removeActivity(this);
    }
    
    @Override
    protected void onResume() {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        super.onResume();
        mApplication.registerVersionCallback(this);
    }

    @Override
    protected void onPause() {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        super.onPause();
        mApplication.unregisterVersionCallback(this);
    }
}
