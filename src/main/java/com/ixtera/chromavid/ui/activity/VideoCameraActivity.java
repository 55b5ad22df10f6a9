/*
 * Records video from the device camera through a GPU filter built from a background image, then
 * hands the recording to a submission screen. onCreate loads and letterboxes the background
 * bitmap, shows any pending tutorial step or notification, and builds the VideoRecordManager and
 * filter; onResume opens the camera after a 700 ms delay and onPause releases it. A capture tap or
 * a volume or Enter key starts a 3-2-1 countdown, then recording: capped at 61 s with a progress
 * bar for non-subscribers, open-ended for subscribers. The shared flag isPlay, the elapsed time
 * sec_recording and the single handler/runnable pair tie these steps together.
 */
package com.ixtera.chromavid.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import cn.co.solnedex.android.ultimate.gpuimage.core_render.VideoRecorderRenderer;
import cn.co.solnedex.android.ultimate.gpuimage.core_render_filter.GPUImageFilter;
import cn.co.solnedex.android.ultimate.gpuimage.manager.video_recorder.VideoRecordManager;
import cn.co.solnedex.android.ultimate.gpuimage.ui.FilterRecoderView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.gpu.GPUImageFilterTools;
import com.ixtera.chromavid.gpu.GPUVideoFilterTools;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.ui.view.RotateLayout;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoCameraActivity extends BaseActivity implements View.OnClickListener {

    private GLSurfaceView surfaceView;
    private RotateLayout rotateLayout;
    private RelativeLayout rlTop;
    private View ivColor;
    private ImageView ivOption;
    private LinearLayout llOptionSheet;
    private ImageView ivSwitchCam;
    private View viewFlashAuto;
    /**
     * True from the moment a countdown starts until the capture stop branch or onStop clears it.
     * While true, back is ignored, reSetCamera does nothing, onResume skips opening the camera and
     * onPause keeps the camera open.
     */
    public boolean isPlay = false;
    private ImageView ivCapture;
    private ImageView ivCameraMode;
    /**
     * Camera index read from the CAM_ID extra, default 0. The switch button toggles it between 0
     * and 1 and relaunches this activity with the new value.
     */
    private int camId = 0;
    /**
     * Set only by LoadImage, to 0 or 90. A value of 90 also turns rotateLayout to 270, is passed
     * to openCamera as a boolean, and is sent as ROTATION to the submission screen for
     * non-subscriber recordings.
     */
    private int imageRotation = 0;
    private TextClock txtVideoTime;
    private TextView txtCountDown;
    private LinearLayout llPressArrow;
    private ImageView imgArrowPress;
    private TextView tvTutorial;
    private TextView tvSettings;
    private ImageView ivFlash;
    private LinearLayout llFlashSheet;
    private TextView tvFlashAuto;
    private TextView tvFlashOn;
    private TextView tvFlashOff;
    private FilterRecoderView videoview;
    private VideoRecordManager mRecordManager;
    /**
     * 0 after "flash off", 1 after "flash on". It is applied only when openCamera runs, which is
     * why changing it goes through reSetCamera. initView resets it to 0, so every new instance
     * starts with flash off.
     */
    private int mFlashMode = 0;
    private FilePath filePath;
    /**
     * Owned by this activity: built once in onCreate, used by setFilterOnGpu for the filter, and
     * recycled in onDestroy.
     */
    private Bitmap backgroundBitmap;
    private ImageView ivSelectImage;
    /**
     * Output file of the latest recording. It is assigned when a countdown reaches zero, read by
     * the stop branch to open the submission screen, and deleted in onActivityResult when it
     * carries the unsaved suffix.
     */
    public File mFile;
    /**
     * Created lazily and shared by both countdowns and the subscriber loop. Only the task held in
     * runnable can be cancelled, so every chain step overwrites runnable with the task it posts.
     */
    private Handler handler;
    /**
     * Kept separate from handler so that onPause can drop pending camera opens with
     * removeCallbacksAndMessages(null) without also cancelling a countdown or the recording loop.
     */
    private final Handler cameraOpenHandler = new Handler();
    private Runnable runnable;
    private LinearLayout llBottonWithSeek;
    private SeekBar sbZoom;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private LinearLayout llBottomView;
    /**
     * Request code for SubmissionActivity. onActivityResult acts only on results that carry this
     * code.
     */
    public static final int CODE_REDIRECT_SUBMISSION = 0x1320;
    private LinearLayout llQuickTutorialBoard;
    private TextView txtTutorialContinue;
    private TextView txtGlobleText;
    private RelativeLayout llQuickTutorialBackgroundColorBoard;
    private View ivTutorialBackgroudColor;
    private DisplayMetrics displayMetrics;
    private RelativeLayout llQuickTutorialBackgroundImageBoard;
    private LinearLayout llImageSection;
    private LinearLayout rlTutorialSelectImageArrow;
    private ImageView imgImageArrowPress;
    private ImageView ivSelectImageTutorial;
    private RelativeLayout llQuickCameraReadyTutorialBoard;
    private LinearLayout llCameraSection;
    private ImageView ivCaptureTutorial;
    private LinearLayout llPressCameraArrow;
    private ImageView imgCameraArrowPress;
    /**
     * Static reference to the visible instance: set in onStart and cleared in onDestroy.
     */
    public static Activity activity = null;

    /**
     * Suffix that marks recordings made while PREF_ISSAVE is 0. getOutputFile appends it to the
     * timestamp, and onActivityResult deletes files whose names end with it.
     */
    public String chromavid_video = "Chromavid.mp4";

    /**
     * The order of steps matters. Views are bound first. LoadImage then sets imageRotation and
     * backgroundBitmap, and initView needs both to build the filter. setListeners runs after
     * initView because its handlers call into mRecordManager. The camera is opened later, in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        videoview = (FilterRecoderView) findViewById(R.id.videoview_);

        rotateLayout = (RotateLayout) findViewById(R.id.rotateLayout);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivColor = findViewById(R.id.ivColor);
        ivOption = (ImageView) findViewById(R.id.ivOption);
        ivSwitchCam = (ImageView) findViewById(R.id.iv_switch_cam);
        ivFlash = (ImageView) findViewById(R.id.iv_flash);
        llOptionSheet = (LinearLayout) findViewById(R.id.llOptionSheet);
        tvTutorial = (TextView) findViewById(R.id.tv_tutorial);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        llFlashSheet = (LinearLayout) findViewById(R.id.llFlashSheet);
        tvFlashAuto = (TextView) findViewById(R.id.tv_flash_auto);
        viewFlashAuto = findViewById(R.id.view_flash_auto);
        tvFlashOn = (TextView) findViewById(R.id.tv_flash_on);
        tvFlashOff = (TextView) findViewById(R.id.tv_flash_off);

        llBottonWithSeek = (LinearLayout) findViewById(R.id.llBottomWithSeek);
        sbZoom = (SeekBar) findViewById(R.id.sb_zoom);
        llBottomView = (LinearLayout) findViewById(R.id.llbottomView);
        ivSelectImage = (ImageView) findViewById(R.id.iv_Select_Image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ivCapture = (ImageView) findViewById(R.id.iv_capture);
        ivCameraMode = (ImageView) findViewById(R.id.iv_camera_mode);
        txtVideoTime = (TextClock) findViewById(R.id.txtVideoTime);
        txtCountDown = (TextView) findViewById(R.id.txtCountDown);

        llQuickTutorialBoard = (LinearLayout) findViewById(R.id.llQuickTutorialBoard);
        txtGlobleText = (TextView) findViewById(R.id.txtGlobleText);
        txtTutorialContinue = (TextView) findViewById(R.id.txtTutorialContinue);

        llQuickTutorialBackgroundColorBoard = (RelativeLayout) findViewById(R.id.llQuickTutorialBackgroundColorBoard);
        ivTutorialBackgroudColor = findViewById(R.id.ivTutorialBackgroudColor);
        llPressArrow = (LinearLayout) findViewById(R.id.llPressArrow);
        imgArrowPress = (ImageView) findViewById(R.id.imgArrowPress);


        llQuickTutorialBackgroundImageBoard = (RelativeLayout) findViewById(R.id.llQuickTutorialBackgroundImageBoard);
        llImageSection = (LinearLayout) findViewById(R.id.llImageSection);
        rlTutorialSelectImageArrow = (LinearLayout) findViewById(R.id.rlTutorialSelectImageArrow);
        imgImageArrowPress = (ImageView) findViewById(R.id.imgImageArrowPress);
        ivSelectImageTutorial = (ImageView) findViewById(R.id.iv_Select_Image_tutorial);

        llQuickCameraReadyTutorialBoard = (RelativeLayout) findViewById(R.id.llQuickCameraReadyTutorialBoard);
        llCameraSection = (LinearLayout) findViewById(R.id.llCameraSection);
        ivCaptureTutorial = (ImageView) findViewById(R.id.iv_capture_tutorial);
        llPressCameraArrow = (LinearLayout) findViewById(R.id.llPressCameraArrow);
        imgCameraArrowPress = (ImageView) findViewById(R.id.imgCameraArrowPress);


        AppConst.IS_VIDEO_RECORDING_MODE = 2;

        // Screen size kept for placing the tutorial arrow in show_Quick_tutorial_background_image.
        // LoadImage reads its own copy.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        tvFlashAuto.setVisibility(View.VISIBLE);

        tvFlashAuto.setVisibility(View.GONE);
        viewFlashAuto.setVisibility(View.GONE);
        ivFlash.setImageResource(R.drawable.ic_flash_off);

        // filePath is null when the extra is absent; getBitmap then falls back to the splash logo
        // resource. The same filePath is forwarded to every activity this one opens.
        filePath = (FilePath) getIntent().getSerializableExtra(AppConst.PATH_MODEL);
        camId = getIntent().getIntExtra(AppConst.CAM_ID, 0);

        // If decoding fails, the result is null and setFilterOnGpu builds the filter from a null
        // bitmap.
        backgroundBitmap = LoadImage(filePath);

        ivCameraMode.setImageResource(R.drawable.ic_mode_photo);
        ivCapture.setImageResource(R.drawable.ic_capture_video);
        // Video mode previews through FilterRecoderView, and the GL surface stays hidden.
        videoview.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);


        // At most one tutorial step opens here. First launch, with PREF_QUICK_TUTORIAL false,
        // shows the intro board. After that, if the background-color flag is true and the image
        // flag is false, the image step opens. If color and image are both true and camera-ready
        // is false, the camera step opens. If the color flag is false, no step opens.
        if (!Pref.getValue("PREF_QUICK_TUTORIAL", false)) {
            show_Quick_tutorial();
        } else if (Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", false)
                && !Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_IMAGE", false)) {
            show_Quick_tutorial_background_image();
        } else if (Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", false)
                && !Pref.getValue("PREF_QUICK_TUTORIAL_CAMERA_READY", false)) {
            show_Quick_tutorial_camera();
        }


        // The literal string "null" is the stored sentinel for "no pending message". showDialog
        // writes it back, so each stored message is shown once.
        SharedPreferences pref = getSharedPreferences("Notification", Context.MODE_PRIVATE);
        Log.e("Chat Key", pref.getString("Notification Context", "null"));
        String notify_value = pref.getString("Notification Context", "null");
        if (!notify_value.equals("null")) {
            showDialog(pref.getString("Notification Context", "null"));
        }
        initView();
        setListeners();

        // Clears leftovers in filesDir/chromavid each time the screen is created.
        deleteCachfile();
    }


    /**
     * Shows a full-screen dialog that can't be cancelled with back, over a black backdrop with
     * alpha 0x80 (128 of 255, about half opaque). Only the OK button closes it. The pref is reset
     * to "null" with a synchronous commit as soon as the dialog is shown, not when OK is pressed.
     */
    public void showDialog(String value) {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        dialog.setCancelable(false);
        TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        dialog_text.setText(value);

        Button dialogButton = (Button) dialog.findViewById(R.id.ok_submit);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();

        SharedPreferences.Editor editor = getSharedPreferences("Notification", Context.MODE_PRIVATE).edit();
        editor.putString("Notification Context", "null");
        editor.commit();

    }

    /**
     * Looks in the top level of the internal files directory for an entry named "chromavid" and
     * deletes each entry inside it. The directory itself is kept. If no such entry exists, nothing
     * happens.
     */
    public void deleteCachfile() {
        File filesDir = getFilesDir();
        String[] children;
        if (filesDir != null && filesDir.isDirectory()) {
            children = getFilesDir().list();

            for (int i = 0; i < children.length; i++) {
                AppUtils.logD("::::::children[i]::::::" + children[i]);
                if (children[i].equals("chromavid")) {

                    File dir = new File(getFilesDir() + "/" + children[i]);
                    if (dir.isDirectory()) {
                        String[] chromaFiles = dir.list();
                        for (int j = 0; j < chromaFiles.length; j++) {
                            AppUtils.logD("::::::deleted chroma file:::::" + chromaFiles[j]);
                            new File(dir, chromaFiles[j]).delete();
                        }
                    }
                }
            }
        }
    }


    /**
     * First tutorial step. The board's empty click listener consumes taps so the controls beneath
     * it don't react. Continue moves to the background-color step. PREF_QUICK_TUTORIAL is set only
     * in that next step, so leaving before then replays the intro on the next launch.
     */
    public void show_Quick_tutorial() {

        llQuickTutorialBoard.setVisibility(View.VISIBLE);

        llQuickTutorialBoard.setOnClickListener(v -> {
            return;
        });

        txtTutorialContinue.setOnClickListener(v -> {
            playSound();
            llQuickTutorialBoard.setVisibility(View.GONE);
            show_Quick_tutorial_background_color();
        });
    }


    /**
     * The highlighted color button marks the intro as done and forwards the tap to the real
     * ivColor, whose onClick opens ColorSelectionActivity. The forwarded tap works only because
     * setListeners has attached listeners by the time the user can tap.
     */
    public void show_Quick_tutorial_background_color() {

        llQuickTutorialBackgroundColorBoard.setVisibility(View.VISIBLE);

        llQuickTutorialBackgroundColorBoard.setOnClickListener(v -> {
            return;
        });

        ivTutorialBackgroudColor.setOnClickListener(v -> {
            Pref.setValue("PREF_QUICK_TUTORIAL", true);
            llQuickTutorialBackgroundColorBoard.setVisibility(View.GONE);
            ivColor.performClick();

        });


        // Moves the arrow vertically from 0 to half its own height, then back. With an 80 px
        // arrow, it travels 40 px down over 700 ms and returns over the next 700 ms, repeating
        // until the view is hidden.
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f);

        animation.setDuration(700);  // animation duration
        animation.setRepeatCount(Animation.INFINITE);  // animation repeat count
        animation.setRepeatMode(Animation.REVERSE);  // move back and forth on each repeat
        animation.setInterpolator(new LinearInterpolator());
        imgArrowPress.setAnimation(animation);  // set animation to your image view


    }


    /**
     * Places the animated arrow at the real ivSelectImage button. Left padding equals the button's
     * screen x; bottom padding equals screen height minus the button's bottom edge. For example,
     * on a 1920 px screen, a 120 px button whose top is at 1700 ends at 1820, giving a bottom
     * padding of 100.
     */
    public void show_Quick_tutorial_background_image() {
        llQuickTutorialBackgroundImageBoard.setVisibility(View.VISIBLE);

        ivSelectImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                ivSelectImage.getLocationOnScreen(location);


                int height = location[1] + ivSelectImage.getHeight();

                AppUtils.logD(":::::::::::::ivSelectImage.getTop()::::::::::::::;" + ivSelectImage.getTop());
                int heightdisplay = displayMetrics.heightPixels;
                AppUtils.logD("::::::::::::::heightdisplay:::::::::::::" + heightdisplay + ":::::" + height);

                rlTutorialSelectImageArrow.setPadding(location[0], 0, 0, displayMetrics.heightPixels - height);

                // Removing the listener after the first pass keeps the padding from being
                // recomputed on every later layout.
                ivSelectImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        llQuickTutorialBackgroundImageBoard.setOnClickListener(v -> {
            return;
        });
        // Marks the image step done and forwards the tap to the real ivSelectImage, which opens
        // SelectImageActivity through onClick.
        ivSelectImageTutorial.setOnClickListener(v -> {
            Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_IMAGE", true);
            llQuickTutorialBackgroundImageBoard.setVisibility(View.GONE);
            ivSelectImage.performClick();
        });


        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f);

        animation.setDuration(700);  // animation duration
        animation.setRepeatCount(Animation.INFINITE);  // animation repeat count
        animation.setRepeatMode(Animation.REVERSE);  // move back and forth on each repeat
        animation.setInterpolator(new LinearInterpolator());
        imgImageArrowPress.setAnimation(animation);  // set animation to your image view


    }


    /**
     * Reuses the intro board with its text replaced by the camera-ready message. Continue then
     * opens the final capture step instead of the color step.
     */
    public void show_Quick_tutorial_camera() {

        llQuickTutorialBoard.setVisibility(View.VISIBLE);

        llQuickTutorialBoard.setOnClickListener(v -> {
            return;
        });

        txtGlobleText.setText(getResources().getString(R.string.camera_ready_message));
        txtTutorialContinue.setOnClickListener(v -> {
            playSound();
            llQuickTutorialBoard.setVisibility(View.GONE);
            show_Quick_tutorial_camera_ready();
        });
    }

    /**
     * Final step. The tutorial capture button shows the video icon. Tapping it records the flag
     * and forwards the tap to ivCapture, so the countdown starts exactly as it would from a real
     * tap.
     */
    public void show_Quick_tutorial_camera_ready() {

        llQuickCameraReadyTutorialBoard.setVisibility(View.VISIBLE);

        llQuickCameraReadyTutorialBoard.setOnClickListener(v -> {
            return;
        });

        ivCaptureTutorial.setImageResource(R.drawable.ic_capture_video);
        ivCaptureTutorial.setOnClickListener(v -> {
            Pref.setValue("PREF_QUICK_TUTORIAL_CAMERA_READY", true);
            llQuickCameraReadyTutorialBoard.setVisibility(View.GONE);
            ivCapture.performClick();
        });


        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f);

        animation.setDuration(700);  // animation duration
        animation.setRepeatCount(Animation.INFINITE);  // animation repeat count
        animation.setRepeatMode(Animation.REVERSE);  // move back and forth on each repeat
        animation.setInterpolator(new LinearInterpolator());
        imgCameraArrowPress.setAnimation(animation);  // set animation to your image view


    }


    /**
     * Releases what this activity owns. Removing runnable stops a pending countdown step or
     * subscriber tick, which would otherwise touch views and mRecordManager after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (mRecordManager != null) {
            mRecordManager.releaseCamera();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the submission screen's result matters. When PREF_ISSAVE is 0, the cached chroma
        // files and the unsaved recording are removed.
        if (requestCode == CODE_REDIRECT_SUBMISSION) {
            // here we will handle the  result of our intent
            if (Pref.getValue("PREF_ISSAVE", 1) == 0) {
                deleteCachfile();
                // the recording itself, named as unsaved in Movies/chromavid
                if (mFile != null && mFile.getName().endsWith(chromavid_video)) {
                    mFile.delete();
                }
            }
        }
    }

    /**
     * Log tag used by the zoom, camera-open and EXIF logging.
     */
    String TAG = "app";

    /**
     * Attaches the top-bar control listeners, then wires the zoom bar and the capture button.
     */
    private void setListeners() {
        setclicklistener();
        ((SeekBar) findViewById(R.id.sb_zoom)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean flag) {
                Log.d(TAG, "progress:" + progress);
                try {
                    // The seek bar's progress is used directly as the camera zoom index; onResume
                    // sets its max to getMaxZoom, so the range is 0 to max. Any exception thrown
                    // here shows a toast and closes the screen.
                    Camera camera = mRecordManager.mCamera;
                    if (camera.getParameters() == null) {
                        return;
                    }
                    // Zoom is applied only when the camera reports support for it. The parameters
                    // are read fresh, changed and written back.
                    if (mRecordManager != null && mRecordManager.mCamera != null && mRecordManager.mCamera.getParameters() != null
                            && mRecordManager.mCamera.getParameters().isZoomSupported()) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setZoom(progress);
                        mRecordManager.mCamera.setParameters(parameters);
                    }
                } catch (Exception e) {
                    showToast("failed to open Camera. Try again");
                    Log.d(TAG, "failed to open Camera. Try again");
                    finish();
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {

            }
        });
        // Tapping when idle starts a countdown. Tapping while isPlay is true stops the recording,
        // but only once sec_recording exceeds 3000. The subscriber and non-subscriber branches
        // differ only in the timer used, the progress bar, and the ROTATION extra.
        ivCapture.setOnClickListener(v -> {
            Log.d("VALUE_SUBsCRIBE", String.valueOf(Pref.getValue("PREF_IS_SUBSCRIBE", false)));
            if (Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                if (isPlay) {
                    // sec_recording stays 0 during the countdown and grows by about 1000 per
                    // second afterwards, so stop taps are ignored during the countdown and the
                    // first seconds of recording. In the subscriber loop, the first value above
                    // 3000 is 4000, after four ticks.
                    if (sec_recording > 3000) {
                        sec_recording = 0;
                        playSound();
                        // A recording started with a key runs the capped timer, even for
                        // subscribers.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        txtVideoTime.setVisibility(View.GONE);
                        ivCameraMode.setVisibility(View.VISIBLE);
                        ivCapture.setImageResource(R.drawable.ic_capture_video);
                        setclicklistener();

                        // isPlay must be false before the else branch below calls reSetCamera,
                        // which does nothing while isPlay is true.
                        isPlay = false;

                        // Once recording stops, an existing output file opens the submission
                        // screen, here with ROTATION fixed at 0. If there is no file, the camera
                        // is reopened instead.
                        mRecordManager.stopRecord();
                        if (mFile != null && mFile.exists()) {
                            startActivityForResult(new Intent(this, SubmissionActivity.class).
                                    putExtra(AppConst.PATH, mFile.getAbsolutePath()).
                                    putExtra(AppConst.ROTATION, 0), CODE_REDIRECT_SUBMISSION);
                        } else {
                            reSetCamera();
                        }
                    }
                } else {
                    playSound();
                    removeclicklistener();
                    isPlay = true;
                    ivCapture.setImageResource(R.drawable.ic_video_stop);
                    ivCameraMode.setVisibility(View.INVISIBLE);
                    // Subscribers get the open-ended loop after the countdown, with no progress
                    // bar.
                    startSubscriberCountDown(10, 3);

                }
            } else {
                if (isPlay) {
                    if (sec_recording > 3000) {
                        sec_recording = 0;
                        playSound();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        txtVideoTime.setVisibility(View.GONE);
                        ivCameraMode.setVisibility(View.VISIBLE);
                        ivCapture.setImageResource(R.drawable.ic_capture_video);
                        // The bar is hidden and parked at 100 until the next start resets it to 0.
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setProgress(100);
                        setclicklistener();

                        isPlay = false;

                        mRecordManager.stopRecord();
                        if (mFile != null && mFile.exists()) {
                            startActivityForResult(new Intent(this, SubmissionActivity.class).
                                    putExtra(AppConst.PATH, mFile.getAbsolutePath()).
                                    putExtra(AppConst.ROTATION, imageRotation), CODE_REDIRECT_SUBMISSION);
                        } else {
                            reSetCamera();
                        }
                    }
                } else {
                    playSound();
                    removeclicklistener();
                    isPlay = true;
                    // The bar tracks the elapsed fraction of the 61-second cap that
                    // setVideoRecordingLoop enforces.
                    progressBar.setProgress(0);
                    ivCapture.setImageResource(R.drawable.ic_video_stop);
                    progressBar.setVisibility(View.VISIBLE);
                    ivCameraMode.setVisibility(View.INVISIBLE);
                    // With arguments 10 and 3, "3" appears after about 10 ms, "2" at 1010 ms, "1"
                    // at 2010 ms, and "GO" plus the recording start at about 3010 ms.
                    startCountDown(10, 3);

                }
            }

        });
    }


    /**
     * Millisecond is only the delay before the first step. Each step with start above zero shows
     * the number and recurses with a 1000 ms delay and start minus one, replacing runnable so a
     * cancel hits the newest step. At zero it shows "GO", starts the open-ended loop, and begins
     * recording.
     */
    public void startSubscriberCountDown(final int Millisecond, final int start) {
        if (handler == null) {
            handler = new Handler();
        }

        runnable = () -> {
            if (start > 0) {
                CountDownAnimation(start);
                startSubscriberCountDown(1000, start - 1);
            } else {
                CountDownAnimation(start);
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                txtVideoTime.setVisibility(View.VISIBLE);
                txtVideoTime.setText("00:00");
                setSubscriberRecordingLoop();
                // The output file is chosen when recording begins, so its timestamp name reflects
                // the start time.
                mFile = getOutputFile();
                mRecordManager.startRecord(mFile);
            }

        };
        handler.postDelayed(runnable, Millisecond);
    }

    /**
     * Non-subscriber countdown. It is identical to startSubscriberCountDown except that the capped
     * timer is started instead of the open-ended one.
     */
    public void startCountDown(final int Millisecond, final int start) {
        if (handler == null) {
            handler = new Handler();
        }

        runnable = () -> {
            if (start > 0) {
                CountDownAnimation(start);
                startCountDown(1000, start - 1);
            } else {
                CountDownAnimation(start);
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                txtVideoTime.setVisibility(View.VISIBLE);
                txtVideoTime.setText("00:00");
                setVideoRecordingLoop();
                mFile = getOutputFile();
                mRecordManager.startRecord(mFile);
            }

        };
        handler.postDelayed(runnable, Millisecond);
    }

    /**
     * Shows n, or "GO" when n is 0, and replays the zoom_in animation on each call. The listener's
     * callbacks are empty.
     */
    public void CountDownAnimation(int n) {
        txtCountDown.setVisibility(View.VISIBLE);
        txtCountDown.setText("" + (n == 0 ? "GO" : n));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.zoom_in);
        txtCountDown.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }


    /**
     * Elapsed recording time in ms. It is written by both timers, reset to 0 by the stop branch
     * and by onResume, and compared against 3000 to allow a stop.
     */
    private long sec_recording = 0;
    /**
     * Recording cap in ms: 60 000 plus 1000, or 61 000. onFinish reports the recording as 60 000
     * ms long.
     */
    private final int videoLimit = (60 * 1000) + 1000;

    /**
     * Capped timer with 1000 ms ticks. Each tick sets elapsed time to videoLimit minus the time
     * remaining and updates the clock text and the progress bar. When it expires, onFinish forces
     * the stop.
     */
    public void setVideoRecordingLoop() {
        countDownTimer = new CountDownTimer(videoLimit, 1000) {

            public void onTick(long millisUntilFinished) {
                // The cast applies to the product, and the division by videoLimit is integer
                // division. With 30 500 ms remaining, 3 050 000 / 61 000 gives 50, so progress is
                // 50. With 61 000 remaining, progress is 0.
                progressBar.setProgress(100 - (int) (millisUntilFinished * 100) / videoLimit);

                sec_recording = videoLimit - millisUntilFinished;

                txtVideoTime.setText(AppUtils.milliesToHHMMSS(sec_recording));
            }

            public void onFinish() {
                sec_recording = videoLimit - 1000;
                txtVideoTime.setText("01:00");
                progressBar.setProgress(100);
                // The click runs the normal stop path. isPlay is still true and sec_recording is
                // 60 000, which passes the 3000 gate, so the recording stops and the submission
                // screen opens.
                ivCapture.performClick();
            }
        }.start();
    }

    /**
     * Adds 1000 to sec_recording each second and reposts itself, replacing runnable each time,
     * with no upper limit. It runs until the stop branch, onStop or onDestroy removes runnable
     * from handler.
     */
    public void setSubscriberRecordingLoop() {

        if (handler == null) {
            handler = new Handler();
        }
        runnable = () -> {
            sec_recording = sec_recording + 1000;
            txtVideoTime.setText(AppUtils.milliesToHHMMSS(sec_recording));
            setSubscriberRecordingLoop();

        };
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Paired with removeclicklistener. It reattaches this activity as listener for the top
     * controls and shows the flash, option and switch-camera buttons again after a recording.
     */
    public void setclicklistener() {
        ivFlash.setOnClickListener(this);
        ivSwitchCam.setOnClickListener(this);
        ivColor.setOnClickListener(this);
        ivSelectImage.setOnClickListener(this);
        ivCameraMode.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvFlashAuto.setOnClickListener(this);
        tvFlashOn.setOnClickListener(this);
        tvFlashOff.setOnClickListener(this);
        ivOption.setOnClickListener(this);
        ivFlash.setVisibility(View.VISIBLE);
        ivOption.setVisibility(View.VISIBLE);
        ivSwitchCam.setVisibility(View.VISIBLE);


    }

    /**
     * Used while a countdown or recording runs. With the listeners detached, the sheets closed and
     * three buttons hidden, the camera, flash or screen can't be changed mid-recording.
     */
    public void removeclicklistener() {
        ivFlash.setOnClickListener(null);
        ivSwitchCam.setOnClickListener(null);
        ivColor.setOnClickListener(null);
        ivSelectImage.setOnClickListener(null);
        ivCameraMode.setOnClickListener(null);
        tvTutorial.setOnClickListener(null);
        tvSettings.setOnClickListener(null);
        tvFlashAuto.setOnClickListener(null);
        tvFlashOn.setOnClickListener(null);
        tvFlashOff.setOnClickListener(null);
        ivOption.setOnClickListener(null);
        llOptionSheet.setVisibility(View.GONE);
        llFlashSheet.setVisibility(View.GONE);
        ivFlash.setVisibility(View.INVISIBLE);
        ivOption.setVisibility(View.INVISIBLE);
        ivSwitchCam.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the controls attached in setclicklistener. Screens opened from here receive the same
     * filePath and the manager's current camera id, so the background and camera carry over.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Select_Image:
                playSound();
                startActivity(new Intent(this, SelectImageActivity.class).putExtra
                        (AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mRecordManager.getCameraId()));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.ivColor:
                playSound();
                startActivity(new Intent(this, ColorSelectionActivity.class).putExtra
                        (AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mRecordManager.getCameraId()));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.iv_flash:
                playSound();
                // The flash and option sheets are never open together. A flash tap first closes an
                // open option sheet and opens the flash sheet only when neither sheet is open;
                // ivOption mirrors this.
                if (llOptionSheet.getVisibility() == View.VISIBLE) {
                    llOptionSheet.setVisibility(View.GONE);
                } else if (llFlashSheet.getVisibility() == View.VISIBLE) {
                    llFlashSheet.setVisibility(View.GONE);
                } else {
                    llFlashSheet.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivOption:
                playSound();
                if (llFlashSheet.getVisibility() == View.VISIBLE) {
                    llFlashSheet.setVisibility(View.GONE);
                } else if (llOptionSheet.getVisibility() == View.VISIBLE) {
                    llOptionSheet.setVisibility(View.GONE);
                } else {
                    llOptionSheet.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_camera_mode:
                playSound();
                // Closes this screen and opens the photo camera screen with the same background
                // and camera id.
                finish();
                startActivity(new Intent(this, CameraActivity.class).putExtra
                        (AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mRecordManager.getCameraId()));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.iv_switch_cam:
                playSound();
                // Toggles the camera index, so 0 becomes 1 and 1 becomes 0, then relaunches this
                // activity; the new instance reads the index from CAM_ID in onCreate.
                camId = camId == 1 ? 0 : 1;
                finish();
                startActivity(new Intent(this, VideoCameraActivity.class).putExtra
                        (AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, camId));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_tutorial:
                playSound();
                llOptionSheet.setVisibility(View.GONE);
                startActivity(new Intent(this, TutorialActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_settings:
                playSound();
                llOptionSheet.setVisibility(View.GONE);
                startActivity(new Intent(this, SettingActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // Flash is applied only when the camera opens, so changing the mode releases the
            // camera and reopens it with the new mFlashMode.
            case R.id.tv_flash_off:
                playSound();
                ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
                mFlashMode = 0;
                llFlashSheet.setVisibility(View.GONE);
                reSetCamera();
                break;
            case R.id.tv_flash_on:
                playSound();
                ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
                mFlashMode = 1;
                llFlashSheet.setVisibility(View.GONE);
                reSetCamera();
                break;
        }
    }

    /**
     * Does nothing when there is no manager or while recording. Otherwise it releases the camera
     * now and reopens it after 700 ms on cameraOpenHandler; a pause before then cancels the
     * reopen, and onResume opens the camera instead.
     */
    public void reSetCamera() {
        if (mRecordManager != null && !isPlay) {
            showProgress(getString(R.string.camera_prepare));
            mRecordManager.releaseCamera();
            cameraOpenHandler.postDelayed(() -> {
                mRecordManager.openCamera(VideoCameraActivity.this, imageRotation == 90, camId, mFlashMode);
                hideProgress();
            }, 700);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                playSound();
                removeclicklistener();
                isPlay = true;
                progressBar.setProgress(0);
                ivCapture.setImageResource(R.drawable.ic_video_stop);
                progressBar.setVisibility(View.VISIBLE);
                ivCameraMode.setVisibility(View.INVISIBLE);
                startCountDown(10, 3);
                return true;
            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.KEYCODE_VOLUME_UP) {
                    playSound();
                    removeclicklistener();
                    isPlay = true;
                    progressBar.setProgress(0);
                    ivCapture.setImageResource(R.drawable.ic_video_stop);
                    progressBar.setVisibility(View.VISIBLE);
                    ivCameraMode.setVisibility(View.INVISIBLE);
                    startCountDown(10, 3);
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Volume-down starts the capped countdown whatever the subscription state and is consumed
     * either way. Only the capture button, the timer's end or onStop can end a recording.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A countdown or recording already running is left alone.
                if (isPlay) {
                    return true;
                }
                playSound();
                removeclicklistener();
                isPlay = true;
                progressBar.setProgress(0);
                ivCapture.setImageResource(R.drawable.ic_video_stop);
                progressBar.setVisibility(View.VISIBLE);
                ivCameraMode.setVisibility(View.INVISIBLE);
                startCountDown(10, 3);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Volume-up is consumed for both press and release here, so it never reaches onKeyUp or
     * onKeyDown. Only the press starts the countdown, and only when none is running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (action == KeyEvent.ACTION_DOWN && !isPlay) {
                    playSound();
                    removeclicklistener();
                    isPlay = true;
                    progressBar.setProgress(0);
                    ivCapture.setImageResource(R.drawable.ic_video_stop);
                    progressBar.setVisibility(View.VISIBLE);
                    ivCameraMode.setVisibility(View.INVISIBLE);
                    startCountDown(10, 3);
                    return true;
                }
                return true;
            // An Enter press while idle starts the capped countdown. A release, or any press while
            // recording, falls through to super.dispatchKeyEvent.
            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.ACTION_DOWN && !isPlay) {
                    playSound();
                    removeclicklistener();
                    isPlay = true;
                    progressBar.setProgress(0);
                    ivCapture.setImageResource(R.drawable.ic_video_stop);
                    progressBar.setVisibility(View.VISIBLE);
                    ivCameraMode.setVisibility(View.INVISIBLE);
                    startCountDown(10, 3);
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While a countdown or recording runs, back is swallowed, so neither can be abandoned this
     * way.
     */
    @Override
    public void onBackPressed() {
        if (!isPlay) {
            super.onBackPressed();
            moveToBack(this);
        }
    }

    /**
     * The manager draws into videoview. Its record callbacks only log, so the on-screen timing
     * comes from this activity's own timers.
     */
    private void initView() {
        mRecordManager = new VideoRecordManager(this, videoview);
        mRecordManager.setOnRecordStateListener(new VideoRecorderRenderer.OnRecordStateListener() {
            @Override
            public void onStartReady() {
                AppUtils.logD(":::::::onStartReady:::::");
            }

            @Override
            public void onStopsReady() {
                AppUtils.logD(":::::::onStopsReady:::::");
            }

            @Override
            public void onRecordFinish(File file) {
                AppUtils.logD(":::::::onRecordFinish:::::");
            }
        });

        mFlashMode = 0;

        setFilterOnGpu();

    }

    /**
     * ivColor's background shows the color matching the filter code from GPUImageFilterTools; an
     * unmatched code leaves the background unchanged. The filter itself is built from
     * backgroundBitmap, so this must run after LoadImage.
     */
    public void setFilterOnGpu() {
        switch (GPUImageFilterTools.getFilterCode()) {
            case R.id.rlRed:
                ivColor.setBackground(getResources().getDrawable(R.drawable.red_color_round_drawable));
                break;

            case R.id.rlBlue:
                ivColor.setBackground(getResources().getDrawable(R.drawable.blue_color_round_drawable));
                break;

            case R.id.rlGreen:
                ivColor.setBackground(getResources().getDrawable(R.drawable.green_color_round_drawable));
                break;

            case R.id.rlYellow:
                ivColor.setBackground(getResources().getDrawable(R.drawable.yellow_color_round_drawable));
                break;

        }
        GPUImageFilter filter = GPUVideoFilterTools.setFilter(backgroundBitmap);
        mRecordManager.setFilter(filter);
    }


    /**
     * Decodes the background, rotates it to portrait when needed, and pads it with white to the
     * screen's aspect ratio so it fills the preview without stretching. It returns null only when
     * decoding returns null.
     */
    public Bitmap LoadImage(FilePath filePath) {
        Bitmap bitmap = getBitmap(filePath);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Path types 1, 3 and 4 are files whose rotation comes from getRotation; type 2 is a
        // drawable, turned 90 when it is landscape. Other types, or a null filePath, get no
        // rotation, and imageRotation stays 0.
        if (filePath != null && (filePath.pathType == 1 || filePath.pathType == 3
                || filePath.pathType == 4)) {
            imageRotation = getRotation(filePath.storage_path, bitmap);
            matrix.postRotate(imageRotation);
        } else if (filePath != null && filePath.pathType == 2) {
            imageRotation = (bitmap.getWidth() > bitmap.getHeight()) ? 90 : 0;
            matrix.postRotate(imageRotation);
        }

        // A background turned to portrait also turns the controls' layout by 270.
        if (imageRotation == 90) {
            rotateLayout.setAngle(270);
        }

        // The matrix rotates the full source into a new bitmap with filtering on. The decoded
        // source is not recycled here.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Log.d("ImageBitmap", "" + result);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightdisplay = displayMetrics.heightPixels;
        int widthdisplay = displayMetrics.widthPixels;


        // This is the height the image would need to match the screen ratio at its current width.
        // On a 1080×1920 screen, a 1000×1000 image needs 1920×1000/1080 = 1777, which is more than
        // 1000, so it is padded to 1000×1777.
        int newWidth = (heightdisplay * result.getWidth()) / widthdisplay;


        if (newWidth > result.getHeight()) {
            AppUtils.logD(":::::::::newWidth section::::::");
            result = setBitmap(newWidth, true, result);

        } else {
            // This case is reached when the image is already taller than the screen ratio. A
            // 500×1600 image on 1080×1920 needs 888 ≤ 1600, so its width becomes 1080×1600/1920 =
            // 900, giving a 900×1600 canvas.
            int newheight = (widthdisplay * result.getHeight()) / heightdisplay;
            AppUtils.logD(":::::::::newheight section::::::");
            result = setBitmap(newheight, false, result);

        }


        return result;
    }

    /**
     * With isWidth true, size is the new height; with isWidth false, it is the new width. The
     * source is drawn unscaled and centred on a white ARGB_8888 canvas, with equal bands on both
     * sides.
     */
    public Bitmap setBitmap(int size, boolean isWidth, Bitmap source) {
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Bitmap newBitmap = null;

        Paint sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setDither(true);
        sPaint.setFilterBitmap(true);

        if (isWidth) {
            newBitmap = Bitmap.createBitmap(source.getWidth(), size, Bitmap.Config.ARGB_8888);
            // Offset for vertical centring: in the 1000×1777 example it is (1777−1000)/2 = 388, so
            // the image spans rows 388 to 1388.
            int h = (size - source.getHeight()) / 2;
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(source, rect, new Rect(0, h, source.getWidth(), source.getHeight() + h), sPaint);
        } else {
            newBitmap = Bitmap.createBitmap(size, source.getHeight(), Bitmap.Config.ARGB_8888);
            // Offset for horizontal centring: in the 900×1600 example it is (900−500)/2 = 200, so
            // the image spans columns 200 to 700.
            int w = (size - source.getWidth()) / 2;
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(source, rect, new Rect(w, 0, source.getWidth() + w, source.getHeight()), sPaint);
        }
        return newBitmap;
    }

    /**
     * A null path gives the splash logo, type 2 decodes the res_path drawable, and every other
     * type decodes storage_path with target dimensions of 1280×1280 passed to
     * AppUtils.decodeBitmapFromFile.
     */
    public Bitmap getBitmap(FilePath filePath) {
        if (filePath == null) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
        } else if (filePath.pathType == 2) {
            return BitmapFactory.decodeResource(getResources(), filePath.res_path);
        } else {
            int targetW = 1280;
            int targetH = 1280;
            return AppUtils.decodeBitmapFromFile(this, filePath.storage_path, targetW, targetH);
        }
    }

    /**
     * The result depends only on shape. For every orientation tag listed, including normal and
     * undefined, a landscape bitmap gives 90 and a portrait one 0; other tags and a failed EXIF
     * read give 0. For example, a 4000×3000 image tagged ROTATE_180 gives 90.
     */
    public int getRotation(String path, Bitmap imgBmp) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    if (imgBmp.getWidth() > imgBmp.getHeight())
                        degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    if (imgBmp.getWidth() > imgBmp.getHeight())
                        degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    if (imgBmp.getWidth() > imgBmp.getHeight())
                        degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    if (imgBmp.getWidth() > imgBmp.getHeight())
                        degree = 90;
                    break;
            }
        } catch (IOException e) {
            Log.d(TAG, "exceptionnnn" + e);
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * A progress message covers the 700 ms before the camera opens. The open is skipped while
     * isPlay is true or before the manager exists. A failed open shows a toast and closes the
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logD(":::::::onResume VideoCamera:::::::");
        showProgress(getString(R.string.camera_prepare));

        cameraOpenHandler.postDelayed(() -> {
            hideProgress();
            try {
                if (!isPlay && mRecordManager != null) {
                    mRecordManager.openCamera(VideoCameraActivity.this, imageRotation == 90, camId, mFlashMode);
                }
                // Resets the elapsed time so the 3000 ms stop gate applies afresh to the next
                // recording.
                sec_recording = 0;
                try {
                    if (mRecordManager != null && mRecordManager.mCamera != null && mRecordManager.mCamera.getParameters() != null) {
                        // The zoom bar is shown with max set to the opened camera's getMaxZoom and
                        // progress 0. If reading the parameters throws, only the bar is hidden and
                        // the screen stays open.
                        findViewById(R.id.sb_zoom).setVisibility(View.VISIBLE);
                        ((SeekBar) findViewById(R.id.sb_zoom)).setMax(mRecordManager.mCamera.getParameters().getMaxZoom());
                        ((SeekBar) findViewById(R.id.sb_zoom)).setProgress(0);
                    }
                } catch (Exception e) {
                    findViewById(R.id.sb_zoom).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                showToast("failed to open Camera. Try again");
                Log.d(TAG, "failed to open Camera. Try again");
                Log.d(TAG, e.getMessage());
                finish();
            }


        }, 700);
    }

    @Override
    protected void onPause() {
        AppUtils.logD(":::::::onPause VideoCamera:::::::");
        // A camera open still pending is dropped; onResume posts it again.
        cameraOpenHandler.removeCallbacksAndMessages(null);
        // The camera is released only when idle. During a recording it stays open here, and onStop
        // handles it.
        if (!isPlay && mRecordManager != null) {
            mRecordManager.releaseCamera();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activity = this;
    }

    /**
     * A recording cut short by leaving the screen is stopped without opening the submission
     * screen, though mFile stays on disk. The controls are restored as in the stop branch, and
     * isPlay is cleared so onResume reopens the camera.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isPlay) {
            if (mRecordManager != null) {
                mRecordManager.stopRecord();
                // onPause kept the camera for the recording: it is released now, and onResume
                // opens it again.
                mRecordManager.releaseCamera();

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }

                txtVideoTime.setVisibility(View.GONE);
                ivCameraMode.setVisibility(View.VISIBLE);
                ivCapture.setImageResource(R.drawable.ic_capture_video);
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(100);
                setclicklistener();

                isPlay = false;
            }
        }
    }


    /**
     * Both settings write under external storage in Movies/chromavid; only the name differs:
     * "<millis>.mp4" when PREF_ISSAVE is 1, and "<millis>_Chromavid.mp4" otherwise, which
     * onActivityResult deletes. mkdir creates only the last directory level.
     */
    public File getOutputFile() {
        String dir = Environment.DIRECTORY_MOVIES + "/" + "chromavid";
        String dirpath = "";
        String fileName = "";
        if (Pref.getValue("PREF_ISSAVE", 1) == 1) {
            dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dir;
            fileName = System.currentTimeMillis() + ".mp4";
        } else {
            dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dir;
            fileName = System.currentTimeMillis() + "_" + chromavid_video;
        }

        File mediaFileDir = new File(dirpath);
        if (!mediaFileDir.exists()) {
            new File(dirpath).mkdir();
        }
        String newUrl = dirpath + "/" + fileName;

        return new File(newUrl);
    }

    /**
     * Returns false for a null camera, a null current flash mode, a null or empty list of
     * supported modes, or a list whose only mode is "off". Because && binds tighter than ||, the
     * "off" check applies only to one-element lists.
     */
    public boolean hasFlash(Camera cam) {
        if (cam == null) {
            return false;
        }

        Camera.Parameters parameters = cam.getParameters();

        if (parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1
                && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }

        return true;
    }


}
