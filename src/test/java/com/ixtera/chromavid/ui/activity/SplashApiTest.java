/*
 * Runs the splash screen against the test backend held in server (from ApiTestBase) and checks the
 * user calls it makes. The first test walks three launches in order: a fresh install creates a
 * temp user with the current push id, a changed refresh id is then sent with UpdateDeviceID, and a
 * launch with matching ids sends nothing. The second test covers an offline launch and a refused
 * sync, and checks that the stored ids stay as they were. Each launch uses the launcher intent,
 * and results are awaited with idleUntil or settle.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The splash screen's user calls: a temp user on a new install, the push id sync later. */
public class SplashApiTest extends ApiTestBase {

    @Test
    public void newInstallCreatesOneUserAndLaterLaunchesSyncAChangedPushId() {
        // Counts are taken relative to what the server already holds, so the asserts do not depend
        // on users from earlier tests.
        int users = server.users.size();
        Pref.setValue("PREF_CURRENT_PUSH_ID", "tok-1");
        launch();
        // The user id is stored once the create call answers; 0 means none yet.
        idleUntil(() -> Pref.getValue("PREF_USER_ID", 0) != 0);
        int id = Pref.getValue("PREF_USER_ID", 0);
        assertEquals(users + 1, server.users.size());
        assertEquals("tok-1", server.users.get(id).pushId);
        // Create sends "android" in lower case, while the sync below sends "ANDROID".
        assertEquals("android", server.users.get(id).fields.get("DeviceType"));

        // A refresh id that differs from the current one is what the next launch syncs.
        Pref.setValue("PREF_REFRESH_PUSH_ID", "tok-2");
        launch();
        // The current id is replaced by the refresh id only after the sync succeeds.
        idleUntil(() -> "tok-2".equals(Pref.getValue("PREF_CURRENT_PUSH_ID", "")));
        Map<String, String> sync = last("UpdateDeviceID");
        assertEquals(String.valueOf(id), sync.get("UserID"));
        // OldDeviceID is the id the server held before, "tok-1".
        assertEquals("tok-1", sync.get("OldDeviceID"));
        assertEquals("ANDROID", sync.get("DeviceType"));
        assertEquals("tok-2", server.users.get(id).pushId);

        int syncs = calls("UpdateDeviceID");
        launch(); // same ids: nothing to send
        settle();
        assertEquals(syncs, calls("UpdateDeviceID"));
        assertEquals(users + 1, server.users.size());
        assertEquals(id, Pref.getValue("PREF_USER_ID", 0));
    }

    @Test
    public void offlineOrRefusedCallsLeaveTheIdsForTheNextLaunch() {
        int creates = calls("createTempUser");
        online(false);
        launch();
        settle();
        assertEquals(creates, calls("createTempUser"));
        // No user id is stored, so a later launch still starts from a fresh install.
        assertEquals(0, Pref.getValue("PREF_USER_ID", 0));

        online(true);
        Pref.setValue("PREF_USER_ID", 999); // unknown to the server
        Pref.setValue("PREF_CURRENT_PUSH_ID", "old");
        Pref.setValue("PREF_REFRESH_PUSH_ID", "new");
        int syncs = calls("UpdateDeviceID");
        launch();
        // Waits until the sync has been attempted; settle then lets the refused answer be handled.
        idleUntil(() -> calls("UpdateDeviceID") == syncs + 1);
        settle();
        // The refused sync keeps "old" as the current id, so the ids still differ on the next
        // launch.
        assertEquals("old", Pref.getValue("PREF_CURRENT_PUSH_ID", ""));
        // A refused sync does not fall back to creating a new user.
        assertEquals(creates, calls("createTempUser"));
    }

    private static void launch() {
        // MAIN with the LAUNCHER category, as a launch from the home screen.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }
}
