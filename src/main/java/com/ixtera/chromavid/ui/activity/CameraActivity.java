/*
 * Runs the still-photo camera screen. It opens a camera through an inner loader and sends the
 * preview through GPUImage, using a filter built from a background picture that arrives as a
 * FilePath extra. onCreate binds the views and picks which tutorial step to show. initView builds
 * the GPUImage, the camera helper, the loader and the filter, and onResume then opens the camera
 * after a short delay. The capture button and the volume keys all lead to takePicture, which
 * writes a temporary JPEG, rotates it, saves it through GPUImage and opens SubmissionActivity.
 * Three pieces of state are shared by these paths: the loader's open camera, the safeToTakePicture
 * flag and the handler that times camera opens.
 */
package com.ixtera.chromavid.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.co.solnedex.android.ultimate.gpuimage.ui.FilterRecoderView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.cam.CamUtils;
import com.ixtera.chromavid.cam.CameraHelper;
import com.ixtera.chromavid.gpu.GPUImageFilterTools;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.ui.view.RotateLayout;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CameraActivity extends BaseActivity {
    /**
     * Static handle to the running screen. It is set in onStart, cleared in onDestroy, and used as
     * the Toast context when setParameters fails in setUpCamera.
     */
    public static Activity activity;
    String TAG = "app";
    private SeekBar sbZoom;
    private GLSurfaceView surfaceView;
    private GPUImage mGPUImage;
    private CameraLoader mCamera;
    private GPUImageFilter mFilter;
    private CameraHelper mCameraHelper;
    private TextView tvTutorial, tvSettings;
    private ImageView ivOption, ivFlash, ivSwitchCam, ivCapture, ivCameraMode;
    private LinearLayout llOptionSheet, llFlashSheet, llBottomView, llBottonWithSeek ;
    private RelativeLayout rlTop , llQuickTutorialBackgroundColorBoard, llQuickTutorialBackgroundImageBoard, llQuickCameraReadyTutorialBoard ;
    private DisplayMetrics displayMetrics;
    private TextView txtGlobleText,  txtTutorialContinue, TutorialTextStyle ;
    private TextView tvFlashAuto, tvFlashOn, tvFlashOff , txtCountDown ;
    private View viewFlashAuto , ivColor , ivTutorialBackgroudColor;
    private ImageView ivSelectImage, imgArrowPress , imgImageArrowPress , imgCameraArrowPress  , ivSelectImageTutorial , ivCaptureTutorial ;
    private LinearLayout llPressArrow , llPressCameraArrow , llImageSection, rlTutorialSelectImageArrow, llCameraSection;
    private ProgressBar progressBar;
    private FilePath filePath;
    /**
     * Flash choice read by setUpCamera: 0 is auto, 1 is on, and any other value is off. The flash
     * sheet buttons change it and then reopen the camera so the new value takes effect.
     */
    private int mFlashMode = 0;
    /**
     * Device-level flash feature. setUpCamera also requires the opened camera to report a flash
     * and the camera id to be 0 before it sets any flash mode.
     */
    private boolean mFlashSupported;
    private RotateLayout rotateLayout;
    /**
     * Screen pixel size captured in onCreate before initView runs. LoadImage uses it to pad the
     * background to the screen's aspect ratio, and setUpCamera passes it when choosing a preview
     * size.
     */
    private int heightdisplay, widthdisplay;
    /**
     * Rotation that LoadImage applied to the background, either 0 or 90. It is forwarded to
     * SubmissionActivity after a save. When no branch in LoadImage sets it, the previous value is
     * kept.
     */
    private int imageRotation = 0;
    private Bitmap backgroundBitmap;
    public String temp_capture = "temp_capture.jpg";
    /**
     * Handler for the delayed camera opens in onResume and restartCameraPreview. onPause clears
     * every pending callback on it, so neither kind of reopen can run after the screen is paused.
     */
    private final Handler cameraOpenHandler = new Handler();
    public String chromavid_img = "ChromavidImg.jpg";
    /**
     * Guards against overlapping captures. takePicture clears it before calling the camera and
     * sets it again on each early return, on an EXIF read error, and in the save callback.
     */
    private boolean safeToTakePicture = true;
    public final int MEDIA_TYPE_IMAGE = 1;
    public final int MEDIA_TYPE_VIDEO = 2;

    private LinearLayout llQuickTutorialBoard ;
    private FilterRecoderView videoview;
    private TextClock txtVideoTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        surfaceView = findViewById(R.id.surfaceView);
        videoview = findViewById(R.id.videoview_);
        rotateLayout = findViewById(R.id.rotateLayout);
        rlTop = findViewById(R.id.rlTop);
        ivColor = findViewById(R.id.ivColor);
        ivOption = findViewById(R.id.ivOption);
        ivSwitchCam = findViewById(R.id.iv_switch_cam);
        ivFlash = findViewById(R.id.iv_flash);
        llOptionSheet = findViewById(R.id.llOptionSheet);
        tvTutorial = findViewById(R.id.tv_tutorial);
        tvSettings = findViewById(R.id.tv_settings);
        llFlashSheet = findViewById(R.id.llFlashSheet);
        tvFlashAuto = findViewById(R.id.tv_flash_auto);
        viewFlashAuto = findViewById(R.id.view_flash_auto);
        tvFlashOn = findViewById(R.id.tv_flash_on);
        tvFlashOff = findViewById(R.id.tv_flash_off);
        llBottonWithSeek = findViewById(R.id.llBottomWithSeek);
        sbZoom = findViewById(R.id.sb_zoom);
        llBottomView = findViewById(R.id.llbottomView);
        ivSelectImage = findViewById(R.id.iv_Select_Image);
        progressBar = findViewById(R.id.progressBar);
        ivCapture = findViewById(R.id.iv_capture);
        ivCameraMode = findViewById(R.id.iv_camera_mode);
        txtVideoTime = findViewById(R.id.txtVideoTime);
        txtCountDown = findViewById(R.id.txtCountDown);
        llQuickTutorialBoard = findViewById(R.id.llQuickTutorialBoard);
        txtGlobleText = findViewById(R.id.txtGlobleText);
        txtTutorialContinue = findViewById(R.id.txtTutorialContinue);
        llQuickTutorialBackgroundColorBoard = findViewById(R.id.llQuickTutorialBackgroundColorBoard);
        ivTutorialBackgroudColor = findViewById(R.id.ivTutorialBackgroudColor);
        llPressArrow = findViewById(R.id.llPressArrow);
        imgArrowPress = findViewById(R.id.imgArrowPress);
        llQuickTutorialBackgroundImageBoard = findViewById(R.id.llQuickTutorialBackgroundImageBoard);
        llImageSection = findViewById(R.id.llImageSection);
        rlTutorialSelectImageArrow = findViewById(R.id.rlTutorialSelectImageArrow);
        imgImageArrowPress = findViewById(R.id.imgImageArrowPress);
        ivSelectImageTutorial = findViewById(R.id.iv_Select_Image_tutorial);
        llQuickCameraReadyTutorialBoard = findViewById(R.id.llQuickCameraReadyTutorialBoard);
        llCameraSection = findViewById(R.id.llCameraSection);
        ivCaptureTutorial = findViewById(R.id.iv_capture_tutorial);
        llPressCameraArrow = findViewById(R.id.llPressCameraArrow);
        imgCameraArrowPress = findViewById(R.id.imgCameraArrowPress);
        AppConst.IS_VIDEO_RECORDING_MODE = 1;

        // Must be filled before initView, because LoadImage divides by the screen width and height
        // taken from it.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ivCameraMode.setImageResource(R.drawable.ic_mode_video);
        ivCapture.setImageResource(R.drawable.ic_capture_photo);
        videoview.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);

        heightdisplay = displayMetrics.heightPixels;
        widthdisplay = displayMetrics.widthPixels;
        // Chooses one tutorial step from the stored flags. If the intro has not been seen, the
        // intro is shown. Otherwise, with BACKGROUND_COLOR set, the image step is shown while
        // BACKGROUND_IMAGE is unset, and the camera step while BACKGROUND_IMAGE is set and
        // CAMERA_READY is unset. With BACKGROUND_COLOR unset, no step is shown.
        if (!Pref.getValue("PREF_QUICK_TUTORIAL" , false)){
            show_Quick_tutorial();
        } else if (Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR" , false) && !Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_IMAGE" , false)){
            show_Quick_tutorial_background_image();
        } else if (Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", false) && !Pref.getValue("PREF_QUICK_TUTORIAL_CAMERA_READY" , false)){
            show_Quick_tutorial_camera();
        }

        // Posted so it runs after the first layout pass, when the on-screen position is known. It
        // only logs the position.
        ivSelectImage.post(() -> {
            int[] location = new int[2];
            ivSelectImage.getLocationOnScreen(location);
            AppUtils.logD(":::::location:::::::" + location[0] + ";::::::::::::::" + location[1]);
        });
        // May be null. In that case getBitmap falls back to the splash_logo resource as the
        // background.
        filePath = (FilePath) getIntent().getSerializableExtra(AppConst.PATH_MODEL);

        // initView reads filePath and the screen size to build the background filter, so it has to
        // run after both are set above.
        initView();
        setListeners();

        // Removes leftovers from earlier runs: the temporary capture file and the contents of the
        // files/chromavid directory. requireNonNull throws if listing the directory fails.
        if(getFilesDir() != null && getFilesDir().isDirectory()){
            String[] children = getFilesDir().list();
            Objects.requireNonNull(children);
            for (String s : children) {
                AppUtils.logD("::::::children[i]::::::" + s);
                if (s.equals(temp_capture)) {
                    AppUtils.logD("::::::deleted temp file:::::" + s);
                    new File(getFilesDir(), s).delete();
                } else if (s.equals("chromavid")) {
                    File myDir = new File(getFilesDir() + "/" + s);
                    if (myDir.isDirectory()) {
                        String[] children_chromoka = myDir.list();
                        // Deletes only direct children. File.delete fails on a subdirectory that
                        // is not empty, so nested content survives.
                        for (int j = 0; j < children_chromoka.length; j++) {
                            AppUtils.logD("::::::deleted chroma file:::::" + children_chromoka[j]);
                            new File(myDir, children_chromoka[j]).delete();
                        }
                    }
                }
            }
        }
    }
    /**
     * First tutorial step. Its Continue button hides the board and moves on to the
     * background-colour step.
     */
    public void show_Quick_tutorial(){
        llQuickTutorialBoard.setVisibility(View.VISIBLE);
        // An empty click listener makes the board clickable, so taps on it are consumed instead of
        // reaching the camera controls underneath.
        llQuickTutorialBoard.setOnClickListener(view -> {

        });
        txtTutorialContinue.setOnClickListener(view -> {
            playSound();
            llQuickTutorialBoard.setVisibility(View.GONE);
            show_Quick_tutorial_background_color();
        });
    }

    public void show_Quick_tutorial_background_color(){
        llQuickTutorialBackgroundColorBoard.setVisibility(View.VISIBLE);
        llQuickTutorialBackgroundColorBoard.setOnClickListener(view -> {

        });
        // Tapping the highlighted colour button ends the first tutorial stage and opens colour
        // selection through the real button's own handler.
        ivTutorialBackgroudColor.setOnClickListener(view -> {
            Pref.setValue("PREF_QUICK_TUTORIAL", true);
            llQuickTutorialBackgroundColorBoard.setVisibility(View.GONE);
            ivColor.performClick();
        });
        // Moves the arrow down by half its own height and back again. The motion is linear, takes
        // 700 ms each way and repeats forever to point at the control.
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(700);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        imgArrowPress.setAnimation(animation);
    }

    public void show_Quick_tutorial_background_image(){
        llQuickTutorialBackgroundImageBoard.setVisibility(View.VISIBLE);

        // Align the tutorial arrow with the select-image button once it is laid out
        ivSelectImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                ivSelectImage.getLocationOnScreen(location);
                int iy = location[1];
                // Despite its name, this holds the full view height, so ibottomY is the bottom
                // edge on screen. For example, a top of 1700 and a height of 120 give 1820. On a
                // 1920-pixel screen, the bottom padding is then 100.
                int ichalfheight = ivSelectImage.getHeight();
                AppUtils.logD(":::::::::::::ivSelectImage.getTop()::::::::::::::;" + ivSelectImage.getTop());
                int totalheight = displayMetrics.heightPixels;
                int ibottomY = iy + ichalfheight;

                AppUtils.logD("::::::::::::::heightdisplay:::::::::::::" + totalheight + ":::::" + ibottomY);
                // The left padding lines the arrow up with the button's x position. The bottom
                // padding places the arrow's container just above the button's bottom edge.
                rlTutorialSelectImageArrow.setPadding(location[0], 0, 0, displayMetrics.heightPixels - ibottomY);

                // Removed after the first callback so the padding is computed once and not on
                // every later layout.
                ivSelectImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

        llQuickTutorialBackgroundImageBoard.setOnClickListener(view -> {

        });
        // Records the step as done before forwarding the tap to the real select-image button,
        // which starts SelectImageActivity.
        ivSelectImageTutorial.setOnClickListener(view -> {
            Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_IMAGE", true);
            llQuickTutorialBackgroundImageBoard.setVisibility(View.GONE);
            ivSelectImage.performClick();
        });
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(700);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        imgImageArrowPress.setAnimation(animation);
    }

    /**
     * Reuses the intro board with the camera-ready message. Setting the Continue listener here
     * replaces the one installed by show_Quick_tutorial.
     */
    public void show_Quick_tutorial_camera(){
        llQuickTutorialBoard.setVisibility(View.VISIBLE);
        llQuickTutorialBoard.setOnClickListener(view -> {

        });
        txtGlobleText.setText(getResources().getString(R.string.camera_ready_message));
        txtTutorialContinue.setOnClickListener(view -> {
            playSound();
            llQuickTutorialBoard.setVisibility(View.GONE);
            show_Quick_tutorial_camera_ready();
        });
    }

    public void show_Quick_tutorial_camera_ready(){
        llQuickCameraReadyTutorialBoard.setVisibility(View.VISIBLE);
        llQuickCameraReadyTutorialBoard.setOnClickListener(view -> {

        });
        // Marks the camera step as done, then triggers a real capture through the capture button's
        // handler.
        ivCaptureTutorial.setOnClickListener(view -> {
            Pref.setValue("PREF_QUICK_TUTORIAL_CAMERA_READY", true);
            llQuickCameraReadyTutorialBoard.setVisibility(View.GONE);
            ivCapture.performClick();
        });
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(700);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        imgCameraArrowPress.setAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        // The background bitmap is recycled only here. The isRecycled check keeps a second destroy
        // from recycling it again.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        hideProgress();
    }

    private void setListeners() {

        // Closes the option sheet first if it is open; otherwise toggles the flash sheet. Each tap
        // therefore changes at most one sheet.
        ivFlash.setOnClickListener(view -> {
            playSound();
            if (llOptionSheet.getVisibility() == View.VISIBLE)
                llOptionSheet.setVisibility(View.GONE);
            else if (llFlashSheet.getVisibility() == View.VISIBLE)
                llFlashSheet.setVisibility(View.GONE);
            else llFlashSheet.setVisibility(View.VISIBLE);
        });

        tvTutorial.setOnClickListener(view -> {
            playSound();
            llOptionSheet.setVisibility(View.GONE);
            startActivity(new Intent(CameraActivity.this, TutorialActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        tvSettings.setOnClickListener(view -> {
            playSound();
            llOptionSheet.setVisibility(View.GONE);
            startActivity(new Intent(CameraActivity.this, SettingActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        tvFlashAuto.setOnClickListener(view -> {
            playSound();
            ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto));
            mFlashMode = 0;
            // The flash mode is only applied inside setUpCamera, so the camera is released and
            // reopened after a delay.
            mCamera.restartCameraPreview();
            llFlashSheet.setVisibility(View.GONE);
        });

        tvFlashOn.setOnClickListener(view -> {
            playSound();
            ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
            mFlashMode = 1;
            mCamera.restartCameraPreview();
            llFlashSheet.setVisibility(View.GONE);
        });

        tvFlashOff.setOnClickListener(view -> {
            playSound();
            ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
            mFlashMode = 2;
            mCamera.restartCameraPreview();
            llFlashSheet.setVisibility(View.GONE);
        });

        ivOption.setOnClickListener(view -> {
            playSound();
            if (llFlashSheet.getVisibility() == View.VISIBLE)
                llFlashSheet.setVisibility(View.GONE);
            else if (llOptionSheet.getVisibility() == View.VISIBLE)
                llOptionSheet.setVisibility(View.GONE);
            else llOptionSheet.setVisibility(View.VISIBLE);
        });

        // Uses continuous-picture focus when the camera is already in that mode. Otherwise it runs
        // one autofocus pass and captures in its callback whether or not focus succeeded. Either
        // way, the capture only starts when no other capture is running.
        ivCapture.setOnClickListener(view -> {
            playSound();
            
             try {

                 if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                     if(safeToTakePicture)
                         takePicture();
                 } else {
                     mCamera.mCameraInstance.autoFocus((success, camera) -> {
                         if(safeToTakePicture)
                             takePicture();
                     });
                 }

             }catch (Exception e){
                 // Reached when no camera is open (mCameraInstance is null) or when reading
                 // parameters or autofocus throws. The screen shows a message and closes.
                 showToast("failed to open Camera. Try again");
                 finish();
             }
        });

        ivSwitchCam.setOnClickListener(view -> {
            playSound();
            // Switching restarts the whole activity with the next camera id instead of reopening
            // the camera in place.
            mCamera.switchCamera();
        });

        ivColor.setOnClickListener(view -> {
            playSound();
            // Passes the background and the current camera id on, so the next screen can come back
            // to the same camera.
            startActivity(new Intent(CameraActivity.this, ColorSelectionActivity.class).putExtra(AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mCamera.mCurrentCameraId));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        ivSelectImage.setOnClickListener(view -> {
            playSound();
            startActivity(new Intent(CameraActivity.this, SelectImageActivity.class).putExtra(AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mCamera.mCurrentCameraId));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        ivCameraMode.setOnClickListener(view -> {
            // Releases the camera before finishing so VideoCameraActivity can open it. The
            // background and camera id are carried over.
            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            mCamera.onPause();
            playSound();
            finish();
            startActivity(new Intent(CameraActivity.this, VideoCameraActivity.class).putExtra(AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mCamera.mCurrentCameraId));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    private void initView() {

        mFlashSupported = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mFlashMode = 0;
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(findViewById(R.id.surfaceView));
        // Portrait crops the preview to fill the view. Other orientations keep the aspect ratio.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        } else {
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        }
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        // The switch button is hidden unless the device has both a front and a back camera.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            ivSwitchCam.setVisibility(View.GONE);
        }

        // Runs after mGPUImage is created, since switchFilterTo installs the filter on it.
        setFilterOnGpu();
    }

    public void setFilterOnGpu() {

        // The filter code matches one of the colour layout ids. Each match colours the colour
        // button to match; any other code leaves its background as it is.
        switch (GPUImageFilterTools.getFilterCode()){
            case R.id.rlRed:
                ivColor.setBackground(getResources().getDrawable(R.drawable.red_color_round_drawable));
                break;
            case R.id.rlGreen:
                ivColor.setBackground(getResources().getDrawable(R.drawable.green_color_round_drawable));
                break;
            case R.id.rlBlue:
                ivColor.setBackground(getResources().getDrawable(R.drawable.blue_color_round_drawable));
                break;
            case R.id.rlYellow:
                ivColor.setBackground(getResources().getDrawable(R.drawable.yellow_color_round_drawable));
                break;
        }

        // The bitmap is kept in a field so onDestroy can recycle it.
        backgroundBitmap = LoadImage(filePath);

        // No filter is installed when the background cannot be decoded.
        if (backgroundBitmap != null) {
            switchFilterTo(GPUImageFilterTools.setFilter(backgroundBitmap));
        }
    }

    /**
     * Decodes the background, turns landscape images upright, then pads them with white to the
     * screen's aspect ratio. A null result means decoding failed.
     */
    public Bitmap LoadImage(FilePath filePath) {
        Bitmap bitmap = getBitmap(filePath);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();

        // Path types 1, 3 and 4 are files read through getRotation. Type 2 is a drawable resource,
        // checked by shape alone. Any other type, or a null filePath, adds no rotation.
        if (filePath != null && (filePath.pathType == 1 || filePath.pathType == 3 || filePath.pathType == 4)) {
            imageRotation = getRotation(filePath.storage_path, bitmap);
            matrix.postRotate(imageRotation);
        } else if (filePath != null && filePath.pathType == 2) {
            // A landscape resource is turned by 90 degrees, and a portrait or square one by 0.
            imageRotation = bitmap.getWidth() > bitmap.getHeight() ? 90 : 0;
            matrix.postRotate(imageRotation);
        }

        // Any nonzero rotation sets the rotated layout to 270 degrees.
        if (imageRotation != 0) {
            rotateLayout.setAngle(270);
        }

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // This is the height the bitmap would need at its current width to match the screen ratio.
        // For a 1080x1920 screen and a 960x1280 bitmap: 1920 * 960 / 1080 = 1706, which is more
        // than 1280, so white bars are added above and below. Integer division truncates.
        int newWidthN = (heightdisplay * bitmap.getWidth()) / widthdisplay;

        if (newWidthN > bitmap.getHeight()) {
            AppUtils.logD(":::::::::newWidth section::::::");
            bitmap = setBitmap(newWidthN, true, bitmap);
        } else {
            // This is the width needed at the current height. For a 1080x1920 screen and a
            // 1080x2400 bitmap, the first test gives 1920, which is not more than 2400. Here 1080
            // * 2400 / 1920 = 1350, so white bars are added left and right.
            int newWidth = (widthdisplay * bitmap.getHeight()) / heightdisplay;
            AppUtils.logD(":::::::::newheight section::::::");
            bitmap = setBitmap(newWidth, false, bitmap);
        }
        return bitmap;
    }

    /**
     * Builds a white canvas that is larger along one axis and draws the bitmap centred on it. When
     * isNewWidth is true, newWidth is used as the new height; otherwise it is the new width.
     */
    public Bitmap setBitmap(int newWidth, boolean isNewWidth, Bitmap bitmap) {

        Rect lastRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Bitmap result;
        if (isNewWidth) {
            result = Bitmap.createBitmap(bitmap.getWidth(), newWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            // Offset = (new size - old size) / 2. A 1280-high bitmap on a 1706-high canvas starts
            // at y = 213 and ends at 1493.
            Rect deviceRect = new Rect(0, (newWidth - lastRect.bottom) / 2, bitmap.getWidth(), bitmap.getHeight() + (newWidth - lastRect.bottom) / 2);
            canvas.drawBitmap(bitmap, lastRect, deviceRect, paint);
        } else {
            result = Bitmap.createBitmap(newWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            Rect deviceRect = new Rect((newWidth - lastRect.right) / 2, 0, bitmap.getWidth() + (newWidth - lastRect.right) / 2, bitmap.getHeight());
            canvas.drawBitmap(bitmap, lastRect, deviceRect, paint);
        }


        return result;
    }

    /**
     * Picks the background source. A null filePath gives the splash_logo resource, path type 2
     * gives its res_path resource, and anything else is decoded from storage_path with 1280, 1280
     * as the size arguments. The result can be null if decoding fails.
     */
    public Bitmap getBitmap(FilePath filePath) {
        Bitmap bitmap;
        if (filePath == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
        else if (filePath.pathType == 2) {
            bitmap = BitmapFactory.decodeResource(getResources(), filePath.res_path);
        } else {
            bitmap = AppUtils.decodeBitmapFromFile(this, filePath.storage_path, 1280, 1280);
        }
        return bitmap;
    }

    /**
     * Every listed EXIF orientation, including normal and undefined, leads to the same shape
     * check. So the result is 90 for a landscape bitmap and 0 otherwise. Orientations not listed,
     * such as flipped ones, and an unreadable file return 0.
     */
    public int getRotation(String path, Bitmap bitmap) {
        int rotation = 0;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = bitmap.getWidth() > bitmap.getHeight() ? 90 : 0;
                    break;
            }

        } catch (IOException e) {
            Log.d(TAG, "exceptionnnn" + e.toString());
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(getString(R.string.camera_prepare));
        // The camera opens 700 ms after resume, while the progress dialog is shown. onPause
        // releases it straight away and drops an open still pending.
        cameraOpenHandler.postDelayed(() -> {
            mCamera.onResume();
            hideProgress();
        }, 700);
    }

    @Override
    protected void onPause() {
        // This also cancels a reopen scheduled by restartCameraPreview, because both use the same
        // handler.
        cameraOpenHandler.removeCallbacksAndMessages(null);
        mCamera.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on each start so the static handle points at the visible instance again after it was
        // cleared.
        activity = this;
    }

    /**
     * Owns the single open Camera. Camera state is reached only through this loader and the fields
     * it exposes to the activity.
     */
    private class CameraLoader {
        private Camera mCameraInstance;
        /**
         * Initialised when initView creates the loader. It comes from the launching intent, with 0
         * as the default.
         */
        private int mCurrentCameraId = getIntent().getIntExtra(AppConst.CAM_ID, 0);

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            // Cycles through the camera ids. With 2 cameras, 0 goes to 1 and 1 goes to 0. The new
            // id is passed to a fresh copy of this activity.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            finish();
            startActivity(new Intent(CameraActivity.this, CameraActivity.class).putExtra(AppConst.PATH_MODEL, filePath).putExtra(AppConst.CAM_ID, mCurrentCameraId));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Opens the camera and configures focus, flash, preview size and the GPUImage preview,
         * then wires the zoom bar. Any failure shows a message and closes the screen.
         */
        private void setUpCamera(final int id) {
            try {
                // Can be null if opening fails. The getParameters call below then throws and the
                // outer catch handles it.
                mCameraInstance = getCameraInstance(id);

                Camera.Parameters parameters = mCameraInstance.getParameters();
                // Auto Focus
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                // Flash is only configured for camera id 0, and only when both the device feature
                // and this camera report flash support.
                if (AppUtils.hasFlash(mCameraInstance) && mFlashSupported && id == 0) {
                    if (mFlashMode == 0) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else if (mFlashMode == 1) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }

                }
                AppUtils.logD(";::::::getWindowManager width:::::::::" + widthdisplay + "::::getWindowManager height::::::" + heightdisplay);
                // A null pair means no usable size was found for this screen, so the screen
                // closes.
                CamUtils.SizePair sizePair = CamUtils.generateValidPreviewSize(mCameraInstance, widthdisplay, heightdisplay);
                if (sizePair == null) {
                    Toast.makeText(CameraActivity.this, "Sorry, your device does not support this app\u2019s resolution", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                AppUtils.logD(";::::::getWindowManager possiblesize previewSize  width:::::::::" + sizePair.previewSize().getWidth() + "::::getWindowManager height::::::" + sizePair.previewSize().getHeight());
                AppUtils.logD(";::::::getWindowManager possiblesize pictureSize  width:::::::::" + sizePair.pictureSize().getWidth() + "::::getWindowManager height::::::" + sizePair.pictureSize().getHeight());
                parameters.setPreviewSize(sizePair.previewSize().getWidth(), sizePair.previewSize().getHeight());
                parameters.setPictureSize(sizePair.previewSize().getWidth(), sizePair.previewSize().getHeight());

                try {
                    // A separate catch gives parameter failures the resolution message instead of
                    // the generic camera message.
                    mCameraInstance.setParameters(parameters);
                } catch (Exception e) {
                    Toast.makeText(activity, "Sorry, your device does not support this app\u2019s resolution", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                AppUtils.logD(";::::::previewSize.width:::::::::" + sizePair.previewSize().getWidth() + "::::previewSize.height::::::" + sizePair.previewSize().getHeight());
                AppUtils.logD(";::::::pictureSize.width:::::::::" + sizePair.pictureSize().getWidth() + "::::pictureSize.height::::::" + sizePair.pictureSize().getHeight());
                // Orientation and front-facing mirroring go to GPUImage so the rendered preview
                // matches the device rotation.
                int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // Front-camera frames are mirrored horizontally.
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

                SeekBar seekBar = findViewById(R.id.sb_zoom);

                // The bar's range is 0 to the camera's maximum zoom step, starting at the current
                // zoom. The listener is attached afterwards, so this initial setProgress does not
                // go through it.
                seekBar.setMax(mCameraInstance.getParameters().getMaxZoom());
                seekBar.setProgress(mCameraInstance.getParameters().getZoom());
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seek) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seek) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                        Log.d(TAG,"progress:"+progress);
                        try {

                            // Reads the loader's camera field on each change, so it always acts on
                            // the camera that is currently open. If none is open, the call throws
                            // and the catch closes the screen.
                            if (mCameraInstance.getParameters() == null) {
                                return;
                            }

                            if (mCameraInstance.getParameters().isZoomSupported()) {
                                Camera.Parameters params = mCameraInstance.getParameters();
                                params.setZoom(progress);
                                mCameraInstance.setParameters(params);
                            }
                        } catch (Exception e){
                            showToast("failed to open Camera. Try again");
                            finish();
                        }
                    }
                });


            } catch (Exception e){
                showToast("failed to open Camera. Try again");
                finish();
            }
        }

        /**
         * Returns null instead of throwing when the helper cannot open the requested id.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Releases at once but reopens after 500 ms, with the progress dialog covering the gap.
         * onPause cancels the reopen if it is still pending.
         */
        private void restartCameraPreview() {
            showProgress(getString(R.string.camera_prepare));
            releaseCamera();
            cameraOpenHandler.postDelayed(() -> {
                setUpCamera(mCurrentCameraId);
                hideProgress();
            }, 500);
        }

        /**
         * Clears the preview callback before release, then nulls the field. The volume-key
         * handlers and later calls see the null and treat the camera as closed.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

    }

    /**
     * Sets the JPEG rotation, captures a still, writes it to the temporary file and rotates it by
     * its EXIF tag. It then saves it through GPUImage and opens SubmissionActivity when the save
     * returns a URI.
     */
    private void takePicture(){
        try {
            Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
            parameters.setRotation(90);
            mCamera.mCameraInstance.setParameters(parameters);
        } catch (Exception e){
            showToast("failed to open Camera. Try again");
            finish();
            return;
        }
        // From here until the save callback or an error path sets it again, no further capture can
        // start.
        safeToTakePicture = false;
        mCamera.mCameraInstance.takePicture(null, null, (data, camera) -> {
        // The preview stops after a still capture, so it is restarted as soon as the JPEG arrives.
        camera.startPreview();
        // Only MEDIA_TYPE_IMAGE produces a file. A null here just allows another capture.
        File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (pictureFile == null) {
            safeToTakePicture = true;
            Log.d(TAG, "Error creating media file, check storage permissions");
            return;
        }


        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            safeToTakePicture = true;
            Log.d(TAG, "File not found: " + e.getMessage());
            return;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            safeToTakePicture = true;
            return;
        }
        // Decoded from the file just written, so the EXIF tag read next describes this exact
        // image.
        Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        try {
            ExifInterface ei = new ExifInterface(pictureFile.getAbsolutePath());
            ei.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Log.d(TAG, "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Any other EXIF orientation keeps the decoded bitmap as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d(TAG, "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d(TAG, "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d(TAG, "Exif: " + orientation);
            }
            // An identity matrix, used when the tag is not 90, 180 or 270, still goes through
            // createBitmap and gives an unrotated copy.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap
            Log.d(TAG, "matrix: " + matrix.toString());
        } catch (IOException e) {
            Log.d(TAG, "exceptionnnn" + e.toString());
            e.printStackTrace();
            safeToTakePicture = true;
        }

        // Stops continuous redraws while the save runs. The save callback restores continuous
        // rendering.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        showProgress("Processing...");

        DateFormat date = DateFormat.getTimeInstance();
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.format(new Date());

        // The default name is the current time in milliseconds plus .jpg, for example
        // 1700000000000.jpg.
        String path = System.currentTimeMillis() + ".jpg";

        // PREF_ISSAVE defaults to 1, which keeps the bare timestamped name. Any other value names
        // the files/chromavid path, which the save below nests under Pictures/chromavid.
        if (Pref.getValue("PREF_ISSAVE", 1) != 1) {
            path = getFilesDir().getAbsolutePath() + "/chromavid/" + System.currentTimeMillis() + "_" + chromavid_img;
        }
        AppUtils.logD(":::::path::::;;" + path);
        Log.d("FILE_PATH" , path);

        String finalPath = path;
        // "chromavid" is the folder name and path is the file name passed to the save. The
        // callback gets the resulting URI, or null.
        mGPUImage.saveToPictures(myBitmap, "chromavid", path, uri -> {
            // A null URI becomes an empty path, which skips opening the next screen below.
            String path1 = uri == null ? "" : uri.getPath();

            safeToTakePicture = true;
            hideProgress();
            // The temporary JPEG is deleted whether or not the save produced a URI.
            pictureFile.delete();
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            AppUtils.logD("path: " + path1);
            Log.d("FILE_PATH_1" , path1);

            if (!path1.isEmpty()) {
                // Passes the name given to saveToPictures, not the URI path, along with the
                // background rotation from LoadImage.
                startActivity(new Intent(this, SubmissionActivity.class).putExtra(AppConst.PATH, finalPath)
                        .putExtra(AppConst.ROTATION, imageRotation));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        });
    });
    }

    /**
     * Deletes any leftover temporary capture and returns a File for the same name in the files
     * directory. Any type other than MEDIA_TYPE_IMAGE returns null.
     */
    private File getOutputMediaFile(int type) {
        if (type == MEDIA_TYPE_IMAGE) {
            AppUtils.logD("::::::Environment.getDataDirectory().getAbsolutePath():::::::" + getFilesDir().getAbsolutePath());
            File deleteFile = new File(getFilesDir().getAbsolutePath() + "/" + temp_capture);
            if (deleteFile.exists())
                deleteFile.delete();

            return new File(getFilesDir().getAbsolutePath() + File.separator + temp_capture);
        }
        return null;
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // Installs the filter when none is set yet or when the new one is of a different class. A
        // filter of the same class is ignored, even if it was built from another bitmap.
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Volume up captures on release and volume down captures on press, unless a capture is still
     * running or the camera is not open. Returning true keeps the volume from changing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Unlike the capture button, the keys call takePicture directly, without checking the
            // focus mode or running autofocus first.
            if (safeToTakePicture && mCamera.mCameraInstance != null)
                takePicture();
            return true;
        }
        else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (safeToTakePicture && mCamera.mCameraInstance != null)
                takePicture();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

}
