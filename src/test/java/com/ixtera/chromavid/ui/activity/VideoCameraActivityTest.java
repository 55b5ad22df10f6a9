/*
 * Drives the video camera screen through its timers by advancing the main looper. launch builds
 * the screen with a background image and camera id, open adds the 700 ms the camera takes to open,
 * and recordAfterCountdown taps capture and steps through the one-second 3-2-1-GO countdown. The
 * recorder and its camera are read by reflection from the activity's mRecordManager field on each
 * call, so every check sees the camera in use after a reopen. The tests cover the one-minute cap
 * without a subscription, stopping on leave, the hardware keys, and flash, zoom and camera
 * switching.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import cn.co.solnedex.android.ultimate.gpuimage.core_render.VideoRecorderRenderer;
import cn.co.solnedex.android.ultimate.gpuimage.manager.video_recorder.VideoRecordManager;

public class VideoCameraActivityTest extends AppTestBase {
    /**
     * Kept so the tests can drive pause, stop, restart and resume after setup.
     */
    private ActivityController<VideoCameraActivity> controller;
    private VideoCameraActivity screen;

    @Before
    public void pastTheTutorial() {
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
    }

    static void idle(long ms) {
        // Runs every task posted to the main looper that falls due within the given time;
        // SettingActivityTest uses this too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The video camera over a background, its camera open (700 ms after resume). */
    /** Brings the screen up; its camera opens 700 ms later. */
    private void launch(int camId, int background) {
        Intent intent = new Intent(app, VideoCameraActivity.class)
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, background)).putExtra(AppConst.CAM_ID, camId);
        controller = Robolectric.buildActivity(VideoCameraActivity.class, intent).setup();
        screen = controller.get();
    }

    private void open(int camId, int background) {
        launch(camId, background);
        idle(700);
    }

    private VideoRecordManager recorder() {
        // mRecordManager is private, so it is read by reflection.
        return ReflectionHelpers.getField(screen, "mRecordManager");
    }

    private Camera camera() {
        return recorder().mCamera;
    }

    private String countDown() {
        return ((TextView) screen.findViewById(R.id.txtCountDown)).getText().toString();
    }

    /** Taps capture and runs the 3-2-1-GO countdown; the recording has then begun. */
    private void recordAfterCountdown() {
        // The first tap sets isPlay at once, before the countdown shows.
        screen.findViewById(R.id.iv_capture).performClick();
        assertTrue(screen.isPlay);
        // The flash button is hidden from the first tap onward.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_flash).getVisibility());
        // 10 ms lets the first tick show "3".
        idle(10);
        assertEquals("3", countDown());
        idle(1000);
        assertEquals("2", countDown());
        idle(1000);
        assertEquals("1", countDown());
        screen.findViewById(R.id.iv_capture).performClick(); // ignored during the countdown
        idle(1000);
        // GO shows 3010 ms after the tap.
        assertEquals("GO", countDown());
        assertTrue(screen.isPlay);
        // By GO the recording file exists under Movies/chromavid.
        assertTrue(screen.mFile.exists());
        assertTrue(screen.mFile.getPath().startsWith(
                new File(Environment.getExternalStorageDirectory(), "Movies/chromavid").getPath()));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nonSubscriberRecordingStopsAtTheMinuteAndOpensTheResult() {
        open(0, R.drawable.ic_mode_photo); // a landscape background: the video is turned by 90
        recordAfterCountdown();
        idle(60_000);
        // 60 s after GO, nothing has been started yet.
        assertNull(nextStarted());
        idle(1_000); // the cap: 61 s from GO, the clock then at 01:00

        Intent result = nextStarted();
        assertEquals(SubmissionActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(screen.mFile.getAbsolutePath(), result.getStringExtra(AppConst.PATH));
        // The result carries the 90-degree turn for the landscape background.
        assertEquals(90, result.getIntExtra(AppConst.ROTATION, -1));
        assertFalse(screen.isPlay);
        // Stopping brings the flash button back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_flash).getVisibility());
    }

    @Test
    public void subscriberRecordsPastTheMinuteUntilStoppedAndUnsavedIsDroppedAfterTheResult() {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        Pref.setValue("PREF_ISSAVE", 0);
        open(0, R.drawable.ic_mode_photo);
        recordAfterCountdown();
        // 90 s is well past the point where a recording without a subscription stops.
        idle(90_000);
        assertNull(nextStarted());
        assertTrue(screen.isPlay);

        screen.findViewById(R.id.iv_capture).performClick();
        Intent result = nextStarted();
        assertEquals(SubmissionActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(screen.mFile.getAbsolutePath(), result.getStringExtra(AppConst.PATH));
        assertEquals(0, result.getIntExtra(AppConst.ROTATION, -1));
        assertFalse(screen.isPlay);
        assertTrue(screen.mFile.exists());
        shadowOf(screen).receiveResult(result, Activity.RESULT_CANCELED, null); // back from the result screen
        // With saving off, the file is deleted once the result screen returns.
        assertFalse(screen.mFile.exists());
    }

    @Test
    public void leavingMidRecordingStopsWithoutAResult() {
        open(0, R.drawable.image1);
        recordAfterCountdown();
        File[] finished = new File[1];
        // The listener is replaced so the file handed to onRecordFinish can be caught.
        recorder().setOnRecordStateListener(new VideoRecorderRenderer.OnRecordStateListener() {
            public void onStartReady() {
            }

            public void onStopsReady() {
            }

            public void onRecordFinish(File file) {
                finished[0] = file;
            }
        });
        idle(5_000);
        // Read before leaving, because the held camera is what stop must release.
        Camera held = camera();
        controller.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        // Leaving finishes the recording with the current file.
        assertEquals(screen.mFile, finished[0]);
        assertFalse(screen.isPlay);
        assertEquals(View.GONE, screen.findViewById(R.id.txtVideoTime).getVisibility());
        // 70 s later there is still no result, so the cap timer does not fire after leaving.
        idle(70_000);
        assertNull(nextStarted());
        assertFalse(screen.isPlay);
        controller.restart().resume();
        idle(700);
        // After restart and resume, the camera reopens and previews after the usual 700 ms.
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void leavingBeforeTheCameraOpensLeavesItClosedUntilResumed() {
        launch(0, R.drawable.image1);
        // Paused before the 700 ms delay runs out.
        controller.pause();
        idle(700);
        // The pending open is dropped while paused.
        assertNull(camera());
        controller.resume();
        idle(700);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    private void key(int action, int code) {
        screen.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void keysStartOneRecordingTheButtonStopsItForGoodAndBackLeaves() {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        open(0, R.drawable.image1);
        // Volume down starts the countdown, as a capture tap does.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        idle(1500);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP); // during the countdown
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // 1500 + 1600 = 3100 ms, past the 3010 ms at which GO shows.
        idle(1600);
        assertEquals("GO", countDown());
        File recording = screen.mFile;
        idle(5_000);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN); // while recording
        // 3100 ms is long enough for a new countdown, yet the same recording file stays in use.
        idle(3_100);
        assertEquals(recording, screen.mFile);

        // The capture button stops the recording and opens the result screen.
        screen.findViewById(R.id.iv_capture).performClick();
        assertEquals(SubmissionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 70 s later nothing else has started.
        idle(70_000);
        assertNull(nextStarted());
        assertFalse(screen.isPlay);

        // Back down and up together make the screen finish.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void flashZoomAndSwitchReachTheCamera() {
        // Set before the screen opens the camera, so its zoom and flash setup read these values.
        Camera.Parameters device = Camera.open(0).getParameters(); // the back camera's settings
        device.set("flash-mode-values", "off,torch");
        device.set("zoom-supported", "true");
        device.set("max-zoom", 30);
        open(0, R.drawable.image1);
        SeekBar zoom = screen.findViewById(R.id.sb_zoom);
        // The seek bar's maximum is the camera's max zoom.
        assertEquals(30, zoom.getMax());
        zoom.setProgress(12);
        // Moving the seek bar sets the camera's zoom directly.
        assertEquals(12, camera().getParameters().getZoom());

        Camera before = camera();
        screen.findViewById(R.id.iv_flash).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        screen.findViewById(R.id.tv_flash_on).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llFlashSheet).getVisibility());
        // A flash change reopens the camera after 700 ms: the old one is released and a new
        // instance takes its place.
        idle(700);
        assertTrue(shadowOf(before).isReleased());
        assertNotSame(before, camera());
        // "On" maps to torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        screen.findViewById(R.id.iv_flash).performClick();
        screen.findViewById(R.id.tv_flash_off).performClick();
        idle(700);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        screen.findViewById(R.id.iv_switch_cam).performClick();
        // Switching finishes this screen and starts a new one for camera 1.
        assertTrue(screen.isFinishing());
        screen = startNext(VideoCameraActivity.class);
        assertEquals(1, screen.getIntent().getIntExtra(AppConst.CAM_ID, -1));
        idle(700);
        assertEquals(1, recorder().getCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }
}
