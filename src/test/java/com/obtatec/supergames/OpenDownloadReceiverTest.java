/*
 * Checks that a download-notification click broadcast makes the app open the system downloads list
 * as a new task, and that a download-complete intent sent straight to the receiver starts nothing.
 */
package com.obtatec.supergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenDownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationTapOpensTheDownloadsListAndOtherActionsDoNothing() {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, list.getAction());
        // assertEquals on the whole flag set means NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, list.getFlags());

        // onReceive is called directly, so this checks the receiver's own test of the action,
        // which works even when the intent filter would also let the intent through.
        new OpenDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
