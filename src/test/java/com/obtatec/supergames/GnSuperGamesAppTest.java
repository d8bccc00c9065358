/*
 * Checks how the application links WebViewActivity to a separate upgrade package: upgrade support
 * turns on only after that package is installed and onCreate runs again, only the first activity
 * started sends the version-check service intent, and a true check result leads to exactly one
 * dialog intent, delivered when an activity is resumed. The helpers install the package, start an
 * activity with a "url" extra, broadcast a result and then idle the main looper, and search the
 * started activities for the dialog action.
 */
package com.obtatec.supergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GnSuperGamesAppTest {
    /**
     * Package name that installUpgradeApp registers and that the version-check service intent must
     * be addressed to.
     */
    private static final String UPGRADE_APP = "com.obtatec.appupgrade";
    /**
     * nextDialog counts a started activity as a shown dialog only if its action equals this string
     * exactly.
     */
    private static final String SHOW_DIALOG = "com.obtatec.appupgrade.action.GN_APP_UPGRAGE_SHOW_DIALOG";

    /**
     * The cast throws ClassCastException if the test application is not a GnSuperGamesApp.
     */
    private final GnSuperGamesApp app = (GnSuperGamesApp) RuntimeEnvironment.getApplication();

    private void installUpgradeApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = UPGRADE_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = UPGRADE_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        // onCreate runs again after the install because upgradeSupportFollowsTheUpgradeApp shows
        // support stays false until the application sees the package.
        app.onCreate();
    }

    /**
     * setup runs the activity through create, start and resume, and each call builds a new
     * activity, so two calls give two live activities.
     */
    private ActivityController<WebViewActivity> start() {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://games.example.com/")).setup();
    }

    private void sendResult(boolean result) {
        app.sendBroadcast(new Intent("com.obtatec.appupgrade.action.GN_APP_UPGRADE_CHECK_VERSION_RESULT")
                .putExtra("result", result));
        // Registered receivers only run once the main looper is idled, so checks made before this
        // would not see the result's effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes started activities from the queue until it finds the dialog action, so skipped
     * intents are gone for later calls; returns null when the queue runs out.
     */
    private Intent nextDialog() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (SHOW_DIALOG.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void upgradeSupportFollowsTheUpgradeApp() {
        assertFalse(GnSuperGamesApp.isEnableUpgrade());
        installUpgradeApp();
        assertTrue(GnSuperGamesApp.isEnableUpgrade());
    }

    @Test
    public void firstActivityAloneStartsTheVersionCheck() {
        installUpgradeApp();
        start();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("android.intent.action.GN_APP_UPGRADE_CHECK_VERSION", check.getAction());
        assertEquals(UPGRADE_APP, check.getPackage());
        assertEquals(app.getPackageName(), check.getStringExtra("package"));
        // A second activity must not start another check, so the service queue stays empty.
        start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noVersionCheckOrDialogWithoutUpgradeSupport() {
        ActivityController<WebViewActivity> controller = start();
        assertNull(shadowOf(app).getNextStartedService());
        sendResult(true);
        controller.pause().resume();
        assertNull(nextDialog());
    }

    /**
     * false gives no dialog; true on the resumed activity gives one. A true result that arrives
     * while the activity is paused is held until resume and shown once there. Another pause and
     * resume shows nothing more.
     */
    @Test
    public void resultShowsTheDialogOnceOnTheResumedActivity() {
        installUpgradeApp();
        ActivityController<WebViewActivity> controller = start();
        sendResult(false);
        assertNull(nextDialog());
        sendResult(true);
        assertEquals(app.getPackageName(), nextDialog().getStringExtra("package"));

        controller.pause();
        sendResult(true);
        assertNull(nextDialog());
        controller.resume();
        assertEquals(app.getPackageName(), nextDialog().getStringExtra("package"));
        controller.pause().resume();
        assertNull(nextDialog());
    }
}
