/*
 * Tracks live activities and relays upgrade availability to whichever activity is in front. At
 * startup, onCreate records in a static flag whether the com.obtatec.appupgrade package is
 * installed, and other classes read it through isEnableUpgrade. An upgrade result from
 * setHaveUpgradeInfo and a foreground activity from registerVersionCallback can arrive in either
 * order. Whichever one completes the pair launches the upgrade dialog intent and clears the
 * pending flag. The activity list lets exit() finish every tracked activity.
 */
package com.obtatec.supergames;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class GnSuperGamesApp extends Application {
    private static final String TAG = "GnSuperGamesApp";

    /**
     * Static and false until onCreate runs; if getPackageManager returns null the flag stays
     * false.
     */
    private static boolean sUpgradeSupport = false;

    // 有没有更新版本, 用来启动显示new版本的提示框
    private boolean mHaveUpgradeInfo = false;

    // 更新回调函数
    private Activity mRunningActivity = null;

   /**
    * Kept in insertion order; add does no duplicate check, and remove drops only the first
    * matching entry.
    */
   private   List<Activity> mActivities = new LinkedList<Activity>();
    
    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }
    
    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }
    
    public boolean isActivityStackEmpty() {
        return mActivities.isEmpty();
    }
    
    
    public void exit() {
        try {
            for (Activity activity : mActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate() {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        super.onCreate();
        // 判断是否存在更新ROM
        PackageManager pkgManager = this.getPackageManager();
        if (null != pkgManager) {
            try {
                // Only whether the lookup succeeds matters; the returned info is discarded, and
                // NameNotFoundException means the package is absent.
                pkgManager.getApplicationInfo("com.obtatec.appupgrade", PackageManager.GET_ACTIVITIES);
                sUpgradeSupport = true;
            } catch (PackageManager.NameNotFoundException e) {
                sUpgradeSupport = false;
            }
        }

    }

    public void setHaveUpgradeInfo(boolean haveVersion) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        mHaveUpgradeInfo = haveVersion;
        Log.d(TAG, "setHaveVersion () haveVersion = " + haveVersion);
        // With no registered activity (between a pause and the next resume) the flag stays true,
        // so the next registerVersionCallback shows the dialog.
        if (mHaveUpgradeInfo && mRunningActivity != null) {
            this.startVersionActivity(mRunningActivity);
            // Cleared after launching so one result produces the dialog at most once.
            mHaveUpgradeInfo = false;
        }
    }

    public void registerVersionCallback(Activity activity) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        mRunningActivity = activity;
        Log.d(TAG, "registerVersionCallback () activity = " + activity.getClass().getName() + " mHaveUpgradeInfo = " + mHaveUpgradeInfo);
        // Covers a result that arrived while no activity was registered.
        if (mHaveUpgradeInfo) {
            this.startVersionActivity(activity);
            mHaveUpgradeInfo = false;
        }
    }

    public void unregisterVersionCallback(Activity activity) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        Log.d(TAG, "unregisterVersionCallback () activity = " + activity.getClass().getName());
        // Cleared unconditionally; the argument is used only for logging.
        mRunningActivity = null;
    }

    private void startVersionActivity(Activity activity) {
        LogUtils.logd(TAG, LogUtils.getThreadName());
        if (activity != null) {
            Intent intent = new Intent("com.obtatec.appupgrade.action.GN_APP_UPGRAGE_SHOW_DIALOG");
            // The "package" extra tells the receiving component which app the dialog concerns.
            intent.putExtra("package", getPackageName());
            activity.startActivity(intent);
        } else {
            Log.e(TAG, "startVersionActivity() activity is null");
        }
    }

    public static boolean isEnableUpgrade() {
        LogUtils.logd(TAG, LogUtils.getThreadName() + "sUpgradeSupport:" + sUpgradeSupport);
        return sUpgradeSupport;
    }

}
