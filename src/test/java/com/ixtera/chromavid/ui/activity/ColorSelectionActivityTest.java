/*
 * Checks that the colour screen, opened from the photo camera, marks the current key colour. It
 * then checks that choosing another tile stores that tile's view id as the filter code. Finally it
 * checks that CameraActivity restarts with the same background and camera id. Both tutorial flags
 * are set first, so no overlay covers the taps. assertChecked expects exactly the chosen check
 * mark to be visible.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.gpu.GPUImageFilterTools;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ColorSelectionActivityTest extends AppTestBase {

    /**
     * Walks all four check marks: only the one matching checked may be VISIBLE. An id outside the
     * list therefore expects all four to be GONE.
     */
    private static void assertChecked(ColorSelectionActivity colors, int checked) {
        for (int id : new int[]{R.id.iv_red_check, R.id.iv_green_check, R.id.iv_blue_check, R.id.iv_yellow_check}) {
            assertEquals(id == checked ? View.VISIBLE : View.GONE, colors.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tileSetsTheKeyColourAndRestartsThePhotoCameraAsItWas() {
        // These flags keep the first-run overlays of the camera and of the colour screen hidden.
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", true);
        // The filter code is a tile's view id. Starting from rlGreen means the screen should open
        // with the green check showing.
        GPUImageFilterTools.setFilterCode(R.id.rlGreen); // as the app starts
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, R.drawable.image3)).putExtra(AppConst.CAM_ID, 1);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle(700);

        camera.findViewById(R.id.ivColor).performClick();
        ColorSelectionActivity colors = startNext(ColorSelectionActivity.class);
        // The colour screen's intro board stays hidden because the colour flag is already set.
        assertEquals(View.GONE, colors.findViewById(R.id.llQuickTutorialBoard).getVisibility());
        assertChecked(colors, R.id.iv_green_check);

        colors.findViewById(R.id.rlBlue).performClick();
        // The tap stores rlBlue's id as the new filter code and moves the check mark to blue.
        assertEquals(R.id.rlBlue, GPUImageFilterTools.getFilterCode());
        assertChecked(colors, R.id.iv_blue_check);
        // Both screens finish. The new camera is read from the application's queue rather than
        // built.
        assertTrue(colors.isFinishing());
        assertTrue(camera.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        FilePath background = (FilePath) next.getSerializableExtra(AppConst.PATH_MODEL);
        assertEquals(2, background.pathType);
        assertEquals(R.drawable.image3, background.res_path);
        // Default of -1 makes a missing extra fail instead of passing as 1.
        assertEquals(1, next.getIntExtra(AppConst.CAM_ID, -1));
    }
}
