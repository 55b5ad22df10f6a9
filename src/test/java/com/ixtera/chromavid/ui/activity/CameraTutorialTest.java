/*
 * Drives the four first-run overlays across the video camera, colour and image screens in one
 * pass. After each tap it checks which overlay board is visible and which of the four tutorial
 * preferences is set. openVideoCamera starts the camera with the same background each time and
 * lets posted work run. shown and assertFlags read view visibility and the stored booleans. The
 * steps must keep this order because each assertion depends on the flags left by the step before.
 * A final reopen checks that no board shows once all four flags are true.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first-run overlays on the camera screen (the video camera opens first). */
public class CameraTutorialTest extends AppTestBase {
    /**
     * Background passed on every camera start: pathType 2 with a drawable id. Its res_path is
     * compared again after the colour screen restarts the camera.
     */
    private static final FilePath BACKGROUND = new FilePath(2, R.drawable.image1);

    /**
     * Builds and fully sets up the camera with the background extra.
     */
    private VideoCameraActivity openVideoCamera() {
        Intent intent = new Intent(app, VideoCameraActivity.class).putExtra(AppConst.PATH_MODEL, BACKGROUND);
        VideoCameraActivity screen = Robolectric.buildActivity(VideoCameraActivity.class, intent).setup().get();
        // Idles the main looper 700 ms so work the screen posts there has run before any view is
        // read.
        idle(700);
        return screen;
    }

    /**
     * Returns VISIBLE, INVISIBLE or GONE. An id missing from the screen's layout makes
     * findViewById return null, and this then throws.
     */
    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Checks the four flags in order: intro, background colour, background image, camera ready.
     * Each reads as false when it was never stored.
     */
    private static void assertFlags(boolean intro, boolean colour, boolean image, boolean ready) {
        assertEquals(intro, Pref.getValue("PREF_QUICK_TUTORIAL", false));
        assertEquals(colour, Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", false));
        assertEquals(image, Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_IMAGE", false));
        assertEquals(ready, Pref.getValue("PREF_QUICK_TUTORIAL_CAMERA_READY", false));
    }

    @Test
    public void overlaysAdvanceInOrderAndEachSetsItsFlag() {
        VideoCameraActivity screen = openVideoCamera();
        assertEquals(View.VISIBLE, shown(screen, R.id.llQuickTutorialBoard));
        screen.findViewById(R.id.txtTutorialContinue).performClick();
        assertEquals(View.GONE, shown(screen, R.id.llQuickTutorialBoard));
        assertEquals(View.VISIBLE, shown(screen, R.id.llQuickTutorialBackgroundColorBoard));
        // Continuing past the intro only swaps boards. No flag is written until the colour icon is
        // tapped below.
        assertFlags(false, false, false, false);
        screen.findViewById(R.id.ivTutorialBackgroudColor).performClick();
        assertEquals(View.GONE, shown(screen, R.id.llQuickTutorialBackgroundColorBoard));
        // The colour tap hides its board and records the intro as done.
        assertFlags(true, false, false, false);

        // the colour screen has its own overlay; a tile brings the video camera back
        ColorSelectionActivity colors = startNext(ColorSelectionActivity.class);
        // The colour screen shows its own intro board because its colour flag is still false.
        assertEquals(View.VISIBLE, shown(colors, R.id.llQuickTutorialBoard));
        colors.findViewById(R.id.txtTutorialContinue).performClick();
        assertEquals(View.GONE, shown(colors, R.id.llQuickTutorialBoard));
        // Dismissing that board is what sets the colour flag.
        assertFlags(true, true, false, false);
        colors.findViewById(R.id.rlRed).performClick();
        // Choosing a tile finishes the waiting camera instead of returning to it. A new camera is
        // started, and it must carry the same background.
        assertTrue(screen.isFinishing());
        screen = startNext(VideoCameraActivity.class);
        assertEquals(BACKGROUND.res_path, ((FilePath) screen.getIntent().getSerializableExtra(AppConst.PATH_MODEL)).res_path);
        idle(700);

        // With intro and colour done, the intro board stays hidden and the image board is shown
        // instead.
        assertEquals(View.GONE, shown(screen, R.id.llQuickTutorialBoard));
        assertEquals(View.VISIBLE, shown(screen, R.id.llQuickTutorialBackgroundImageBoard));
        screen.findViewById(R.id.iv_Select_Image_tutorial).performClick();
        assertEquals(View.GONE, shown(screen, R.id.llQuickTutorialBackgroundImageBoard));
        assertFlags(true, true, true, false);
        // The image tap opens SelectImageActivity. It is read from the application's queue of
        // started activities, not built.
        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // back on the camera with a background: camera-ready, then the capture button itself
        screen = openVideoCamera();
        assertEquals(View.VISIBLE, shown(screen, R.id.llQuickTutorialBoard));
        assertEquals(app.getString(R.string.camera_ready_message),
                ((TextView) screen.findViewById(R.id.txtGlobleText)).getText().toString());
        screen.findViewById(R.id.txtTutorialContinue).performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.llQuickCameraReadyTutorialBoard));
        // The arrow pointing at the capture button has an animation attached while its board is
        // up.
        assertNotNull(screen.findViewById(R.id.imgCameraArrowPress).getAnimation());
        screen.findViewById(R.id.iv_capture_tutorial).performClick();
        assertEquals(View.GONE, shown(screen, R.id.llQuickCameraReadyTutorialBoard));
        assertFlags(true, true, true, true);
        assertTrue(screen.isPlay); // the countdown has begun

        // With all four flags true, a new camera must keep every board hidden.
        screen = openVideoCamera();
        for (int board : new int[]{R.id.llQuickTutorialBoard, R.id.llQuickTutorialBackgroundColorBoard,
                R.id.llQuickTutorialBackgroundImageBoard, R.id.llQuickCameraReadyTutorialBoard}) {
            assertEquals(View.GONE, shown(screen, board));
        }
    }
}
