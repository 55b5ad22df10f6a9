/*
 * Chooses camera output sizes from the legacy android.hardware.Camera parameters by comparing the
 * aspect ratio of each supported preview size against a requested width and height.
 * generateValidPreviewSize, getBestSize and getDebugBestSize share one selection rule: each
 * preview size is paired with the first picture size of nearly equal ratio, and the pair whose
 * short-over-long ratio is closest to the request wins, returned as a SizePair.
 * generateValidPreviewSize and getBestSize return that SizePair and differ only in what they write
 * to Log, while getDebugBestSize builds the same information into a string. sendCustomeCameraLog
 * applies a separate width-threshold rule and falls back to getDebugBestSize's report when nothing
 * qualifies. The class keeps no state beyond its two constants.
 */
package cn.co.solnedex.android.ultimate.gpuimage.utils;

import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamUtils {

    /**
     * Starting threshold for the distortion search: a candidate pair is kept only if its ratio
     * differs from the requested ratio by strictly less than this.
     */
    private static final double MAX_ASPECT_DISTORTION = 2.15;
    /**
     * Preview and picture ratios must differ by less than this to pair, e.g. 1920x1080 and
     * 1280x720 (both about 1.7778) pair, but 1920x1080 and 1600x1200 (1.3333) do not.
     */
    private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

    /**
     * Take the best previewSize, pictureSize mix or return null if this size is not supported by the camera.
     *
     * @return SizePair
     */
    public static SizePair generateValidPreviewSize(Camera camera, int desiredWidth, int desiredHeight) {
        Camera.Parameters parameters = camera.getParameters();
        SizePair bestSize = null;

        // The requested ratio is used as given, not normalized; a zero desiredHeight yields
        // Infinity or NaN, so no distortion compares below the threshold and null is returned.
        double aspectRatio = (double) desiredWidth / (double) desiredHeight;

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        double currentMinDistortion = MAX_ASPECT_DISTORTION;

        // For each preview size only the first picture size in list order with a matching ratio is
        // considered, because of the break below.
        for (Camera.Size previewSize : previewSizes) {
            float pRatio = (float) previewSize.width / previewSize.height;
            for (Camera.Size pictureSize : pictureSizes) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                if (Math.abs(pRatio - pictureRatio) < ASPECT_RATIO_TOLERANCE) {
                    SizePair sizePair = new SizePair(previewSize, pictureSize);
                    // The candidate ratio is always short side over long side, so 1920x1080 and
                    // 1080x1920 both give 0.5625; a request of 1080x1920 then has distortion 0,
                    // while 1920x1080 (1.7778) has distortion 1.2153.
                    boolean isCandidatePortrait = previewSize.width < previewSize.height;
                    int maybeFlippedWidth = isCandidatePortrait ? previewSize.width : previewSize.height;
                    int maybeFlippedHeight = isCandidatePortrait ? previewSize.height : previewSize.width;
                    double aspectRatioCandidate = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double distortion = Math.abs(aspectRatioCandidate - aspectRatio);
                    Log.d("distortion", String.valueOf(distortion));
                    Log.d("currentMinDistortion", String.valueOf(currentMinDistortion));
                    // Strict comparison means that on equal distortion the earlier preview size in
                    // the list keeps the win.
                    if (distortion < currentMinDistortion) {
                        currentMinDistortion = distortion;
                        bestSize = sizePair;
                    }
                    break;
                }
            }
        }

        // Null when no preview size has a ratio-matching picture size or every distortion reached
        // the threshold.
        return bestSize;
    }

    /**
     * Take the best previewSize, pictureSize mix or return null if this size is not supported by the camera.
     *
     * @return SizePair
     */
    public static SizePair getBestSize(Camera camera, int desiredWidth, int desiredHeight) {
        Camera.Parameters parameters = camera.getParameters();
        SizePair bestSize = null;

        double aspectRatio = (double) desiredWidth / (double) desiredHeight;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        double currentMinDistortion = MAX_ASPECT_DISTORTION;

        // Logs every supported preview and picture size, then runs the same selection as
        // generateValidPreviewSize without the per-candidate distortion logs.
        for (Camera.Size previewSize : previewSizes) {
            Log.d("CamX-", "Supported Preview : " + previewSize.width + "x" + previewSize.height);
        }

        for (Camera.Size previewSize : pictureSizes) {
            Log.d("CamX-", "Supported Picture : " + previewSize.width + "x" + previewSize.height);
        }

        for (Camera.Size previewSize : previewSizes) {
            float pRatio = (float) previewSize.width / previewSize.height;
            for (Camera.Size pictureSize : pictureSizes) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                if (Math.abs(pRatio - pictureRatio) < ASPECT_RATIO_TOLERANCE) {
                    SizePair sizePair = new SizePair(previewSize, pictureSize);
                    boolean isCandidatePortrait = previewSize.width < previewSize.height;
                    int maybeFlippedWidth = isCandidatePortrait ? previewSize.width : previewSize.height;
                    int maybeFlippedHeight = isCandidatePortrait ? previewSize.height : previewSize.width;
                    double aspectRatioCandidate = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double distortion = Math.abs(aspectRatioCandidate - aspectRatio);
                    if (distortion < currentMinDistortion) {
                        currentMinDistortion = distortion;
                        bestSize = sizePair;
                    }
                    break;
                }
            }
        }

        return bestSize;
    }

    /**
     * Builds a diagnostic text only; the pair chosen here is not returned, and its only use is to
     * decide whether the getDebugBestSize report is appended.
     */
    public String sendCustomeCameraLog(Camera camera,int desiredWidth, int desiredHeight) {
        SizePair bestSize = null;
        String log = "";

        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
        // Swap the desired dimensions when they don't match the camera's orientation; otherwise keep them
        int width=desiredWidth,height=desiredHeight;
        // Orientation is read from the first entry before sorting; an empty list throws here, and
        // a square first entry takes the else branch, so a landscape request is swapped to
        // portrait.
        if (previewSizes.get(0).width>previewSizes.get(0).height){
            if(desiredWidth < desiredHeight){
                width = desiredHeight;
                height = desiredWidth;
            }}else if(desiredWidth > desiredHeight){
            width = desiredHeight;
            height = desiredWidth;
        }
        log += "::::::desiredWidth1::::::"+desiredWidth+"::::desiredHeight1:::"+desiredHeight;
        log += "\n::::::desiredWidth::::::"+width+"::::desiredHeight:::"+height;
        // Sorting the list in place by ascending width makes the loop accept the narrowest
        // qualifying size.
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width - rhs.width;
            }
        });
        float originalratio = (float)width/height;
        for (Camera.Size previewSize : previewSizes) {
            float sizeratio = (float)previewSize.width/previewSize.height;
            float diffRatio= originalratio-sizeratio;
                    log+="\n::::::sizeratio:::::::::"+sizeratio+"::::::::::::;originalratio:::::::::"+originalratio+":::::::::diffRatio::::::"+diffRatio;

            log+="\n::::: Supported Preview : " + previewSize.width + "x" + previewSize.height;
            // The ratio window is asymmetric: the request may exceed the size's ratio by up to 0.2
            // but fall short by only 0.1. For a swapped request of 1920x1080 (1.7778), 1920x1080
            // gives diff 0 and is accepted.
            if (previewSize.width >= 1920 && (diffRatio<=.2 && diffRatio>= -0.1)) {
                bestSize = new SizePair(previewSize, previewSize);

                break;

            }
        }
        if (bestSize==null){
            // Passes the original, unswapped dimensions, so this report can rank sizes against a
            // different orientation than the loop above.
            log+="\n:::::bestSize null::::\n"+getDebugBestSize(camera,desiredWidth, desiredHeight);
        }
        return log;
    }
    /**
     * Runs the same pairing and distortion rule as getBestSize but returns a text listing all
     * supported sizes and, when a pair was found, its picture and preview dimensions.
     */
    public static String getDebugBestSize(Camera camera,int desiredWidth, int desiredHeight) {
        Camera.Parameters parameters = camera.getParameters();
        SizePair bestSize = null;

        double aspectRatio = (double) desiredWidth / (double) desiredHeight;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        double currentMinDistortion = MAX_ASPECT_DISTORTION;
        String log ="";
        for (Camera.Size previewSize : previewSizes) {
            log+="\n::::::Supported Preview : " + previewSize.width + "x" + previewSize.height;
        }

        for (Camera.Size previewSize : pictureSizes) {
            log+="\n ::::::Supported Picture : " + previewSize.width + "x" + previewSize.height;
        }

        for (Camera.Size previewSize : previewSizes) {
            float pRatio = (float) previewSize.width / previewSize.height;
            for (Camera.Size pictureSize : pictureSizes) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                if (Math.abs(pRatio - pictureRatio) < ASPECT_RATIO_TOLERANCE) {
                    SizePair sizePair = new SizePair(previewSize, pictureSize);
                    boolean isCandidatePortrait = previewSize.width < previewSize.height;
                    int maybeFlippedWidth = isCandidatePortrait ? previewSize.width : previewSize.height;
                    int maybeFlippedHeight = isCandidatePortrait ? previewSize.height : previewSize.width;
                    double aspectRatioCandidate = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                    double distortion = Math.abs(aspectRatioCandidate - aspectRatio);
                    if (distortion < currentMinDistortion) {
                        currentMinDistortion = distortion;
                        bestSize = sizePair;
                    }
                    break;
                }
            }
        }
        // Every pair built here has a non-null picture size, so pictureSize() can be dereferenced.
        if (bestSize != null) {
            log += "\n:::::bestPair pictureSize::::::" + bestSize.pictureSize().getWidth() + "::::::" + bestSize.pictureSize().getHeight() +
                    ":::::bestPair previewSize::::::" + bestSize.previewSize().getWidth() + "::::::" + bestSize.previewSize().getHeight();
        }
        return log;
    }

    /**
     * Holds copies of the chosen dimensions as android.util.Size values; the picture entry stays
     * null when the constructor receives a null pictureSize.
     */
    public static class SizePair {
        private Size mPreview;
        private Size mPicture;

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
     * Despite the parameter naming, the scan runs over the supported preview sizes, walking from
     * the end of the list and returning the first entry large enough for the request.
     */
    public static Camera.Size getBestPictureSize(int desiredWidth, int desiredHeight, Camera.Parameters myParam){
        List<Camera.Size> sizes = myParam.getSupportedPreviewSizes();
        Camera.Size bestPictureSize=null;
        // Sizes are compared against the desired dimensions swapped (width vs. height)
        for (int i=sizes.size()-1;i>=0;i--){
            // For a request of 1080x1920, a 1920x1080 entry passes because 1920 >= 1920 and 1080
            // >= 1080.
            if (sizes.get(i).width>=desiredHeight&& sizes.get(i).height>=desiredWidth){
                bestPictureSize= sizes.get(i);
                break;
            }
        }
        if (bestPictureSize==null){
            // Fallback when no preview size is large enough: the first supported picture size,
            // which throws if that list is empty.
            bestPictureSize= myParam.getSupportedPictureSizes().get(0);
        }
        return bestPictureSize;

    }

}
