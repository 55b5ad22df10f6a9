/*
 * Tests the photo camera screen against Robolectric's shadow cameras. launch builds the screen
 * over a drawable background for a chosen camera id, and open then waits the 700 ms after which
 * the screen opens its camera. camera() reaches through the screen's fields to that Camera, so the
 * checks read the parameters the screen actually set. The Sensor shadow replaces takePicture with
 * a fixed JPEG, so a capture runs on to the submission screen. The tests cover flash, zoom, camera
 * switching, saving with and without the gallery, a camera with no usable preview size, leaving
 * before the camera opens, and a failed write.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CameraActivityTest extends AppTestBase {
    /**
     * The screen under test, set by launch and replaced after a camera switch.
     */
    private CameraActivity screen;

    @Before
    public void pastTheTutorialWithAFlash() {
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        // With the flash feature reported, the screen offers its flash controls.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The photo camera over the first default background, its camera open (700 ms after resume). */
    /** Brings the screen up; its camera opens 700 ms later. */
    private ActivityController<CameraActivity> launch(int camId) {
        // FilePath type 2 with a drawable id gives a resource background.
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, R.drawable.image1)).putExtra(AppConst.CAM_ID, camId);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        screen = controller.get();
        return controller;
    }

    private void open(int camId) {
        launch(camId);
        idle(700);
    }

    private Camera camera() {
        // Null while the screen has not opened its camera.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mCameraInstance");
    }

    /**
     * One icon click opens the flash sheet and one option click closes it. The 500 ms wait lets
     * the chosen mode reach the camera.
     */
    private void flash(int option) {
        screen.findViewById(R.id.iv_flash).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        screen.findViewById(option).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        idle(500);
    }

    @Test
    public void flashZoomAndSwitchReachTheCamera() {
        // Parameters set on Camera.open(0) here are what the screen finds when it opens camera 0
        // itself.
        Camera.Parameters back = Camera.open(0).getParameters(); // the devices' settings
        back.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        back.set("zoom-supported", "true");
        back.set("max-zoom", 30);
        Camera.open(1).getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        open(0);
        // The back camera is set to auto flash even though the device was left off.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());
        SeekBar zoom = screen.findViewById(R.id.sb_zoom);
        assertEquals(30, zoom.getMax());
        // Zoom steps map one to one: progress 7 gives zoom 7, and the bar's maximum is max-zoom,
        // 30.
        zoom.setProgress(7);
        assertEquals(7, camera().getParameters().getZoom());

        flash(R.id.tv_flash_on);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        flash(R.id.tv_flash_off);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        flash(R.id.tv_flash_auto);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());

        // Switching finishes this screen and starts a new one for the other camera, which opens
        // 700 ms later.
        screen.findViewById(R.id.iv_switch_cam).performClick();
        assertTrue(screen.isFinishing());
        screen = startNext(CameraActivity.class);
        idle(700);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // the front camera's flash is left alone
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    /** The camera's sensor: each picture it takes is a green 120x80 JPEG. */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        /**
         * The Camera this shadow stands for, handed back to the JPEG callback.
         */
        @RealObject private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap shot = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.GREEN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Test
    @Config(shadows = Sensor.class)
    public void captureSavesThePictureAndTheResultScreenShowsIt() throws Exception {
        // Each round opens a fresh screen with the gallery setting applied.
        for (int save : new int[] {1, 0}) { // "Save to gallery" on, then off
            Pref.setValue("PREF_ISSAVE", save);
            open(0);
            Camera camera = camera();
            screen.findViewById(R.id.iv_capture).performClick();
            assertTrue(shadowOf(camera).hasRequestedAutoFocus());
            // The capture asks for autofocus first; reporting success is what takes the picture.
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            assertEquals(90, shadowOf(camera.getParameters()).getRotation()); // turned for portrait
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Processing...", shadowOf(progress).getMessage().toString());
            // Waits for the submission screen to be requested; the progress dialog must have
            // closed by then.
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertFalse(progress.isShowing());
            String name = shadowOf(app).peekNextStartedActivity().getStringExtra(AppConst.PATH);
            // With saving on, the file name is digits followed by .jpg; with saving off, it must
            // not match that pattern.
            assertEquals(save == 1, name.matches("\\d+\\.jpg"));
            // Both the saved file and the shown bitmap are 120x80, so the picture is not resized
            // on the way.
            Bitmap saved = BitmapFactory.decodeFile(new File(SubmissionActivityTest.pictures(), name).getPath());
            assertEquals(120, saved.getWidth());
            assertEquals(80, saved.getHeight());

            Bitmap shown = SubmissionActivityTest.shownAndSaved(startNext(SubmissionActivity.class));
            assertEquals(120, shown.getWidth());
            assertEquals(80, shown.getHeight());
        }
    }

    @Test
    public void cameraWithNoFittingPreviewSizeSaysSoAndCloses() {
        // Clears the preview sizes and leaves only 100x1000. No picture size shares that shape, so
        // the screen shows the toast and finishes.
        shadowOf(Camera.open(0).getParameters()).initSupportedPreviewSizes();
        shadowOf(Camera.open(0).getParameters()).addSupportedPreviewSize(100, 1000); // no picture size of that shape
        open(0);
        assertEquals("Sorry, your device does not support this app\u2019s resolution", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keyOrLeavingBeforeTheCameraOpensLeavesItClosedUntilResumed() {
        ActivityController<CameraActivity> controller = launch(0);
        // A volume-down press before the camera opens does not finish the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(screen.isFinishing());
        // Pausing inside the 700 ms leaves the camera unopened, and a later resume opens it.
        controller.pause();
        idle(700);
        assertNull(camera());
        controller.resume();
        idle(700);
        assertNotNull(camera());
    }

    @Test
    @Config(shadows = Sensor.class)
    public void failedPictureWriteLeavesTheScreenReadyForTheNextCapture() {
        open(0);
        File temp = new File(app.getFilesDir(), screen.temp_capture);
        assertTrue(new File(temp, "in-the-way").mkdirs()); // the picture cannot be written there
        // Releasing volume up takes a picture. Because the write fails, no next screen starts and
        // the screen stays open.
        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // With the blocking folder and temp_capture removed, the next capture is written and goes
        // on to the submission screen.
        assertTrue(new File(temp, "in-the-way").delete() && temp.delete());
        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SubmissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
