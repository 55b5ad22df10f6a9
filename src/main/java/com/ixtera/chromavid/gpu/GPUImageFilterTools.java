package com.ixtera.chromavid.gpu;

import android.graphics.Bitmap;

import com.ixtera.chromavid.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Keeps the chosen key colour and builds the photo preview's chroma-key filter from it. The
 * colour is kept as the view id of its tile in ColorSelectionActivity (R.id.rlRed, rlGreen,
 * rlBlue or rlYellow); SplashActivity sets green at every start.
 */
public class GPUImageFilterTools {

    /** How far from the key colour a pixel may be and still be replaced (0 to 1). */
    static final float THRESHOLD_SENSITIVITY = 0.4f;
    /** The width of the soft edge between replaced and kept pixels. */
    static final float SMOOTHING = 0.1f;

    private static int filterCode;

    public static void setFilterCode(int code) {
        filterCode = code;
    }

    public static int getFilterCode() {
        return filterCode;
    }

    /**
     * The key colour as red, green and blue from 0 to 1. A code that is none of the four tiles
     * gives green.
     */
    static float[] getColorToReplace() {
        switch (filterCode) {
            case R.id.rlRed:
                return new float[]{1f, 0f, 0f};
            case R.id.rlBlue:
                return new float[]{0f, 0f, 1f};
            case R.id.rlYellow:
                return new float[]{1f, 1f, 0f};
            case R.id.rlGreen:
            default:
                return new float[]{0f, 1f, 0f};
        }
    }

    /**
     * A filter that shows the background wherever the camera sees the key colour.
     */
    public static GPUImageFilter setFilter(Bitmap background) {
        float[] color = getColorToReplace();
        GPUImageChromaKeyBlendFilter filter = new GPUImageChromaKeyBlendFilter();
        filter.setColorToReplace(color[0], color[1], color[2]);
        filter.setThresholdSensitivity(THRESHOLD_SENSITIVITY);
        filter.setSmoothing(SMOOTHING);
        filter.setBitmap(background);
        return filter;
    }
}
