/*
 * Chooses camera sizes from the supported lists of the legacy Camera API. getBestSize and
 * generateValidPreviewSize run the same search: each preview size is paired with the first picture
 * size of nearly equal aspect ratio. The pair whose short-over-long ratio is closest to the
 * requested ratio, within MAX_ASPECT_DISTORTION, wins. getBestPictureSize instead takes the first
 * preview size, scanning from the end of the list, that meets a minimum width and height.
 */
package com.ixtera.chromavid.cam;

import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import com.ixtera.chromavid.utils.AppUtils;

import java.util.List;

public class CamUtils {
    /**
     * Largest accepted gap between a candidate ratio and the target ratio. A pair must come in
     * under this to be chosen, so null is returned when none does.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    /**
     * Below this gap, preview and picture ratios count as equal. For example, 1920x1080 and
     * 1280x720 both give 1.7778 and match, while 1440x1080 at 1.3333 does not.
     */
    private static final float  ASPECT_RATIO_TOLERANCE = 0.01f;


    public static SizePair getBestSize(Camera camera, int origWidth, int origHeight) {
        Camera.Parameters params = camera.getParameters();
        SizePair bestPair = null;
        // Unlike the candidates, the target is not flipped. Each candidate ratio is at most 1, so
        // a target above 1.15 can never come within MAX_ASPECT_DISTORTION, and the result is null.
        double targetRatio = (double) origWidth / origHeight;
        double minDiff = MAX_ASPECT_DISTORTION;
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

        for (Camera.Size size : previewSizes) {
            Log.d("CamX-", "Supported Preview : " + size.width + "x" + size.height);
        }
        for (Camera.Size size : pictureSizes) {
            Log.d("CamX-", "Supported Picture : " + size.width + "x" + size.height);
        }

        for (Camera.Size previewSize : previewSizes) {

            float previewAspectRatio = (float) previewSize.width / (float) previewSize.height;


            // Pair each preview size with the first picture size of matching aspect ratio
            for (Camera.Size pictureSize : pictureSizes) {
                float pictureAspectRatio = (float) pictureSize.width / (float) pictureSize.height;
                if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                    SizePair sizePair = new SizePair(previewSize, pictureSize);
                    boolean isCandidatePortrait = previewSize.width < previewSize.height;
                    // Width and height are ordered so the ratio is short side over long side. For
                    // example, 1920x1080 gives 1080/1920 = 0.5625, which matches a 1080x1920
                    // target exactly, while 640x480 gives 0.75, a gap of 0.1875, and is rejected.
                    int maybeFlippedWidth = isCandidatePortrait ? previewSize.width : previewSize.height;
                    int maybeFlippedHeight = isCandidatePortrait ? previewSize.height : previewSize.width;
                    double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double diff = Math.abs(aspectRatio - targetRatio);
                    // Strict less-than keeps the earliest pair when two are equally close.
                    if (diff < minDiff) {
                        bestPair = sizePair;
                        minDiff = diff;
                    }
                    break;
                }
            }
        }

        return bestPair;
    }
    public static class SizePair {
        private Size mPreview;
        private Size mPicture;

        /**
         * A null picture size is accepted and leaves pictureSize() returning null. Both sizes are
         * held as android.util.Size values built from the given width and height.
         */
        public SizePair(Camera.Size previewSize, Camera.Size pictureSize) {
            mPreview = new Size(previewSize.width, previewSize.height);
            if (pictureSize != null) {
                mPicture = new Size(pictureSize.width, pictureSize.height);
            }
        }

        public Size previewSize() {
            return mPreview;
        }

        public Size pictureSize() {
            return mPicture;
        }
    }
    /**
     * The parameters are ordered height first, then width. Walks supported preview sizes from last
     * to first and returns the first one at least minimumWidth wide and minimumHeight tall. If
     * none qualifies, it returns the first supported picture size instead.
     */
    public static Camera.Size getBestPictureSize(int minimumHeight, int minimumWidth, Camera.Parameters param) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = param.getSupportedPreviewSizes();

        for (int i = (sizeList.size() - 1); i >= 0; i--) {
            AppUtils.logD(":::::::::size.width:::::::" + sizeList.get(i).width + ":::::" + sizeList.get(i).height);
            if (sizeList.get(i).width >= minimumWidth && sizeList.get(i).height >= minimumHeight) {
                AppUtils.logD("::::::selected size::::::" + sizeList.get(i).width + ":::::::::size::::::" + sizeList.get(i).height);
                bestSize = sizeList.get(i);
                break;
            }
        }

        if (bestSize == null) {
            bestSize = param.getSupportedPictureSizes().get(0);
        }

        return bestSize;
    }

    /**
     * Same search as getBestSize, with displayWidth / displayHeight as the target ratio.
     */
    public static SizePair generateValidPreviewSize(Camera camera, int displayWidth, int displayHeight) {
        Camera.Parameters parameters = camera.getParameters();
        SizePair bestPair = null;
        double aspectRatio = (double) displayWidth / displayHeight;
        double minDiff = MAX_ASPECT_DISTORTION;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        for (Camera.Size previewSize : previewSizes) {

            float previewAspectRatio = (float) previewSize.width / (float) previewSize.height;


            for (Camera.Size pictureSize : pictureSizes) {
                float pictureAspectRatio = (float) pictureSize.width / (float) pictureSize.height;
                if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                    SizePair sizePair = new SizePair(previewSize, pictureSize);
                    boolean isCandidatePortrait = previewSize.width < previewSize.height;
                    int maybeFlippedWidth = isCandidatePortrait ? previewSize.width : previewSize.height;
                    int maybeFlippedHeight = isCandidatePortrait ? previewSize.height : previewSize.width;
                    double candidateAspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double diff = Math.abs(candidateAspectRatio - aspectRatio);
                    if (diff < minDiff) {
                        bestPair = sizePair;
                        minDiff = diff;
                    }
                    break;
                }
            }
        }

        return bestPair;
    }


}
