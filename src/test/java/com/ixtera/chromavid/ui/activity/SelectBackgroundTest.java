/*
 * Covers the background picker: the default tab's grid, the phone tab fed by Gallery, and the
 * premium tab's purchase path. A tap on an image starts the preview for result with
 * SELECTED_IMAGE_CODE. asked reads that start, preview builds the preview and waits for its image,
 * and answer hands its result back to the picker. On confirm, the picker and the camera that
 * opened it finish. A new CameraActivity then starts with the chosen FilePath and the old camera
 * id.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.picture;
import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.ui.fragment.DefaultImagesFragment;
import com.ixtera.chromavid.ui.fragment.PhoneImagesFragment;
import com.ixtera.chromavid.ui.fragment.PremiumImagesFragment;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Choosing a background: a tab's image, its preview, and back to the camera. */
public class SelectBackgroundTest extends ApiTestBase {

    /** The phone's gallery as MediaStore answers it: the image files' paths. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one DATA column and one row per path, whatever projection
            // or selection is asked. An empty array gives an empty cursor.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) rows.addRow(new Object[]{path});
            return rows;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void pastTheTutorials() {
        // Both flags true, so the first-run overlays of the camera and the picker stay hidden.
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_DEFAULT_IMAGE", true);
        AppConst.IS_VIDEO_RECORDING_MODE = 1;
    }

    /** What the tap started for result: the preview, with the chosen background. */
    private IntentForResult asked(SelectImageActivity select) {
        shadowOf(app).getNextStartedActivity(); // the same start, as the application saw it
        IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        // A start with any other request code, or to any other screen, fails here.
        assertEquals(SelectImageActivity.SELECTED_IMAGE_CODE, asked.requestCode);
        assertEquals(SelectedBackgroundPreviewActivity.class.getName(), asked.intent.getComponent().getClassName());
        return asked;
    }

    private SelectedBackgroundPreviewActivity preview(IntentForResult asked) {
        SelectedBackgroundPreviewActivity preview =
                Robolectric.buildActivity(SelectedBackgroundPreviewActivity.class, asked.intent).setup().get();
        ImageView shown = preview.findViewById(R.id.ivPreview);
        // The preview shows its image only after setup, so later taps wait until a drawable is
        // present.
        idleUntil(() -> shown.getDrawable() != null);
        return preview;
    }

    /**
     * Passes the preview's result code and data to the picker as onActivityResult would. The
     * preview must already have finished.
     */
    private static void answer(SelectImageActivity select, IntentForResult asked, Activity preview) {
        assertTrue(preview.isFinishing());
        shadowOf(select).receiveResult(asked.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void defaultBackgroundConfirmedRestartsTheCameraWithIt() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, R.drawable.image1)).putExtra(AppConst.CAM_ID, 1)).setup().get();
        idle(700);
        camera.findViewById(R.id.iv_Select_Image).performClick();
        SelectImageActivity select = startNext(SelectImageActivity.class);
        RecyclerView grid = fragment(select, DefaultImagesFragment.class).getView().findViewById(R.id.gvDefault);
        // The default tab lists ten built-in images, and the one at position 2 carries drawable
        // image3.
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivPhoto).performClick();
        IntentForResult asked = asked(select);
        FilePath chosen = (FilePath) asked.intent.getSerializableExtra(AppConst.PATH_MODEL);
        assertEquals(2, chosen.pathType);
        assertEquals(R.drawable.image3, chosen.res_path);

        SelectedBackgroundPreviewActivity preview = preview(asked);
        preview.findViewById(R.id.btnCancel).performClick();
        answer(select, asked, preview);
        assertFalse(select.isFinishing());
        // Cancel returns to the picker without finishing it or starting anything.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh preview is built from the same intent, since the first one has finished.
        preview = preview(asked);
        preview.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        answer(select, asked, preview);
        assertTrue(select.isFinishing());
        assertTrue(camera.isFinishing());
        CameraActivity restarted = startNext(CameraActivity.class);
        FilePath used = (FilePath) restarted.getIntent().getSerializableExtra(AppConst.PATH_MODEL);
        assertEquals(2, used.pathType);
        assertEquals(R.drawable.image3, used.res_path);
        // The restarted camera keeps camera id 1 from the original start.
        assertEquals(1, restarted.getIntent().getIntExtra(AppConst.CAM_ID, -1));
    }

    @Test
    public void phoneImagesAreListedAndATapPreviewsTheFile() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        Gallery.paths = new String[]{picture(new File(dcim, "a.jpg"), 40, 30).getPath(),
                picture(new File(dcim, "b.jpg"), 40, 30).getPath()};
        // Registers Gallery under the MediaStore authority, so the picker's query returns the two
        // 40 x 30 DCIM files.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ((TabLayout) select.findViewById(R.id.tabs)).getTabAt(3).select();
        // The phone tab hosts one child fragment whose view is the grid itself.
        Fragment selector = fragment(select, PhoneImagesFragment.class).getChildFragmentManager().getFragments().get(0);
        RecyclerView grid = (RecyclerView) selector.getView();
        // Waits until both gallery rows are bound.
        idleUntil(() -> grid.getChildCount() == 2);

        grid.getChildAt(1).performClick();
        IntentForResult asked = asked(select);
        FilePath chosen = (FilePath) asked.intent.getSerializableExtra(AppConst.PATH_MODEL);
        // Phone images use pathType 1 with storage_path, unlike the defaults' 2 with res_path.
        assertEquals(1, chosen.pathType);
        assertEquals(Gallery.paths[1], chosen.storage_path);
        preview(asked);
    }

    @Test
    public void recreatedScreenKeepsOneSelectorAndItsPremiumTabBuysAndRefreshes() throws Exception {
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        controller.recreate(); // turned
        SelectImageActivity select = controller.get();
        // After recreation the phone tab still holds exactly one child fragment.
        assertEquals(1, fragment(select, PhoneImagesFragment.class).getChildFragmentManager().getFragments().size());

        ((TabLayout) select.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView bundles = fragment(select, PremiumImagesFragment.class).getView().findViewById(R.id.gvDefault);
        // The premium list arrives after the tab opens, so the test waits for its first row.
        idleUntil(() -> bundles.getChildCount() > 0);
        bundles.getChildAt(0).findViewById(R.id.txtByBundle).performClick();
        assertEquals(app.getString(R.string.fail_payment), ShadowToast.getTextOfLatestToast()); // no billing here

        // Creates a temporary user through the API synchronously and stores the returned ID as
        // PREF_USER_ID before the purchase call.
        Pref.setValue("PREF_USER_ID", RetroClient.getServicesAPI().createTempUser("", "", "", "", "", "android")
                .execute().body().getResponse().getID());
        // Count taken first, so the wait below needs a new request rather than the one made when
        // the tab opened.
        int lists = calls("getBundleList");
        select.PurchaseBundleCall("5", "GPA.7777-8888"); // paid: the shown list is fetched again
        idleUntil(() -> calls("getBundleList") > lists);
    }
}
