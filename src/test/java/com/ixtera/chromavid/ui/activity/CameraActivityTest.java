package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraActivityTest extends AppTestBase {
    private CameraActivity screen;

    @Before
    public void pastTheTutorialWithAFlash() {
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The photo camera over the first default background, its camera open (700 ms after resume). */
    private void open(int camId) {
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, R.drawable.image1)).putExtra(AppConst.CAM_ID, camId);
        screen = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle(700);
    }

    private Camera camera() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mCameraInstance");
    }

    private void flash(int option) {
        screen.findViewById(R.id.iv_flash).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        screen.findViewById(option).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        idle(500);
    }

    @Test
    public void flashZoomAndSwitchReachTheCamera() {
        Camera.Parameters back = Camera.open(0).getParameters(); // the devices' settings
        back.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        back.set("zoom-supported", "true");
        back.set("max-zoom", 30);
        Camera.open(1).getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        open(0);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());
        SeekBar zoom = screen.findViewById(R.id.sb_zoom);
        assertEquals(30, zoom.getMax());
        zoom.setProgress(7);
        assertEquals(7, camera().getParameters().getZoom());

        flash(R.id.tv_flash_on);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        flash(R.id.tv_flash_off);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        flash(R.id.tv_flash_auto);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());

        screen.findViewById(R.id.iv_switch_cam).performClick();
        assertTrue(screen.isFinishing());
        screen = startNext(CameraActivity.class);
        idle(700);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // the front camera's flash is left alone
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void captureTakesAPictureTurnedForPortrait() throws InterruptedException {
        open(0);
        Camera camera = camera();
        screen.findViewById(R.id.iv_capture).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(90, shadowOf(camera.getParameters()).getRotation());
        // the picture went on to the filter and the save
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Processing...", shadowOf(progress).getMessage().toString());
        releaseSave();
    }

    @Test
    public void cameraWithNoFittingPreviewSizeSaysSoAndCloses() {
        shadowOf(Camera.open(0).getParameters()).initSupportedPreviewSizes();
        shadowOf(Camera.open(0).getParameters()).addSupportedPreviewSize(100, 1000); // no picture size of that shape
        open(0);
        assertEquals("Sorry, your device does not support this app\u2019s resolution", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** GL never draws here, so GPUImage's save waits for a frame: wake it, so AsyncTask's queue moves on. */
    private void releaseSave() throws InterruptedException {
        Object filter = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mGPUImage"), "filter");
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            synchronized (filter) {
                filter.notifyAll();
            }
        }
        assertEquals(0, done.getCount());
    }
}
