package com.ixtera.chromavid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.ixtera.chromavid.database.Device;
import com.ixtera.chromavid.database.MyDatabase;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.ui.activity.SplashActivity;
import com.ixtera.chromavid.ui.activity.WebActivity;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** The launch record the app sends each time it comes to the foreground, queued while offline. */
public class ChromaVidAppTest extends ApiTestBase {

    /** Offline: the splash and the screen it leads to, turned once, make one launch; it is queued. */
    private ActivityController<WebActivity> launchOffline() {
        online(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<WebActivity> next = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("title", app.getString(R.string.title_terms))).setup();
        // The web screen starts before the splash stops, so the app stays in the foreground
        // between the two.
        splash.pause().stop().destroy();
        // Stands in for turning the device; the tests expect it to add no launch of its own, hence
        // one queued row.
        next.recreate();
        // Stopping the last started screen sends the app to the background.
        next.pause().stop();
        return next;
    }

    @Test
    public void launchQueuedOfflineTravelsWithTheNextOnlineLaunch() {
        ActivityController<WebActivity> screen = launchOffline();
        MyDatabase db = new MyDatabase(app);
        List<Device> queued = db.getDeviceData();
        assertEquals(1, queued.size());
        // No user id is stored yet, so the queued launch carries 0.
        assertEquals(0, queued.get(0).getUserID());
        assertEquals("ANDROID", queued.get(0).getOS());

        int before = server.launches.size();
        // Storing a user id lets the online launch be told apart from the queued one.
        Pref.setValue("PREF_USER_ID", 5);
        online(true);
        screen.restart();
        idleUntil(() -> db.getDeviceData().isEmpty());

        // With before at 3, entry 3 is the current launch and entry 4 the queued one: the current
        // launch is sent first.
        assertEquals(before + 2, server.launches.size());
        Map<String, String> current = server.launches.get(before), earlier = server.launches.get(before + 1);
        assertEquals("5", current.get("UserID"));
        assertEquals("ANDROID", current.get("OS"));
        assertEquals(Build.MANUFACTURER, current.get("DeviceName"));
        assertEquals("0", earlier.get("UserID"));
        // The queued launch keeps the time recorded while offline.
        assertEquals(queued.get(0).getMilliSeconds(), earlier.get("MilliSeconds"));
    }

    @Test
    public void refusedReplyKeepsTheQueuedLaunch() {
        ActivityController<WebActivity> screen = launchOffline();
        String queuedTime = new MyDatabase(app).getDeviceData().get(0).getMilliSeconds();

        AppConst.BASE_URL = server.baseUrl() + "files/"; // the backend answers 404 there
        // RetroClient reads BASE_URL only when it is initialised, so it must be built again.
        RetroClient.initRetroClient();
        online(true);
        screen.restart();
        // Waits until the failure is logged under the app's log tag.
        idleUntil(() -> ShadowLog.getLogsForTag("ChromaVid").stream().anyMatch(l -> l.msg.equals("Response Failed")));

        // The refused reply leaves the queued row in place, with its time unchanged.
        assertTrue(new MyDatabase(app).getDeviceData().stream().anyMatch(d -> d.getMilliSeconds().equals(queuedTime)));
    }
}
