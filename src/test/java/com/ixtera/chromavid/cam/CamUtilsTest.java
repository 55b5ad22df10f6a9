package com.ixtera.chromavid.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The preview size each camera screen asks for: the photo camera (this package, at most 0.15 off
 * the screen's shape) and the video recorder (the library's CamUtils, at most 2.15 off).
 */
@RunWith(RobolectricTestRunner.class)
public class CamUtilsTest {

    private static String pair(Size preview, Size picture) {
        return preview + "/" + picture;
    }

    private static String photo(Camera camera, int width, int height) {
        CamUtils.SizePair best = CamUtils.generateValidPreviewSize(camera, width, height);
        return best == null ? null : pair(best.previewSize(), best.pictureSize());
    }

    private static String video(Camera camera, int width, int height) {
        cn.co.solnedex.android.ultimate.gpuimage.utils.CamUtils.SizePair best =
                cn.co.solnedex.android.ultimate.gpuimage.utils.CamUtils.generateValidPreviewSize(camera, width, height);
        return best == null ? null : pair(best.previewSize(), best.pictureSize());
    }

    @Test
    public void previewSizeFollowsTheScreenShapeWithAPictureOfTheSameShape() {
        ShadowCamera.clearCameraInfo();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // 1080x1080 has no picture of its shape; 16:9 pairs with the first 16:9 picture
        parameters.set("preview-size-values", "1080x1080,1280x960,1920x1080,1280x720");
        parameters.set("picture-size-values", "4000x3000,3840x2160,1920x1080");

        // a 16:9 portrait screen: the first 16:9 preview wins the tie with 1280x720
        assertEquals("1920x1080/3840x2160", photo(camera, 1080, 1920));
        assertEquals("1920x1080/3840x2160", video(camera, 1080, 1920));
        // a 4:3 screen
        assertEquals("1280x960/4000x3000", photo(camera, 768, 1024));
        assertEquals("1280x960/4000x3000", video(camera, 768, 1024));
        // a square screen is 0.25 from 4:3: too far for the photo camera, near enough for the recorder
        assertNull(photo(camera, 1080, 1080));
        assertEquals("1280x960/4000x3000", video(camera, 1080, 1080));
        // the screen must be given short side first: landscape is too far for the photo camera
        assertNull(photo(camera, 1920, 1080));
    }

    @Test
    public void recorderSizeLogFindsAMatchingSizeAndLogsWhenNoPairExists() {
        ShadowCamera.clearCameraInfo();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1280x720,1920x1080");
        parameters.set("picture-size-values", "1920x1080");
        // landscape sizes asked for as landscape: nothing to swap, 1920x1080 fits
        String log = new cn.co.solnedex.android.ultimate.gpuimage.utils.CamUtils().sendCustomeCameraLog(camera, 1920, 1080);
        assertFalse(log, log.contains("bestSize null"));

        parameters.set("preview-size-values", "1080x1080");
        parameters.set("picture-size-values", "4000x3000"); // no picture of a preview's shape
        log = cn.co.solnedex.android.ultimate.gpuimage.utils.CamUtils.getDebugBestSize(camera, 1080, 1920);
        assertTrue(log.contains("Supported Preview : 1080x1080"));
        assertFalse(log.contains("bestPair"));
    }
}
