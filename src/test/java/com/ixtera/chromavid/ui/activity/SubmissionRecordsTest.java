/*
 * Checks the save and share records the result screen posts to the test backend. open always shows
 * the same clip path under Movies/chromavid; saves arrive in server.saves and shares in
 * server.shares, and counts taken before each action keep earlier records out of the asserts. A
 * save that cannot be sent stays in the MyDatabase photo list, counted by queued, and goes out
 * before the next save that succeeds. Each change of AppConst.BASE_URL is followed by
 * RetroClient.initRetroClient before the next open.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.database.MyDatabase;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The records the result screen sends: one per saved photo or video, one per share. */
public class SubmissionRecordsTest extends ApiTestBase {
    /**
     * No file is written at this path; the video's duration is supplied through the shadow
     * retriever instead.
     */
    private final String video = new File(Environment.getExternalStorageDirectory(), "Movies/chromavid/clip.mp4").getPath();

    @Test
    public void savedVideoIsRecorded() {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(new File(video))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        int before = server.saves.size();
        open();
        idleUntil(() -> server.saves.size() == before + 1);
        Map<String, String> save = server.saves.get(before);
        assertEquals("1", save.get("Type")); // video
        // 12500 ms is sent as "12", whole seconds with the fraction dropped.
        assertEquals("12", save.get("Duration")); // seconds
        assertEquals("true", save.get("IsSave"));
        assertEquals("ANDROID", save.get("DeviceType"));
    }

    @Test
    public void savesMadeOfflineAreSentWithTheNextOne() throws Exception {
        int before = server.saves.size();
        online(false);
        // With saving off, the queued record carries IsSave "false".
        Pref.setValue("PREF_ISSAVE", 0);
        open();
        settle();
        // One row is kept locally, and nothing has reached the server.
        assertEquals(1, queued());
        assertEquals(before, server.saves.size());

        online(true);
        // Port 0 takes a free port; once the server is stopped, sends there fail with a connection
        // error while the device still counts as online.
        BackendServer down = BackendServer.start(0);
        down.stop(); // a port nobody answers on
        AppConst.BASE_URL = down.baseUrl();
        RetroClient.initRetroClient();
        open();
        settle();
        assertEquals(1, queued()); // kept until a send succeeds

        AppConst.BASE_URL = server.baseUrl();
        RetroClient.initRetroClient();
        Pref.setValue("PREF_ISSAVE", 1);
        open();
        // Both records must arrive and the queue must empty; waiting on both keeps the asserts
        // from running before the queued save is sent.
        idleUntil(() -> server.saves.size() == before + 2 && queued() == 0);
        assertEquals("false", server.saves.get(before).get("IsSave")); // the queued one first
        assertEquals("true", server.saves.get(before + 1).get("IsSave"));
    }

    @Test
    public void chosenShareAppIsRecorded() {
        ResolveInfo facebook = new ResolveInfo(); // a share app the device offers
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.ShareActivity";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.nonLocalizedLabel = "Facebook";
        // Registered for ACTION_SEND of video/mp4, the type the clip is shared as.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), facebook);
        int before = server.shares.size();

        SubmissionActivity screen = open();
        chooseFirstShareApp(screen);
        idleUntil(() -> server.shares.size() == before + 1);
        Map<String, String> share = server.shares.get(before);
        assertEquals("1", share.get("ShareType"));
        // ShareID carries the app's label, not its package name.
        assertEquals("Facebook", share.get("ShareID"));
        assertEquals("com.facebook.ShareActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Offline, a second choice shows a toast, starts nothing and records nothing.
        online(false);
        chooseFirstShareApp(screen);
        settle();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(before + 1, server.shares.size());
    }

    private SubmissionActivity open() {
        return Robolectric.buildActivity(SubmissionActivity.class,
                new Intent(app, SubmissionActivity.class).putExtra(AppConst.PATH, video)).setup().get();
    }

    private static void chooseFirstShareApp(SubmissionActivity screen) {
        screen.findViewById(R.id.iv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView apps = sheet.findViewById(R.id.rv_share_intents);
        // The sheet fills after the click returns, so this waits until its first row is bound.
        idleUntil(() -> apps.findViewHolderForAdapterPosition(0) != null);
        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgIcon).performClick();
    }

    private int queued() {
        // Opens its own database handle and closes it after reading; each row is a save still
        // waiting to be sent.
        MyDatabase db = new MyDatabase(app);
        List<?> rows = db.getPhotoLists();
        db.close();
        return rows.size();
    }
}
