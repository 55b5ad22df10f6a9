/*
 * Tests the push-message service, building a fresh instance under Robolectric each time it is
 * needed. The first test follows one data message from the posted notification, through the tap
 * that opens the splash screen, to the message dialog on the video camera screen. It then checks
 * that a second camera screen does not show that dialog again. The second test checks that a new
 * push id is kept in preferences and is sent to the fake server only on a start where a user
 * already exists. Counting, waiting and screen-starting come from ApiTestBase and its parent.
 */
package com.ixtera.chromavid.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.ui.activity.SplashActivity;
import com.ixtera.chromavid.ui.activity.VideoCameraActivity;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Push messages and push ids. */
public class FirebaseMessagingServiceTest extends ApiTestBase {

    /**
     * Each call creates a new service; the tests use it only to call its callbacks directly.
     */
    private FirebaseMessagingService service() {
        return Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    /** The shown dialogs that carry a pushed message. */
    private static List<Dialog> messageDialogs() {
        // ShadowDialog lists every dialog shown during the test, including ones since dismissed,
        // so keeping only those with dialog_text leaves out other dialogs and lets the count
        // reveal a repeat.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dialog_text) != null).collect(Collectors.toList());
    }

    @Test
    public void messageNotifiesAndTheCameraShowsItOnce() throws Exception {
        Pref.setValue("PREF_QUICK_TUTORIAL_TERMS_", true); // past the first run
        grantPermissions();
        // A data-only message: the title and body arrive as data fields, not as a notification
        // payload.
        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "News").addData("body", "New backgrounds").build());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification must be on the "Message" channel, and that channel must exist in the
        // manager, so the service has to create it as well.
        assertEquals("Message", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("Message"));
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New backgrounds", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent acts as the user's tap; the body travels on to the splash as
        // the "Notification Context" extra.
        notification.contentIntent.send(); // the tap
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("New backgrounds", tap.getStringExtra("Notification Context"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Ending the splash video through its completion listener, then advancing the looper 200
        // ms, lets the splash go on to the next screen.
        shadowOf((VideoView) splash.findViewById(R.id.vv_splash)).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        startNext(VideoCameraActivity.class);
        assertEquals(1, messageDialogs().size());
        Dialog shown = messageDialogs().get(0);
        assertTrue(shown.isShowing());
        assertEquals("New backgrounds", ((TextView) shown.findViewById(R.id.dialog_text)).getText().toString());
        shown.findViewById(R.id.ok_submit).performClick();
        assertFalse(shown.isShowing());

        // A second camera screen adds no dialog, so the count stays at 1 and the message is shown
        // only once.
        Robolectric.buildActivity(VideoCameraActivity.class).setup();
        assertEquals(1, messageDialogs().size());
    }

    @Test
    public void newTokenIsSyncedOnTheNextStartWithAUser() {
        service().onNewToken("token-1");
        assertEquals("token-1", Pref.getValue("PREF_REFRESH_PUSH_ID", ""));

        // The baseline count; the first start creates the user but must not send UpdateDeviceID.
        int syncs = calls("UpdateDeviceID");
        Robolectric.buildActivity(SplashActivity.class).setup(); // first start: the user is made
        idleUntil(() -> Pref.getValue("PREF_USER_ID", 0) != 0);
        assertEquals(syncs, calls("UpdateDeviceID"));

        // On the second start a user exists, so the stored token is synced, copied to
        // PREF_CURRENT_PUSH_ID and saved as that user's pushId on the server.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> "token-1".equals(Pref.getValue("PREF_CURRENT_PUSH_ID", "")));
        assertEquals("token-1", server.users.get(Pref.getValue("PREF_USER_ID", 0)).pushId);
    }
}
