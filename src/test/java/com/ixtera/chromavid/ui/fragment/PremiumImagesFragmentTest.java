/*
 * Drives the Premium tab (tab 1) of SelectImageActivity under Robolectric against BackendServer.
 * It checks which bundle rows and pictures are shown, what goes into the PREF_BUNDLE_RESPONSE
 * cache, and when an image is downloaded into app storage and handed to the preview activity. Each
 * test sets its Pref values before openTab(1). loadedList waits until the first row and its first
 * picture are laid out, so row and item assertions follow it. The last test points
 * AppConst.BASE_URL and RetroClient at its own server, built over a temporary folder that has the
 * data files but no image files.
 */
package com.ixtera.chromavid.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.ui.activity.SelectImageActivity;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/** The Premium tab of SelectImageActivity against the backend stand-in. */
public class PremiumImagesFragmentTest extends ApiTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A subscriber sees only the type-2 pictures, unlocked. The first tap downloads the file and
     * opens the preview; a second tap reuses the stored file.
     */
    @Test
    public void subscriberSeesTypeTwoImagesAndGetsTheDownloadedFileOnce() throws Exception {
        Pref.setValue("PREF_USER_ID", 7);
        Pref.setValue("PREF_IS_SUBSCRIBE", true); // the server knows no payment of user 7
        SelectImageActivity activity = openTab(1);
        RecyclerView list = loadedList(activity);

        // The request carries the user id from PREF_USER_ID as the string "7".
        assertEquals("7", last("getBundleList").get("UserID"));
        assertEquals(2, list.getAdapter().getItemCount()); // Party Frames has no type-2 image
        assertEquals(2, grid(list, 0).getAdapter().getItemCount());
        // With the subscription flag set, the row shows the purchase icon, hides the buy-bundle
        // text, and its pictures carry no lock.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgPurchase).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txtByBundle).getVisibility());
        assertEquals(View.GONE, item(list, 0, 0).findViewById(R.id.imgUnlock).getVisibility());
        // The cache holds all three bundles from the server, not only the two rows shown.
        BundleList cached = new Gson().fromJson(Pref.getValue("PREF_BUNDLE_RESPONSE", ""), BundleList.class);
        assertEquals(3, cached.getResponse().size());
        // The first cached bundle is expected to be marked purchased, although the server has no
        // payment for user 7.
        assertTrue(cached.getResponse().get(0).getHasPurchased());

        tap(list, 0, 1); // beach_palms: the server's third detail, the second shown
        File file = AppUtils.getFileFromStorage(activity, "files/beach_palms.png");
        // The download is asynchronous, so the test waits for the started activity. peek leaves
        // the intent in place for assertPreview.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertPreview(activity, 3, file);
        // The stored file must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/beach_palms.png").toPath()),
                Files.readAllBytes(file.toPath()));

        // The second tap waits until the tapped picture is laid out again.
        idleUntil(() -> shown(list, 0, 1));
        tap(list, 0, 1); // kept file: handed on at once, without a download
        assertPreview(activity, 3, file);
    }

    /**
     * The server holds a payment for this user but PREF_IS_SUBSCRIBE is not set, and the tab still
     * shows everything locked.
     */
    @Test
    public void localFlagLocksBundlesTheServerCountsAsPaid() throws Exception {
        // A fresh user is created with blank fields, so no earlier payment can apply to it.
        int user = RetroClient.getServicesAPI().createTempUser("", "", "", "", "", "android").execute()
                .body().getResponse().getID();
        RetroClient.getServicesAPI().ProcessPayment(AppUtils.getHeader(), String.valueOf(user), "5", "GPA.t5-paid",
                "", "ANDROID").execute();
        Pref.setValue("PREF_USER_ID", user);
        SelectImageActivity activity = openTab(1);
        RecyclerView list = loadedList(activity);

        // Locked rows swap the purchase icon for the buy-bundle text, and each picture shows the
        // lock icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgPurchase).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txtByBundle).getVisibility());
        assertEquals(View.VISIBLE, item(list, 0, 0).findViewById(R.id.imgUnlock).getVisibility());
        tap(list, 0, 0);
        // Tapping a locked picture neither starts the preview nor downloads its file.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(AppUtils.getFileFromStorage(activity, "files/beach_sunset.png").exists());
    }

    @Test
    public void offlineShowsTheCachedBundlesAndOnlyKeptFiles() {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        // The request count is taken before going offline, so later counts are relative to it.
        int calls = calls("getBundleList");
        online(false);
        View empty = fragment(openTab(1), PremiumImagesFragment.class).getView(); // nothing cached yet
        settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.gvDefault).getVisibility());
        // Offline with nothing cached, the tab sends no getBundleList request.
        assertEquals(calls, calls("getBundleList"));

        // An online visit fills the cache and stores beach_sunset, so the offline run has one kept
        // file.
        online(true);
        SelectImageActivity first = openTab(1);
        tap(loadedList(first), 0, 0);
        idleUntil(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        File kept = AppUtils.getFileFromStorage(first, "files/beach_sunset.png");
        assertPreview(first, 3, kept);

        online(false);
        SelectImageActivity offline = openTab(1);
        RecyclerView list = loadedList(offline);
        // The one extra request is the online visit. The offline visit loads from the cache alone.
        assertEquals(calls + 1, calls("getBundleList"));
        assertEquals(2, grid(list, 0).getAdapter().getItemCount()); // the cache keeps type 3 too
        tap(list, 0, 0);
        // A stored file opens the preview even offline.
        assertPreview(offline, 3, kept);
        idleUntil(() -> shown(list, 0, 1));
        // beach_palms was never downloaded, so offline it only gives the "No internet" toast.
        tap(list, 0, 1);
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivityForResult());
    }

    /**
     * The server answers the bundle list but has no image file, so the download fails.
     */
    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        File data = tmp.newFolder("data"); // the server's bundles without their image files
        for (String f : new String[]{"bundles.txt", "specials.txt"}) {
            Files.copy(new File("stubs/server/data", f).toPath(), new File(data, f).toPath());
        }
        BackendServer broken = BackendServer.start(0, tmp.getRoot());
        try {
            // BASE_URL is set before initRetroClient, so the rebuilt client uses the new server.
            AppConst.BASE_URL = broken.baseUrl();
            RetroClient.initRetroClient();
            Pref.setValue("PREF_IS_SUBSCRIBE", true);
            SelectImageActivity activity = openTab(1);
            tap(loadedList(activity), 0, 0);
            // The progress dialog is up while the download runs, and it must close after the
            // failure.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            idleUntil(() -> !progress.isShowing());
            assertFalse(AppUtils.getFileFromStorage(activity, "files/beach_sunset.png").exists());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            // The server is stopped even when an assertion fails.
            broken.stop();
        }
    }

    /** The bundle list once its first row and that row's first picture are laid out. */
    private static RecyclerView loadedList(SelectImageActivity activity) {
        // The list is read from the fragment's view, so the fragment must already be created by
        // openTab.
        RecyclerView list = fragment(activity, PremiumImagesFragment.class).getView().findViewById(R.id.gvDefault);
        idleUntil(() -> shown(list, 0, 0));
        return list;
    }
}
