/*
 * Stand-in for the video recorder library's manager (cn.co.solnedex.android.ultimate.gpuimage,
 * not served by any registry). It opens the real camera with the preview and picture sizes that
 * the library's CamUtils chooses and the asked flash mode, and shows the raw preview on the
 * FilterRecoderView. The library would run the filter over each frame with OpenGL and encode the
 * result into the output file; this stand-in has no GL rendering or encoding: startRecord creates
 * the (empty) output file, and the record-state callbacks are reported as the library reports them.
 */
package cn.co.solnedex.android.ultimate.gpuimage.manager.video_recorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import cn.co.solnedex.android.ultimate.gpuimage.core_render.VideoRecorderRenderer;
import cn.co.solnedex.android.ultimate.gpuimage.core_render_filter.GPUImageFilter;
import cn.co.solnedex.android.ultimate.gpuimage.ui.FilterRecoderView;
import cn.co.solnedex.android.ultimate.gpuimage.utils.CamUtils;

import java.io.File;
import java.io.IOException;

public class VideoRecordManager {
    private static final String TAG = "VideoRecordManager";

    /** The open camera, or null when none is held. */
    public Camera mCamera;
    private final Context mContext;
    private final FilterRecoderView mView;
    private VideoRecorderRenderer.OnRecordStateListener mListener;
    private GPUImageFilter mFilter;
    private int mCameraId;
    private File mOutputFile;

    public VideoRecordManager(Context context, FilterRecoderView view) {
        mContext = context;
        mView = view;
    }

    public void setOnRecordStateListener(VideoRecorderRenderer.OnRecordStateListener listener) {
        mListener = listener;
    }

    /** The filter the renderer would draw each frame with. */
    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Opens camera cameraId and starts its preview. flashMode 1 is on, anything else off; it is
     * applied only when the camera offers that mode. landscape says the recording is turned (the
     * background is landscape); it is the encoder's orientation, which this stand-in lacks.
     * Camera.open throws when the camera cannot be opened.
     */
    public void openCamera(Activity activity, boolean landscape, int cameraId, int flashMode) {
        mCameraId = cameraId;
        mCamera = Camera.open(cameraId);
        Camera.Parameters parameters = mCamera.getParameters();

        // The desired width is the short side of the screen, as CamUtils expects.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        CamUtils.SizePair sizePair = CamUtils.generateValidPreviewSize(mCamera,
                Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
        if (sizePair != null) {
            parameters.setPreviewSize(sizePair.previewSize().getWidth(), sizePair.previewSize().getHeight());
            parameters.setPictureSize(sizePair.pictureSize().getWidth(), sizePair.pictureSize().getHeight());
        }

        String flash = flashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flash)) {
            parameters.setFlashMode(flash);
        }
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parameters);

        mCamera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
        try {
            mCamera.setPreviewDisplay(mView.getHolder());
        } catch (IOException e) {
            Log.d(TAG, "preview display: " + e.getMessage());
        }
        mCamera.startPreview();
    }

    /**
     * The rotation that shows the preview upright; a front camera's preview is mirrored by the
     * system, so its rotation is mirrored back.
     */
    private int getDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Starts a recording into file. The stand-in creates the file (and its folders) where the
     * encoder would write the video, then reports onStartReady.
     */
    public void startRecord(File file) {
        mOutputFile = file;
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Log.d(TAG, "output file: " + e.getMessage());
        }
        if (mListener != null) {
            mListener.onStartReady();
        }
    }

    /**
     * Ends the recording: reports onStopsReady, then onRecordFinish with the output file. Does
     * nothing when no recording was started.
     */
    public void stopRecord() {
        if (mOutputFile == null) {
            return;
        }
        File file = mOutputFile;
        mOutputFile = null;
        if (mListener != null) {
            mListener.onStopsReady();
            mListener.onRecordFinish(file);
        }
    }
}
